package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: a billboard that keeps its appearance.
 */
public class Sprite3D extends Node {
	private Appearance appearance;

	/**
	 * Image ignored; M3G rejects a null one.
	 */
	public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
		this.appearance = appearance;
	}

	public Appearance getAppearance() {
		return appearance;
	}
}
