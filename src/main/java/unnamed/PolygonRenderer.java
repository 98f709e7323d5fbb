/*
 * Holds a mesh's vertex and face arrays and one texture, and draws the mesh into a RenderContext's
 * integer pixel array. Callers pass the vertices to a Projector and to RenderContext clipping,
 * then call rasterize. rasterize gives each face the average depth of its corners, Shell-sorts the
 * faces by depth with the largest first, and draws them from the end of the array backwards, so
 * larger-depth faces are painted last and cover the rest. The static fill routines do the
 * per-pixel work in 20.12 fixed point: one interpolates texture coordinates linearly, the other
 * divides by interpolated weights every 16 pixels.
 */
package unnamed;

public class PolygonRenderer {

    /**
     * One texture is shared by every face of this mesh and is handed to each Face.draw call.
     */
    private Texture texture;
    private Vertex[] vertices;
    private Face[] polygons;

    /**
     * Stores the caller's arrays by reference, so release later clears the caller's arrays too.
     */
    public PolygonRenderer(Vertex vertices[], Face polygons[]){
        this.vertices = vertices;
        this.polygons = polygons;
    }
    /**
     * Nulls every slot and then the fields. After this, rasterize, the bounds methods and release
     * itself throw NullPointerException.
     */
    public final void release()
    {
        texture = null;
        for(int i = 0;i < polygons.length;i++)
            polygons[i] = null;

        polygons = null;
        for(int j = 0;j < vertices.length;j++)
            vertices[j] = null;

        vertices = null;
    }
    public final void setTexture(Texture texture)
    {
        this.texture = texture;
    }

    public final void projectVertices(Projector projector)
    {
        projector.interpolate(vertices);
    }
    public final void clipVertices(RenderContext render_context, Frustum frustum)
    {
        render_context.clip(vertices, frustum);
    }
    final void rasterize(RenderContext render_context)
    {
        int width = render_context.width;
        int height = render_context.height;

        Face faces[] = polygons;


        for(int i = 0; i < faces.length; i++)
        {
            Face face;
            // Triangle depth is the mean of its three corners using integer division, which
            // truncates toward zero: depths -10, -11 and -13 give -34/3 = -11.
            if((face = faces[i]) instanceof Triangle)
            {
                Triangle triangle;
                (triangle = (Triangle)face).depth = (triangle.vertex0.depth + triangle.vertex1.depth + triangle.vertex2.depth) / 3;
            }
            if(face instanceof Quad)
            {
                // The shift applies to the whole sum because + binds tighter than >>, and >> 2
                // rounds down: corners summing to -42 give -11, not -10.
                Quad quad;
                (quad = (Quad)face).depth = quad.first.depth + quad.second.depth + quad.third.depth + quad.fourth.depth >> 2;
            }
        }

        // Shell sort by depth, largest first
        int count = faces.length;
        // Gap table for the sort. The scan below needs some entry to be at least the face count,
        // or it runs past the end of the table.
        int gaps[] = RenderContext.sortGaps;
        int g;
        for(g = 0; gaps[g] < count; g++);
        // Starts from the largest gap below count and ends with gaps[0]; the result is only fully
        // ordered if gaps[0] is 1. For count 0 or 1, g starts at -1 and no pass runs, provided
        // gaps[0] is at least 1.
        for(g--; g >= 0; g--)
        {
            int gap = gaps[g];
            for(int j = gap; j < count; j++)
            {
                int k = j;
                Face face;
                int depth = (face = faces[j]).depth;
                // Gapped insertion: each earlier entry with a smaller depth is moved up one gap,
                // so larger depths end up at lower indices.
                for(; k >= gap && faces[k - gap].depth < depth; k -= gap)
                    faces[k] = faces[k - gap];

                faces[k] = face;
            }

        }

        // Walking backwards paints the smallest depth first. Faces whose bounds miss the 0..width
        // by 0..height screen are skipped.
        for(int i = faces.length - 1; i >= 0; i--)
        {
            Face face;
            if((face = faces[i]).intersects(0, 0, width, height))
                face.draw(render_context, texture);
        }

    }


