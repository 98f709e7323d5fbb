package unnamed;

/**
 * Provides methods for performing intersection tests.
 */
public final class Intersector
{
    /**
     * Computes the inverse of the sqrt of the given value.
     *
     * @param x The value.
     * @return 1 / sqrt(x)
     */
    public static float invSqrt(final float x) 
	{
        // The same bit-level estimate appears three times and is refined by one Newton step, y *
        // (1.5 - 0.5 * x * y * y). It is only meaningful for positive x.
        return Float.intBitsToFloat(0x5f3759df - (Float.floatToIntBits(x) >> 1)) * (1.5F - 0.5F * x * Float.intBitsToFloat(0x5f3759df - (Float.floatToIntBits(x) >> 1)) * Float.intBitsToFloat(0x5f3759df - (Float.floatToIntBits(x) >> 1)));
    }

    /**
     * Computes the plane normal for the plane defined by the given three 
     * vertices. Uses custom fixed point integers to compute the result.
     *
     * @param ax The x of the first vertex.
     * @param ay The y of the first vertex.
     * @param az The z of the first vertex.
     * @param bx The x of the second vertex.
     * @param by The y of the second vertex.
     * @param bz The z of the second vertex.
     * @param cx The x of the third vertex.
     * @param cy The y of the third vertex.
     * @param cz The z of the third vertex.
     * @return The plane normal.
     */
    public static Vec3 planeNormal(int ax, int ay, int az, int bx, int by, int bz, int cx, int cy, int cz)
	{
        // This is the cross product of (a - b) and (a - c), with the products done in long. For a
        // = (0,0,0), b = (1,0,0), c = (0,1,0) it gives (0, 0, 1).
        double x = (long)(ay-by)*(az-cz) - (long)(az-bz)*(ay-cy);
        double y = (long)(az-bz)*(ax-cx) - (long)(ax-bx)*(az-cz);
        double z = (long)(ax-bx)*(ay-cy) - (long)(ay-by)*(ax-cx);
        
        // Dividing by length / 4096 scales the normal to length 4096, so the example above yields
        // (0, 0, 4096). For collinear points l is zero, and the NaN results cast to 0.
        final double l = Math.sqrt(x*x + y*y + z*z) / 4096.0;
        return new Vec3((int)(x/l), (int)(y/l), (int)(z/l));
    }

    /**
     * Computes the squared distance betwen a segment and a point in 3D. The segment
     * is represented by two integer vectors. Uses custom fixed-point representation.
     * 
     * @param point The point.
     * @param a The first segment vertex.
     * @param b The second segment vertex.
     * @return The square of distance to the segment.
     */
    public static int segmentDistSq(final Vec3 point, final Vec3 a, final Vec3 b)
	{
        final int dx = b.x - a.x;
        final int dy = b.y - a.y;
        final int dz = b.z - a.z;
        final int fx = point.x - a.x;
        final int fy = point.y - a.y;
        final int fz = point.z - a.z;
        
        // t is the projection fraction in 14-bit fixed point, clamped to [0, 16384] so the closest
        // point stays on the segment. A zero-length segment keeps t = 0 and measures to a.
        long t = (long)dx*dx + dy*dy + dz*dz;
        if (t != 0)
            t = (((long)fx*dx + fy*dy + fz*dz) << 14) / t;
        if (t < 0)
            t = 0;
        if (t > (1 << 14))
            t = (1 << 14);
        
        // With a = (0,0,0), b = (100,0,0) and point = (50,30,0), t is 8192, the closest x is 50
        // and the result is 900.
        final int xx = a.x + (int)((dx * t) >> 14);
        final int xy = a.y + (int)((dy * t) >> 14);
        final int xz = a.z + (int)((dz * t) >> 14);
        final int gx = xx - point.x;
        final int gy = xy - point.y;
        final int gz = xz - point.z;
        return gx * gx + gy * gy + gz * gz;
    }

    /**
     * Computes the squared distance betwen a segment and a point in 3D. The 
     * segment is represented by the start point and its direction. 
     * 
     * @param point The point.
     * @param position The position of the segment.
     * @param direction The direction of the segment.
     * @return The square of the distance of the closest point on the segment.
     */
    public static int segmentDirDistSq(final Vec3 point, final Vec3 position, final Vec3 direction)
	{
        // This works as segmentDistSq with the end point taken as position + direction.
        final int dx = direction.x;
        final int dy = direction.y;
        final int dz = direction.z;
        final int fx = point.x - position.x;
        final int fy = point.y - position.y;
        final int fz = point.z - position.z;
        
        long t = (long)dx*dx + (long)dy*dy + (long)dz*dz;
        if (t != 0)
            t = (((long)fx*dx + (long)fy*dy + (long)fz*dz) << 14) / t;
        if (t < 0)
            t = 0;
        if (t > (1 << 14))
            t = (1 << 14);
        
        final int xx = position.x + (int)((dx * t) >> 14);
        final int xy = position.y + (int)((dy * t) >> 14);
        final int xz = position.z + (int)((dz * t) >> 14);
        final int gx = xx - point.x;
        final int gy = xy - point.y;
        final int gz = xz - point.z;
        return gx*gx + gy*gy + gz*gz;
    }

