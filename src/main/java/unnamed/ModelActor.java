/*
 * Wraps a whole polygon model as one Face whose depth comes from the model's centre point.
 * updateOrientation must run before draw, because it stores the frustum that draw clips against.
 * draw then applies the animation, if one was given, and rasterises.
 */
package unnamed;

public final class ModelActor extends Face {
    private Frustum orientation = new Frustum();
    private int depthOffset = 0;
    private Vertex center;
    private PolygonRenderer model;
    private Projector animation;

    public ModelActor(PolygonRenderer model, Projector animation) {
        this(model);
        this.animation = animation;
    }

    private ModelActor(PolygonRenderer model) {
        this.model = model;

        long sx = 0;
        long sy = 0;
        long sz = 0;

        Vertex[] v = model.getVertices();
        for (int i = 0; i < v.length; i++) {
            Vertex x = v[i];
            sx += x.worldX;
            sy += x.worldY;
            sz += x.worldZ;
        }

        // The centre is the mean of the vertex world coordinates; the model needs at least one
        // vertex, or the long division throws ArithmeticException.
        sx /= v.length;
        sy /= v.length;
        sz /= v.length;

        center = new Vertex((int)sx, (int)sy, (int)sz);
    }

    public final void setDepthOffset(int offset) {
        depthOffset = offset;
    }

    public final void updateOrientation(Frustum o) {
        orientation.copyFrom(o);
        center.transform(o);
        // depthOffset shifts the reported depth without moving the model.
        depth = center.depth + depthOffset;
    }

    /**Render*/
    public final void draw(RenderContext c, Texture texture) {
        if(this.animation != null) model.projectVertices(this.animation);
        model.clipVertices(c, orientation);
        model.rasterize(c);
    }

    /**
     * Returns true for any rectangle.
     */
    public final boolean intersects(int left, int top, int right, int bottom) {
    	return(true);
    }
}
