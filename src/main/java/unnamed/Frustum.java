package unnamed;

/**
 * A 3x4 fixed point transform: the rotation in 2.14 (16384 = 1.0) and the
 * translation in m03, m13, m23. Angles are in degrees.
 */
public final class Frustum {
	public int m00, m01, m02, m03;
	public int m10, m11, m12, m13;
	public int m20, m21, m22, m23;

	public Frustum() {
		reset();
	}

	/** Sets the identity. */
	public final void reset() {
		m00 = m11 = m22 = 16384;
		m01 = m02 = m03 = m10 = m12 = m13 = m20 = m21 = m23 = 0;
	}

	public final void copyFrom(Frustum f) {
		m00 = f.m00; m01 = f.m01; m02 = f.m02; m03 = f.m03;
		m10 = f.m10; m11 = f.m11; m12 = f.m12; m13 = f.m13;
		m20 = f.m20; m21 = f.m21; m22 = f.m22; m23 = f.m23;
	}

	/** this = this * f */
	public final void multiply(Frustum f) {
		int a00 = mul(m00, m01, m02, f.m00, f.m10, f.m20), a01 = mul(m00, m01, m02, f.m01, f.m11, f.m21), a02 = mul(m00, m01, m02, f.m02, f.m12, f.m22);
		int a10 = mul(m10, m11, m12, f.m00, f.m10, f.m20), a11 = mul(m10, m11, m12, f.m01, f.m11, f.m21), a12 = mul(m10, m11, m12, f.m02, f.m12, f.m22);
		int a20 = mul(m20, m21, m22, f.m00, f.m10, f.m20), a21 = mul(m20, m21, m22, f.m01, f.m11, f.m21), a22 = mul(m20, m21, m22, f.m02, f.m12, f.m22);
		m03 += mul(m00, m01, m02, f.m03, f.m13, f.m23);
		m13 += mul(m10, m11, m12, f.m03, f.m13, f.m23);
		m23 += mul(m20, m21, m22, f.m03, f.m13, f.m23);
		m00 = a00; m01 = a01; m02 = a02;
		m10 = a10; m11 = a11; m12 = a12;
		m20 = a20; m21 = a21; m22 = a22;
	}

	private static int mul(int a, int b, int c, int x, int y, int z) {
		return (int) (((long) a * x + (long) b * y + (long) c * z) >> 14);
	}

	public final void setTranslation(int x, int y, int z) {
		m03 = x;
		m13 = y;
		m23 = z;
	}

	/** Turns the rotation about the world's Y axis; the translation stays. */
	public final void rotateY(int degrees) {
		double a = Math.toRadians(degrees);
		int c = (int) (Math.cos(a) * 16384), s = (int) (Math.sin(a) * 16384);
		int a00 = mul(c, 0, s, m00, m10, m20), a01 = mul(c, 0, s, m01, m11, m21), a02 = mul(c, 0, s, m02, m12, m22);
		int a20 = mul(-s, 0, c, m00, m10, m20), a21 = mul(-s, 0, c, m01, m11, m21), a22 = mul(-s, 0, c, m02, m12, m22);
		m00 = a00; m01 = a01; m02 = a02;
		m20 = a20; m21 = a21; m22 = a22;
	}

	/** Sets a rotation about the X axis (look up and down, fall over). */
	public final void setRotation(int degrees) {
		reset();
		double a = Math.toRadians(degrees);
		m11 = m22 = (int) (Math.cos(a) * 16384);
		m21 = (int) (Math.sin(a) * 16384);
		m12 = -m21;
	}

	public final void setAxisX(int x, int y, int z) {
		m00 = x; m10 = y; m20 = z;
	}

	public final void setAxisY(int x, int y, int z) {
		m01 = x; m11 = y; m21 = z;
	}

	public final void setAxisZ(int x, int y, int z) {
		m02 = x; m12 = y; m22 = z;
	}
}
