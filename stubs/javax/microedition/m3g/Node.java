package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: a scene graph node that keeps its
 * translation, scale, orientation, transform and rendering flag as they are set.
 */
public abstract class Node {
	private float[] translation = new float[3];
	private float[] scale = { 1.0f, 1.0f, 1.0f };
	private Transform orientation = new Transform();
	private Transform transform = new Transform();
	private boolean renderingEnabled = true;

	public void setTranslation(float tx, float ty, float tz) {
		translation[0] = tx;
		translation[1] = ty;
		translation[2] = tz;
	}

	public void getTranslation(float[] xyz) {
		System.arraycopy(translation, 0, xyz, 0, 3);
	}

	public void setScale(float sx, float sy, float sz) {
		scale[0] = sx;
		scale[1] = sy;
		scale[2] = sz;
	}

	public void setOrientation(float angle, float ax, float ay, float az) {
		orientation.setIdentity();
		orientation.postRotate(angle, ax, ay, az);
	}

	public void postRotate(float angle, float ax, float ay, float az) {
		orientation.postRotate(angle, ax, ay, az);
	}

	public void setTransform(Transform t) {
		float[] matrix = new float[16];
		t.get(matrix);
		transform.set(matrix);
	}

	public void setRenderingEnable(boolean enable) {
		renderingEnabled = enable;
	}

	public boolean isRenderingEnabled() {
		return renderingEnabled;
	}
}
