package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: the background colour and whether
 * rendering clears the target with it.
 */
public class Background {
	boolean colorClear = true;
	int color;

	public void setColorClearEnable(boolean enable) {
		colorClear = enable;
	}

	public void setDepthClearEnable(boolean enable) {
	}

	public void setColor(int argb) {
		color = argb;
	}

	/**
	 * Crop ignored here; M3G limits clearing to it.
	 */
	public void setCrop(int x, int y, int width, int height) {
	}
}
