/*
 * Keeps the player figure drawn as a 2D sprite. The sprite is cut from one strip image of 77 by
 * 120 pixel frames and placed at (28, 57) on the display. update picks the animation frame.
 * paintPlayer draws the current frame through the display graphics, unless setRenderingEnabled has
 * turned painting off. The 3D billboard in shadowSprite is created only outside sprite mode and is
 * otherwise null.
 */
package quareza.game.full.scene;

import baselib.device.GameDisplay;
import baselib.vecmath.MutableVector3;
import baselib.vecmath.Vector3;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;

/**
 * Class for storing a player on a hole. The player can be rendered in
 * 2D and 3D.
 */
public final class PlayerSprite {

	private Sprite3D shadowSprite;
	private Vector frames;
	private boolean spriteMode;
	private boolean shouldPaint;
	private Sprite playerSprite;
	
	public PlayerSprite() {
		try {
			this.initSprites();
		}
		catch (IOException e) {
			// The exception is only printed, and playerSprite stays null.
			e.printStackTrace();
		}
	}

	private void initSprites() throws IOException {
		this.frames = new Vector();

		this.spriteMode = true;
		this.playerSprite = new Sprite(GameDisplay.loadImage("/courses/common/objects/player_all.png"), 77, 120);

		this.shouldPaint = true;
		this.playerSprite.setPosition(28, 57);

		if (!this.spriteMode) {
			Appearance appearance = new Appearance();
			appearance.setCompositingMode(HoleScene.compositingMode);
			appearance.setLayer(63);
			this.shadowSprite = new Sprite3D(true, (Image2D)this.frames.elementAt(0), appearance);
		}
	}

	public final void update(Vector3 position, Vector3 rotvec, int animframe) {

		if (this.spriteMode) {
			this.setAnimFrame(animframe);

			return;
		}

		this.updateTransform(position, rotvec, animframe);
	}

	/**
	 * Places the 3D billboard at position, facing toward rotvec. The facing direction crossed with
	 * the up axis gives a sideways vector of half the width, and subtracting it centres the quad.
	 * For position (0,0,0) and rotvec (0,0,1), the side vector is (-0.64,0,0), so the quad is
	 * translated to (0.64, 1, 0) and scaled to 1.28 by 2.
	 */
	private void updateTransform(Vector3 position, Vector3 rotvec, int animframe) {

		this.setAnimFrame(animframe);

		Transform sprT = SharedTransform.getIdentity();
		float scalex = 1.2833333f;
		MutableVector3 rotation = new MutableVector3(rotvec);
		rotation.subtract(position);
		rotation.normalize();

		MutableVector3 rotaxy = new MutableVector3(0.0f, 1.0f, 0.0f);
		MutableVector3 pos = new MutableVector3();
		pos.setCross(rotation, rotaxy);
		pos.normalize();
		pos.scale(scalex / 2.0f);

		sprT.postTranslate(position.x - pos.x, position.y + 1.0f, position.z - pos.z);
		sprT.postScale(scalex, 2.0f, 0.0f);

		this.shadowSprite.setTransform(sprT);
	}

	private void setAnimFrame(int animframe) {
		this.playerSprite.setFrame(animframe);
	}

	final Sprite3D getShadowSprite() {
		return this.shadowSprite;
	}

	public final void setRenderingEnabled(boolean enable) {
		// shadowSprite is null in sprite mode, so there only the 2D paint flag changes.
		if (this.shadowSprite != null) {
			this.shadowSprite.setRenderingEnable(enable);
		}

		this.shouldPaint = enable;
	}

	final boolean usesSprites() {
		return this.spriteMode;
	}
	
	final void paintPlayer() {
		if (!this.shouldPaint) {
			return;
		}

		this.playerSprite.paint(GameDisplay.getGraphics());
	}
}
