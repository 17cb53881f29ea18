/*
 * Extends Vector3 with cross product, dot product, length and in-place normalization, all working
 * directly on the inherited float fields.
 */
package baselib.vecmath;

public final class MutableVector3 extends Vector3 {
	
	
	public MutableVector3() { }
	
	
	public MutableVector3(float[] fV) {
		super(fV);
	}
	
	
	public MutableVector3(float x, float y, float z) {
		super(x, y, z);
	}
	
	
	public MutableVector3(Vector3 v) {
		super(v);
	}
	
	
	public MutableVector3(MutableVector3 v) {
		super(v);
	}
	
	
	/**
	 * All three components go into locals before any field is written, so passing this vector as u
	 * or v still reads its original values.
	 */
	public final void setCross(MutableVector3 u, MutableVector3 v) {
		final float CX =  u.y * v.z - v.y * u.z;
		final float CY =  u.z * v.x - v.z * u.x;
		final float CZ =  u.x * v.y - v.x * u.y;

		x = CX;
		y = CY;
		z = CZ;
    }
	
	
	public final float dot(Vector3 v) {
		return (x * v.x) + (y * v.y) + (z * v.z);
	}
	

	public final float length() {
		return (float)Math.sqrt((x * x) + (y * y) + (z * z));
	}
	
	
	public final void normalize() {
		float length = length();
		
		// A zero-length vector is left unchanged instead of being divided by zero.
		if(length == 0.0f) {
			return;
		}
		
		final float MULTPLIER = 1.0f / length;
		x *= MULTPLIER;
		y *= MULTPLIER;
		z *= MULTPLIER;
	}
}
