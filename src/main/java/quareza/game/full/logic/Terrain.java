/*
 * Loads a 256 by 256 grid of surface bytes for one hole and answers lookups by converting world
 * positions to map cells through WorldCoords.toMap.
 */
package quareza.game.full.logic;

import java.io.IOException;

import baselib.device.GameDisplay;
import baselib.vecmath.IntPoint;
import baselib.vecmath.Vector3;
import quareza.common.CameraState;
import quareza.game.full.scene.WorldCoords;

/**
 * Field for use in terrain query by game classes.
 *
 */

public final class Terrain {

	private byte[] surfaces;
	private int size=256;

        public Terrain(int worldIndex, int levelIndex) {
		final String tLocatorPrefix = CameraState.holePath(worldIndex, levelIndex);
		final String path=tLocatorPrefix+"terrain"+".bin";
		try {
			// Reads size*size bytes; on an IOException the error is only printed.
			this.surfaces = GameDisplay.readResourceBytes(path, size*size);
		} catch (IOException ioe) { ioe.printStackTrace(); }
	}

	public final int surfaceAt(Vector3 location) {
		return surfaceAtCell(WorldCoords.toMap(location));
	}

	public final int surfaceAt(float x, float y, float z) {
		return surfaceAt(new Vector3(x, y, z));
	}

	private int surfaceAtCell(IntPoint location) {
		return surfaceAtCell(location.x, location.y);
	}

	/**
	 * Looks up the cell value at x and z; cells outside the map give 7.
	 */
	private int surfaceAtCell(int x, int z) {
		int surface;
		final boolean inX = x >= 0 && x < size;
		final boolean inY = z >= 0 && z < size;
		if (inX && inY) {
			// The grid is stored row by row, so cell (x, z) is at z*256+x. The value is a signed
			// Java byte.
			surface = surfaces[z*size+x];
		} else {
			// Any cell outside 0..255 on either axis gives 7.
			surface = 0x07;
		}
		return surface;
	}
}
