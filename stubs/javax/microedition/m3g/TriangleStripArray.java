package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: triangle strips, accepted and not drawn.
 */
public class TriangleStripArray {
	/**
	 * Arguments ignored; M3G checks and keeps them.
	 */
	public TriangleStripArray(int[] indices, int[] stripLengths) {
	}
}
