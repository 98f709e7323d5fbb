package unnamed;

/** A segment from origin to origin + direction and the distance of the nearest face it hits. */
public final class Ray {
	final Vec3 origin = new Vec3();
	final Vec3 direction = new Vec3();
	int closestDistance;
	private boolean hit;

	public Ray() {
		reset();
	}

	public final Vec3 getOrigin() {
		return origin;
	}

	public final Vec3 getDirection() {
		return direction;
	}

	public final void reset() {
		hit = false;
		closestDistance = Integer.MAX_VALUE;
	}

	public final boolean hasHit() {
		return hit;
	}

	public final void recordHit(boolean hit, int distance, Vec3 point, Face face) {
		this.hit = hit;
		this.closestDistance = distance;
	}
}
