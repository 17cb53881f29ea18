package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: a camera. No geometry is drawn, so the
 * projection is accepted and not used.
 */
public class Camera extends Node {
	/**
	 * Ignored here; M3G stores and validates the projection.
	 */
	public void setPerspective(float fovy, float aspectRatio, float near, float far) {
	}

	public void setParallel(float fovy, float aspectRatio, float near, float far) {
	}
}
