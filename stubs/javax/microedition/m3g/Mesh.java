package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: a mesh of one submesh that keeps its
 * vertex buffer and appearance.
 */
public class Mesh extends Node {
	private VertexBuffer vertices;
	private Appearance[] appearances = new Appearance[1];

	/**
	 * Submesh is dropped, and nulls are not rejected as in M3G.
	 */
	public Mesh(VertexBuffer vertices, TriangleStripArray submesh, Appearance appearance) {
		this.vertices = vertices;
		appearances[0] = appearance;
	}

	public Appearance getAppearance(int index) {
		return appearances[index];
	}

	public void setAppearance(int index, Appearance appearance) {
		appearances[index] = appearance;
	}

	public VertexBuffer getVertexBuffer() {
		return vertices;
	}
}
