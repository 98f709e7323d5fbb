package unnamed;

public final class Module {
	public final int getLevel() {
		throw new UnsupportedOperationException();
	}

	public final int getOffset() {
		throw new UnsupportedOperationException();
	}

	public final void setLevel(int level) {
		throw new UnsupportedOperationException();
	}

	public final void release() {
		throw new UnsupportedOperationException();
	}

	public static void draw(RenderContext rc) {
		throw new UnsupportedOperationException();
	}
}