    /**
     * Checks whether the given point is in a triangle defined by the given 
     * three vertices (3D mode).
     * 
     * @param ao The first vertex.
     * @param bo The second vertex.
     * @param co The third vertex.
     * @param normal The triangle normal.
     * @param point The point to check.
     * @return True if the point is inside the triangle, false otherwise.
     */
    public static boolean pointInTriangle3D(final Vec3 ao, final Vec3 bo, final Vec3 co, final Vec3 normal, final Vec3 point) 
	{
        // The test projects onto the two axes other than the dominant normal axis, which keeps the
        // 2D shape from collapsing. Ties go to x, then to y.
        final int nx = normal.x > 0 ? normal.x : -normal.x;
        final int ny = normal.y > 0 ? normal.y : -normal.y;
        final int nz = normal.z > 0 ? normal.z : -normal.z;
        if (nx >= ny && nx >= nz) 
		{ 
            // The sign picks the vertex order so the edge tests see a consistent winding. The z
            // branch flips at <= 0 because its (x, y) pair is cyclic, while (z, y) and (x, z) are
            // not.
            if (normal.x >= 0)
                return pointInTriangle(point.z, point.y, ao.z, ao.y, bo.z, bo.y, co.z, co.y);
            return pointInTriangle(point.z, point.y, co.z, co.y, bo.z, bo.y, ao.z, ao.y);
        } 
		else if (ny >= nx && ny >= nz)
		{ 
            if (normal.y >= 0)
                return pointInTriangle(point.x, point.z, ao.x, ao.z, bo.x, bo.z, co.x, co.z);
            return pointInTriangle(point.x, point.z, co.x, co.z, bo.x, bo.z, ao.x, ao.z);
        } 
		else if (nz >= nx && nz >= ny) 
		{ 
            if (normal.z <= 0)
                return pointInTriangle(point.x, point.y, ao.x, ao.y, bo.x, bo.y, co.x, co.y);
            return pointInTriangle(point.x, point.y, co.x, co.y, bo.x, bo.y, ao.x, ao.y);
        }
        
        return true;
    }

    /**
     * Checks whether the given 2D point is inside a triangle defined by 
     * three 2D points.
     * 
     * @param x The x of the point.
     * @param y The y of the point.
     * @param ax The x of the first vertex.
     * @param ay The y of the first vertex.
     * @param bx The x of the second vertex.
     * @param by The y of the second vertex.
     * @param cx The x of the third vertex.
     * @param cy The y of the third vertex.
     * @return True if the point is inside, false otherwise.
     */
    public static boolean pointInTriangle(final int x, final int y, final int ax, final int ay, final int bx, final int by, final int cx, final int cy)
	{
        // The point is inside when no edge cross product is positive, so points on an edge count
        // as inside. The vertex order decides which side is inside.
        if ((bx - ax)*(y - ay) - (x - ax)*(by - ay) > 0) 
            return false;
        if ((cx - bx)*(y - by) - (x - bx)*(cy - by) > 0) 
            return false;
        if ((ax - cx)*(y - cy) - (x - cx)*(ay - cy) > 0) 
            return false;
        return true;
    }

