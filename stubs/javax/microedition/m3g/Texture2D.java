package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: a texture, accepted and not drawn.
 */
public class Texture2D {
	public static final int FILTER_LINEAR = 209;
	public static final int FILTER_NEAREST = 210;
	public static final int FUNC_BLEND = 225;
	public static final int FUNC_DECAL = 226;
	public static final int FUNC_MODULATE = 227;
	public static final int FUNC_REPLACE = 228;

	/**
	 * Image ignored; M3G rejects null and non-power-of-two sizes.
	 */
	public Texture2D(Image2D image) {
	}

	public void setFiltering(int levelFilter, int imageFilter) {
	}

	public void setBlending(int func) {
	}
}
