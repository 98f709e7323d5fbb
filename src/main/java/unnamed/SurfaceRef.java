/*
 * A plain holder linking a face to the texture it is drawn with.
 */
package unnamed;

public final class SurfaceRef {
	public Texture texture;
	public Face face;
}
