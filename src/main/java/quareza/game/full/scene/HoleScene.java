/*
 * Builds and draws the 3D scene of one hole of a course with the M3G API: terrain layers, trees,
 * sky, hole, flag, ball sprites, aim, tilt and wind arrows, splash effects and a shot trail. The
 * constructor loads everything from course and hole resources and puts each node into either a
 * static group or a dynamic group under one World. Drawing is split into two passes that switch
 * those groups on and off. renderPreview draws the static group, with sky clearing, into an
 * offscreen image, and only when a redraw is due. renderShot draws the dynamic group straight onto
 * the display without clearing. A separate overlay world with a parallel camera carries the wind
 * arrows and is drawn by renderBackground, while draw order among nodes comes from Appearance
 * layers handed out by a running counter.
 */
package quareza.game.full.scene;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

import baselib.device.GameDisplay;
import baselib.misc.RandomSource;
import baselib.vecmath.IntPoint;
import baselib.vecmath.MathUtil;
import baselib.vecmath.MutableVector3;
import baselib.vecmath.Vector3;
import quareza.game.full.logic.GameScreen;

/**
 * Holds the scene graph of one hole; the constructor loads every resource for that hole, and the
 * static rendering modes below are reconfigured each time an instance is built.
 */
public final class HoleScene {

	// shared rendering states for all objects
	static PolygonMode polygonMode = new PolygonMode();

	/**
	 * Set on the appearances built in this class; because its depth test and depth write are off,
	 * what covers what is decided by layer order, not by distance.
	 */
	static CompositingMode compositingMode = new CompositingMode();

	/**
	 * Target of the static pass; renderPreview returns it and keeps its content until the next
	 * redraw.
	 */
	private Image offscreenImage;

	/**
	 * Next free Appearance layer; each currentLayer++ claims one, and M3G draws lower layers
	 * first.
	 */
	private int currentLayer;

	/**
	 * Drawn only in the preview pass into offscreenImage: sky, terrain, trees, hole marks,
	 * luminance mesh and idle aim arrow.
	 */
	Group staticGroup;

	/**
	 * Drawn only in the shot pass onto the display: flag, ball sprites, aim and tilt arrows,
	 * effects and trail.
	 */
	Group dynamicGroup;

	/**
	 * Gets the ground mesh and the sub meshes whose texture is in the alphaLayers list; it and
	 * waterGroup both sit inside staticGroup.
	 */
	Group terrainGroup;

	/**
	 * Gets every other terrain sub mesh that loaded.
	 */
	Group waterGroup;

	/**
	 * Tree nodes whose rendering flag updateTreeVisibility sets from their distance to the camera.
	 */
	Group treeGroup;

	Mesh holeMesh;

	Sprite3D holeSprite;

	Sprite3D flagSprite;

	Sprite3D ballSprite;

	Sprite3D ballShadowSprite;

	Sprite3D ballStaticSprite;

	Sprite3D ballStaticShadowSprite;

	Mesh windArrowShade;

	Mesh windArrow;

	private Sprite3D flagIndicatorSprite;

	Mesh aimArrow;

	Mesh aimArrowIdle;

	private World world;

	private Camera perspectiveCamera;

	private Graphics3D graphics3D;

	private World overlayWorld;

	/**
	 * Maps "tee" and "flag" to a Vector3, and "tree0" to "tree3" to Vectors of tree positions by
	 * type.
	 */
	private Hashtable placements;

	PlayerSprite playerSprite;

	private Vector3 flagPosition;

	private Vector3 teePosition;

	private Background skyBackground;

	/**
	 * When false, renderShot returns at once, so neither animations nor the dynamic pass run.
	 */
	private boolean overlayEnabled;

	/** Sky billboard that follows the camera. */
	Sprite3D skySprite;

	// tilt
	private Mesh tiltArrow;

	// animations
	private SplashAnimation waterSplashEffect;

	private SplashAnimation bunkerBlastEffect;

	/**
	 * Angle in radians fed to Math.sin by animateFlag; grows by 0.25 per call.
	 */
	private float bobPhase;

	private TrajectoryMarkers shotTrail;

	private Mesh ballMesh;

	/**
	 * Makes the first renderPreview call draw even if the camera reports no refresh; nothing in
	 * this class sets it back to true.
	 */
	private boolean needsRedraw;

	/**
	 * Only used while loadObjects places trees; set to null afterwards.
	 */
	TreeSprites treePlacer;

