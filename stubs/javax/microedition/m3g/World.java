package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: the scene root with its camera and
 * background.
 */
public class World extends Group {
	private Camera activeCamera;
	Background background;

	/**
	 * Null is stored here; M3G throws.
	 */
	public void setActiveCamera(Camera camera) {
		activeCamera = camera;
	}

	public void setBackground(Background background) {
		this.background = background;
	}
}
