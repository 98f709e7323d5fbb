package unnamed;

/**
 * The software frame: its pixels, the projection, the camera and the list of
 * surfaces that are sorted by depth and drawn far to near.
 */
public final class RenderContext {
	/** Shell sort gaps; the last one is larger than any count. */
	public static final int[] sortGaps = { 1, 4, 13, 40, 121, 364, 1093, 3280, 9841, 29524, Integer.MAX_VALUE };

	public final int width;
	public final int height;
	public final int[] pixels;

	public final int focalX;
	public final int focalY;
	public final int centerX;
	public final int centerY;

	/** The camera's frame in the world. */
	private final Frustum cameraTransform = new Frustum();
	/** The world-to-view transform. */
	private final Frustum camera = new Frustum();
	private final Frustum view = new Frustum();

	private SurfaceRef[] surfaces = new SurfaceRef[0];
	private int surfaceCount;

	public RenderContext(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
		this.centerX = width / 2;
		this.centerY = height / 2;
		// about 60 degrees across
		this.focalX = this.focalY = width * 7 / 8;
	}

	/** Places the camera: its frame in the world, looking along its Z axis. */
	public final void setCamera(Frustum frame) {
		Frustum c = cameraTransform;
		c.copyFrom(frame);
		// the view looks down -Z: turn the frame half round about its Y axis
		c.setAxisX(-frame.m00, -frame.m10, -frame.m20);
		c.setAxisZ(-frame.m02, -frame.m12, -frame.m22);
		Frustum v = camera;
		// The rotation part is the transpose of the frame's, which for an orthonormal frame is its
		// inverse.
		v.m00 = c.m00; v.m01 = c.m10; v.m02 = c.m20;
		v.m10 = c.m01; v.m11 = c.m11; v.m12 = c.m21;
		v.m20 = c.m02; v.m21 = c.m12; v.m22 = c.m22;
		v.setTranslation(0, 0, 0);
		view.reset();
		view.setTranslation(-c.m03, -c.m13, -c.m23);
		// The camera is R transposed times a move by minus the eye, so world points are first
		// moved by the eye, then rotated.
		v.multiply(view);
	}

	public final Frustum getCamera() {
		return camera;
	}

	public final Frustum getCameraTransform() {
		return cameraTransform;
	}

	/** The transform from the frame f to view space. */
	public final Frustum toViewSpace(Frustum f) {
		// view is shared: the next call overwrites the result, and setCamera overwrites it as
		// well.
		view.copyFrom(camera);
		view.multiply(f);
		return view;
	}

	/** Transforms the vertices to view space and projects them to the screen. */
	public final void clip(Vertex[] vertices, Frustum f) {
		for (int i = 0; i < vertices.length; i++) {
			vertices[i].transform(f);
			vertices[i].applyCamera(this);
		}
	}

	final void addSurface(Face face, Texture texture) {
		if (surfaceCount == surfaces.length) {
			// Grows to 2n + 16 and fills the new slots with fresh refs; e.g. 0, 16, 48. Slots are
			// reused from frame to frame.
			SurfaceRef[] grown = new SurfaceRef[surfaceCount * 2 + 16];
			System.arraycopy(surfaces, 0, grown, 0, surfaceCount);
			for (int i = surfaceCount; i < grown.length; i++) {
				grown[i] = new SurfaceRef();
			}
			surfaces = grown;
		}
		SurfaceRef ref = surfaces[surfaceCount++];
		ref.face = face;
		ref.texture = texture;
	}

	/** Adds a sprite to the frame when it is in view. */
	public final void draw(Body body) {
		if (body.intersects(0, 0, width, height)) {
			addSurface(body, null);
		}
	}

	/** Adds a model to the frame; it is drawn in its place among the surfaces. */
	public final void drawModel(ModelActor actor, int left, int top, int right, int bottom) {
		if (actor.intersects(left, top, right, bottom)) {
			addSurface(actor, null);
		}
	}

	/** Draws at once the faces of the mesh, already projected, that meet the rectangle. */
	public final void drawWithBounds(PolygonRenderer mesh, int left, int top, int right, int bottom) {
		Face[] faces = mesh.getPolygons();
		for (int i = 0; i < faces.length; i++) {
			if (faces[i].intersects(left, top, right, bottom)) {
				faces[i].draw(this, mesh.getTexture());
			}
		}
	}

	public final SurfaceRef[] getSurfaces() {
		return surfaces;
	}

	public final int getSurfaceCount() {
		return surfaceCount;
	}

	/** Sorts the surfaces by depth, draws them far to near and empties the list. */
	public final void flush() {
		SurfaceRef[] s = surfaces;
		int count = surfaceCount;
		int g;
		// Finds the first gap not below count; the MAX_VALUE entry ends the scan. Sorting starts
		// one gap lower, e.g. 50 surfaces start at 40. With 0 or 1 surfaces no pass runs.
		for (g = 0; sortGaps[g] < count; g++);
		for (g--; g >= 0; g--) {
			int gap = sortGaps[g];
			for (int j = gap; j < count; j++) {
				SurfaceRef ref = s[j];
				int depth = ref.face.depth;
				int k = j;
				// Sorts by ascending depth and draws in that order. Shell sort is not stable, so
				// surfaces of equal depth may change order.
				for (; k >= gap && s[k - gap].face.depth > depth; k -= gap) {
					s[k] = s[k - gap];
				}
				s[k] = ref;
			}
		}
		for (int i = 0; i < count; i++) {
			s[i].face.draw(this, s[i].texture);
			// Refs are cleared so the frame does not hold faces and textures after the draw.
			s[i].face = null;
			s[i].texture = null;
		}
		surfaceCount = 0;
	}
}
