/*
 * Turns the direction from the ball to the flag into a shot aim. aimAngle measures that direction
 * against the negative z axis, and steer accumulates a heading offset from the keys. aimVector
 * rotates the unit ball-to-flag vector by that heading about the y axis. placeCameraSteering sends
 * both angles to the scene's aim arrows on each call and steers only in edit mode. reset clears
 * the heading and hides the arrows.
 */
package quareza.game.full.logic;

import javax.microedition.m3g.Transform;

import baselib.device.GameDisplay;
import baselib.vecmath.MathUtil;
import baselib.vecmath.MutableVector3;
import baselib.vecmath.Vector3;
import quareza.game.full.scene.HoleScene;

/**
 * Aiming control: steers the shot direction relative to the flag and
 * shows the aim arrows during shot selection.
 * 
 */
public final class AimCamera {

	private HoleScene scene;

	public AimCamera(HoleScene scene) {
		this.scene=scene; 
	}

	/**
	 * The heading is passed to Transform.postRotate, so it is in degrees, and steer clamps it to
	 * between -60 and 60.
	 */
	private float heading=0, turnSpeed=0;

	public final void placeCamera(Vector3 ballPosition, float distanceToPin) {
		placeCameraSteering(ballPosition,distanceToPin,true);
	}

	public final void placeCameraSteering(Vector3 ballPosition, float distanceToPin, boolean editMode) {
		final float gameCamAngle=aimAngle(ballPosition);
		scene.updateAimArrows(ballPosition, gameCamAngle+heading, gameCamAngle, distanceToPin);
		scene.setAimArrowVisible(true);
		if (editMode) steer();
	}

	private MutableVector3 relativeVector(Vector3 aVector) {
		// Points from aVector toward the flag and is normalized to unit length.
		final MutableVector3 direction = new MutableVector3(scene.getFlagPosition());
		direction.subtract(aVector);
		direction.normalize();
		return direction;
	}

	public final MutableVector3 aimVector(Vector3 aVector) { return aimVector(aVector, true); }

	public final MutableVector3 aimVector(Vector3 aVector, boolean editMode) {
		final Transform gameCam = new Transform();
		gameCam.setIdentity();
		// The heading rotation is applied only in edit mode; the fourth component is 0, so the
		// vector is transformed as a direction.
		if (editMode) gameCam.postRotate(heading, 0, 1, 0);
		final MutableVector3 relativeVector = relativeVector(aVector);
		final float[] workVector = {relativeVector.x, relativeVector.y, relativeVector.z, 0};
		gameCam.transform(workVector);
		return new MutableVector3(workVector[0], workVector[1], workVector[2]);
	}

	/**
	 * Angle between the direction to the flag and the negative z axis.
	 */
	public final float aimAngle(Vector3 aVector) {
		final MutableVector3 relativeVector = relativeVector(aVector);
		return MathUtil.angleBetween(relativeVector, new MutableVector3(0,0,-1));
	}

	/**
	 * Resets the heading and its turn speed and hides the aim arrow.
	 */
	public final void reset() {
		heading=0;
		turnSpeed=0;
		scene.setAimArrowVisible(false);
	}

	private void steer() {
                // Each call adds 0.7 while a direction is held, capped at 4. Holding left for six
                // calls gives speeds 0.7, 1.4, 2.1, 2.8, 3.5 and 4, which turns the heading by
                // 14.5 degrees.
                final float MAX_SPEED = 4, ACCEL = 0.7f, DAMP = 0.5f;
                if (GameDisplay.isLeftPressed()) {
                    turnSpeed+=ACCEL; // turn left
                } else if (GameDisplay.isRightPressed()) {
                    turnSpeed-=ACCEL; // turn right
            }
            turnSpeed = MathUtil.clamp(turnSpeed, -MAX_SPEED, MAX_SPEED);
            heading+=turnSpeed;
            // The speed is not reduced when keys are released; only game A halves it on each call.
            if (GameDisplay.isGameAPressed()) turnSpeed*=DAMP;
            heading = MathUtil.clamp(heading, -60, 60);
	}
}
