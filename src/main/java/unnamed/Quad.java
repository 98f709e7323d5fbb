/*
 * A four-cornered textured face drawn as two triangles: first-second-fourth and
 * second-third-fourth. Each corner has texture coordinates stored as bytes and used as 0-255.
 * intersects stores the average depth and culls the quad. draw chooses perspective-correct or
 * affine filling.
 */
package unnamed;

public final class Quad extends Face {

	public final Vertex first;
	public final Vertex second;
	public final Vertex third;
	public final Vertex fourth;
	private byte u1, v1, u2, v2, u3, v3, u4, v4;

	public Quad(Vertex a, Vertex b, Vertex c, Vertex d, byte au, byte av, byte bu, byte bv, byte cu, byte cv, byte du, byte dv) {
		// The base face gets first, second and fourth, the corners of the first triangle.
		super(a, b, d);
		this.first = a;
		this.second = b;
		this.third = c;
		this.fourth = d;
		this.u1 = au;
		this.v1 = av;
		this.u2 = bu;
		this.v2 = bv;
		this.u3 = cu;
		this.v3 = cv;
		this.u4 = du;
		this.v4 = dv;
	}

	/**
	 * Returns the largest minus the smallest of four values. For example, 10, 40, 25, 5 gives c=40
	 * after the checks, then max 40 and min 5, so 35.
	 */
	private static int spanOf(int a, int b, int c, int d) {
		if (b < a) {
			int tmp = a;
			a = b;
			b = tmp;
		}
		if (c < a) {
			int tmp = c;
			c = a;
			a = tmp;
		}
		if (c < b)
			c = b;
		int maxv = c > d ? c : d;
		int minv = a < d ? a : d;
		return maxv - minv;
	}

	public final void draw(RenderContext ctx, Texture tex) {
		boolean perspective = tex.perspective;
		if (perspective) {
			int sx = spanOf(this.first.screenX, this.second.screenX, this.third.screenX, this.fourth.screenX);
			int sy = spanOf(this.first.screenY, this.second.screenY, this.third.screenY, this.fourth.screenY);
			// Perspective filling is used only when the texture asks for it and the quad spans
			// more than 45 pixels in x or y; smaller quads use affine filling.
			if ((sx > 45) || (sy > 45)) {
				// Masking with 0xFF turns signed bytes into 0..255; for example, byte -1 becomes
				// 255.
				PolygonRenderer.fillTriangle(ctx, tex, this.first, this.u1 & 0xFF, this.v1 & 0xFF, this.second,
				  this.u2 & 0xFF, this.v2 & 0xFF, this.fourth, this.u4 & 0xFF, this.v4 & 0xFF);

				PolygonRenderer.fillTriangle(ctx, tex, this.second, this.u2 & 0xFF, this.v2 & 0xFF, this.third, this.u3 & 0xFF,
				  this.v3 & 0xFF, this.fourth, this.u4 & 0xFF, this.v4 & 0xFF);
				return;
			}
		}

		PolygonRenderer.fillTriangleAffine(ctx, tex, this.first, this.u1 & 0xFF, this.v1 & 0xFF, this.second,
		  this.u2 & 0xFF, this.v2 & 0xFF, this.fourth, this.u4 & 0xFF, this.v4 & 0xFF);

		PolygonRenderer.fillTriangleAffine(ctx, tex, this.second, this.u2 & 0xFF, this.v2 & 0xFF, this.third, this.u3 & 0xFF,
		  this.v3 & 0xFF, this.fourth, this.u4 & 0xFF, this.v4 & 0xFF);
	}

	public final boolean intersects(int minx, int miny, int maxx, int maxy) {
		// average depth of the four corners
		this.depth = (this.first.depth + this.second.depth + this.third.depth + this.fourth.depth >> 2);
		if (this.depth > 0)
			return false;

		// Compares the cross terms of edges first-second and second-fourth on screen. When the
		// signed area is not positive, the quad faces the other way or is edge-on, and it is
		// rejected.
		if ((this.first.screenX - this.second.screenX) * (this.second.screenY - this.fourth.screenY)
		  <= (this.first.screenY - this.second.screenY) * (this.second.screenX - this.fourth.screenX)) {
			return false;
		}

		// A quad is rejected only when all four corners lie beyond the same edge of the rectangle;
		// partial overlap is kept.
		if ((this.first.screenX <= minx) && (this.second.screenX <= minx) && (this.third.screenX <= minx) && (this.fourth.screenX <= minx))
			return false;

		if ((this.first.screenY <= miny) && (this.second.screenY <= miny) && (this.third.screenY <= miny) && (this.fourth.screenY <= miny))
			return false;

		if ((this.first.screenX >= maxx) && (this.second.screenX >= maxx) && (this.third.screenX >= maxx) && (this.fourth.screenX >= maxx))
			return false;

		if ((this.first.screenY >= maxy) && (this.second.screenY >= maxy) && (this.third.screenY >= maxy) && (this.fourth.screenY >= maxy))
			return false;

		return true;
	}
}
