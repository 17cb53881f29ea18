package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: keeps the position and texture
 * coordinate arrays with their scale and bias, which the game reads back to scroll textures.
 */
public class VertexBuffer {
	private VertexArray positions;
	private VertexArray[] texCoords = new VertexArray[2];
	private float[][] texScaleBias = new float[2][4];

	public void setPositions(VertexArray positions, float scale, float[] bias) {
		this.positions = positions;
	}

	public void setTexCoords(int index, VertexArray coords, float scale, float[] bias) {
		texCoords[index] = coords;
		texScaleBias[index] = new float[4];
		texScaleBias[index][0] = scale;
		if (bias != null) {
			System.arraycopy(bias, 0, texScaleBias[index], 1, Math.min(bias.length, 3));
		}
	}

	/**
	 * Fills scaleBias with the scale, then the bias of the texture coordinates.
	 */
	public VertexArray getTexCoords(int index, float[] scaleBias) {
		if (scaleBias != null) {
			System.arraycopy(texScaleBias[index], 0, scaleBias, 0, Math.min(scaleBias.length, 4));
		}
		return texCoords[index];
	}
}
