package baselib.vecmath;

import quareza.common.Resources;

public final class MathUtil {
	
	
	private static float lookup(float dot) {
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
		
		if((value - whole) > 0.5f) {
			return whole + 1;
		}

		if((value - whole) < -0.5f) {
			return whole - 1;
		}
		
		return whole;
	}
	
	
	/**
	 * Compute shading from a face normal and a direction to the light.
	 */
	public static float computeShade(MutableVector3 faceNorm,  MutableVector3 toLight) {
		float shade = 0.0f;
		
		faceNorm.normalize();
		toLight.normalize();

		// Lookup value from dot product
		shade = lookup(faceNorm.dot(toLight));
		
		// Build a plane at light vector whose normal is perpendicular to both up and the light vector
		MutableVector3 up = new MutableVector3(0.0f, 1.0f, 0.0f);
		MutableVector3 right = new MutableVector3();
		right.setCross(up, toLight);
		Plane plane = new Plane(toLight, right);

		// Invert if in front
		if(plane.isInFront(faceNorm)) {
			shade = -shade;
		}
		
		return -shade;
	}
	
	
	public static int abs(int i) {
		return i < 0 ? -i : i;
	}

	
	public static float abs(float f) {
		return f < 0.0f ? -f : f;
	}
	
	
	private static final float[] lookupTable = Resources.angleTable;
}
