package unnamed;

/** A 3 dimensional body that exists in a {@link Tracer}
 *  possibly of a specific type. */

public abstract class Entity extends GameObject {

	private int ticks;
	private final Body2 body = new Body2(0, 0);
	protected static final Frustum pool = new Frustum();
	private int health;

	/** Sets the size of the body of the entity. */

	protected final void setSize(int width) {
		// Both sizes truncate toward zero: a width of 10 gives 4 and 7, a width of 3 gives 1 and
		// 2.
		body.setSize((int) (width/2.5f), (int) (width * .75f));
	}

	/** Turns the entity by the given degrees. */

	protected final void turn(int degrees) {
		body.turn(degrees);
	}

	/** Pushes the entity forward with the given force. */

	protected final void walk(int force) {
		body.applyForce(force);
	}

	/** Boosts the body's velocity by a fixed amount; the arguments are not used. */

	protected final void applyBoost(int maxSpeed, float amount) {
		body.scaleVelocity(150, 1.2f);
	}

	/** Causes the entity to think for one frame. The level is taken
	    from the message. The default behavior is to integrate the body
	    then move it through the level, slowing it down whenever it
	    is on the ground.
	*/

	public void update(Message message) {
		body.integrate();
		body.move(getSector(), message.getLevel());

		if (body.isGrounded()) {
			final Vec3 velocity = body.getVelocity();

			final int divisor = 4;

			// Integer division truncates toward zero, so components between -3 and 3 become 0 and
			// a grounded body stops. For example, 10 becomes 2 and -3 becomes 0.
			velocity.x /= divisor;
			velocity.y /= divisor;
			velocity.z /= divisor;
		}

		// Counts every update; takeDamage resets it only when the dead state flips.
		++ticks;
	}

	/** The entity was attacked. If the creature was killed by this attack,
the resurrection delay counter will be set to 0 and true is returned.
The entity is free to limit the rate at which it takes damage. */

	public boolean takeDamage(Entity enemy, int amount) {
		// Returns true only when this call changes the dead state. Hitting an already dead entity
		// returns false and keeps its tick count. A negative amount that lifts health above 0 also
		// counts as a change.
		final boolean wasDead = isDead();

		health -= amount;

		// Damage never leaves health below 0, but setHealth can still store a negative value.
		if (health < 0) {
			health = 0;
		}

		if (wasDead != isDead()) {
			ticks = 0;
			return true;
		}
		return false;
	}

	/** Returns a reference to the unit's internal body. */

	public final Body2 getBody() {
		return body;
	}

	/** Returns the health of the creature. */

	public final int getHealth() {
		return health;
	}

	/** Returns true if the creature died. */

	public final boolean isDead() {
		return health <= 0;
	}

	/** Returns true if should be resurrected. */

	public boolean isReadyToRespawn() {
		// Respawn is allowed only after more than 25 updates since death.
		return isDead() && ticks > 25;
	}

	/** Sets the health of the entity. */

	public final void setHealth(int health) {
		this.health = health;
	}

	/** Returns the number of updates since the entity last died or came back to life. */

	public final int getTicks() {
		return ticks;
	}

	/** Returns the width of the entity's body. */

	public final int getWidth() {
		return body.getRadius();
	}

	/** Returns the height of the entity's body. */

	public final int getHeight() {
		return body.getHeight();
	}
}
