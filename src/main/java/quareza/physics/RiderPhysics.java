package quareza.physics;

import baselib.vecmath.MathUtil;
import baselib.vecmath.MutableVector3;
import baselib.vecmath.Vector3;

import quareza.game.full.logic.Terrain;
import quareza.game.full.logic.HoleObjects;

import java.util.Enumeration;
import java.util.Vector;

public final class RiderPhysics {
	
	private HoleObjects terrain;
	private Terrain track;
	private MutableVector3 position = new MutableVector3();
	private MutableVector3 anchor = new MutableVector3();
	private MutableVector3 velocity = new MutableVector3();
	private MutableVector3 gravity = new MutableVector3(0.0f, -9.8f, 0.0f);
	private MutableVector3 steerDir = new MutableVector3();
	private MutableVector3 springDir = new MutableVector3();
	private MutableVector3 normal = new MutableVector3();
	private float speedFactor;
	private float friction;
	private boolean airborne;
	private boolean grounded;
	private boolean fellOff;
	private long lastTimeMillis;
	private boolean stopped;
	private boolean hitObstacle;
	private boolean powered;
	private boolean moving;

	public RiderPhysics(HoleObjects ter, Terrain trac) {
		this.terrain = ter;
		this.track = trac;
	}

	public final void start(MutableVector3 init_pos, MutableVector3 init_vel, float speed_amp, float strength, float angle, float shape_val, int power_val, MutableVector3 steer_norm, MutableVector3 spring_norm, boolean airb) {
		float mMvsum2 = shape_val + 25.0f;

		while (mMvsum2 > 80.0f) {
			mMvsum2 -= 10.0f;
		}

		float speed = speed_amp * angle;

		float absspeed = speed;

		this.position.copyFrom(init_pos);
		this.anchor.copyFrom(init_pos);
		this.velocity.copyFrom(init_vel);
		this.velocity.y = 0.0f;
		this.velocity.normalize();

		this.speedFactor = strength;
		this.airborne = airb;
		this.grounded = airb;
		this.fellOff = false;
		this.hitObstacle = false;

		MutableVector3 up = new MutableVector3(0.0f, 1.0f, 0.0f);
		MutableVector3 dir = new MutableVector3();
		dir.copyFrom(this.terrain.getFlag());
		dir.subtract(this.anchor);
		this.normal.setCross(dir, up);
		this.normal.normalize();

		this.friction = 0.9f;

		this.powered = false;
		this.steerDir.copyFrom(steer_norm);
		this.steerDir.scale(power_val * 0.3f);
		this.springDir.copyFrom(spring_norm);
		this.springDir.y = 0.0f;
		this.springDir.scale(1.2f);

		if (!this.airborne) {
			this.velocity.y = (float) Math.sin(mMvsum2 * 3.14f / 180.0);
		}

		MutableVector3 pos = new MutableVector3();
		MutableVector3 vel = new MutableVector3();
		MutableVector3 mov = new MutableVector3();
		MutableVector3 spr = new MutableVector3();
		MutableVector3 dt_gravity = new MutableVector3();

		float timestep = 0.04f;

		float error = Float.MAX_VALUE;

		final float tolerance = 10.0f;

		float down = 0.0f;
		float mid = 35.0f;
		float up2 = 0.0f;
		float work = mid;

		dt_gravity.copyFrom(this.gravity);
		dt_gravity.scale(timestep);

		// Search the launch speed whose simulated travel distance best matches the wanted one
		for (int i = 0; i < 10; i++) {

			pos.copyFrom(this.position);
			pos.y = 0.01f;

			vel.copyFrom(this.velocity);
			vel.scale(mid);

			if (!this.airborne) {
				boolean clipping = false;
				float boomerspeed = 0.45f;
				float boomerspeedY = 0.45f;

				while (!clipping) {
					vel.add(dt_gravity);

					mov.copyFrom(vel);
					mov.scale(timestep);

					pos.add(mov);

					// Bounce off the ground until the upward speed gets small
					if (pos.y < 0.0f) {
						MutableVector3 movediff = new MutableVector3(this.position);
						movediff.subtract(pos);

						vel.scale(boomerspeed);
						vel.y *= boomerspeedY;
						pos.y = 0.0f;
						vel.y = -vel.y;

						if (vel.y < 1.0f) {
							clipping = true;
						}
					}
				}

			} else {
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
			MutableVector3 posdiff = new MutableVector3(this.position);
			posdiff.subtract(pos);
			cur_dist = posdiff.length();

			// Check fitness
			float diff = Math.abs(cur_dist - absspeed);
			if (diff < error) {
				error = diff;
				work = mid;

				if (!this.airborne) {
					if (error < tolerance) {
						break;
					}
				}

			}

			if (cur_dist > absspeed) {
				up2 = mid;

				mid = (float) (mid - (mid - down) / 2.0);

			} else {
				down = mid;

				if (up2 > 0.0f) {
					mid = (float) (mid + (up2 - mid) / 2.0);
				} else {
					mid = mid * 2.0f;
				}
			}

		}

		this.velocity.scale(work);

		this.position.y = 0.0f;

		this.stopped = false;
		this.lastTimeMillis = System.currentTimeMillis();
	}

	public final boolean update() {
		boolean done = false;

		long curTime = System.currentTimeMillis();
		float dt = (curTime - this.lastTimeMillis) / 1000.0f;
		this.lastTimeMillis = curTime;

		MutableVector3 force = new MutableVector3();
		MutableVector3 mov = new MutableVector3(this.velocity);
		mov.scale(dt);

		this.position.add(mov);
		float acc;

		if (this.position.y > 3.0f) {
			force.copyFrom(this.steerDir);
			force.scale(dt);

			this.velocity.add(force);

			if (this.velocity.y < 2.0f && this.powered) {
				force.copyFrom(this.normal);
				force.scale(this.speedFactor * this.friction * dt * this.velocity.length() / 20.0f);

				this.velocity.add(force);
			}

		}

		int cellType = this.track.surfaceAt(this.position.x, 0.0f, this.position.z);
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
				force.copyFrom(this.springDir);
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

			if (cellType == 3) {
				if (this.position.y < 1.0f) {
					force.copyFrom(this.springDir);
					force.scale(dt);

					this.velocity.add(force);
				}
			}
		}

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
				this.fellOff = true;
				done = true;
				break;
			case 7:
				this.hitObstacle = true;
				done = true;
				break;
			}

