package unnamed;

/** The player's weapons, one a slot, and the world they shoot into. */
public final class Loadout {
	/** Rounds a new weapon comes with. */
	private static final int ROUNDS = 120;

	private Module[] modules = { createModule(0) };
	private World world = new World(this);

	public Loadout(int width, int height) {
		Module.sprite = new Body(Texture.loadTexture("/weapon.png"));
		world.setSize(width, height);
	}

	public final Module[] getModules() {
		return modules;
	}

	public static Module createModule(int slot) {
		return new Module(ROUNDS);
	}

	public final World getWorld() {
		return world;
	}

	public final void release() {
		for (int i = 0; i < modules.length; i++) {
			if (modules[i] != null) {
				modules[i].release();
			}
		}
		modules = null;
		world = null;
		Module.sprite = null;
	}
}
