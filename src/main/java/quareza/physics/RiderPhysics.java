/*
 * Simulates a ball shot over a hole. start finds a launch speed whose quick trial simulation ends
 * near the wanted distance. update then advances the real shot each frame using wall clock time,
 * applying wind, spin, gravity, bounces and rolling friction by terrain surface type. It ends the
 * shot when the ball stops, lands in water, goes out of bounds or drops into the cup at the flag.
 * Result flags and the live position and velocity are read through the getters, and resetTimer
 * restarts the clock for the next step.
 */
package quareza.physics;

import baselib.vecmath.MathUtil;
import baselib.vecmath.MutableVector3;
import baselib.vecmath.Vector3;

import quareza.game.full.logic.Terrain;
import quareza.game.full.logic.HoleObjects;

import java.util.Enumeration;
import java.util.Vector;

public final class RiderPhysics {
	
	private HoleObjects holeObjects;
	private Terrain terrain;
	private MutableVector3 position = new MutableVector3();
	private MutableVector3 anchor = new MutableVector3();
	private MutableVector3 velocity = new MutableVector3();
	private MutableVector3 gravity = new MutableVector3(0.0f, -9.8f, 0.0f);
	private MutableVector3 wind = new MutableVector3();
	private MutableVector3 slope = new MutableVector3();
	private MutableVector3 normal = new MutableVector3();
	private float spin;
	private float friction;
	private boolean rolling;
	private boolean grounded;
	private boolean inWater;
	private long lastTimeMillis;
	private boolean inCup;
	private boolean outOfBounds;
	private boolean spinApplied;
	private boolean moving;

	public RiderPhysics(HoleObjects holeObjects, Terrain terrain) {
		this.holeObjects = holeObjects;
		this.terrain = terrain;
	}

	public final void start(MutableVector3 from, MutableVector3 direction, float distance, float spin, float power, float carry, int windSpeed, MutableVector3 windDirection, MutableVector3 slope, boolean rolling) {
		// The angle is carry plus 25 degrees, lowered in steps of 10 until it is at most 80; carry
		// 70 gives 95, then 85, then 75.
		float launchAngle = carry + 25.0f;

		while (launchAngle > 80.0f) {
			launchAngle -= 10.0f;
		}

		float wantedDistance = distance * power;

		this.position.copyFrom(from);
		this.anchor.copyFrom(from);
		// Only the horizontal part of the direction is kept, as a unit vector; for a flight, y is
		// set later to the sine of the launch angle.
		this.velocity.copyFrom(direction);
		this.velocity.y = 0.0f;
		this.velocity.normalize();

		this.spin = spin;
		this.rolling = rolling;
		this.grounded = rolling;
		this.inWater = false;
		this.outOfBounds = false;

		MutableVector3 up = new MutableVector3(0.0f, 1.0f, 0.0f);
		MutableVector3 dir = new MutableVector3();
		dir.copyFrom(this.holeObjects.getFlag());
		dir.subtract(this.anchor);
		// normal is horizontal and perpendicular to the line from the start point to the flag;
		// update pushes the ball along it for side spin.
		this.normal.setCross(dir, up);
		this.normal.normalize();

		this.friction = 0.9f;

		this.spinApplied = false;
		// Wind and slope become constant accelerations: wind scaled by 0.3 per unit of windSpeed,
		// and slope flattened to the horizontal plane and scaled by 1.2.
		this.wind.copyFrom(windDirection);
		this.wind.scale(windSpeed * 0.3f);
		this.slope.copyFrom(slope);
		this.slope.y = 0.0f;
		this.slope.scale(1.2f);

		if (!this.rolling) {
			// The horizontal part stays at length 1, so this vector is not unit length; the speed
			// found below scales both parts together.
			this.velocity.y = (float) Math.sin(launchAngle * 3.14f / 180.0);
		}

		MutableVector3 pos = new MutableVector3();
		MutableVector3 vel = new MutableVector3();
		MutableVector3 mov = new MutableVector3();
		MutableVector3 spr = new MutableVector3();
		MutableVector3 dt_gravity = new MutableVector3();

		float timestep = 0.04f;

		float error = Float.MAX_VALUE;

		final float tolerance = 10.0f;

		// Bisection on launch speed: low and high bound the range, and a high of 0 means no
		// overshoot has been seen yet.
		float low = 0.0f;
		float mid = 35.0f;
		float high = 0.0f;
		float bestSpeed = mid;

		dt_gravity.copyFrom(this.gravity);
		dt_gravity.scale(timestep);

		// Search the launch speed whose simulated travel distance best matches the wanted one
		for (int i = 0; i < 10; i++) {

			// Each of the ten trials replays the shot from the start point at speed mid, in fixed
			// 0.04 second steps.
			pos.copyFrom(this.position);
			pos.y = 0.01f;

			vel.copyFrom(this.velocity);
			vel.scale(mid);

			if (!this.rolling) {
				boolean clipping = false;
				float bounceFactor = 0.45f;
				float bounceY = 0.45f;

				while (!clipping) {
					vel.add(dt_gravity);

					mov.copyFrom(vel);
					mov.scale(timestep);

					pos.add(mov);

					// Bounce off the ground until the upward speed gets small
					if (pos.y < 0.0f) {
						// Each bounce cuts the speed to 45 percent and the upward speed to about
						// 20 percent; the trial ends at the first rebound slower than 1.
						vel.scale(bounceFactor);
						vel.y *= bounceY;
						pos.y = 0.0f;
						vel.y = -vel.y;

						if (vel.y < 1.0f) {
							clipping = true;
						}
					}
				}

			} else {
				// A roll loses speed at 0.7 times its own value per second until the speed falls
				// to 0.4.
				while (vel.length() > 0.4f) {
					mov.copyFrom(vel);
					mov.scale(timestep);

					pos.add(mov);

					spr.setNegated(vel);
					spr.scale(0.7f);
					spr.scale(timestep);
					vel.add(spr);
				}
			}

			// Figure out whether less or more power would've worked.
			float cur_dist;
			// Distance is measured in a straight line from the start point to where the trial
			// stopped.
			MutableVector3 posdiff = new MutableVector3(this.position);
			posdiff.subtract(pos);
			cur_dist = posdiff.length();

			// Check fitness
			float diff = Math.abs(cur_dist - wantedDistance);
			// The closest trial so far is kept as bestSpeed. A flight within 10 units ends the
			// search early, while a roll always runs all ten trials.
			if (diff < error) {
				error = diff;
				bestSpeed = mid;

				if (!this.rolling) {
					if (error < tolerance) {
						break;
					}
				}

			}

			// For a wanted distance of 100 where speed 35 travels 60, low becomes 35 and mid
			// doubles to 70. If 70 then travels 140, high becomes 70 and mid moves halfway back to
			// 52.5.
			if (cur_dist > wantedDistance) {
				high = mid;

				mid = (float) (mid - (mid - low) / 2.0);

			} else {
				low = mid;

				if (high > 0.0f) {
					mid = (float) (mid + (high - mid) / 2.0);
				} else {
					mid = mid * 2.0f;
				}
			}

		}

		// The chosen speed scales the stored direction, and the clock starts so that the first
		// update measures time from here.
		this.velocity.scale(bestSpeed);

		this.position.y = 0.0f;

		this.inCup = false;
		this.lastTimeMillis = System.currentTimeMillis();
	}

