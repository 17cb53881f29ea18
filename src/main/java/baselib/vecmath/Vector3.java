/*
 * Stores a mutable float 3D vector with public components and offers in-place arithmetic that
 * overwrites this vector's own fields; MutableVector3 adds cross, dot and length on top.
 */
package baselib.vecmath;

public class Vector3 {

	public float x;
	public float y;
	public float z;


	public Vector3() {
		x = y = z = 0.0f;
	}


	public Vector3(float[] floatV) {
		setFromArray(floatV);
	}


	public Vector3(float x, float y, float z) {
		set(x, y, z);
	}


	public Vector3(Vector3 v) {
		copyFrom(v);
	}


	/**
	 * Reads indices 0 to 2 only; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public final void setFromArray(float[] floatV) {
		x = floatV[0];
		y = floatV[1];
		z = floatV[2];
	}


	public final void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}


	public final void copyFrom(Vector3 v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}


	public final void subtract(Vector3 vector) {
		x -= vector.x;
		y -= vector.y;
		z -= vector.z;
	}


	/**
	 * Stores u minus v without modifying either argument.
	 */
	public final void setToDifference(Vector3 u, Vector3 v) {
		x = u.x - v.x;
		y = u.y - v.y;
		z = u.z - v.z;
	}


	public final void add(Vector3 vector) {
		x += vector.x;
		y += vector.y;
		z += vector.z;
	}


	/**
	 * Delta 0 gives start and 1 gives end; e.g. start x=2, end x=6, delta 0.25 gives x=3.
	 */
	public final void setLerp(Vector3 start, Vector3 end, float delta) {
		x = start.x + delta * (end.x - start.x);
		y = start.y + delta * (end.y - start.y);
		z = start.z + delta * (end.z - start.z);
	}


	public final void scale(float scaleV) {
		x *= scaleV;
		y *= scaleV;
		z *= scaleV;
	}


	public final void negate() {
		x = -x;
		y = -y;
		z = -z;
	}


	public final void setNegated(Vector3 vector) {
		x = -vector.x;
		y = -vector.y;
		z = -vector.z;
	}


	/**
	 * Formats as "(x y z)" with single spaces between components.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("(");
		sb.append(x);
		sb.append(" ");
		sb.append(y);
		sb.append(" ");
		sb.append(z);
		sb.append(")");
		
		return sb.toString();
	}
}