	/**
	 * The order of steps matters: initBackground takes the first layer and attaches both groups to
	 * the world, and loadHole sets the tee and flag positions that initPlayerSprite reads.
	 */
	public HoleScene(final int courseIndex, final int holeIndex) {
		this.world = new World();
		this.graphics3D = Graphics3D.getInstance();
		this.perspectiveCamera = new Camera();
		this.overlayWorld = new World();
		this.staticGroup = new Group();
		this.dynamicGroup = new Group();
		this.terrainGroup = new Group();
		this.waterGroup = new Group();
		this.treeGroup = new Group();
		this.overlayEnabled = true;
		this.bobPhase = 0.0f;
		this.needsRedraw = true;

		// Layers count up from here: the sky gets -62, the ground -61, the six terrain sub meshes
		// -60 to -55 and the luminance mesh -54, and the last increment in initShotTrail leaves
		// -49, inside the M3G range of -63 to 63.
		this.currentLayer = -62;

		// Resets the shared static modes that every appearance built below refers to.
		initMaterials();

		// Sized to the display so the static pass covers the whole screen.
		this.offscreenImage = Image.createImage(GameDisplay.getWidth(),
				GameDisplay.getHeight());

		// Only initBackground declares IOException; if it throws, the trace is printed and
		// cameras, hole and player sprite are not set up, while loadHole catches its own
		// exceptions.
		try {
			this.initBackground();
			this.initCameras();
			this.loadHole(courseIndex, holeIndex);
			this.initPlayerSprite();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	private void initCameras() {
		final float fovDegrees = 60.0f;
		final float nearClip = 0.5f;
		final float farClip = 4000.0f;
		// The cast forces float division, e.g. 240 by 320 gives 0.75 rather than integer 0.
		final float aspect = GameDisplay.getWidth() / (float) GameDisplay.getHeight();

		// 3D perspective projection for game world rendering
		this.perspectiveCamera.setPerspective(fovDegrees, aspect, nearClip, farClip);
		this.world.addChild(this.perspectiveCamera);
		this.world.setActiveCamera(this.perspectiveCamera);

		// orthographic projection for the 2D overlay
		final Camera orthoCamera = new Camera();
		// Parallel view whose height equals the display height in pixels, so one overlay unit
		// spans one pixel; the clip range 1 to 10 in front of the camera holds the wind arrows
		// placed at z -2.
		orthoCamera.setParallel(GameDisplay.getHeight(), aspect, 1.0f, 10.0f);
		this.overlayWorld.addChild(orthoCamera);
		this.overlayWorld.setActiveCamera(orthoCamera);

		// no clearing background for overlay (preserve game scene)
		final Background overlayBackground = new Background();
		// With both clears off the overlay is drawn over what the target already holds.
		overlayBackground.setColorClearEnable(false);
		overlayBackground.setDepthClearEnable(false);
		this.overlayWorld.setBackground(overlayBackground);
	}

	/**
	 * Runs the loading steps in order, each taking layers from currentLayer; an exception stops
	 * the remaining steps and is only printed, and heap use is logged before and after.
	 */
	private void loadHole(final int courseIndex, final int holeIndex) {
		GameDisplay.printHeapUsage();
		try {
			this.loadTerrain(this.staticGroup, courseIndex, holeIndex);
			this.addLuminanceLayer(this.staticGroup);
			// loadObjects also builds the flag, ball and arrow nodes, so the effects and trail get
			// the layers after them.
			this.placements = this.loadObjects(courseIndex, holeIndex);
			this.initEffects();
			this.initShotTrail();
		} catch (final Exception e) {
			e.printStackTrace();
		}
		GameDisplay.printHeapUsage();
	}

	/**
	 * Renders the course without hud
	 */
	public final Image renderPreview(final CameraController cameraCtrl,
			final boolean ballMoving, final boolean ballInWater,
			final float distanceToPin, final GameScreen gameScreen) {

		// Clearing with the sky background is switched back on because renderShot switches it off
		// for the dynamic pass.
		this.skyBackground.setColorClearEnable(true);
		this.skyBackground.setDepthClearEnable(true);

		// The static scene is redrawn only when the camera controller reports a refresh or on the
		// first call; otherwise the image from the last redraw is returned unchanged.
		if (cameraCtrl.consumeRefresh() || this.needsRedraw) {

			// in mode 6 update tree visibility and skip the update steps
			boolean treeAnimation = false;
			// In mode 6 trees near the camera are hidden first, and the flag set here makes the
			// fader loop exit at once.
			if (cameraCtrl.getMode() == 6) {
				this.updateTreeVisibility(cameraCtrl.getPosition());
				treeAnimation = true;
			}

			// Up to four fader frames, each followed by the HUD, a flush and a 40 ms sleep, so at
			// least 160 ms pass when no skip condition holds; a moving ball, a ball in water or
			// mode 6 breaks on the first pass before anything is drawn.
			int loopCount = 4;
			for (int i = 0; i < loopCount; i++) {
				if (!(ballInWater || ballMoving || treeAnimation))
					quareza.common.FaderPainter.drawFader();
				else
					break;

				gameScreen.drawHud();
				GameDisplay.flushScreen();
				GameDisplay.sleepFor(40);
			}

			// update sky
			this.updateSky(cameraCtrl);

			// enable static scene groups
			this.staticGroup.setRenderingEnable(true);
			// Only the static group renders in this pass; the dynamic nodes are drawn over the
			// screen later by renderShot.
			this.dynamicGroup.setRenderingEnable(false);
			this.skyBackground.setColorClearEnable(true);
			// The vertical offset of the crop follows the camera controller's transition time.
			this.skyBackground.setCrop(0, cameraCtrl.getTransitionTime(), 104,
					208);

			// The idle aim arrow is in the static group, so its visibility has to be set before
			// the render below; it shows only while the ball is still and distanceToPin is above
			// 1.
			this.aimArrowIdle.setRenderingEnable(
					!ballMoving && (distanceToPin > 1f));

			this.graphics3D.bindTarget(this.offscreenImage.getGraphics());
			// Outside tracking the luminance mesh is hidden; while tracking it follows the
			// camera's x and z at height 0.
			if (!cameraCtrl.isTracking()) {
				this.ballMesh.setRenderingEnable(false);
			} else {
				final Vector3 pos = cameraCtrl.getPosition();
				this.ballMesh.setTranslation(pos.x, 0, pos.z);
				this.ballMesh.setRenderingEnable(true);
			}
			// The player sprite is enabled only when the controller reports a fixed target.
			this.playerSprite.setRenderingEnabled(cameraCtrl.isFixedTarget());
			this.graphics3D.render(this.world);
			this.graphics3D.releaseTarget();
			this.needsRedraw = false;
			// The HUD is switched back on when the previous mode was 1 or 5, or the current mode
			// is 13.
			if ((cameraCtrl.getPreviousMode() == 1)
					|| (cameraCtrl.getPreviousMode() == 5)
					|| cameraCtrl.getMode() == 13) {
				gameScreen.setHudEnabled(true);
			}
		}

		return this.offscreenImage;
	}

	/**
	 * Renders the dynamic scene: ball, flag, arrows and effects
	 */
	public final void renderShot(final CameraController cameraCtrl, final Vector3 dPosition, final Vector3 target,
			final MutableVector3 ballPosition, final float distanceToPin, final boolean ballOnGreen, final boolean lieOnGreen, final boolean ballInPlay, final boolean ballMoving, final boolean putter,
			final boolean aiming) {

		if (!this.overlayEnabled)
			return;

		boolean focusOnBall2 = false;
		boolean focusOnHole = false;

		// update animations
		this.bunkerBlastEffect.update();
		this.waterSplashEffect.update();
		this.animateFlag();

		// Example: not lying on the green, 150 from the pin and mode 2 shows the flag and hides
		// the indicator; at 250 the flag is hidden and the bobbing indicator shown. Modes 6 and 1
		// always show the flag, and on the green the indicator is always hidden.
		focusOnBall2 = !lieOnGreen;
		focusOnHole = distanceToPin < 200f;
		final boolean showFlag = (focusOnBall2 && focusOnHole)
				| cameraCtrl.getMode() == 6;
		final boolean focusOnRemoteBall = cameraCtrl.getMode() == 1;
		this.flagSprite.setRenderingEnable(showFlag | focusOnRemoteBall);
		this.flagIndicatorSprite.setRenderingEnable(
				!(showFlag || focusOnRemoteBall) && !lieOnGreen);
		// The tilt arrow shows only while the ball lies at rest on the green and the player is
		// aiming.
		this.tiltArrow.setRenderingEnable(
				lieOnGreen && ballOnGreen && !ballMoving && aiming);
		// All four ball sprites get their visibility first, so the cross product test below can
		// override it for the two static ones.
		setBallVisible(ballInPlay);

		// hide the static ball sprites when the cross product is short
		final MutableVector3 cross = new MutableVector3();
		// The length of the ball position crossed with the camera position is the product of their
		// distances from the origin and the sine of the angle between them; below 6 the static
		// sprites are hidden for this frame.
		cross.setCross(ballPosition, new MutableVector3(cameraCtrl.getPosition()));
		if (cross.length() < 6) {
			this.ballStaticSprite.setRenderingEnable(false);
			this.ballStaticShadowSprite.setRenderingEnable(false);
		}

		// trail
		this.shotTrail.update(dPosition, target, cameraCtrl.getMode(),
				ballMoving, ballOnGreen && lieOnGreen, putter);

		// render dynamic scene
		this.skyBackground.setColorClearEnable(false);
		// Both clears are off so the dynamic nodes draw over whatever the display already holds.
		this.skyBackground.setDepthClearEnable(false);
		// Static nodes are disabled so this pass draws only the dynamic group.
		this.staticGroup.setRenderingEnable(false);
		this.dynamicGroup.setRenderingEnable(true);
		this.graphics3D.bindTarget(GameDisplay.getGraphics());
		this.graphics3D.render(this.world);
		this.graphics3D.releaseTarget();

		// Sprite-based player art is painted in 2D after the 3D target is released, and only in
		// mode 2.
		if (this.playerSprite.usesSprites()
				&& cameraCtrl.getMode() == 2) {
			this.playerSprite.paintPlayer();
		}
	}

	/** Renders the overlay world (wind arrows) on screen */
	public final void renderBackground() {
		// The wind arrows show only after setWindDirection has enabled them, and the overlay's
		// background keeps prior screen content.
		this.graphics3D.bindTarget(GameDisplay.getGraphics());
		this.graphics3D.render(this.overlayWorld);
		this.graphics3D.releaseTarget();
	}

	private static void initMaterials() {
		// No culling, so both faces of each flat mesh are drawn whichever way it is wound.
		HoleScene.polygonMode.setCulling(PolygonMode.CULL_NONE);
		HoleScene.polygonMode.setWinding(PolygonMode.WINDING_CW);
		HoleScene.polygonMode.setShading(PolygonMode.SHADE_SMOOTH);
		HoleScene.polygonMode.setPerspectiveCorrectionEnable(true);

		// Alpha blending with a 0.01 threshold discards texels below that alpha; with depth test
		// and write off, nodes never hide each other by depth.
		HoleScene.compositingMode.setAlphaWriteEnable(true);
		HoleScene.compositingMode.setAlphaThreshold(0.01f);
		HoleScene.compositingMode.setColorWriteEnable(true);
		HoleScene.compositingMode.setBlending(CompositingMode.ALPHA);
		HoleScene.compositingMode.setDepthTestEnable(false);
		HoleScene.compositingMode.setDepthWriteEnable(false);
	}

	/**
	 * Load terrain meshes of the hole
	 *
	 * @param courseIndex
	 *            course
	 * @param holeIndex
	 *            hole
	 * @throws Exception
	 */
	private void loadTerrain(final Group group, final int courseIndex,
			final int holeIndex) throws Exception {
		final String file_fairway = "fairway.png";
		final String file_fairway_alpha = "fairway_alpha.bin";

		final String file_sand = "sand.png";
		final String file_sand_alpha = "sand_alpha.bin";

		// Pairs of colour texture and alpha map names; pair k/2 goes with entry l of the per-layer
		// arrays below.
		final String[] textures = {
				// file names in "/courses/common/terrain/"
				"oob.png", null,
				"grass.png", null,
				file_fairway, file_fairway_alpha,
				file_sand, file_sand_alpha,
				"green.png", "green_alpha.bin",
				"black.png", "luminance.jpg",
				"water.png", "water_alpha.bin" };

		// load textures (alpha file names in "/courses/n/holes/n/")
		final float[] texCoordScale = { 100, 128 * 55, 100, 128, 100, 1, 100 };
		// After these writes the scales are 100, 128, 7000, 128, 100, 1, 7000 for oob, grass,
		// fairway, sand, green, black and water.
		texCoordScale[1] = 128;
		texCoordScale[2] = 50 * 140f;
		texCoordScale[3] = 128;
		texCoordScale[4] = 100;
		texCoordScale[6] = 50 * 140f;

		final int[] alphaShade = { 0, 0, 0, 0, 0, 0, 0 };
		// Only the fairway entry ends up with a shade of 50; the rest stay 0.
		alphaShade[2] = 50;
		alphaShade[3] = 0;
		alphaShade[4] = 0;

		final boolean[] bothMapsRequired = { false, false, true, true, true, false, true };
		// After these writes both maps are required for fairway, sand, green and water.
		bothMapsRequired[2] = true;
		bothMapsRequired[3] = true;
		bothMapsRequired[4] = true;

		// meshes whose texture is listed here go to the terrain group
		final Vector alphaLayers = new Vector();
		// Only the fairway mesh goes to terrainGroup; every other sub mesh goes to waterGroup.
		alphaLayers.addElement(file_fairway);

		// k steps through the name pairs by two and l through the per-layer arrays by one, so l
		// always equals k/2.
		int k = 0;
		int l = 0;

		// load ground
		final TerrainMesh terrain = new TerrainMesh((short) 2000, (short) 2000,
				"/courses/common/terrain/" + textures[k], "/courses/" + courseIndex + "/holes/" + holeIndex + "/"
						+ textures[k + 1], this.currentLayer++, texCoordScale[l],
				bothMapsRequired[l], alphaShade[l]);
		// The ground mesh is 2000 by 2000 and uses the first pair; the sub meshes below are 800 by
		// 800.
		this.terrainGroup.addChild(terrain.mesh);
		k += 2;
		l++;

		// load sub meshes
		final int numFiles = texCoordScale.length;
		// Covers entries 1 to 6; each sub mesh claims a layer in array order, so water draws last
		// of the terrain layers.
		for (int i = 1; i < numFiles; i++) {
			final String file = textures[k];
			final TerrainMesh terrainMesh = new TerrainMesh((short) 800,
					(short) 800,
					"/courses/common/terrain/" + textures[k], "/courses/" + courseIndex + "/holes/" + holeIndex + "/"
							+ textures[k + 1], this.currentLayer++, texCoordScale[l],
					bothMapsRequired[l], alphaShade[l]);

			// A null mesh is skipped, but it still used up a layer and k and l still advance.
			if (terrainMesh.mesh != null) {
				if (alphaLayers.contains(file)) {
					this.terrainGroup.addChild(terrainMesh.mesh);
				} else {
					if (terrainMesh.mesh != null)
						this.waterGroup.addChild(terrainMesh.mesh);
				}
			}
			k += 2;
			l++;
		}

		// Both terrain groups go into the given group, which the caller passes as staticGroup.
		group.addChild(this.terrainGroup);
		group.addChild(this.waterGroup);
	}

	/**
	 * Adds the luminance layer mesh
	 *
	 * @param group
	 * @throws IOException
	 */
	private void addLuminanceLayer(final Group group) throws IOException {
		final byte[] cover = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

		// Built with a null texture path; the two textures set below fill texture units 0 and 1 of
		// its appearance.
		this.ballMesh = SceneMeshes.createTexturedMesh(1, null);

		this.ballMesh.setScale(1400f, 1400f, 1400f);

		// 256 bytes form the 16 by 16 alpha image of the blend texture.
		final byte[] lum_adjust = GameDisplay.readResourceBytes("/courses/common/lum_adjust.raw", 256);
		final Image2D dimImg = new Image2D(Image2D.ALPHA, 16, 16, lum_adjust);
		final Texture2D dimTex = new Texture2D(dimImg);
		dimTex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
		dimTex.setBlending(Texture2D.FUNC_BLEND);

		// The twelve bytes form a 2 by 2 RGB image at three bytes per texel, applied as a decal on
		// the second unit.
		final Image2D lightImg = new Image2D(Image2D.RGB, 2, 2, cover);

		final Texture2D lightTex = new Texture2D(lightImg);

		lightTex.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);

		lightTex.setBlending(Texture2D.FUNC_DECAL);

		final Appearance app = this.ballMesh.getAppearance(0);
		app.setTexture(0, dimTex);
		app.setTexture(1, lightTex);

		app.setCompositingMode(HoleScene.compositingMode);
		app.setPolygonMode(HoleScene.polygonMode);
		// Takes the layer after the terrain, so it is drawn over it.
		app.setLayer(this.currentLayer++);
		group.addChild(this.ballMesh);
	}

	/**
	 * Load sprites and non-collision objects
	 *
	 * @param courseIndex
	 *            course
	 * @param holeIndex
	 *            hole
	 * @return hash table with positions, e.g. for "flag", "tee"
	 * @throws IOException
	 */
	private Hashtable loadObjects(final int courseIndex, final int holeIndex) throws IOException {
		final String objectsDataFile = "/courses/" + courseIndex + "/holes/" + holeIndex + "/" + "objects.bin";
		// Layout read below: tee point, flag point, then four groups, each a short count followed
		// by that many points; every point is two shorts.
		final DataInputStream in = new DataInputStream(getClass()
				.getResourceAsStream(objectsDataFile));

		final Hashtable positions = new Hashtable();

		// 1. read tee and flag positions
		this.teePosition = WorldCoords.toWorld(readPoint(in));
		this.flagPosition = WorldCoords.toWorld(readPoint(in));
		positions.put("tee", this.teePosition);
		positions.put("flag", this.flagPosition);

		// TreeSprites gets the current layer without advancing it, so trees share their layer with
		// the flag.
		this.treePlacer = new TreeSprites(this.currentLayer);
		final Vector[] treePos = new Vector[4];
		for (int i = 0; i < treePos.length; i++) {
			treePos[i] = new Vector();
		}
		for (int i = 0; i < treePos.length; i++) {
			// A count of zero or less adds no trees for that group.
			final short n = in.readShort();
			for (int j = 0; j < n; j++) {
				final Vector3 pos = WorldCoords.toWorld(readPoint(in));
				// The group a tree was read in does not set its type; the type is random, e.g.
				// nextInt of -7 gives -7 % 4 = -3 and then 3, so it indexes one of the four
				// vectors.
				final int type = MathUtil.abs(RandomSource.nextInt() % 4);
				this.treePlacer.addTree(type, pos, this.treeGroup);
				treePos[type].addElement(pos);
			}
		}
		in.close();
		for (int i = 0; i < treePos.length; i++) {
			positions.put("tree" + i, treePos[i]);
		}

		this.staticGroup.addChild(this.treeGroup);

		// The placer is dropped and a collection requested once all tree nodes are in treeGroup.
		this.treePlacer = null;
		System.gc();

		// 2. add flag on top
		Image2D img = new Image2D(Image2D.RGBA, GameDisplay.loadImageSimple("/courses/common/objects/flag.png"));
		// This appearance is shared with flagIndicatorSprite below, so both use the same layer.
		final Appearance flagAppearance = new Appearance();
		flagAppearance.setCompositingMode(HoleScene.compositingMode);
		flagAppearance.setLayer(this.currentLayer);
		// An unscaled sprite keeps its image's pixel size on screen at any distance.
		this.flagSprite = new Sprite3D(false, img, flagAppearance);
		this.flagSprite.setTranslation(this.getFlagPosition().x, 0, this
				.getFlagPosition().z);
		this.dynamicGroup.addChild(this.flagSprite);

		// 3. show hole spot in green
		this.holeMesh = SceneMeshes.createTexturedMesh(1, "/courses/common/objects/hole.png");
		this.holeMesh.setTranslation(this.getFlagPosition().x, 0, this
				.getFlagPosition().z);
		final Appearance spotAppearance = this.holeMesh.getAppearance(0);
		spotAppearance.setPolygonMode(HoleScene.polygonMode);
		// Relative to the flag layer the hole mesh is +2 and the hole sprite +1, so the mesh draws
		// over the sprite, which draws over the flag.
		spotAppearance.setLayer(this.currentLayer + 2);
		spotAppearance.setCompositingMode(HoleScene.compositingMode);
		this.holeMesh.setScale(0.18f, 0.18f, 0.18f);
		this.staticGroup.addChild(this.holeMesh);

		img = new Image2D(Image2D.RGBA, GameDisplay.loadImage("/courses/common/objects/hole_static.png"));
		this.holeSprite = new Sprite3D(false, img, spriteAppearance());
		this.holeSprite.getAppearance().setLayer(this.currentLayer + 1);
		this.holeSprite.setTranslation(this.flagPosition.x, this.flagPosition.y,
				this.flagPosition.z);
		this.staticGroup.addChild(this.holeSprite);

		// 3.5 add putter tilt arrow
		this.initTiltArrow();

		// 4. add aiming arrow
		this.aimArrowIdle = SceneMeshes.createTexturedMesh(1, "/gamegui/aim_arrow_idle.png");
		final Appearance aimArrowIdleAppearance = this.aimArrowIdle.getAppearance(0);
		aimArrowIdleAppearance.setPolygonMode(HoleScene.polygonMode);
		aimArrowIdleAppearance.setCompositingMode(HoleScene.compositingMode);
		// The idle arrow is in the static group and drawn into the preview image; the active arrow
		// below is in the dynamic group.
		aimArrowIdleAppearance.setLayer(this.currentLayer);
		this.aimArrowIdle.setScale(2.0f, 1f, 1f);
		this.staticGroup.addChild(this.aimArrowIdle);

		this.aimArrow = SceneMeshes.createTexturedMesh(1, "/gamegui/aim_arrow.png");
		final Appearance aimArrowAppearance = this.aimArrow.getAppearance(0);
		aimArrowAppearance.setPolygonMode(HoleScene.polygonMode);
		aimArrowAppearance.setCompositingMode(HoleScene.compositingMode);
		aimArrowAppearance.setLayer(this.currentLayer);
		aimArrowAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST,
				Texture2D.FILTER_NEAREST);
		this.aimArrow.setScale(3.0f, 3f, 3f);
		this.dynamicGroup.addChild(this.aimArrow);

		// 5. add wind vector
		this.windArrowShade = SceneMeshes.createTexturedMesh(1, "/gamegui/wind_arrow_shade.png");
		// The wind meshes go to the overlay world and stay hidden until setWindDirection shows
		// them; layer 49 draws the shade before the arrow at 50.
		this.windArrowShade.setScale(32, 32, 32);
		final Appearance windShadeAppearance = this.windArrowShade.getAppearance(0);
		windShadeAppearance.setPolygonMode(HoleScene.polygonMode);
		windShadeAppearance.setCompositingMode(HoleScene.compositingMode);
		windShadeAppearance.setLayer(49);
		windShadeAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST,
				Texture2D.FILTER_LINEAR);
		this.overlayWorld.addChild(this.windArrowShade);
		this.windArrowShade.setRenderingEnable(false);