	public final boolean update() {
		boolean done = false;

		long curTime = System.currentTimeMillis();
		// dt is the real time in seconds since the previous update, start or resetTimer, so the
		// step size follows the frame rate.
		float dt = (curTime - this.lastTimeMillis) / 1000.0f;
		this.lastTimeMillis = curTime;

		MutableVector3 force = new MutableVector3();
		MutableVector3 mov = new MutableVector3(this.velocity);
		mov.scale(dt);

		// The position moves with the old velocity before any force of this step changes it.
		this.position.add(mov);
		float acc;

		// Wind acts only above height 3. The spin force also needs applySpin to have been called
		// and an upward speed below 2, and it grows with speed: spin 1, speed 20 and dt 0.05 add
		// 0.045 along normal.
		if (this.position.y > 3.0f) {
			force.copyFrom(this.wind);
			force.scale(dt);

			this.velocity.add(force);

			if (this.velocity.y < 2.0f && this.spinApplied) {
				force.copyFrom(this.normal);
				force.scale(this.spin * this.friction * dt * this.velocity.length() / 20.0f);

				this.velocity.add(force);
			}

		}

		int cellType = this.terrain.surfaceAt(this.position.x, 0.0f, this.position.z);
		// A rolling ball loses velocity*acc*dt each step, so on type 0 with dt 0.05 the speed is
		// multiplied by 0.945. Type 3 also adds the slope push, while types 4 and 7 and any
		// unlisted type add no friction.
		if (this.grounded) {
			acc = 0.0f;

			switch (cellType) {
			case 0:
				acc = 1.1f;

				break;
			case 1:
				acc = 0.8f;
				break;
			case 2:
				acc = 4.0f;
				break;
			case 3:
				force.copyFrom(this.slope);
				force.scale(dt);

				this.velocity.add(force);

				acc = 0.7f;
				break;
			case 4:
			case 7:
				acc = 0.0f;
				break;
			}

			force.setNegated(this.velocity);
			force.scale(acc * dt);

			this.velocity.add(force);
		} else {
			force.copyFrom(this.gravity);
			force.scale(dt);

			this.velocity.add(force);

			// In the air, the slope acts only over type 3 cells and only below height 1.
			if (cellType == 3) {
				if (this.position.y < 1.0f) {
					force.copyFrom(this.slope);
					force.scale(dt);

					this.velocity.add(force);
				}
			}
		}

		// A grounded ball keeps y at 0, so once it lands this block runs every step and checks
		// water, out of bounds and the stop speed.
		if (this.position.y <= 0.0f) {
			float bouncefactor = 1.0f;
			float bounceY = 1.0f;
			float minSpeed = 0.8f;

			switch (cellType) {
			case 0:
				bouncefactor = 0.35f;
				bounceY = 0.35f;
				break;
			case 1:
				bouncefactor = 0.45f;
				bounceY = 0.45f;
				break;
			case 2:
				bouncefactor = 0.1f;
				bounceY = 0.1f;
				break;
			case 3:
				bouncefactor = 0.55f;
				bounceY = 0.55f;
				minSpeed = 0.4f;
				break;
			case 4:
				this.inWater = true;
				done = true;
				break;
			case 7:
				this.outOfBounds = true;
				done = true;
				break;
			}

			// Only an airborne ball bounces: the whole velocity is scaled, then the vertical part
			// is scaled again and reversed, so type 0 leaves about 12 percent of the upward speed.
			if (!this.grounded) {
				this.velocity.scale(bouncefactor);
				this.velocity.y *= bounceY;
				this.position.y = 0.0f;
				this.velocity.y = -this.velocity.y;
			}

			// A rebound slower than 1 settles the ball onto the ground with no vertical speed.
			if (this.velocity.y < 1.0f) {
				if (!this.grounded) {
					this.grounded = true;
					this.velocity.y = 0.0f;
				}
			}

			// The stop speed is 0.8, or 0.4 on type 3 cells.
			if (this.velocity.length() < minSpeed) {
				done = true;
			}

			force.copyFrom(this.position);
			force.subtract(this.anchor);

		}

		if (!done) {
			MutableVector3 posdiff = new MutableVector3();
			MutableVector3 flagPos = new MutableVector3(this.holeObjects.getFlag());
			// A grounded ball drops into the cup when it is within 0.1 of the flag and slower than
			// 4. Between 0.1 and 0.14 it is pulled toward the flag by twice its offset.
			if (this.grounded) {
				posdiff.copyFrom(flagPos);
				posdiff.subtract(this.position);

				float len = posdiff.length();

				if (len < 0.1f) {
					if (this.velocity.length() < 4.0f) {
						this.inCup = true;

						done = true;
					}

				} else if (len < 0.14f) {
					posdiff.scale(2.0f);
					this.velocity.add(posdiff);
				}

			} else {
				// An airborne ball is tested against every tree in every group. If it is inside
				// the inner radius horizontally and below the outer radius in height, it is moved
				// to just outside the inner radius at its current height. Its velocity then points
				// straight away from the trunk at 10 percent of its speed.
				for (int t = 0; t < this.holeObjects.getTreeCount(); t++) {

					float innerRadius = this.holeObjects.getInnerRange(t);
					float outerRadius = this.holeObjects.getOuterRange(t);

					Vector trees = this.holeObjects.getTrees(t);
					Enumeration enumTree = trees.elements();
					while (enumTree.hasMoreElements()) {
						Vector3 tree = (Vector3) enumTree.nextElement();

						posdiff.copyFrom(this.position);
						posdiff.y = 0.0f;
						posdiff.subtract(tree);
						if (posdiff.length() < innerRadius) {
							if (this.position.y < outerRadius) {

								posdiff.normalize();
								posdiff.scale(innerRadius + 0.1f);

								float savedY = this.position.y;
								this.position.copyFrom(tree);
								this.position.add(posdiff);
								this.position.y = savedY;

								posdiff.normalize();
								posdiff.scale(this.velocity.length() * 0.1f);
								this.velocity.copyFrom(posdiff);
							}

						}
					}
				}
			}

		}

		// The return value and isMoving are true while the shot continues.
		this.moving = !done;

		return !done;
	}

