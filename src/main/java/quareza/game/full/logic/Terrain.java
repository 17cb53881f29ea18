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

	private byte[] heights;
	private int size=256;

        public Terrain(int worldIndex, int levelIndex) {
		final String tLocatorPrefix = CameraState.holePath(worldIndex, levelIndex);
		final String path=tLocatorPrefix+"terrain"+".bin";
		try {
			this.heights = GameDisplay.readResourceBytes(path, size*size);
		} catch (IOException ioe) { ioe.printStackTrace(); }
	}

	public final int heightAt(Vector3 location) {
		return heightAtCell(WorldCoords.toMap(location));
	}

	public final int heightAt(float x, float y, float z) {
		return heightAt(new Vector3(x, y, z));
	}

	private int heightAtCell(IntPoint location) {
		return heightAtCell(location.x, location.y);
	}

	/**
	 * Looks up the cell value at x and z; cells outside the map give 7.
	 */
	private int heightAtCell(int x, int z) {
		int e;
		final boolean inX = x >= 0 && x < size;
		final boolean inY = z >= 0 && z < size;
		if (inX && inY) {
			e = heights[z*size+x];
		} else {
			e = 0x07;
		}
		return e;
	}
}
