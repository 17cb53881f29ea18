/*
 * Places the scene camera for a numbered view mode, using the flag position from the owning scene,
 * the ball position from the scorecard and the rider's position and velocity from the physics.
 * applyMode works out the eye, the target or the Euler rotation for the mode. It then builds the
 * camera transform either as a look-at from position to target (applyLookAt) or from a translation
 * plus rotations (applyPose). Each mode change sets a pending flag that consumeRefresh reports
 * once, while modes 4 and 6 are re-applied on every consumeRefresh call. The position, target and
 * rotation vectors are shared scratch state that each mode overwrites.
 */
package quareza.game.full.scene;

import baselib.device.GameDisplay;
import baselib.vecmath.MathUtil;
import baselib.vecmath.MutableVector3;
import baselib.vecmath.Vector3;
import baselib.vecmath.m3g.LookAtTransform;
import quareza.common.Scorecard;
import quareza.physics.RiderPhysics;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Transform;

public final class CameraController {
    private Vector3 position;
    private MutableVector3 target;
    /**
     * Euler angles in degrees, read only by applyPose and set by modes 1, 4 and 15 and by
     * applyOverhead.
     */
    private Vector3 rotation = new Vector3();
    private Scorecard source;
    /**
     * Set by every applyMode call and cleared by consumeRefresh, so a mode change is reported only
     * once.
     */
    private boolean pending;
    private int spin;
    private int mode;
    private int previousMode;
    float trackDistance;
    float followHeight;
    float tiltAngle;
    float orbitRadius;
    float maxDistance;
    float pitch;
    private float lookAhead;
    private float clearance;
    private float chaseDistance;
    /**
     * Written only by modes 5, 6 and 8 and by applyFollow; any other mode keeps the last value.
     */
    private int transitionTime;
    private boolean tracking;
    private boolean fixedTarget;
    private Camera camera;
    private Transform transform;
    private RiderPhysics physics;
    private HoleScene owner;

    public CameraController(HoleScene owner, Scorecard source, RiderPhysics physics)
    {
        transform = new Transform();
        position = new Vector3();
        target = new MutableVector3();
        pending = true;
        spin = 0;
        this.owner = owner;
        camera = owner.getCamera();
        transform.setIdentity();
        position.set(0.0F, 40F, 0.0F);
        target.set(0.0F, 10F, 50F);
        // After normalizing, the start target has unit length: it is a point near the origin, not
        // (0, 10, 50).
        target.normalize();
        this.source = source;
        followHeight = 2.0F;
        trackDistance = 2.8F;
        tiltAngle = 15.0F;
        maxDistance = 85F;
        orbitRadius = 20F;
        pitch = 25F;
        clearance = 1.0F;
        lookAhead = 1.5F;
        chaseDistance = 5F;
        this.physics = physics;
    }

    public final void setMode(int mode)
    {
        // Passes a null heading and slope, which only mode 7 reads.
        applyMode(mode, null, null);
    }

