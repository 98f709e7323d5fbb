package unnamed;

import java.util.Vector;

/** What the player's weapon does in the level: its sway and its shots. */
public final class World {
	/** How far a shot reaches. */
	private static final int REACH = 20000;
	/** Ticks between two shots. */
	private static final int COOLDOWN = 2;

	private final Loadout loadout;
	private final Ray ray = new Ray();
	private final Vec3 point = new Vec3();
	private int width, height;
	private int step;
	private int cooldown;
	private boolean trigger;

	World(Loadout loadout) {
		this.loadout = loadout;
	}

	/** Sizes and places the weapon sprite for a frame of the given size. */
	public final void setSize(int width, int height) {
		this.width = width;
		this.height = height;
		// a third of the frame high
		Module.sprite.setScale(1024);
		Module.sprite.setScale((height / 3 << 10) / Module.sprite.getHeight());
		reset();
	}

	/** Sways the weapon after a step. */
	public final void update() {
		step++;
		double a = step * 0.6;
		// A swing of step * 0.6 radians: x sways by up to width/24 and y dips by up to height/32
		// below the resting place.
		Module.place.setTranslation((int) (Math.sin(a) * width / 24), -height / 2 - (int) (Math.abs(Math.cos(a)) * height / 32), 0);
	}

	/** The weapon at rest. */
	public final void reset() {
		step = 0;
		Module.place.setTranslation(0, -height / 2, 0);
	}

	public final void pullTrigger() {
		trigger = true;
	}

	/**
	 * Fires when the trigger was pulled and a round is loaded: the shot goes from
	 * the eye along the view, stopped by the walls, and hits the nearest living
	 * creature in its way. Returns the creature when the shot killed it.
	 */
	public final Entity findCollision(Tracer level, Ship ship) {
		// A pull is consumed on every call; a pull during the cooldown is lost.
		boolean pulled = trigger && cooldown == 0;
		trigger = false;
		if (cooldown > 0) {
			cooldown--;
		}
		Module weapon = loadout.getModules()[0];
		// fire is called even without a pull, so the weapon's reload goes on.
		if (weapon == null || !weapon.fire(pulled)) {
			return null;
		}
		cooldown = COOLDOWN;
		Body2 body = ship.getBody();
		Frustum f = body.getPosition();
		ray.reset();
		Vec3 origin = ray.getOrigin();
		origin.set(f.m03, f.m13 + body.getHeight(), f.m23);
		// The view axis is in 1 << 14 fixed point, so a unit axis gives a direction 20000 long.
		ray.getDirection().set(f.m02 * REACH >> 14, f.m12 * REACH >> 14, f.m22 * REACH >> 14);
		level.trace(ship.getSector(), ray);
		// Squared distances are kept in long to avoid overflow. A creature must be nearer than the
		// wall hit, or than REACH when no wall was hit.
		long nearest = ray.hasHit() ? (long) ray.closestDistance * ray.closestDistance : (long) REACH * REACH;
		Entity target = null;
		Vector all = level.getEntities();
		for (int i = 0; i < all.size(); i++) {
			Entity e = (Entity) all.elementAt(i);
			if (!(e instanceof Creature) || e.isDead()) {
				continue;
			}
			Body2 b = e.getBody();
			Frustum p = b.getPosition();
			point.set(p.m03, p.m13 + b.getHeight(), p.m23);
			long dx = point.x - origin.x, dy = point.y - origin.y, dz = point.z - origin.z;
			long distance = dx * dx + dy * dy + dz * dz;
			// A creature is hit when the ray passes within its radius of the point at its body
			// height.
			if (distance < nearest && Intersector.segmentDirDistSq(point, origin, ray.getDirection()) <= b.getRadius() * b.getRadius()) {
				nearest = distance;
				target = e;
			}
		}
		// One damage per shot; the creature is returned only when this shot killed it.
		if (target != null && target.takeDamage(ship, 1)) {
			return target;
		}
		return null;
	}
}
