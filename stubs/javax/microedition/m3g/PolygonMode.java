package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: polygon states, accepted and not drawn.
 */
public class PolygonMode {
	public static final int CULL_NONE = 162;
	public static final int SHADE_SMOOTH = 165;
	public static final int WINDING_CW = 169;

	/**
	 * Ignored, and invalid modes pass unlike M3G.
	 */
	public void setCulling(int mode) {
	}

	public void setWinding(int mode) {
	}

	public void setShading(int mode) {
	}

	public void setPerspectiveCorrectionEnable(boolean enable) {
	}
}
