/*
 * Converts between map coordinates from 0 to 256 and world X/Z from -400 to 400, with world height
 * 0; for example, map (128, 64) gives world (0, 0, -200).
 */
package quareza.game.full.scene;

import baselib.vecmath.IntPoint;
import baselib.vecmath.Vector3;

public final class WorldCoords {
    private static float mapSize = 256F;

    private WorldCoords() {
    }

    public static Vector3 toWorld(IntPoint mapPosition) {
        return toWorldScaled(mapPosition, mapSize);
    }

    private static Vector3 toWorldScaled(IntPoint mapPosition, float mapSize) {
        float yValue = 0.0F;
        float xValue = mapPosition.x / mapSize * 800F;
        float zValue = mapPosition.y / mapSize * 800F;
        xValue -= 400F;
        zValue -= 400F;
        return new Vector3(xValue, yValue, zValue);
    }

    public static IntPoint toMap(Vector3 worldPosition) {
        float xValue = (worldPosition.x + 400F) / 800F * mapSize;
        float zValue = (worldPosition.z + 400F) / 800F * mapSize;
        // The cast truncates toward zero, so world x -399 gives 0.32 and then 0.
        return new IntPoint((int) xValue, (int) zValue);
    }
}
