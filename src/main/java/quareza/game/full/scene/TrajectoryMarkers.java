/*
 * Draws an animated path of five marker sprites with ground shadows between two points, plus a
 * water-splash animation at the end point. update sets visibility from the mode and flags and
 * spreads the markers evenly along the line. It shifts them by a phase that advances on each call
 * and lifts them on an arc unless flat output is asked for. In mode 1 it restarts the splash
 * whenever the splash is idle.
 */
package quareza.game.full.scene;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

import baselib.device.GameDisplay;
import baselib.vecmath.MutableVector3;
import baselib.vecmath.Vector3;

final class TrajectoryMarkers {
	private Group root = new Group();
	private Group markerGroup = new Group();
	private Group shadeGroup = new Group();
	private Sprite3D[] markers;
	private Sprite3D[] markerShades;
	private SplashAnimation splash;
	/*
	 * animation phase of the markers along the path, in [0, 1]
	 */
	private float phase;

	public TrajectoryMarkers(int layer) {
		Image2D markerImage = new Image2D(Image2D.RGBA, GameDisplay
				.loadImage("/courses/common/objects/trajectory_marker.png"));
		Image2D shadeImage = new Image2D(Image2D.RGBA, GameDisplay
				.loadImage("/courses/common/objects/trajectory_marker_shade.png"));

		Appearance appearance = new Appearance();
		appearance.setCompositingMode(HoleScene.compositingMode);
		appearance.setLayer(layer);

		markers = new Sprite3D[5];
		markerShades = new Sprite3D[markers.length];
		for (int i = 0; i < markers.length; i++) {
			markers[i] = new Sprite3D(false, markerImage, appearance);
			markerShades[i] = new Sprite3D(false, shadeImage, appearance);
			markerGroup.addChild(markers[i]);
			shadeGroup.addChild(markerShades[i]);
		}

		Vector3 splashScale = new Vector3(75F, 1.0F, 75F);
		splash = new SplashAnimation("/courses/common/events/watersplash.png", 8, 800L,
				splashScale, layer, 1);
		root.addChild(splash.getMesh());
		root.addChild(shadeGroup);
		root.addChild(markerGroup);
	}

	public final Group getRoot() {
		return root;
	}

	public final void update(Vector3 from, Vector3 to, int mode, boolean hideAll, boolean flatPath, boolean flatMarkers) {
		// The path is shown only in modes 1 and 8, or in mode 15 with flatPath, and never while
		// hideAll is set; shadows are also hidden in mode 1 or when either flat flag is set.
		boolean visible = (mode == 1 || mode == 8 || (mode == 15 && flatPath)) && !hideAll;
		if (!visible) {
			root.setRenderingEnable(false);
			return;
		}
		root.setRenderingEnable(true);
		boolean showShades = mode != 1 && !flatPath && !flatMarkers;
		shadeGroup.setRenderingEnable(showShades);
		MutableVector3 differenceTmp = new MutableVector3();
		differenceTmp.setToDifference(from, to);
		float length = differenceTmp.length();
		Vector3 position = new Vector3();
		for (int j = 0; j < markers.length; j++) {
			float offset = j * (1.0F / markers.length);
			// Markers sit at 0, 0.2, 0.4, 0.6 and 0.8 of the path plus phase, wrapped back into
			// [0, 1]; for example, a phase of 0.3 moves the last marker to 0.1.
			float fraction = offset + phase;
			if (fraction > 1.0F) {
				fraction -= 1.0F;
			}
			position.setLerp(from, to, fraction);
			float height = (!flatPath && !flatMarkers) ? computeArcHeight(fraction, length) : 0.0F;
			markers[j].setTranslation(position.x, height, position.z);
			markerShades[j].setTranslation(position.x, 0.0F, position.z);
		}

		// At 0.01 per call, a marker takes 20 calls to reach the next marker's place.
		phase += 0.01F;
		if (phase > 1.0F) {
			phase -= 1.0F;
		}
		if (!splash.isRunning() && mode == 1) {
			splash.start(to, 0.0F);
		}
		splash.update();
	}

	private static float computeArcHeight(float point, float distance) {
		// Half-sine arc peaking mid-path at 50 units for a 380-unit path, scaled linearly with
		// distance; a 190-unit path peaks at 25.
		float height = (float) Math.sin(point * Math.PI) * 50F;
		return height * (distance / 380F);
	}
}
