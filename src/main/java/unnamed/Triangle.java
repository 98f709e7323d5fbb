/*
 * Draws a textured triangle face with three vertices and a byte texture coordinate pair for each
 * vertex. The intersects method stores the average vertex depth in the inherited depth field. It
 * rejects triangles that are in front of zero depth, wound the other way or of zero area, or
 * wholly past one clip edge. The draw method uses the perspective filler only for perspective
 * textures whose screen extent is large, and uses the affine filler otherwise.
 */
package unnamed;

public final class Triangle extends Face  {

    public final Vertex vertex0;
    public final Vertex vertex1;
    public final Vertex vertex2;

    private byte u0;
    private byte v0;

    private byte u1;
    private byte v1;
    private byte u2;
    private byte v2;

    public Triangle(final Vertex vertex0, final Vertex vertex1, final Vertex vertex2, final byte u0, final byte v0,
    		final byte u1, final byte v1, final byte u2,
    		final byte v2) {
        super(vertex0,
              vertex1,
              vertex2);

        this.vertex0 = vertex0;
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;

        this.u0 = u0;
        this.v0 = v0;

        this.u1 = u1;
        this.v1 = v1;
        this.u2 = u2;
        this.v2 = v2;
    }

    /**
     * Returns max minus min of the three values. For (10,3,7), the first swap gives x=3, y=10,
     * then z=7 is raised to 10, giving 10-3=7.
     */
    private static int range(int x, int y, int z) {
        if (y < x) {
        	int tmp = x;
        	x = y;
        	y = tmp;
        }

        if (z < x) {
        	int tmp = z;
            z = x;
            x = tmp;
        }

        if (z < y) {
            z = y;
        }

        return z - x;
    }
    
    public void draw(RenderContext context, Texture texture) {
        // A spread of more than 45 pixels on either axis gets perspective filling, while smaller
        // triangles use the affine path.
        if (texture.perspective
             && (range(vertex0.screenX,
                             vertex1.screenX,
                             vertex2.screenX) > 45
                    || range(vertex0.screenY,
                                   vertex1.screenY,
                                   vertex2.screenY) > 45)) {
        	// Masking with 0xFF reads each stored byte as 0..255, so byte -1 becomes 255.
        	PolygonRenderer.fillTriangle(context, texture, vertex0, u0 & 0xFF, v0 & 0xFF, vertex1, u1 & 0xFF, v1 & 0xFF, vertex2, u2 & 0xFF, v2 & 0xFF);
        } else {
        	PolygonRenderer.fillTriangleAffine(context, texture, vertex0, u0 & 0xFF, v0 & 0xFF, vertex1, u1 & 0xFF, v1 & 0xFF, vertex2, u2 & 0xFF, v2 & 0xFF);
        }
    }

    public boolean intersects(final int clipMinX,
    						 final int clipMinY,
    						 final int clipMaxX,
    						 final int clipMaxY) {
        // This is integer division, so a sum of -7 gives -2.
        depth = (vertex0.depth
                            + vertex1.depth
                            + vertex2.depth) / 3;

        if (depth > 0) {
            return false;
        }

        // The 2D cross product of two edges gives the winding. A zero or wrong-sign result culls
        // back faces and degenerate triangles.
        if (((vertex0.screenX - vertex1.screenX)
                    * (vertex1.screenY - vertex2.screenY))
                    <= ((vertex0.screenY - vertex1.screenY)
                            * (vertex1.screenX - vertex2.screenX))){
            return false;
        }

        // Rejection needs all three vertices past the same edge, with equality counting as
        // outside. A triangle that straddles an edge is kept.
        if (vertex0.screenX <= clipMinX
                && vertex1.screenX <= clipMinX
                && vertex2.screenX <= clipMinX) {
            return false;
        }

        if (vertex0.screenY <= clipMinY
                && vertex1.screenY <= clipMinY
                && vertex2.screenY <= clipMinY) {
            return false;
        }

        if (vertex0.screenX >= clipMaxX
                && vertex1.screenX >= clipMaxX
                && vertex2.screenX >= clipMaxX) {
            return false;
        }

        if (vertex0.screenY >= clipMaxY
                && vertex1.screenY >= clipMaxY
                && vertex2.screenY >= clipMaxY) {
            return false;
        }

        return true;
    }

}