    /**
     * Starts at Integer.MIN_VALUE so that any vertex replaces it. An empty vertex array returns
     * MIN_VALUE; the min methods return MAX_VALUE in that case.
     */
    public final int maxX()
    {
        int maxX = 0x80000000;
        for(int i = 0;i < vertices.length;i++)
            if(vertices[i].worldX > maxX)maxX = vertices[i].worldX;

        return maxX;
    }

    public final int maxY()
    {
        int maxY = 0x80000000;
        for(int i = 0;i < vertices.length;i++)
            if(vertices[i].worldY > maxY)maxY = vertices[i].worldY;

        return maxY;
    }

    public final int maxZ()
    {
        int maxZ = 0x80000000;
        for(int i = 0;i < vertices.length;i++)
            if(vertices[i].worldZ > maxZ)maxZ = vertices[i].worldZ;

        return maxZ;
    }

    public final int minX()
    {
        int minX = 0x7fffffff;
        for(int i = 0;i < vertices.length;i++)
            if(vertices[i].worldX < minX)minX = vertices[i].worldX;

        return minX;
    }

    public final int minY()
    {
        int minY = 0x7fffffff;
        for(int i = 0;i < vertices.length;i++)
            if(vertices[i].worldY < minY)minY = vertices[i].worldY;
        return minY;
    }

    public final int minZ()
    {
        int minZ = 0x7fffffff;
        for(int i = 0;i < vertices.length;i++)
            if(vertices[i].worldZ < minZ)minZ = vertices[i].worldZ;
        return minZ;
    }

    public final Texture getTexture()
    {
        return texture;
    }

    /**
     * Returns the internal array itself, so writes through it change what rasterize draws.
     */
    public final Vertex[] getVertices()
    {
        return vertices;
    }

    public final Face[] getPolygons()
    {
        return polygons;
    }

    /**
     * Leaves both arrays null, so every method that reads them throws NullPointerException until
     * they are set.
     */
    PolygonRenderer()
    {
    }