		this.windArrow = SceneMeshes.createTexturedMesh(1, "/gamegui/wind_arrow.png");
		this.windArrow.setScale(32, 32, 32);
		final Appearance windArrowAppearance = this.windArrow.getAppearance(0);
		windArrowAppearance.setPolygonMode(HoleScene.polygonMode);
		windArrowAppearance.setCompositingMode(HoleScene.compositingMode);
		windArrowAppearance.setLayer(50);
		windArrowAppearance.getTexture(0).setFiltering(Texture2D.FILTER_NEAREST,
				Texture2D.FILTER_LINEAR);
		this.overlayWorld.addChild(this.windArrow);
		this.windArrow.setRenderingEnable(false);

		// 6. add ball indicators

		// flag over ball
		final Image2D flagImg = new Image2D(Image2D.RGBA,
				GameDisplay.loadImage("/gamegui/flag_indicator.png"));
		// Starts 10 above the flag; animateFlag replaces its height on every shot frame.
		this.flagIndicatorSprite = new Sprite3D(false, flagImg, flagAppearance);
		this.flagIndicatorSprite.setTranslation(this.flagPosition.x,
				this.flagPosition.y + 10, this.flagPosition.z);
		this.dynamicGroup.addChild(this.flagIndicatorSprite);

		// ball and shadow sprites
		final float ballSpriteScale = 0.1f;

