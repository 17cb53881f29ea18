package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: a 4x4 matrix, stored row by row, that
 * multiplies column vectors. The game reads directions and inverted views back out of it.
 */
public class Transform {
	private float[] m = new float[16];

	public Transform() {
		setIdentity();
	}

	public void setIdentity() {
		for (int i = 0; i < 16; i++) {
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
		}
	}

	public void set(float[] matrix) {
		System.arraycopy(matrix, 0, m, 0, 16);
	}

	public void get(float[] matrix) {
		System.arraycopy(m, 0, matrix, 0, 16);
	}

	/**
	 * This matrix becomes this * right.
	 */
	public void postMultiply(Transform right) {
		postMultiply(right.m);
	}

	private void postMultiply(float[] r) {
		float[] product = new float[16];
		for (int row = 0; row < 4; row++) {
			for (int col = 0; col < 4; col++) {
				float sum = 0.0f;
				for (int k = 0; k < 4; k++) {
					sum += m[row * 4 + k] * r[k * 4 + col];
				}
				product[row * 4 + col] = sum;
			}
		}
		m = product;
	}

	public void postTranslate(float tx, float ty, float tz) {
		postMultiply(new float[] { 1, 0, 0, tx, 0, 1, 0, ty, 0, 0, 1, tz, 0, 0, 0, 1 });
	}

	public void postScale(float sx, float sy, float sz) {
		postMultiply(new float[] { sx, 0, 0, 0, 0, sy, 0, 0, 0, 0, sz, 0, 0, 0, 0, 1 });
	}

	/**
	 * Rotates by an angle in degrees, counter-clockwise about the axis (ax, ay, az).
	 */
	public void postRotate(float angle, float ax, float ay, float az) {
		float length = (float) Math.sqrt(ax * ax + ay * ay + az * az);
		if (angle == 0.0f || length == 0.0f) {
			return;
		}
		float x = ax / length, y = ay / length, z = az / length;
		float c = (float) Math.cos(Math.toRadians(angle));
		float s = (float) Math.sin(Math.toRadians(angle));
		float t = 1.0f - c;
		postMultiply(new float[] {
				t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0,
				t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0,
				t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0,
				0, 0, 0, 1 });
	}

	/**
	 * Inverts the matrix by Gauss-Jordan elimination.
	 * @throws ArithmeticException when the matrix cannot be inverted
	 */
	public void invert() {
		float[] a = new float[16];
		System.arraycopy(m, 0, a, 0, 16);
		Transform inverse = new Transform();
		float[] b = inverse.m;
		for (int col = 0; col < 4; col++) {
			int pivot = col;
			for (int row = col + 1; row < 4; row++) {
				if (Math.abs(a[row * 4 + col]) > Math.abs(a[pivot * 4 + col])) {
					pivot = row;
				}
			}
			if (a[pivot * 4 + col] == 0.0f) {
				throw new ArithmeticException("singular matrix");
			}
			swapRows(a, col, pivot);
			swapRows(b, col, pivot);
			float divisor = a[col * 4 + col];
			for (int k = 0; k < 4; k++) {
				a[col * 4 + k] /= divisor;
				b[col * 4 + k] /= divisor;
			}
			for (int row = 0; row < 4; row++) {
				float factor = a[row * 4 + col];
				if (row != col && factor != 0.0f) {
					for (int k = 0; k < 4; k++) {
						a[row * 4 + k] -= factor * a[col * 4 + k];
						b[row * 4 + k] -= factor * b[col * 4 + k];
					}
				}
			}
		}
		m = b;
	}

	private static void swapRows(float[] a, int r1, int r2) {
		for (int k = 0; k < 4; k++) {
			float tmp = a[r1 * 4 + k];
			a[r1 * 4 + k] = a[r2 * 4 + k];
			a[r2 * 4 + k] = tmp;
		}
	}

	/**
	 * Multiplies each 4-component vector in the array by this matrix, in place.
	 */
	public void transform(float[] vectors) {
		for (int v = 0; v + 3 < vectors.length; v += 4) {
			float[] result = new float[4];
			for (int row = 0; row < 4; row++) {
				for (int k = 0; k < 4; k++) {
					result[row] += m[row * 4 + k] * vectors[v + k];
				}
			}
			System.arraycopy(result, 0, vectors, v, 4);
		}
	}
}
