package unnamed;

/**
 * A weapon of the loadout. Its meter is the clip: the amount is the reserve,
 * the drained rounds are the loaded ones, and a run of the meter is the reload.
 */
public final class Module {
	/** Rounds a clip holds. */
	private static final int CLIP = 12;
	/** Ticks a reload takes. */
	private static final int RELOAD = 10;

	/** The weapon sprite, drawn over the frame, and where it stands in view space. */
	static Body sprite;
	static final Frustum place = new Frustum();

	/**
	 * Reserve is the meter's amount and the loaded rounds are its drained part.
	 */
	private Meter clip = new Meter(CLIP, RELOAD);

	Module(int rounds) {
		clip.setAmount(rounds);
	}

	/** The rounds in reserve. */
	public final int getReserve() {
		return clip.getAmount();
	}

	/** The rounds loaded. */
	public final int getLoaded() {
		return clip.getDrained();
	}

	public final void setReserve(int rounds) {
		clip.setAmount(rounds);
	}

	/** Reloads when the clip is empty; true when a round was fired. */
	final boolean fire(boolean trigger) {
		// An empty clip starts a reload, which lasts RELOAD ticks; from a reserve of 120 it ends
		// with 12 loaded and 108 left.
		if (clip.getDrained() == 0) {
			clip.start();
		}
		// The meter ticks on every call, pulled or not, so a reload advances while the trigger is
		// idle.
		clip.tick();
		// No shot while the reload runs or the clip is empty.
		if (!trigger || clip.isActive() || clip.getDrained() == 0) {
			return false;
		}
		clip.reduceDrained(1);
		return true;
	}

	/**
	 * After release the weapon must not be used again.
	 */
	public final void release() {
		clip = null;
	}

	/** Puts the weapon sprite on top of the frame. */
	public static void draw(RenderContext rc) {
		if (sprite != null) {
			sprite.follow(place, rc);
			rc.draw(sprite);
		}
	}
}
