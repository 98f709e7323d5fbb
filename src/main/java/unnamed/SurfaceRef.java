package unnamed;

public final class SurfaceRef {
	public Texture state;
	public Face triangle;
}