    // Affine textured triangle, 20.12 fixed point
    static void fillTriangleAffine(RenderContext render_context, Texture texture, Vertex vertex1, int u1, int v1, Vertex vertex2, int u2, int v2, Vertex vertex3, int u3, int v3) {
        // The three compare-and-swaps sort the corners by screenY so vertex1 is the top corner and
        // vertex3 the bottom one. Each vertex keeps its own u and v.
        if(vertex2.screenY < vertex1.screenY)
        {
            Vertex vertex = vertex1;
            vertex1 = vertex2;
            vertex2 = vertex;
            int temp = u1;
            u1 = u2;
            u2 = temp;
            temp = v1;
            v1 = v2;
            v2 = temp;
        }
        if(vertex3.screenY < vertex1.screenY)
        {
            Vertex vertex = vertex3;
            vertex3 = vertex1;
            vertex1 = vertex;
            int temp = u3;
            u3 = u1;
            u1 = temp;
            temp = v3;
            v3 = v1;
            v1 = temp;
        }
        if(vertex3.screenY < vertex2.screenY)
        {
            Vertex vertex = vertex2;
            vertex2 = vertex3;
            vertex3 = vertex;
            int temp = u2;
            u2 = u3;
            u3 = temp;
            temp = v2;
            v2 = v3;
            v3 = temp;
        }
        // A triangle with zero height covers no rows. Returning here also keeps height13 from
        // being zero in the divisions below.
        if(vertex1.screenY == vertex3.screenY)
            return;
        int texels[];
        // Texel lookups AND the index with length - 1, which wraps correctly only for a
        // power-of-two length. shift is the log2 row stride, so row v starts at v << shift.
        int mask = (texels = texture.pixels).length - 1;
        int shift = texture.shift;
        int pixels[] = render_context.pixels;
        int height13 = vertex3.screenY - vertex1.screenY;
        // Per-row steps along the long edge from vertex1 to vertex3, in 20.12. For example, x
        // going from 10 to 30 over 5 rows gives (20 << 12) / 5 = 16384, which is 4.0 pixels per
        // row.
        int dx13 = (vertex3.screenX - vertex1.screenX << 12) / height13;
        int du13 = (u3 - u1 << 12) / height13;
        int dv13 = (v3 - v1 << 12) / height13;
        int dx12 = 0;
        int du12 = 0;
        int dv12 = 0;
        // For a flat top, the short-edge steps stay zero. In that case the first row equals
        // vertex2's row, and the loop replaces them there before anything is drawn.
        if(vertex2.screenY != vertex1.screenY)
        {
            int height12 = vertex2.screenY - vertex1.screenY;
            dx12 = (vertex2.screenX - vertex1.screenX << 12) / height12;
            du12 = (u2 - u1 << 12) / height12;
            dv12 = (v2 - v1 << 12) / height12;
        }
        // Finds the long edge's x, u and v on vertex2's row. That row is the widest one, and its
        // difference from vertex2 gives the per-pixel gradients du and dv, which are constant over
        // an affine triangle.
        int mid = vertex2.screenY - vertex1.screenY;
        int midX = (vertex1.screenX << 12) + dx13 * mid;
        int midU = (u1 << 12) + du13 * mid;
        int midV = (v1 << 12) + dv13 * mid;
        int x2 = vertex2.screenX << 12;
        int u2f = u2 << 12;
        int v2f = v2 << 12;
        int spanWidth;
        // spanWidth is negative when the long edge lies left of vertex2, and dividing by it still
        // yields the gradient per pixel moving right. A width under one pixel returns early, which
        // avoids a division by zero.
        if((spanWidth = midX - x2 >> 12) == 0)
            return;

        // Example: midX 40.0, x2 10.0 and a u difference of 60 << 12 give du = 2 << 12, which is
        // two texels per pixel.
        int du = (midU - u2f) / spanWidth;
        int dv = (midV - v2f) / spanWidth;
        int longX;
        int shortX = longX = vertex1.screenX << 12;
        int longU;
        int shortU = longU = u1 << 12;
        int longV;
        int shortV = longV = v1 << 12;
        int y = vertex1.screenY;
        // Rows at or below the screen height are never reached, so the loop stops at the clamped
        // bottom.
        int yEnd = vertex3.screenY < render_context.height ? vertex3.screenY : render_context.height;
        while(y < yEnd)
        {
            // At vertex2's row the short edge switches to vertex2 to vertex3. The long edge is
            // recomputed exactly from vertex1 so rounding from the upper half is dropped. The
            // equality return guards the height23 division.
            if(y == vertex2.screenY)
            {
                if(vertex3.screenY == vertex2.screenY)
                    return;
                int upper = vertex2.screenY - vertex1.screenY;
                longX = (vertex1.screenX << 12) + dx13 * upper;
                longU = (u1 << 12) + du13 * upper;
                longV = (v1 << 12) + dv13 * upper;
                shortX = vertex2.screenX << 12;
                shortU = u2 << 12;
                shortV = v2 << 12;
                int height23 = vertex3.screenY - vertex2.screenY;
                dx12 = (vertex3.screenX - vertex2.screenX << 12) / height23;
                du12 = (u3 - u2 << 12) / height23;
                dv12 = (v3 - v2 << 12) / height23;
            }
            // Rows above the screen are not drawn, but the edges below still step so that the
            // first visible row starts at the right place.
            if(y >= 0)
            {
                int frac;
                int left;
                int u;
                int v;
                int right;
                // Whichever edge has the smaller x is the span's left end, and its u and v are the
                // starting texture coordinates.
                if(longX > shortX)
                {
                    frac = shortX % 4096;
                    left = shortX >> 12;
                    u = shortU;
                    v = shortV;
                    right = longX >> 12;
                } else
                {
                    frac = longX % 4096;
                    left = longX >> 12;
                    u = longU;
                    v = longV;
                    right = shortX >> 12;
                }
                // frac is the left edge's sub-pixel part. Backing u and v off by that fraction of
                // a pixel lines the texture up with the true edge.
                u -= du * frac >> 12;
                v -= dv * frac >> 12;
                // A negative left is clipped by advancing u and v by -left pixels: with left -3, u
                // rises by 3 * du before drawing starts at x 0.
                if(left < 0)
                {
                    u -= du * left;
                    v -= dv * left;
                    left = 0;
                }
                // Clipping on the right needs no texture adjustment because pixels are drawn left
                // to right and the span simply ends sooner.
                if(right > render_context.width)
                    right = render_context.width;
                int row = render_context.width * y;
                int offset = left + row;
                int end = right + row;
                // Draws 16 pixels per iteration to cut loop overhead; the loop below finishes the
                // remaining 0 to 15 pixels.
                while(end - offset >= 16)
                {
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                }
                while(offset < end)
                {
                    pixels[offset++] = texels[(v >> 12 << shift) + (u >> 12) & mask];
                    u += du;
                    v += dv;
                }
            }
            // Moves both edges down one row. Their x, u and v stay in 20.12 between rows.
            y++;
            longX += dx13;
            longU += du13;
            longV += dv13;
            shortX += dx12;
            shortU += du12;
            shortV += dv12;
        }

    }

