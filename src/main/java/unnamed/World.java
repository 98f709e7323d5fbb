package unnamed;

public final class World {
	public final void setSize(int width, int height) {
		throw new UnsupportedOperationException();
	}

	public final void update() {
		throw new UnsupportedOperationException();
	}

	public final void reset() {
		throw new UnsupportedOperationException();
	}

	public final Entity findCollision(Tracer level, Ship ship) {
		throw new UnsupportedOperationException();
	}
}
