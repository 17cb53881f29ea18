package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: an array of vertex attributes that keeps
 * its 16-bit values.
 */
public class VertexArray {
	private short[] values;
	private int componentCount;

	/**
	 * Sizes go unchecked here, unlike M3G.
	 */
	public VertexArray(int numVertices, int numComponents, int componentSize) {
		values = new short[numVertices * numComponents];
		componentCount = numComponents;
	}

	public void set(int firstVertex, int numVertices, short[] source) {
		System.arraycopy(source, 0, values, firstVertex * componentCount, numVertices * componentCount);
	}
}
