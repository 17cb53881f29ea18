/*
 * Builds an M3G transform positioned at one point and oriented toward another. The builder forms
 * an orthonormal basis from the normalized direction, an up vector and two cross products. It
 * writes that basis as the rotation rows of a row-major 4x4 matrix, inverts it, and applies it
 * after a translation to the eye.
 */
package baselib.vecmath.m3g;

import baselib.vecmath.MutableVector3;
import baselib.vecmath.VectorFactory;
import baselib.vecmath.Vector3;

import javax.microedition.m3g.Transform;

//----------------------------------------------------------------------------------------------
/**
 * Creates transformation matrices that look from one point to another.
 */
public final class LookAtTransform {
	//------------------------------------------------------------------------------------------

	//--Methods-------------------------------------------------------------------------------
	/**
	 * @return a transform matrix that looks from one point to another.
	 */
	public static Transform lookBetweenPoints(Vector3 eye,
			Vector3 lookPoint) {
		// Negating both points makes the builder's direction run from lookPoint toward eye, and
		// makes its translation by -eyeX land on eye.
		return lookBetweenCoords(-eye.x, -eye.y, -eye.z, -lookPoint.x,
				-lookPoint.y, -lookPoint.z);
	}

	/**
	 * @return a transform matrix that looks from one point to another.
	 */
	private static Transform lookBetweenCoords(float eyeX, float eyeY,
			float eyeZ, float lookX, float lookY, float lookZ) {
		MutableVector3 lookVector = new MutableVector3(lookX - eyeX, lookY
				- eyeY, lookZ - eyeZ);
		lookVector.normalize();

		MutableVector3 up = new MutableVector3();

		// For a vertical direction, world Y would be parallel to it, so the X axis signed by -y is
		// used instead; direction (0,1,0) gives up (-1,0,0).
		if ((lookVector.x != 0) || (lookVector.z != 0)) {
			up.set(0, 1, 0);
		} else {
			up.set(-lookVector.y, 0, 0);
		}
		up.normalize();

		MutableVector3 right = new MutableVector3();
		right.setCross(up, lookVector);
		right.normalize();

		// Recomputing up from right and the direction makes all three axes perpendicular; the
		// negation keeps it on the chosen up's side.
		up.setCross(right, lookVector);
		up.normalize();
		up.scale(-1);

		float scratchArray[] = VectorFactory.scratchArray();
		scratchArray[0] = right.x;
		scratchArray[1] = right.y;
		scratchArray[2] = right.z;
		scratchArray[4] = up.x;
		scratchArray[5] = up.y;
		scratchArray[6] = up.z;
		scratchArray[8] = lookVector.x;
		scratchArray[9] = lookVector.y;
		scratchArray[10] = lookVector.z;

		Transform lookAtTransform = new Transform();
		lookAtTransform.set(scratchArray);
		lookAtTransform.invert();

		Transform translationTransform = new Transform();
		translationTransform.setIdentity();
		translationTransform.postTranslate(-eyeX, -eyeY, -eyeZ);
		translationTransform.postMultiply(lookAtTransform);

		return translationTransform;
	}

}
//----------------------------------------------------------------------------------------------
