package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: a texture image, accepted and not drawn.
 */
public class Image2D {
	public static final int ALPHA = 96;
	public static final int RGB = 99;
	public static final int RGBA = 100;

	/**
	 * Image ignored; M3G copies it and rejects null.
	 */
	public Image2D(int format, Object image) {
	}

	public Image2D(int format, int width, int height, byte[] image) {
	}

	public Image2D(int format, int width, int height, byte[] image, byte[] palette) {
	}
}
