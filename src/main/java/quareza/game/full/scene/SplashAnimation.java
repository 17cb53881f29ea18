/*
 * Plays a flip-book animation on a textured mesh whose texture holds frameCount frames side by
 * side. The constructor shows one frame's width of the texture and hides the mesh. start turns,
 * places and shows the mesh and records the time. Each update call then picks the frame from the
 * elapsed time and hides the mesh once duration has passed.
 */
package quareza.game.full.scene;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import baselib.vecmath.Vector3;

final class SplashAnimation {
	private Mesh mesh;

	private int frameCount;
	private long duration;
	private long startTime;

	public SplashAnimation(String texturePath, int frameCount, long duration, Vector3 scale, int layer, int meshType)
	{
		this.frameCount = frameCount;
		this.duration = duration;
		mesh = SceneMeshes.createTexturedMesh(meshType, texturePath);

		Appearance appearance = mesh.getAppearance(0);
		appearance.setPolygonMode(HoleScene.polygonMode);
		appearance.setLayer(layer);
		appearance.setCompositingMode(HoleScene.compositingMode);
		appearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST,
				Texture2D.FILTER_NEAREST);
		mesh.setScale(scale.x, scale.y, scale.z);

		final short FULL_SCALE = 1000;

		// the texture holds the frames side by side; show one frame's width
		short offset = (short) (FULL_SCALE / this.frameCount);

		// Coordinates are in thousandths: with 8 frames the offset is 125, so the quad spans u
		// from 0 to 0.125 and v from 0 to 1.
		short[] texCoordArray = { 0, FULL_SCALE, 0, 0,
				offset, 0, offset, FULL_SCALE };

		VertexBuffer vb = mesh.getVertexBuffer();
		VertexArray texCoords = new VertexArray(texCoordArray.length / 2, 2, 2);
		texCoords.set(0, texCoordArray.length / 2, texCoordArray);
		vb.setTexCoords(0, texCoords, 1.0F / FULL_SCALE, new float[3]);

		setFrame(0);
		mesh.setRenderingEnable(false);
	}

	public final void start(Vector3 pos, float heading) {
		mesh.setOrientation(heading, 0.0F, 1.0F, 0.0F);
		mesh.setTranslation(pos.x, pos.y, pos.z);
		startTime = System.currentTimeMillis();
		mesh.setRenderingEnable(true);
	}

	public final Mesh getMesh() {
		return mesh;
	}

	public final void update() {
		if (!mesh.isRenderingEnabled()) {
			return;
		}

		long elapsed = System.currentTimeMillis() - startTime;
		if (elapsed > duration) {
			mesh.setRenderingEnable(false);
			return;
		}

		float progress = (float) elapsed / (float) duration;
		// For example, 8 frames over 800 ms at 350 ms elapsed give progress 0.4375, which is frame
		// 3.
		int frame = (int) (progress * (float) frameCount);
		setFrame(frame);
	}

	private void setFrame(int frame) {
		float frameWidth = 1.0F / frameCount;
		float offset[] = new float[4];

		VertexBuffer vb = mesh.getVertexBuffer();
		VertexArray texCoords = vb.getTexCoords(0, offset);
		// Only the texture bias changes: u shifts by frame × frameWidth, which is 0.375 for frame
		// 3 of 8, while the stored coordinates and the 1/1000 scale stay as they are.
		vb.setTexCoords(0, texCoords, 1.0F / 1000F, new float[] { frame
				* frameWidth, 0.0F, 0.0F });
	}

	public final boolean isRunning() {
		return mesh.isRenderingEnabled();
	}
}