			if (!this.grounded) {
				this.velocity.scale(bouncefactor);
				this.velocity.y *= bounceY;
				this.position.y = 0.0f;
				this.velocity.y = -this.velocity.y;
			}

			if (this.velocity.y < 1.0f) {
				if (!this.grounded) {
					this.grounded = true;
					this.velocity.y = 0.0f;
				}
			}

			if (this.velocity.length() < minSpeed) {
				done = true;
			}

			force.copyFrom(this.position);
			force.subtract(this.anchor);

		}

		if (!done) {
			MutableVector3 posdiff = new MutableVector3();
			MutableVector3 flagPos = new MutableVector3(this.terrain.getFlag());
			if (this.grounded) {
				posdiff.copyFrom(flagPos);
				posdiff.subtract(this.position);

				float len = posdiff.length();

				if (len < 0.1f) {
					if (this.velocity.length() < 4.0f) {
						this.stopped = true;

						done = true;
					}

				} else if (len < 0.14f) {
					posdiff.scale(2.0f);
					this.velocity.add(posdiff);
				}

			} else {
				for (int t = 0; t < this.terrain.getTreeCount(); t++) {

					float innerRadius = this.terrain.getInnerRange(t);
					float outerRadius = this.terrain.getOuterRange(t);

					Vector trees = this.terrain.getTrees(t);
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

		this.moving = !done;

		return !done;
	}

	public final MutableVector3 getPosition() {
		return this.position;
	}

	public final MutableVector3 getVelocity() {
		return this.velocity;
	}

	public final boolean hasFallen() {
		return this.fellOff;
	}

	public final boolean hasStopped() {
		return this.stopped;
	}

	public final boolean hasHitObstacle() {
		return this.hitObstacle;
	}

	public final void resetTimer() {
		this.lastTimeMillis = System.currentTimeMillis();
	}

	public final void setAnchor(Vector3 init_pos) {
		this.position.copyFrom(init_pos);
	}

	public final boolean isMoving() {
		return this.moving;
	}

	public final void clearFallState() {
		this.fellOff = false;
		this.stopped = false;
	}

	/**
	 * Sets the tilt used to steer the movement. On the first call the
	 * velocity is also reduced depending on the size of the tilt.
	 */
	public final void applyTilt( float tilt ) {
		this.speedFactor = tilt;
		if (!this.powered) {
			float scale = 1.0f - MathUtil.abs( tilt ) * 0.15f;
			this.velocity.scale( scale );
		}
		this.powered = true;
	}

}