    private void applyMode(int mode, Vector3 heading, Vector3 slope)
    {
        previousMode = this.mode;
        this.mode = mode;
        MutableVector3 flagPosition = new MutableVector3(owner.getFlagPosition());
        float dist;
        switch(mode)
        {
        // Mode 3: the eye is 80 units above the flag and 80 units along +z from it, looking at the
        // flag; for example, a flag at (10, 0, 0) gives an eye at (10, 80, 80).
        case 3:
            MutableVector3 above = new MutableVector3(owner.getFlagPosition());
            above.add(new MutableVector3(0.0F, 80F, 80F));
            position.copyFrom(above);
            target.copyFrom(owner.getFlagPosition());
            applyLookAt();
            tracking = true;
            break;

        case 1:
            // Mode 1: the eye is 800 units above the world origin, pitched -90 degrees about X so
            // it looks straight down.
            position.set(0.0F, 800F, 0.0F);
            rotation.set(-90F, 0.0F, 0.0F);
            tracking = false;
            applyPose();
            break;

        case 4:
            // Mode 4: the eye is 20 up, tilted 20 degrees down and yawed by spin; spin is read
            // before it grows, so the first view faces yaw 0.
            position.set(0.0F, 20F, 0.0F);
            rotation.set(-20F, spin, 0.0F);
            applyPose();
            spin += 4;
            tracking = true;
            break;

        case 5:
            position.set(0.0F, 100F, 400F);
            target.copyFrom(owner.getFlagPosition());
            applyLookAt();
            tracking = false;
            transitionTime = 33;
            break;

        case 6:
            // Mode 6 resets only the height, so the x and z that handleInput moved are kept before
            // the camera re-aims at the flag.
            position.y = 10F;
            target.copyFrom(owner.getFlagPosition());
            applyLookAt();
            transitionTime = -35;
            tracking = true;
            break;

        case 7:
            // Mode 7: the eye sits 60 units from heading on the side opposite slope, and replacing
            // back.y with 10 puts it 10 above heading; for example, slope (0, 0, 1) with heading
            // at the origin gives an eye at (0, 10, -60).
            MutableVector3 back = new MutableVector3(slope);
            back.negate();
            back.normalize();
            back.scale(60F);
            back.y = 10F;
            position.copyFrom(heading);
            position.add(back);
            target.copyFrom(heading);
            applyLookAt();
            break;

        case 2:
            transform.setIdentity();
            MutableVector3 ballTmp = new MutableVector3(source.getBallPosition());
            MutableVector3 diffTmp = new MutableVector3();
            diffTmp.setToDifference(flagPosition, ballTmp);
            applyFollow(ballTmp, diffTmp);
            break;

        case 8:
            transform.setIdentity();
            MutableVector3 ball_target = new MutableVector3(source.getBallPosition());
            // Mode 8: the eye is orbitRadius behind the ball along the flag-minus-ball direction
            // and the target is the ball; both are then lifted to the same height.
            MutableVector3 towardFlag = new MutableVector3();
            towardFlag.setToDifference(flagPosition, ball_target);
            towardFlag.normalize();
            towardFlag.scale(orbitRadius);
            ball_target.subtract(towardFlag);
            position.copyFrom(ball_target);
            target.copyFrom(ball_target);
            target.add(towardFlag);
            MutableVector3 distTmp = new MutableVector3();
            distTmp.setToDifference(source.getBallPosition(), flagPosition);
            dist = distTmp.length();
            // The distance is measured in 3D. Within 200 units of the flag the height is
            // maxDistance / 3, about 28.3 with the default of 85; otherwise it is 85.
            if(dist < 200F)
            {
                position.y = maxDistance / 3F;
                target.y = maxDistance / 3F;
            } else
            {
                position.y = maxDistance;
                target.y = maxDistance;
            }
            Transform trackTmp = LookAtTransform.lookBetweenPoints(position, target);
            // Eye and target share a height, so the look-at is level; this rotation tilts it down
            // by pitch.
            trackTmp.postRotate(-pitch, 1.0F, 0.0F, 0.0F);
            camera.setTransform(trackTmp);
            transitionTime = 10;
            tracking = true;
            fixedTarget = true;
            break;

        case 10:
        case 14:
            // Modes 10 and 14 give a chase view: forward is the horizontal velocity direction
            // scaled to 10, the eye is 10 behind and 5 above the rider, and the target is 10 ahead
            // and 5 below.
            MutableVector3 eye = new MutableVector3(physics.getPosition());
            MutableVector3 forward = new MutableVector3(physics.getVelocity());
            forward.y = 0.0F;
            forward.normalize();
            forward.scale(10F);
            eye.subtract(forward);
            position.copyFrom(eye);
            position.y += 5F;
            eye.add(forward);
            eye.add(forward);
            target.copyFrom(eye);
            target.y -= 5F;
            // For example, a rider at y 2 gives a target y of -3, which is raised to 0.
            if(target.y < 0.0F)
                target.y = 0.0F;
            applyLookAt();
            break;

        case 11:
            // Mode 11 is a straight-down view from 5 units (chaseDistance) over the flag, turned
            // by the line from the rider to the flag.
            transform.setIdentity();
            MutableVector3 riderPosition = new MutableVector3(physics.getPosition());
            applyOverhead(flagPosition, riderPosition, chaseDistance);
            break;

        case 12:
            MutableVector3 ballPosTmp = new MutableVector3(physics.getPosition());
            MutableVector3 tmpCam = new MutableVector3();
            tmpCam.setToDifference(flagPosition, ballPosTmp);
            applyTrackView(flagPosition, ballPosTmp, tmpCam);
            break;

        case 13:
            MutableVector3 ballPosTmp2 = new MutableVector3(physics.getPosition());
            MutableVector3 tmpCam2 = new MutableVector3();
            tmpCam2.setToDifference(flagPosition, ballPosTmp2);
            applyTrackView(flagPosition, ballPosTmp2, tmpCam2);
            tracking = true;
            fixedTarget = false;
            break;

        case 15:
            MutableVector3 differenceTmp = new MutableVector3();
            MutableVector3 ballPosition = new MutableVector3(source.getBallPosition());
            differenceTmp.setToDifference(flagPosition, ballPosition);
            float ballSourceTmp1 = differenceTmp.length();
            MutableVector3 interpolated = new MutableVector3();
            // Mode 15 looks down on the midpoint of flag and ball from twice their 3D distance,
            // but never lower than 5: 40 units apart gives a height of 80, while 1 unit apart
            // gives 2, which is raised to 5.
            interpolated.setLerp(flagPosition, ballPosition, 0.5F);
            transform.setIdentity();
            position.copyFrom(interpolated);
            position.y = ballSourceTmp1 * 2.0F;
            position.y = MathUtil.clamp(position.y, 5F, Float.MAX_VALUE);
            rotation.set(-90F, 0.0F, 0.0F);
            applyPose();
            break;

        case 16:
            transform.setIdentity();
            // Mode 16 works like mode 11, but from height 20 (four times chaseDistance) and turned
            // by the line from the ball to the flag.
            ballTmp = new MutableVector3(source.getBallPosition());
            applyOverhead(flagPosition, ballTmp, chaseDistance * 4F);
            break;
        }
        pending = true;
    }