	/**
	 * Returns the internal vector itself, so changes made by the caller affect the simulation.
	 */
	public final MutableVector3 getPosition() {
		return this.position;
	}

	public final MutableVector3 getVelocity() {
		return this.velocity;
	}

	public final boolean isInWater() {
		return this.inWater;
	}

	public final boolean isInCup() {
		return this.inCup;
	}

	public final boolean isOutOfBounds() {
		return this.outOfBounds;
	}

	public final void resetTimer() {
		this.lastTimeMillis = System.currentTimeMillis();
	}

	public final void setPosition(Vector3 position) {
		this.position.copyFrom(position);
	}

	public final boolean isMoving() {
		return this.moving;
	}

	/**
	 * outOfBounds is left as it is here; start clears it together with inWater.
	 */
	public final void clearFallState() {
		this.inWater = false;
		this.inCup = false;
	}

	/**
	 * Sets the side spin used to steer the movement. On the first call the
	 * velocity is also reduced depending on the size of the spin.
	 */
	public final void applySpin( float spin ) {
		// With spin 2, the first call scales the velocity by 1 - 2 * 0.15 = 0.7. Setting
		// spinApplied also turns on the side force in update.
		this.spin = spin;
		if (!this.spinApplied) {
			float scale = 1.0f - MathUtil.abs( spin ) * 0.15f;
			this.velocity.scale( scale );
		}
		this.spinApplied = true;
	}

}
