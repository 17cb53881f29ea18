/*
 * Builds tree objects for a hole scene from four tree types. Each type has a ground shadow texture
 * and an upright billboard image from the common trees folder. The constructor first prepares the
 * compositing mode and billboard appearance, then the shadow appearances, then the images, all
 * stored by tree type index 0 to 3. addTree adds one Group per tree, holding a flat textured
 * shadow mesh and a Sprite3D, moved to the tree's x and z.
 */
package quareza.game.full.scene;

import baselib.device.GameDisplay;
import baselib.vecmath.Vector3;

import java.util.Vector;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Texture2D;

final class TreeSprites {

	private Vector unusedTrees = new Vector();
	private Vector shadowAppearances = new Vector();
	private Vector treeImages = new Vector();

	private float treeAngle = 65.0f;
	private float treeHeight = 30.0f;
	private CompositingMode treeCompositing;
	private final String[] treeImagePaths = { "tree1.png", "tree2.png", "tree3.png", "tree4.png" };
	private Appearance treeAppearance;
	
	public TreeSprites(int layer) {
		this.initTreeAppearance(layer);
		this.initShadowAppearances(layer);
		this.loadTreeImages();
	}
	
	/**
	 * The compositing mode made here is the one given to the shadow appearances, so it must exist
	 * before initShadowAppearances runs; the billboards use HoleScene.compositingMode instead.
	 */
	private void initTreeAppearance(int layer) {
		CompositingMode cm = new CompositingMode();
		cm.setAlphaWriteEnable(false);	
		// Texels with alpha below 0.01 are discarded, so fully transparent parts of a shadow
		// texture write neither colour nor depth.
		cm.setAlphaThreshold(0.01f);
		cm.setColorWriteEnable(true);
		cm.setBlending(CompositingMode.ALPHA);
		cm.setDepthTestEnable(true);
		cm.setDepthWriteEnable(true);
		this.treeCompositing = cm;
		this.treeAppearance = new Appearance();
		this.treeAppearance.setCompositingMode(HoleScene.compositingMode);
		this.treeAppearance.setLayer(layer);
	}
	
	private void initShadowAppearances(int layer) {
		String[] shadowPaths = { "tree1_shade.png", "tree2_shade.png", "tree3_shade.png",
				"tree4_shade.png" };
		for (int i = 0; i < shadowPaths.length; i++) {
			this.shadowAppearances.addElement(TreeSprites.createTreeAppearance("/courses/common/trees/"	+ shadowPaths[i], layer,
					this.treeCompositing));
		}
	}

	private void loadTreeImages() {
		for (int i = 0; i < this.treeImagePaths.length; i++) {
			this.treeImages.addElement(new Image2D(Image2D.RGBA,GameDisplay.loadImageSimple("/courses/common/trees/"	+ this.treeImagePaths[i])));
		}
	}

	private static Appearance createTreeAppearance(String path, int layer, CompositingMode cm) {
		Texture2D t = new Texture2D(new Image2D(Image2D.RGBA,GameDisplay.loadImageSimple(path)));
		// Nearest filtering keeps the texture's pixel edges without blending neighbouring texels.
		t.setFiltering(Texture2D.FILTER_NEAREST,Texture2D.FILTER_NEAREST);
		Appearance app = new Appearance();
		app.setPolygonMode(HoleScene.polygonMode);
		app.setCompositingMode(cm);
		app.setTexture(0, t);
		app.setLayer(layer);
		return app;
	}
	

	/**
	 * treeType indexes both the shadow and image vectors, so it must be 0 to 3 or elementAt
	 * throws.
	 */
	private void addTreeNode(int treeType, float x, float z,Group scene) {

		Group g = new Group();

		Mesh m = SceneMeshes.createMesh(4);
		m.setAppearance(0, (Appearance) this.shadowAppearances.elementAt(treeType));

		// The shadow quad is scaled to 20 by treeHeight and lifted one unit. It is then turned 90
		// degrees about X to lie on the ground and rotated by treeAngle about Z, so every shadow
		// points the same way.
		m.setScale(20.0f, this.treeHeight, 1.0f);
		m.setTranslation(0.0f, 1.0f, 0.0f);
		m.postRotate(90.0f, 1.0f, 0.0f, 0.0f);
		m.postRotate(this.treeAngle, 0.0f, 0.0f, 1.0f);

		g.addChild(m);

		Sprite3D spr = new Sprite3D(true,(Image2D)this.treeImages.elementAt(treeType), this.treeAppearance);
		// A Sprite3D quad spans one unit centred on its origin. Scale 20 with translation 10
		// therefore puts its base at height 0 and its top at 20, and the negative Y scale flips
		// the image vertically.
		spr.setScale(20.0f, -20.0f, 1.0f);
		spr.setTranslation(0.0f, 10.0f, 0.0f);

		g.addChild(spr);

		// Only x and z of the tree position are used; the group always sits at height 0.
		g.setTranslation(x, 0.0f, z);
		scene.addChild(g);

	}

	
	public final void addTree(int treeType, Vector3 trees,Group holescene)
	{
		// Add the tree to the scene
		this.addTreeNode(treeType,trees.x,trees.z,holescene);
	}

}