    /**
     * Modes 4 and 6 re-apply themselves and return true on every call, and mode 7 always returns
     * true; any other mode returns the pending flag once and then clears it.
     */
    public final boolean consumeRefresh()
    {
        // Re-applying through setMode overwrites previousMode with the current mode, so the saved
        // value is written back.
        int previous = previousMode;
        switch(mode)
        {
        case 6:
            handleInput();
            setMode(mode);
            previousMode = previous;
            return true;

        case 4:
            setMode(mode);
            previousMode = previous;
            return true;

        case 7:
            return true;
        }
        boolean wasPending = pending;
        pending = false;
        return wasPending;
    }

    private void applyPose()
    {
        transform.setIdentity();
        // The transform is T·Rz·Ry·Rx, so in world terms the camera is pitched by rotation.x
        // first, then yawed, then moved to position.
        transform.postTranslate(position.x, position.y, position.z);
        transform.postRotate(rotation.z, 0.0F, 0.0F, 1.0F);
        transform.postRotate(rotation.y, 0.0F, 1.0F, 0.0F);
        transform.postRotate(rotation.x, 1.0F, 0.0F, 0.0F);
        camera.setTransform(transform);
    }

    private void applyLookAt()
    {
        camera.setTransform(LookAtTransform.lookBetweenPoints(position, target));
    }

    /**
     * Moves the mode-6 eye 5 units on X or Z for each held direction key; opposite keys held
     * together cancel out.
     */
    private void handleInput()
    {
        if(GameDisplay.isLeftPressed())
            position.x -= 5F;
        if(GameDisplay.isRightPressed())
            position.x += 5F;
        if(GameDisplay.isUpPressed())
            position.z -= 5F;
        if(GameDisplay.isDownPressed())
            position.z += 5F;
    }

    /**
     * Returns the field itself, so callers see each later mode change.
     */
    public final Vector3 getPosition()
    {
        return position;
    }

    public final Vector3 getTarget()
    {
        return target;
    }

    public final int getTransitionTime()
    {
        return transitionTime;
    }

    public final boolean isTracking()
    {
        return tracking;
    }

    public final boolean isFixedTarget()
    {
        return fixedTarget;
    }

    public final int getMode()
    {
        return mode;
    }

    public final void setSource(Scorecard scorecard)
    {
        source = scorecard;
    }

    /**
     * Puts the eye trackDistance back from the first argument along difference, at height
     * followHeight, aimed at that point; for example, ball (0, 0, 0) and flag (0, 0, 100) give an
     * eye at (0, 2, -2.8) and a target at (0, 2, 0). Both arguments are changed in place.
     */
    private void applyFollow(MutableVector3 flag, MutableVector3 difference)
    {
        difference.normalize();
        difference.scale(trackDistance);
        flag.subtract(difference);
        position.copyFrom(flag);
        target.copyFrom(flag);
        target.add(difference);
        position.y = followHeight;
        target.y = followHeight;
        Transform trackTmp = LookAtTransform.lookBetweenPoints(position, target);
        trackTmp.postRotate(-tiltAngle, 1.0F, 0.0F, 0.0F);
        camera.setTransform(trackTmp);
        transitionTime = 10;
        tracking = true;
        fixedTarget = true;
    }

    /**
     * Puts the eye lookAhead behind the ball at height clearance, and the target lookAhead² past
     * the flag and 2·clearance below it; for example, ball (0, 0, 0) and flag (0, 0, 10) give an
     * eye at (0, 1, -1.5) and a target at (0, -2, 12.25).
     */
    private void applyTrackView(MutableVector3 flag, MutableVector3 ball, MutableVector3 line)
    {
        line.normalize();
        line.scale(lookAhead);
        ball.subtract(line);
        position.copyFrom(ball);
        target.copyFrom(flag);
        position.y = clearance;
        MutableVector3 lookOffset = new MutableVector3(line);
        lookOffset.scale(lookAhead);
        target.add(lookOffset);
        target.y -= clearance * 2.0F;
        camera.setTransform(LookAtTransform.lookBetweenPoints(position, target));
        tracking = true;
        fixedTarget = false;
        System.out.println("green track view");
    }

    /**
     * Puts the eye at height drop straight over viewpoint looking down; it is yawed by the negated
     * angle between north (0, 0, -1) and the difference of viewpoint and object, and postRotate
     * reads that angle as degrees.
     */
    private void applyOverhead(MutableVector3 viewpoint, MutableVector3 object, float drop)
    {
        position.copyFrom(viewpoint);
        target.copyFrom(viewpoint);
        position.y = drop;
        MutableVector3 north = new MutableVector3(0.0F, 0.0F, -1F);
        MutableVector3 direction = new MutableVector3();
        direction.setToDifference(viewpoint, object);
        float angle = MathUtil.angleBetween(north, direction);
        rotation.x = -90F;
        rotation.y = -angle;
        applyPose();
        tracking = true;
        fixedTarget = false;
    }

    public final int getPreviousMode()
    {
        return previousMode;
    }
}
