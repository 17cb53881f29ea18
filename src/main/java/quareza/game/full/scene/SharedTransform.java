/*
 * Supplies one shared M3G Transform, reset to identity on each request.
 */
package quareza.game.full.scene;

import javax.microedition.m3g.Transform;

final class SharedTransform {
	private static Transform transform = new Transform();

	/**
	 * Every caller gets the same object, so a later call discards earlier changes.
	 */
	public static Transform getIdentity() {
		transform.setIdentity();
		return transform;
	}
}
