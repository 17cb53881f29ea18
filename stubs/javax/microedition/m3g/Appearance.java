package javax.microedition.m3g;

/**
 * Stand-in for the phone's JSR-184 (M3G) renderer: the render states of a mesh or sprite.
 * It keeps its textures, which the game reads back; the other states are not drawn.
 */
public class Appearance {
	private Texture2D[] textures = new Texture2D[2];

	public void setLayer(int layer) {
	}

	public void setCompositingMode(CompositingMode mode) {
	}

	public void setPolygonMode(PolygonMode mode) {
	}

	public void setTexture(int index, Texture2D texture) {
		textures[index] = texture;
	}

	public Texture2D getTexture(int index) {
		return textures[index];
	}
}
