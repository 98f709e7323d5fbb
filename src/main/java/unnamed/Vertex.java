/*
 * Holds a world position and the screen position and depth derived from it. transform writes
 * screenX, screenY and depth from a fixed-point 3x4 matrix. applyCamera then rewrites screenX and
 * screenY in place, so it must run after transform.
 */
package unnamed;

public final class Vertex  {
	public int worldX;
	public int worldY;
	public int worldZ;
	

	public int screenX; 
	public int screenY;
	public int depth;//Z

    public Vertex() {
    }

    public Vertex(final int x, final int y, final int z) {
        set(x, y, z);
    }

    public void set(final int x, final int y, final int z) {
        worldX = x;
        worldY = y;
        worldZ = z;
    }

    public void transform(final Frustum frustum) {
    	// Matrix entries are shifted by 2 here and the products by 12, so 16384 means 1.0:
    	// 16384>>2 is 4096, and worldX*4096>>12 gives worldX. Translations m03, m13 and m23 are
    	// added unscaled.
    	int m00 = frustum.m00 >> 2;
    	int m01 = frustum.m01 >> 2;
    	int m02 = frustum.m02 >> 2;
    	int m03 = frustum.m03;
    	int m10 = frustum.m10 >> 2;
    	int m11 = frustum.m11 >> 2;
    	int m12 = frustum.m12 >> 2;
    	int m13 = frustum.m13;
    	int m20 = frustum.m20 >> 2;
    	int m21 = frustum.m21 >> 2;
    	int m22 = frustum.m22 >> 2;
    	int m23 = frustum.m23;

        screenX = ((worldX * m00) >> 12)
                    + ((worldY * m01) >> 12)
                    + ((worldZ * m02) >> 12)
                    + m03;

        screenY = ((worldX * m10) >> 12)
                    + ((worldY * m11) >> 12)
                    + ((worldZ * m12) >> 12)
                    + m13;

        depth = ((worldX * m20) >> 12)
                    + ((worldY * m21) >> 12)
                    + ((worldZ * m22) >> 12)
                    + m23;
    }

    public void applyCamera(final RenderContext context) {
        // Points at zero or negative depth are divided by distance plus focal length. For example,
        // focalX 100, depth -100 and screenX 50 give 50*100/200=25 before centering.
        if (depth <= 0) {
        	int denominatorX = -depth + context.focalX;

            screenX = ((screenX * context.focalX) / denominatorX) + context.centerX;
            screenY = ((-screenY * context.focalY) / ((-depth) + context.focalY)) + context.centerY;
        } else {
            // Positive depth skips the divide and only centers, still flipping Y.
            screenX += context.centerX;
            screenY = -screenY + context.centerY;
        }
    }

}
