package unnamed;

/**
 * A drawable surface: its depth for sorting and the normal of its plane
 * (2.12 fixed point, pointing out of the room).
 */
public abstract class Face {
	public int depth;
	public int nx, ny, nz;

	public Face() {
	}

	public Face(Vertex a, Vertex b, Vertex c) {
		Vec3 n = Intersector.planeNormal(a.worldX, a.worldY, a.worldZ, b.worldX, b.worldY, b.worldZ, c.worldX, c.worldY, c.worldZ);
		nx = n.x;
		ny = n.y;
		nz = n.z;
	}

	public abstract void draw(RenderContext rc, Texture texture);

	/** Culls the face against the screen rectangle and sets its depth. */
	public abstract boolean intersects(int left, int top, int right, int bottom);
}