    // Perspective-correct textured triangle, split at the middle vertex
    static void fillTriangle(RenderContext render_context, Texture texture, Vertex vertex1, int u1, int v1, Vertex vertex2, int u2, int v2, Vertex vertex3, int u3, int v3)
    {
        if(vertex2.screenY < vertex1.screenY)
        {
            Vertex vertex = vertex1;
            vertex1 = vertex2;
            vertex2 = vertex;
            int temp = u1;
            u1 = u2;
            u2 = temp;
            temp = v1;
            v1 = v2;
            v2 = temp;
        }
        if(vertex3.screenY < vertex1.screenY)
        {
            Vertex vertex = vertex3;
            vertex3 = vertex1;
            vertex1 = vertex;
            int temp = u3;
            u3 = u1;
            u1 = temp;
            temp = v3;
            v3 = v1;
            v1 = temp;
        }
        if(vertex2.screenY > vertex3.screenY)
        {
            Vertex vertex = vertex2;
            vertex2 = vertex3;
            vertex3 = vertex;
            int temp = u2;
            u2 = u3;
            u3 = temp;
            temp = v2;
            v2 = v3;
            v3 = temp;
        }
        if(vertex1.screenY == vertex3.screenY)
            return;
        // inverse depth weights
        int w1;
        // Each corner gets a weight that falls as -depth grows. Depths of zero or above use 1748,
        // the same value the formula gives at depth 0 because 262294 / 150 truncates to 1748.
        if(-vertex1.depth > 0)
            w1 = 262294 / (-vertex1.depth + 150);
        else
            w1 = 1748;
        int w2;
        if(-vertex2.depth > 0)
            w2 = 262294 / (-vertex2.depth + 150);
        else
            w2 = 1748;
        int w3;
        if(-vertex3.depth > 0)
            w3 = 262294 / (-vertex3.depth + 150);
        else
            w3 = 1748;
        // u and v are multiplied by the weight so that u*w, v*w and w can be interpolated linearly
        // in screen space. Dividing them back per span gives perspective-correct coordinates.
        int u1d = u1 * w1;
        int v1d = v1 * w1;
        int u2d = u2 * w2;
        int v2d = v2 * w2;
        int u3d = u3 * w3;
        int v3d = v3 * w3;
        // Long-edge steps for x, w, u*w and v*w. Each is shifted left 12 bits before dividing by
        // the row count, as in the affine routine.
        int height13 = vertex3.screenY - vertex1.screenY;
        int dx13 = (vertex3.screenX - vertex1.screenX << 12) / height13;
        int dw13 = (w3 - w1 << 12) / height13;
        int du13 = (u3d - u1d << 12) / height13;
        int dv13 = (v3d - v1d << 12) / height13;
        int dx12 = 0;
        int dw12 = 0;
        int du12 = 0;
        int dv12 = 0;
        if(vertex2.screenY != vertex1.screenY)
        {
            int height12 = vertex2.screenY - vertex1.screenY;
            dx12 = (vertex2.screenX - vertex1.screenX << 12) / height12;
            dw12 = (w2 - w1 << 12) / height12;
            du12 = (u2d - u1d << 12) / height12;
            dv12 = (v2d - v1d << 12) / height12;
        }
        int mid = vertex2.screenY - vertex1.screenY;
        int midX = (vertex1.screenX << 12) + dx13 * mid;
        int midW = (w1 << 12) + dw13 * mid;
        int midU = (u1d << 12) + du13 * mid;
        int midV = (v1d << 12) + dv13 * mid;
        int x2 = vertex2.screenX << 12;
        int w2f = w2 << 12;
        int u2f = u2d << 12;
        int v2f = v2d << 12;
        int spanWidth;
        if((spanWidth = midX - x2 >> 12) == 0)
            return;
        // Per-pixel gradients across a row, taken from the widest row as in the affine routine.
        // They are shared by both halves because they are constant over the triangle.
        int du = (midU - u2f) / spanWidth;
        int dv = (midV - v2f) / spanWidth;
        int dw = (midW - w2f) / spanWidth;
        int shortX;
        int longX = shortX = vertex1.screenX << 12;
        int shortW;
        int longW = shortW = w1 << 12;
        int shortU;
        int longU = shortU = u1d << 12;
        int shortV;
        int longV = shortV = v1d << 12;
        // Draws the upper half only if vertex2 lies below row 0. If vertex1 is above the screen,
        // the edges are advanced by -y rows: with y = -4, longX gains 4 * dx13.
        if(vertex2.screenY > 0)
        {
            int y;
            if((y = vertex1.screenY) < 0)
            {
                longX -= dx13 * y;
                longW -= dw13 * y;
                longU -= du13 * y;
                longV -= dv13 * y;
                shortX -= dx12 * y;
                shortW -= dw12 * y;
                shortU -= du12 * y;
                shortV -= dv12 * y;
                y = 0;
            }
            // The upper half ends at vertex2's row, clamped to the screen height; a flat top makes
            // the start and end equal, so no rows are drawn.
            fillTriangleSpans(render_context, texture, y, vertex2.screenY < render_context.height ? vertex2.screenY : render_context.height,
                    longX, longW, longU, longV, shortX, shortW, shortU, shortV,
                    dx13, dw13, du13, dv13, dx12, dw12, du12, dv12, dw, du, dv);
        }
        // Draws the lower half unless the bottom is flat or lies above the screen. The long edge
        // is rebuilt exactly at vertex2's row and the short edge restarts at vertex2.
        if(vertex3.screenY != vertex2.screenY && vertex3.screenY >= 0)
        {
            int upper = vertex2.screenY - vertex1.screenY;
            int lowerLongX = (vertex1.screenX << 12) + dx13 * upper;
            int lowerLongW = (w1 << 12) + dw13 * upper;
            int lowerLongU = (u1d << 12) + du13 * upper;
            int lowerLongV = (v1d << 12) + dv13 * upper;
            int lowerShortX = vertex2.screenX << 12;
            int lowerShortW = w2 << 12;
            int lowerShortU = u2d << 12;
            int lowerShortV = v2d << 12;
            int height23 = vertex3.screenY - vertex2.screenY;
            int dx23 = (vertex3.screenX - vertex2.screenX << 12) / height23;
            int dw23 = (w3 - w2 << 12) / height23;
            int du23 = (u3d - u2d << 12) / height23;
            int dv23 = (v3d - v2d << 12) / height23;
            int y;
            // If vertex2 is above the screen, both lower edges are advanced to row 0 in the same
            // way as the upper half.
            if((y = vertex2.screenY) < 0)
            {
                lowerLongX -= dx13 * y;
                lowerLongW -= dw13 * y;
                lowerLongU -= du13 * y;
                lowerLongV -= dv13 * y;
                lowerShortX -= dx23 * y;
                lowerShortW -= dw23 * y;
                lowerShortU -= du23 * y;
                lowerShortV -= dv23 * y;
                y = 0;
            }
            fillTriangleSpans(render_context, texture, y, vertex3.screenY < render_context.height ? vertex3.screenY : render_context.height,
                    lowerLongX, lowerLongW, lowerLongU, lowerLongV, lowerShortX, lowerShortW, lowerShortU, lowerShortV,
                    dx13, dw13, du13, dv13, dx23, dw23, du23, dv23, dw, du, dv);
        }
    }

