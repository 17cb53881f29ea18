package quareza.game.full.logic;

import baselib.vecmath.MutableVector3;
import quareza.common.CameraState;
import quareza.common.Rankings;
import quareza.game.full.scene.HoleScene;
import quareza.game.full.scene.WorldCoords;
import quareza.physics.RiderPhysics;

/**
 * Test probe, run in the MIDlet's class loader: plays shots with the game's own physics over the
 * terrain and trees of course 1, hole 1.
 */
public final class FlightProbe {

	/**
	 * Plays one shot from map cell (fromX, fromZ) towards cell (toX, toZ): `distance` is the
	 * distance asked for, `putt` rolls the ball instead of lofting it. Returns where the ball ends
	 * (world x and z) and whether it ended in the water, out of bounds or in the cup (1 or 0).
	 */
	public static float[] shot(int fromX, int fromZ, int toX, int toZ, float distance, boolean putt, int wind,
			boolean slope) {
		HoleScene scene = new HoleScene(1, 1);
		HoleObjects objects = new HoleObjects(scene.getPlacements());
		RiderPhysics physics = new RiderPhysics(objects, new Terrain(1, 1));
		MutableVector3 from = cell(fromX, fromZ);
		MutableVector3 direction = cell(toX, toZ);
		// The direction is the offset from the start to the target cell. It is not scaled to a
		// length.
		direction.subtract(from);
		// Trees near the start must be made visible, or the shot passes through them.
		objects.updateVisibleTrees(from);
		// Wind along +x pushes the ball towards larger x.
		MutableVector3 windDirection = new MutableVector3(1.0f, 0.0f, 0.0f);
		// A zero tilt means a flat lie unless the green's slope is asked for.
		MutableVector3 tilt = slope ? new CameraState(1).getGreenSlope(1) : new MutableVector3();
		physics.clearFallState();
		physics.setPosition(from);
		physics.start(from, direction, distance, 0.0f, 1.0f, 10.0f, wind, windDirection, tilt, putt);
		// A 30 s cap keeps a ball that never stops from hanging the test.
		long end = System.currentTimeMillis() + 30000;
		do {
			try {
				Thread.sleep(10); // the game's frames are 40 ms apart; time moves the ball
			} catch (InterruptedException e) {
				break;
			}
		} while (physics.update() && System.currentTimeMillis() < end);
		MutableVector3 at = physics.getPosition();
		return new float[] { at.x, at.z, physics.isInWater() ? 1 : 0, physics.isOutOfBounds() ? 1 : 0,
				physics.isInCup() ? 1 : 0 };
	}

	private static MutableVector3 cell(int x, int z) {
		return new MutableVector3(WorldCoords.toWorld(new baselib.vecmath.IntPoint(x, z)));
	}

	/**
	 * The club the game picks for a lie: distance to the pin, on the green, in a bunker, on the tee;
	 * then the club it plays on the green's surface.
	 */
	public static String[] clubs() {
		Rankings rankings = new Rankings();
		// These parallel arrays describe one lie each: distance, green, bunker, tee.
		float[] distances = { 300, 300, 12, 100, 40 };
		boolean[] green = { false, false, true, false, false };
		boolean[] bunker = { false, false, false, true, false };
		boolean[] tee = { true, false, false, false, false };
		String[] names = new String[distances.length + 1];
		for (int i = 0; i < distances.length; i++) {
			rankings.chooseClub(distances[i], green[i], bunker[i], tee[i]);
			names[i] = rankings.getClub(1).getName();
		}
		rankings.chooseClub(300, false, false, true);
		names[distances.length] = rankings.getClub(3).getName();
		return names;
	}
}