		final Image2D ballStaticShadowImg = new Image2D(Image2D.RGBA,
				GameDisplay.loadImage("/courses/common/objects/ball_static_shade.png"));
		this.ballStaticShadowSprite = new Sprite3D(false, ballStaticShadowImg,
				spriteAppearance());
		// The static shadow is two layers and the static ball one layer below the current value,
		// so the shadow draws first.
		this.ballStaticShadowSprite.getAppearance().setLayer(this.currentLayer - 2);
		this.dynamicGroup.addChild(this.ballStaticShadowSprite);

		final Image2D ballStaticImg = new Image2D(Image2D.RGBA,
				GameDisplay.loadImage("/courses/common/objects/ball_static.png"));
		this.ballStaticSprite = new Sprite3D(false, ballStaticImg, spriteAppearance());
		this.ballStaticSprite.getAppearance().setLayer(this.currentLayer - 1);
		this.dynamicGroup.addChild(this.ballStaticSprite);

		Image spriteImage = GameDisplay.loadImageSimple("/courses/common/objects/ballsprite_shadow.png");
		final Image2D ballShadowImg = new Image2D(Image2D.RGBA, spriteImage);
		final Appearance appearance = new Appearance();
		appearance.setCompositingMode(HoleScene.compositingMode);
		appearance.setLayer(this.currentLayer++);
		// The moving ball and its shadow are scaled sprites sized in world units by
		// ballSpriteScale; shadow, then ball, each claim a new layer.
		this.ballShadowSprite = new Sprite3D(true, ballShadowImg, appearance);
		this.ballShadowSprite.setScale(ballSpriteScale, ballSpriteScale,
				ballSpriteScale);
		this.dynamicGroup.addChild(this.ballShadowSprite);

