package unnamed;

/** <code>Vec3</code> is just a 3 dimensional int vector that also
    has some vector utility functions. It can contain 3d position,
    acceleration, heading etc. */

public final class Vec3 {

	public int x;
	public int y;
	public int z;

	/** Empty constructor */

	public Vec3() {
	}

	/** Creates a new vector with a specified x, y, and z. */

	public Vec3(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Sets vector to xyz */

	public final void set(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Sets the vector to another vector */

	public final void copyFrom(Vec3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	/** Returns the square of the length of this vector */

	public final int lengthSquared() {
		// The int sum wraps once it passes 2^31 - 1, which can happen when a component exceeds
		// about 26754.
		return x * x + y * y + z * z;
	}

	/** Sets the length of this vector to <code>l</code>, leaving
	    its direction unchanged. */

	public final void setLength(int l) {
		// our old length, squared
		int ll = x * x + y * y + z * z;

		// Skips rescaling when the length already matches exactly.
		if (ll == l * l) {
			return;
		}
		final float factor = Intersector.invSqrt(ll) * l;

		// Casts truncate toward zero, so the new length can fall slightly short of l.
		x = (int) (x * factor);
		y = (int) (y * factor);
		z = (int) (z * factor);
	}

	/** Computes the dot product of this vector with <code>v</code> */

	public final int dot(Vec3 v) {
		return x * v.x + y * v.y + z * v.z;
	}

	/** Gives your vector's components. */

	public final String toString() {
		// The leading "" makes this string concatenation instead of integer addition.
		return "" + x + " " + y + " " + z;
	}
}