    /**
     * Checks whether the given point is in a quad defined by the given 
     * four vertices (3D mode).
     * 
     * @param ao The first vertex.
     * @param bo The second vertex.
     * @param co The third vertex.
     * @param dO The fourth vertex.
     * @param normal The quad normal.
     * @param point The point to check.
     *
     * @return True if the point is inside the quad, false otherwise.
     */
    public static boolean pointInQuad3D(final Vec3 ao, final Vec3 bo, final Vec3 co, final Vec3 dO, final Vec3 normal, final Vec3 point)
	{
        final int nx = normal.x > 0 ? normal.x : -normal.x;
        final int ny = normal.y > 0 ? normal.y : -normal.y;
        final int nz = normal.z > 0 ? normal.z : -normal.z;
        if (nx >= ny && nx >= nz) 
		{
            if (normal.x >= 0)
                return pointInQuad(point.z, point.y, ao.z, ao.y, bo.z, bo.y, co.z, co.y, dO.z, dO.y);
            return pointInQuad(point.z, point.y, dO.z, dO.y, co.z, co.y, bo.z, bo.y, ao.z, ao.y);
        } 
		else if (ny >= nx && ny >= nz) 
		{
            if (normal.y >= 0)
                return pointInQuad(point.x, point.z, ao.x, ao.z, bo.x, bo.z, co.x, co.z, dO.x, dO.z);
            return pointInQuad(point.x, point.z, dO.x, dO.z, co.x, co.z, bo.x, bo.z, ao.x, ao.z);
        } 
		else if (nz >= nx && nz >= ny)
		{
            if (normal.z <= 0)
                return pointInQuad(point.x, point.y, ao.x, ao.y, bo.x, bo.y, co.x, co.y, dO.x, dO.y);
            return pointInQuad(point.x, point.y, dO.x, dO.y, co.x, co.y, bo.x, bo.y, ao.x, ao.y);
        }
        return true;
    }

    /**
     * Returns true when the point (x, y) lies within the quad 
     * defined by the vertices a, b, c and d.
     * 
     * @param x The point x.
     * @param y The point y.
     * @param ax The first vertex x.
     * @param ay The first vertex y.
     * @param bx The second vertex x.
     * @param by The second vertex y.
     * @param cx The third vertex x.
     * @param cy The third vertex y.
     * @param dx The fourth vertex x.
     * @param dy The fourth vertex y.
     * 
     * @return True if the point is within the quad.
     */
    public static boolean pointInQuad(final int x, final int y, final int ax, final int ay, final int bx, final int by, final int cx, final int cy, final int dx, final int dy)
	{
        // This is the triangle test extended to four edges, which is meaningful for convex quads.
        if ((bx - ax)*(y - ay) - (x - ax)*(by - ay) > 0) 
            return false;
        if ((cx - bx)*(y - by) - (x - bx)*(cy - by) > 0) 
            return false;
        if ((dx - cx)*(y - cy) - (x - cx)*(dy - cy) > 0) 
            return false;
        if ((ax - dx)*(y - dy) - (x - dx)*(ay - dy) > 0) 
            return false;
        return true;
    }

    /**
     * Returns true when the point (x, y) lies within the triangle formed by 
     * the x and z coordinates of the vertices a, b and c. The sign selects 
     * the winding order: positive uses a, b, c, negative uses c, b, a and 
     * zero always yields false.
     * 
     * @param x The point x.
     * @param y The point y.
     * @param ao The first vertex.
     * @param bo The second vertex.
     * @param co The third vertex.
     * @param sign The sign of the polygon.
     * 
     * @return True if the point is within the triangle.
     */
    public static boolean pointInTriangleProjected(final int x, final int y, final Vertex ao, final Vertex bo, final Vertex co, final int sign) 
	{
        // The test uses worldX and worldZ, so it works in the horizontal plane. A sign of zero
        // always rejects.
        if (sign > 0)
            return pointInTriangle(x, y, ao.worldX, ao.worldZ, bo.worldX, bo.worldZ, co.worldX, co.worldZ);
        if (sign < 0)
            return pointInTriangle(x, y, co.worldX, co.worldZ, bo.worldX, bo.worldZ, ao.worldX, ao.worldZ);
        return false;
    }

    /**
     * Returns true when the point (x, y) lies within the quad formed by 
     * the x and z coordinates of the vertices a, b, c and d. The sign 
     * selects the winding order: positive uses a, b, c, d, negative uses 
     * d, c, b, a and zero always yields false.
     * 
     * @param x The point x.
     * @param y The point y.
     * @param ao The first vertex.
     * @param bo The second vertex.
     * @param co The third vertex.
     * @param dO The fourth vertex.
     * @param sign The sign of the polygon.
     * 
     * @return True if the point is within the quad.
     */
    public static boolean pointInQuadProjected(final int x, final int y, final Vertex ao, final Vertex bo, final Vertex co, final Vertex dO, final int sign) 
	{
        if (sign > 0)
            return pointInQuad(x, y, ao.worldX, ao.worldZ, bo.worldX, bo.worldZ, co.worldX, co.worldZ, dO.worldX, dO.worldZ);
        if (sign < 0)
            return pointInQuad(x, y, dO.worldX, dO.worldZ, co.worldX, co.worldZ, bo.worldX, bo.worldZ, ao.worldX, ao.worldZ);
        return false;
    }
}
