package unnamed;

public final class Loadout {
	public Loadout(int width, int height) {
		throw new UnsupportedOperationException();
	}

	public final Module[] getModules() {
		throw new UnsupportedOperationException();
	}

	public static Module createModule(int slot) {
		throw new UnsupportedOperationException();
	}

	public final World getWorld() {
		throw new UnsupportedOperationException();
	}

	public final void release() {
		throw new UnsupportedOperationException();
	}
}