    // Draws rows with exact texture coordinates every 16 pixels, linear in between
    private static void fillTriangleSpans(RenderContext render_context, Texture texture,
                                          int startY, int endY,
                                          int longX, int longW, int longU, int longV,
                                          int shortX, int shortW, int shortU, int shortV,
                                          int dLongX, int dLongW, int dLongU, int dLongV,
                                          int dShortX, int dShortW, int dShortU, int dShortV,
                                          int dw, int du, int dv)
    {
        // Draws rows startY up to endY - 1. The caller must have clipped startY to at least 0 and
        // endY to at most the height.
        int texels[];
        int mask = (texels = texture.pixels).length - 1;
        int shift = texture.shift;
        int pixels[] = render_context.pixels;
        for(int y = startY; y < endY; y++)
        {
            long frac;
            int left;
            int right;
            int u;
            int uEnd;
            int v;
            int vEnd;
            int w;
            int wEnd;
            // The edge with the smaller x is the left end. Its interpolated values start the span,
            // and the other edge's values end it.
            if(longX > shortX)
            {
                frac = shortX % 4096;
                left = shortX >> 12;
                right = longX >> 12;
                u = shortU;
                uEnd = longU;
                v = shortV;
                vEnd = longV;
                w = shortW;
                wEnd = longW;
            } else
            {
                frac = longX % 4096;
                left = longX >> 12;
                right = shortX >> 12;
                u = longU;
                uEnd = shortU;
                v = longV;
                vEnd = shortV;
                w = longW;
                wEnd = shortW;
            }
            // Left clipping moves the start values forward by -left pixels of gradient.
            if(left < 0)
            {
                u -= du * left;
                v -= dv * left;
                w -= dw * left;
                left = 0;
            }
            // Right clipping pulls the end values back by the overflow: a span ending 5 pixels
            // past the width loses 5 * du from uEnd.
            if(right > render_context.width)
            {
                int overflow = right - render_context.width;
                uEnd -= du * overflow;
                vEnd -= dv * overflow;
                wEnd -= dw * overflow;
                right = render_context.width;
            }
            int row = y * render_context.width;
            int offset = left + row;
            int end;
            int remaining = (end = right + row) - offset;
            // Sub-pixel correction as in the affine routine, applied to u*w, v*w and w.
            int spanU = (int)(u - (du * frac >> 12));
            int spanV = (int)(v - (dv * frac >> 12));
            int spanW;
            // A zero weight at the span start would divide by zero; returning ends the whole call,
            // so later rows are not drawn either.
            if((spanW = (int)(w - (dw * frac >> 12))) == 0)
                return;
            // Exact texture coordinates in 20.12 are (u*w << 12) / w. The shift is done in long so
            // that it cannot overflow an int.
            int tu = (int)(((long)spanU << 12) / spanW);
            int tv = (int)(((long)spanV << 12) / spanW);
            // For each 16-pixel block, exact coordinates are computed at the block's end and the
            // 16 pixels step linearly towards them. Example: tu going from 0 to 32 << 12 gives
            // stepU = 2 << 12.
            for(; remaining >= 16; remaining -= 16)
            {
                int nextU = spanU + (du << 4);
                int nextV = spanV + (dv << 4);
                spanW += dw << 4;
                int nextTu = (int)(((long)nextU << 12) / spanW);
                int nextTv = (int)(((long)nextV << 12) / spanW);
                // The >> 4 divides the difference by 16, rounding toward negative infinity.
                int stepU = nextTu - tu >> 4;
                int stepV = nextTv - tv >> 4;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                tu += stepU;
                tv += stepV;
                pixels[offset++] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                // The next block starts from the exact values, not the stepped ones, so rounding
                // error never carries past one block.
                spanU = nextU;
                spanV = nextV;
                tu = nextTu;
                tv = nextTv;
            }
            // The last partial block steps toward the exact coordinates at the right end, derived
            // from the clipped end values. The difference is divided evenly over the remaining
            // pixels.
            if(remaining > 0)
            {
                int endTu = (int)(((long)uEnd << 12) / wEnd);
                int endTv = (int)(((long)vEnd << 12) / wEnd);
                int stepU = (endTu - tu) / remaining;
                int stepV = (endTv - tv) / remaining;
                for(; offset < end; offset++)
                {
                    pixels[offset] = texels[(tv >> 12 << shift) + (tu >> 12) & mask];
                    tu += stepU;
                    tv += stepV;
                }
            }
            // Moves both edges down one row with the steps the caller chose for this half.
            longX += dLongX;
            longW += dLongW;
            longU += dLongU;
            longV += dLongV;
            shortX += dShortX;
            shortW += dShortW;
            shortU += dShortU;
            shortV += dShortV;
        }
    }
}
