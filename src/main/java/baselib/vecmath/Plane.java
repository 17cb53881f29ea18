/*
 * Represents a plane by an origin and a normal, copying the given vectors into its own instances
 * and normalizing the normal copy, then classifies points by the sign of their offset along that
 * normal.
 */
package baselib.vecmath;

public final class Plane {

	public Vector3 origin;
	public MutableVector3 normal;


	public Plane() {
		origin = new Vector3();
		normal = new MutableVector3();

		origin.set(0, 0, 0);
		normal.set(0, 0, 0);
	}


	public Plane(Vector3 origin, Vector3 normal) {
		this.origin = new Vector3();
		this.normal = new MutableVector3();

		setOriginAndNormal(origin, normal);
	}


	private void setOriginAndNormal(Vector3 origin, Vector3 normal) {
		this.origin.x = origin.x;
		this.origin.y = origin.y;
		this.origin.z = origin.z;

		this.normal.x = normal.x;
		this.normal.y = normal.y;
		this.normal.z = normal.z;

		this.normal.normalize();
	}


	public final boolean isInFront(Vector3 point) {
		// Points lying exactly on the plane count as in front.
		if(signedDistance(point) >= 0) {
			return true;
		}

		return false;
	}


	/**
	 * Dot product of the normal with point minus origin; e.g. normal (0,0,1), origin (0,0,2),
	 * point (5,5,5) gives 3.
	 */
	private float signedDistance(Vector3 point) {
		return normal.x * (point.x - origin.x) +  normal.y * (point.y - origin.y) + normal.z * (point.z - origin.z);
	}


	public final String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("Pos=");
		sb.append(origin);
		sb.append(" Normal=");
		sb.append(normal);

		return sb.toString();
	}

}
