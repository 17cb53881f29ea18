package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: blending states, accepted and not drawn.
 */
public class CompositingMode {
	public static final int ALPHA = 64;

	public void setAlphaWriteEnable(boolean enable) {
	}

	/**
	 * M3G rejects thresholds outside 0 to 1; this does not.
	 */
	public void setAlphaThreshold(float threshold) {
	}

	public void setColorWriteEnable(boolean enable) {
	}

	public void setBlending(int mode) {
	}

	public void setDepthTestEnable(boolean enable) {
	}

	public void setDepthWriteEnable(boolean enable) {
	}
}
