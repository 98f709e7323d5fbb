/*
 * Player ship entity that keeps a score, a hit count and a collision flag, owns a Loadout whose
 * modules are restored from and saved to a Snapshot, and moves by forces, impulses and rotation
 * applied to its body.
 */
package unnamed;

public final class Ship extends Entity {

	/**
	 * Static scratch frame shared by every ship and reused on each rotate call.
	 */
	private static final Frustum rotator = new Frustum();

	private int points;
	private int hits;

	private Loadout loadout;
	private boolean collided;

	public Ship(final int width, final int height, final Vec3 pos, final Snapshot stats) {
		points = 0;
		hits = 0;
		collided = false;
		getBody().reset();
		getBody().getPosition().setTranslation(pos.x, pos.y, pos.z);
		setHealth(100);
		points = 0;
		hits = 0;
		setSize(2005);
		if (loadout != null) {
			loadout.release();
			loadout = null;
		}
		loadout = new Loadout(width, height);
		// With a snapshot, points and per-slot reserves are restored, and -1 leaves a slot empty;
		// for example slots {3, -1} gives module 0 a reserve of 3 and no module 1.
		if (stats != null) {
			points = stats.points;
			final int[] slots = stats.slots;
			final Module[] modules = loadout.getModules();
			for (int slotID = 0; slotID < modules.length; slotID++) {
				if (modules[slotID] != null) {
					modules[slotID].release();
				}
				if (slots[slotID] == -1) {
					modules[slotID] = null;
				} else {
					modules[slotID] = Loadout.createModule(slotID);
					modules[slotID].setReserve(slots[slotID]);
				}
			}
			loadout.getWorld().setSize(width, height);
		}
	}

	public void release() {
		// Afterwards loadout is null, so methods that reach it throw NullPointerException.
		loadout.release();
		loadout = null;
	}

	public void render(final RenderContext rc, final int left, final int top, final int right, final int bottom) {
		Module.draw(rc);
	}

	public void update(final Message message) {
		super.update(message);
		// Any colliding entity counts as one hit; a Pickup adds 10 points and a Bonus adds 30.
		final Entity killed = loadout.getWorld().findCollision(message.getLevel(), this);
		if (killed instanceof Pickup) {
			points += 10;
		}
		if (killed instanceof Bonus) {
			points += 30;
		}
		if (killed != null) {
			hits++;
		}
	}

	public boolean takeDamage(final Entity enemy, final int amount) {
		collided = true;
		return super.takeDamage(enemy, amount);
	}

	public boolean consumeCollision() {
		// Reports whether damage was taken since the last call, then clears the flag.
		final boolean result = collided;
		collided = false;
		return result;
	}

	public int getPoints() {
		return points;
	}

	public int getHits() {
		return hits;
	}

	public void deductPoints(final int points) {
		this.points -= points;
	}

	public Loadout getLoadout() {
		return loadout;
	}

	public boolean isSafe() {
		// Health of exactly 45 does not count as safe.
		return getBody().isGrounded() && getHealth() > 45;
	}

	public void resetState() {
		loadout.getWorld().reset();
	}

	public void jump() {
		applyBoost(150, 1.2f);
	}

	public void turnLeft() {
		turn(5);
	}

	public void turnRight() {
		turn(-5);
	}

	public void rotate(final int direction) {
		final Frustum frame = getBody().getPosition();
		// keep a copy so the rotation can be undone if it goes too far
		pool.copyFrom(frame);
		rotator.setRotation(direction);
		frame.multiply(rotator);
		// Rotations pushing m12 past 10922.667 in magnitude are undone whole, not clamped.
		if (Math.abs(frame.m12) > 10922.667F) {
			frame.copyFrom(pool);
		}
	}

	public void strafeLeft() {
		// Each movement nudges the body, then updates the loadout's world.
		getBody().applyImpulse(150);
		loadout.getWorld().update();
	}

	public void strafeRight() {
		getBody().applyImpulse(-150);
		loadout.getWorld().update();
	}

	public void retreat() {
		getBody().applyForce(-150);
		loadout.getWorld().update();
	}

	public void advance() {
		getBody().applyForce(150);
		loadout.getWorld().update();
	}

	public Snapshot saveState() {
		final Module[] modules = loadout.getModules();
		final int[] slots = new int[modules.length];
		for (int slotID = 0; slotID < modules.length; slotID++) {
			if (modules[slotID] != null) {
				// Reserve plus loaded is saved, and the constructor restores all of it as reserve.
				slots[slotID] = modules[slotID].getReserve() + modules[slotID].getLoaded();
			} else {
				slots[slotID] = -1;
			}
		}
		return new Snapshot(points, slots);
	}
}
