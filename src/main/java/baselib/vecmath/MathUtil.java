package baselib.vecmath;

import quareza.common.Resources;

public final class MathUtil {
	
	
	private static float lookup(float dot) {
		// Maps dot from -1..1 onto the table, e.g. with length 200, dot 0.5 gives index 150 and
		// dot -1 gives 0.
		int x = (int)(dot * (lookupTable.length >> 1) + (lookupTable.length >> 1));
		return lookupTable[x];
	}
	
	
	public static float clamp(float value, float lowerBound, float upperBound) {
		if(value < lowerBound) {
			return lowerBound;
			
		} else if(value > upperBound) {
			return upperBound;
		}
		
		return value;
	}
	
	
	public static int clamp(int value, int lowerBound, int upperBound) {
		if(value < lowerBound) {
			return lowerBound;
			
		} else if(value > upperBound) {
			return upperBound;
		}
		
		return value;
	}


	public static int round(float value) {
		int whole = (int)value;
		
		// Halves go toward zero: 2.5 gives 2, -2.5 gives -2, and 2.6 gives 3.
		if((value - whole) > 0.5f) {
			return whole + 1;
		}

		if((value - whole) < -0.5f) {
			return whole - 1;
		}
		
		return whole;
	}
	
	
	/**
	 * Compute the signed angle in degrees between a direction and a reference direction.
	 */
	public static float angleBetween(MutableVector3 direction,  MutableVector3 reference) {
		float angle = 0.0f;
		
		// Both arguments are normalized in place, which alters the caller's vectors.
		direction.normalize();
		reference.normalize();

		// Lookup value from dot product
		angle = lookup(direction.dot(reference));
		
		// Build a plane at the reference vector whose normal is perpendicular to both up and the reference vector
		MutableVector3 up = new MutableVector3(0.0f, 1.0f, 0.0f);
		MutableVector3 right = new MutableVector3();
		right.setCross(up, reference);
		Plane plane = new Plane(reference, right);

		// Invert if in front
		if(plane.isInFront(direction)) {
			angle = -angle;
		}
		
		// The lookup value comes back unchanged when direction is in front of the plane, and
		// negated otherwise.
		return -angle;
	}
	
	
	public static int abs(int i) {
		// Integer.MIN_VALUE has no positive counterpart and comes back unchanged.
		return i < 0 ? -i : i;
	}

	
	public static float abs(float f) {
		return f < 0.0f ? -f : f;
	}
	
	
	private static final float[] lookupTable = Resources.angleTable;
}
