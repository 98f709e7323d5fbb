package unnamed;

import java.util.Vector;

/** A zombie creature that chases a target and attacks it
    when in contact. */

public final class Pickup extends Creature {

	private static PolygonRenderer model;
	private static short[][] frames;

	private static final int life;

	static {
		final GameText global = GameText.load("/setting.txt");
		life = global.getInt("LIFE_ZOMBIE");

		final Texture texture = Texture.loadTexture("/zombie.png");
		texture.setPerspective(false);

		final PolygonRenderer[] models = GameText.loadModels("/zombie.3d", 4.5f, 4.5f, 4.5f);
		model = models[0];
		model.setTexture(texture);

		// Assigning a final field declared further down is allowed here, but reading bodyHeight in
		// this block would not compile.
		bodyHeight = model.maxY() - model.minY();
		frames = Projector.toFrames(models);
	}

	static private final int bodyHeight;
	static private int damage = 1;

	public Pickup(Vec3 position) {
		super(model, frames);
		moveTo(position);
	}

	/** Places the creature and restores its health and size. */

	public final void moveTo(Vec3 position) {
		super.moveTo(position);
		setHealth(life);
		setSize(bodyHeight);
	}

	/** Picks a target, chases it and manages its one state.
	    If it is in contact it starts attacking it.
	    Modes: -1 idle, 1 chasing, 2 attacking. */

	protected final void updateState(Message message) {
		// Targeting and mode are re-evaluated only every 8th tick. In between, the last mode keeps
		// driving walking and attacks.
		if (getTicks() % 8 == 0) {

			final Tracer level = message.getLevel();
			final Vector actors = level.getEntities();

			// Drops a dead target so a new one can be searched for on this same tick.
			if (target != null && target.isDead()) {
				target = null;
			}

			if (target == null) {
				target = findTarget(actors);
			}

			if (target == null) {
				mode = -1;
			}
			else {
				final boolean reachable = traceAimPoint(
					level,
					target,
					position
				);
				steer(position.x, position.z);

				final long distance = getBody().distanceSquared(target.getBody());
				final int r = getBody().getRadius()
					    + target.getBody().getRadius();

				// Compares squared distances to avoid a square root. A radius sum of 10 allows a
				// squared distance of 120, which is about 10.95 apart.
				if (reachable && distance <= square(r) * 1.2f) {
					mode = 2;
				}
				else {
					if (getBody().isHit()) {
						final int speed = 140;
						getBody().scaleVelocity(speed, 1.20f);
					}
					mode = 1;
				}
			}
		}

		final int WALK_FORCE = 140;

		if (mode == 1) {
			walk(WALK_FORCE);
		}

		// While in attack mode, damage lands on every 4th tick.
		if (mode == 2 && getTicks() % 4 == 0) {
			target.takeDamage(this, damage);
		}
	}

	protected final void knockDown(Message message) {
		super.knockDown(message);

		// Idles after being knocked down until the next 8-tick re-evaluation.
		mode = -1;
	}
}