		spriteImage = GameDisplay.loadImageSimple("/courses/common/objects/ballsprite.png");
		final Image2D ballImg = new Image2D(Image2D.RGBA, spriteImage);
		this.ballSprite = new Sprite3D(true, ballImg, spriteAppearance());
		this.ballSprite.setScale(ballSpriteScale, ballSpriteScale, ballSpriteScale);
		this.ballSprite.getAppearance().setLayer(this.currentLayer++);
		this.dynamicGroup.addChild(this.ballSprite);

		return positions;
	}

	/** A sprite's own appearance, so that the layer it sets is its own */
	private static Appearance spriteAppearance() {
		final Appearance appearance = new Appearance();
		appearance.setCompositingMode(HoleScene.compositingMode);
		return appearance;
	}

	private static IntPoint readPoint(final DataInputStream in) throws IOException {
		// Java evaluates arguments left to right, so the first short read becomes the first
		// coordinate.
		return new IntPoint(in.readShort(), in.readShort());
	}

	public final Camera getCamera() {
		return this.perspectiveCamera;
	}

	public final Vector3 getFlagPosition() {
		return this.flagPosition;
	}

	public final Vector3 getTeePosition() {
		return this.teePosition;
	}

	private void initBackground() throws IOException {
		this.skyBackground = new Background();
		this.skyBackground.setColorClearEnable(true);
		this.skyBackground.setColor(0x006aacf8);

		// A 256-entry RGB palette and 104 by 69 one-byte indices make a palettised sky image.
		final byte[] pal = GameDisplay.readResourceBytes("/courses/common/backgrounds/background.pal", 256 * 3);
		final byte[] skyData = GameDisplay.readResourceBytes("/courses/common/backgrounds/background.raw", 104 * 69);

		final Image2D skyImg = new Image2D(Image2D.RGB, 104, 69, skyData, pal);
		final Appearance skyAppearance = new Appearance();
		skyAppearance.setCompositingMode(HoleScene.compositingMode);
		skyAppearance.setLayer(this.currentLayer++);
		// Scaled sprite stretched to 1200 by 200 world units; updateSky keeps it ahead of the
		// camera.
		this.skySprite = new Sprite3D(true, skyImg, skyAppearance);
		this.skySprite.setScale(1200, 200, 1);
		this.staticGroup.addChild(this.skySprite);

		// Both groups are attached here, so the world already holds them when loadHole fills them.
		this.world.addChild(this.dynamicGroup);
		this.world.addChild(this.staticGroup);
		this.world.setBackground(this.skyBackground);
	}

	private void initPlayerSprite() {
		this.playerSprite = new PlayerSprite();
		// Same call updatePlayerSprite makes, here with the tee as position and frame 0.
		this.playerSprite.update(this.teePosition, this.flagPosition, 0);

		final Sprite3D shadowSprite = this.playerSprite.getShadowSprite();
		// A null shadow sprite is not added.
		if (shadowSprite != null) {
			this.dynamicGroup.addChild(shadowSprite);
		}
	}

	public final Hashtable getPlacements() {
		return this.placements;
	}

	public final void setBallPosition(final Vector3 dPosition) {
		this.ballSprite.setTranslation(dPosition.x, dPosition.y, dPosition.z);
		// Shadows keep the ball's x and z but sit at height 0.
		this.ballShadowSprite.setTranslation(dPosition.x, 0f, dPosition.z);
		this.ballStaticSprite.setTranslation(dPosition.x, dPosition.y, dPosition.z);
		this.ballStaticShadowSprite.setTranslation(dPosition.x, 0f, dPosition.z);
	}

	public final void updateAimArrows(final Vector3 dPosition, final float idleAngle, final float animAngle,
			final float distance) {
		// update aim arrows
		final float z = distance > 1 ? -0.29f : -0.03f;

		// M3G applies this generic matrix to vertices before node scale, rotation and translation:
		// it maps v to 0.2v plus (0,0,z), and the node scale of 3 set at load then gives 0.6v with
		// z tripled, e.g. -0.87 when distance is above 1, else -0.09.
		Transform transform = SharedTransform.getIdentity();
		transform.postTranslate(0, 0, z);
		transform.postScale(0.2f, 0.2f, 0.2f);
		// setTransform copies the matrix, so a reset identity can be used again for the idle
		// arrow.
		this.aimArrow.setTransform(transform);
		this.aimArrow.setTranslation(dPosition.x, 0, dPosition.z);
		this.aimArrow.setOrientation(idleAngle, 0, 1, 0);

		transform = SharedTransform.getIdentity();
		transform.postTranslate(0, 0, -0.5f);

		this.aimArrowIdle.setTransform(transform);
		this.aimArrowIdle.setTranslation(dPosition.x, 0, dPosition.z);
		// Set again on each call; this arrow's matrix holds only the -0.5 offset.
		this.aimArrowIdle.setScale(2.0f, 1f, 1f);
		this.aimArrowIdle.setOrientation(animAngle, 0, 1, 0);
	}

	public final void setAimArrowVisible(final boolean vis) {
		this.aimArrow.setRenderingEnable(vis);
	}

	public final void updatePlayerSprite(final Vector3 dPosition, final int frame) {
		this.playerSprite.update(dPosition, this.flagPosition, frame);
	}

	public final void setWindDirection(final MutableVector3 windDir, final MutableVector3 aimDir) {

		final Transform transform = SharedTransform.getIdentity();

		// straight from top + wind angle rotation
		transform.postRotate(90, 1, 0, 0);
		// Post-multiplied, so vertices turn about y by the wind-aim angle first and are then
		// tipped 90 degrees about x.
		final float angle = MathUtil.angleBetween(windDir, aimDir);
		transform.postRotate(angle, 0, 1, 0);
		// Overlay coordinates under the parallel camera; the shade sits 4 units lower.
		final Vector3 pos = new Vector3(79, 88, -2);

		this.windArrow.setTransform(transform);
		this.windArrow.setTranslation(pos.x, pos.y, pos.z);

		this.windArrowShade.setTransform(transform);
		this.windArrowShade.setTranslation(pos.x, pos.y - 4, pos.z);

		// enable meshes
		this.windArrow.setRenderingEnable(true);
		this.windArrowShade.setRenderingEnable(true);
	}

	public final void setOverlayEnabled(final boolean showHud) {
		this.overlayEnabled = showHud;
	}

	private void setBallVisible(final boolean vis) {
		this.ballStaticSprite.setRenderingEnable(vis);
		this.ballStaticShadowSprite.setRenderingEnable(vis);
		this.ballSprite.setRenderingEnable(vis);
		this.ballShadowSprite.setRenderingEnable(vis);
	}

	private void animateFlag() {
		this.bobPhase += 0.25;
		// Height bobs between 20 and 40; at 0.25 per call one cycle takes about 25 calls.
		final float flagOffset = (float) (30 + 10 * Math.sin(this.bobPhase));
		this.flagIndicatorSprite.setTranslation(this.flagPosition.x, flagOffset, this.flagPosition.z);
	}

	private void updateSky(final CameraController cameraCtrl) {
		final MutableVector3 cam = new MutableVector3(cameraCtrl.getPosition());
		final MutableVector3 target = new MutableVector3(cameraCtrl.getTarget());

		// get forward vector
		target.y = 0f;
		// Flattening both points keeps the sky level. Example: camera at x 0, z 0 and target at x
		// 3, z 4 gives forward (0.6, 0, 0.8), placing the sprite at 480, 80, 640.
		cam.y = 0f;
		target.subtract(cam);
		target.normalize();
		target.scale(800);

		this.skySprite.setTranslation(cam.x + target.x, 80, cam.z + target.z);
	}

	private void initTiltArrow() {
		this.tiltArrow = SceneMeshes.createTexturedMesh(2, "/courses/common/objects/tilt_arrow.png");
		// Starts 4 below the flag; updateTiltArrow moves it later.
		this.tiltArrow.setTranslation(this.flagPosition.x, this.flagPosition.y - 4, this.flagPosition.z);
		final Appearance appearance = this.tiltArrow.getAppearance(0);
		appearance.setCompositingMode(HoleScene.compositingMode);
		appearance.getTexture(0).setFiltering(Texture2D.FILTER_LINEAR,
				Texture2D.FILTER_NEAREST);
		appearance.setPolygonMode(HoleScene.polygonMode);
		appearance.setLayer(this.currentLayer++);
		this.dynamicGroup.addChild(this.tiltArrow);
	}

	public final void updateTiltArrow(final Vector3 position, final float heading, final float tiltStrength) {
		// first position and rotate, then scroll the texcoords

		// initial setup
		this.tiltArrow.setTranslation(position.x, position.y, position.z);
		// setOrientation replaces the rotation and postRotate appends a 90 degree turn about x, so
		// that turn acts on vertices before the heading.
		this.tiltArrow.setOrientation(heading, 0, 1, 0);
		this.tiltArrow.postRotate(90, 1, 0, 0);
		this.tiltArrow.setScale(2, 2, 2);

		final float[] st = new float[4];
		final VertexBuffer buf = this.tiltArrow.getVertexBuffer();
		// getTexCoords writes the scale into st[0] and the s, t, r biases into st[1] to st[3].
		final VertexArray arrayT = buf.getTexCoords(0, st);
		// Scrolls the t bias by half the strength, wrapping only above 10, e.g. 9.5 plus strength
		// 2 gives 10.5, then 0.5.
		st[2] += tiltStrength / 2;
		if (st[2] > 10) {
			st[2] -= 10;
		}
		final float[] av = new float[3];
		av[0] = st[1];
		av[1] = st[2];
		av[2] = st[3];
		// The scale is written back as 0.1, not the value read.
		buf.setTexCoords(0, arrayT, 0.1f, av);
	}

	private void initEffects() {
		Vector3 scale = new Vector3(0.6f, 0.3f, 1f);

		// Both effects get the current layer without advancing it, so they share it with the shot
		// trail created next.
		this.bunkerBlastEffect = new SplashAnimation("/courses/common/events/bunkerblast.png", 4, 600,
				scale, this.currentLayer, 2);
		scale = new Vector3(3f, 1f, 3f);
		this.waterSplashEffect = new SplashAnimation("/courses/common/events/watersplash.png", 8, 1800,
				scale, this.currentLayer, 1);
		this.dynamicGroup.addChild(this.bunkerBlastEffect.getMesh());
		this.dynamicGroup.addChild(this.waterSplashEffect.getMesh());
	}

	public final void playBunkerBlast(final Vector3 position, final float heading) {
		this.bunkerBlastEffect.start(position, heading);
	}

	public final void playWaterSplash(final Vector3 position, final float heading) {
		this.waterSplashEffect.start(position, heading);
	}

	public final void updateTreeVisibility(final Vector3 pos) {
		// update tree visibility
		final float[] trans = new float[3];
		final float maxDistance = 25f;
		// Each tree node's own translation is compared with pos; trees 25 units or closer are
		// hidden, e.g. one 20 away, and farther ones shown.
		final int numTrees = this.treeGroup.getChildCount();
		for (int i = 0; i < numTrees; i++) {
			final Node node = this.treeGroup.getChild(i);
			node.getTranslation(trans);
			// A fresh vector per tree, because isFartherThan subtracts into its argument.
			final MutableVector3 treePos = new MutableVector3(trans);
			final boolean visible = isFartherThan(treePos, pos, maxDistance);

			node.setRenderingEnable(visible);
		}
	}

	/**
	 * Subtracts camPos from treePos in place and tests whether the remaining length is strictly
	 * above maxDistance.
	 */
	private static boolean isFartherThan(final MutableVector3 treePos, final Vector3 camPos, final float maxDistance) {
		treePos.subtract(camPos);
		if (treePos.length() > maxDistance)
			return true;
		return false;
	}

	private void initShotTrail() {
		// Claims the layer the two effects already use, then advances the counter.
		this.shotTrail = new TrajectoryMarkers(this.currentLayer++);
		this.dynamicGroup.addChild(this.shotTrail.getRoot());
	}
}
