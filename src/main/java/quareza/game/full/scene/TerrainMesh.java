package quareza.game.full.scene;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

import baselib.device.GameDisplay;

/**
 * Flat textured quad used as a terrain layer. mesh stays null when the quad is skipped or cannot
 * be built.
 */
final class TerrainMesh {
	/*
	 * Texture coordinate scale.
	 */
	protected float size;

	/*
	 * The layer number with which to render this mesh.
	 */
	private int layer;
	/*
	 * Texture coordinates of the quad corners.
	 */
	protected short[] uvCoords = { 100, 100, 100, 0, 0, 0, 0, 100 };
	/*
	 * Triangle strip indices.
	 */
	int[] triangleIndices = { 0, 1, 2, 2, 3, 0 };
	/*
	 * Lengths of the triangle strips.
	 */
	int[] stripLengths = { 3, 3 };
	protected short width;
	protected short height;
	protected Mesh mesh;
	/*
	 * Path of the base texture image; the resource may be missing.
	 */
	private String texturePath;
	/*
	 * Path of the alpha map, either an image or a packed ".bin" file; the
	 * resource may be missing.
	 */
	private String alphaPath;

	/**
	 * Constructs a textured quad of the given dimensions.
	 * 
	 * @param width
	 *            quad width
	 * @param height
	 *            quad depth
	 * @param texturePath
	 *            path of the base texture, or a path ending in "null"
	 * @param alphaPath
	 *            path of the alpha map, or a path ending in "null"
	 * @param level
	 *            rendering layer
	 * @param scale
	 *            texture coordinate scale, multiplied by 0.01
	 * @param flag
	 *            when set, the mesh is skipped unless both maps exist
	 * @param shade
	 *            amount by which a packed alpha map is darkened
	 */
	TerrainMesh(short width, short height, String texturePath,
			String alphaPath, int level, float scale, boolean flag,
			int shade) {
		mesh = null;
		this.width = width;
		this.height = height;

		// A path ending in "null" counts as no path.
		if (texturePath != null) {
			if (texturePath.endsWith("null"))
				this.texturePath = null;
			else
				this.texturePath = texturePath;
		} else {
			this.texturePath = texturePath;
		}
		if (alphaPath != null) {
			if (alphaPath.endsWith("null"))
				this.alphaPath = null;
			else
				this.alphaPath = alphaPath;
		} else {
			this.alphaPath = alphaPath;
		}

		/*
		 * check if texturePath & alphaPath exists or not
		 */
		boolean flagOfTexturePath = false;
		boolean flagOfAlphaPath = false;
		// Existence is consulted only when flag is set. Otherwise loading is attempted anyway, and
		// a failure leaves mesh null.
		if (this.texturePath != null)
			flagOfTexturePath = GameDisplay.resourceExists(this.texturePath);
		if (this.alphaPath != null)
			flagOfAlphaPath = GameDisplay.resourceExists(this.alphaPath);

		/*
		 * skip the mesh when both maps are required and one is missing
		 */
		if (flag && (!flagOfTexturePath || !flagOfAlphaPath)) {
			mesh = null;
			return;
		}

		// Must be set before buildMesh, which reads size for the texture coordinates.
		size = scale * 0.01F;
		layer = level;
		try {
			mesh = buildMesh(this.width, this.height, shade);
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		}

	}

	/**
	 * Builds a textured quad using the base bitmap and/or the alpha channel.
	 * 
	 * @param width
	 *            quad width
	 * @param height
	 *            quad depth
	 * @param shade
	 *            amount by which a packed alpha map is darkened
	 */
	private Mesh buildMesh(short width, short height, int shade)
			throws IOException {
		// Half sizes keep the quad centred: width 200 gives corners at x = ±100, and odd sizes
		// lose one unit.
		short mesh_width = (short) (width >> 1);
		short mesh_height = (short) (height >> 1);
		/*
		 * quad corners centred on the origin in the XZ plane
		 */
		final short meshPointsIndex[] = { mesh_width, 0, mesh_height,
				mesh_width, 0, (short) -mesh_height, (short) -mesh_width, 0,
				(short) -mesh_height, (short) -mesh_width, 0, mesh_height };

		VertexArray vertices = new VertexArray((meshPointsIndex.length / 3), 3,
				2);
		vertices.set(0, meshPointsIndex.length / 3, meshPointsIndex);

		VertexArray textureCoordinates = new VertexArray(
				(uvCoords.length / 2), 2, 2);
		textureCoordinates.set(0, uvCoords.length / 2, uvCoords);

		VertexBuffer vb = new VertexBuffer();
		vb.setPositions(vertices, 1.0F, null);
		// uvCoords run from 0 to 100, so a scale of 1 covers the texture once and a scale of 4
		// repeats it four times across the quad.
		vb.setTexCoords(0, textureCoordinates, size, null);

		TriangleStripArray strips = new TriangleStripArray(triangleIndices,
				stripLengths);

		if (texturePath != null && this.alphaPath != null) {
			Image image = Image.createImage(texturePath);
			Image2D base;
			base = new Image2D(Image2D.RGBA, image);
			Texture2D tex0 = new Texture2D(base);
			tex0.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
			tex0.setBlending(Texture2D.FUNC_DECAL);

			Image2D alpha;
			// ".bin" alpha maps are packed images and are darkened by shade before upload.
			if (alphaPath.endsWith(".bin")) {
				InputStream stream;
				stream = getClass().getResourceAsStream(alphaPath);
				PackedImage packed;
				packed = new PackedImage(stream);
				packed.darken(shade);
				alpha = new Image2D(Image2D.ALPHA, packed.getWidth(),
						packed.getHeight(), packed.getPixels());
			} else {
				Image alphaBitmap = GameDisplay
						.loadImage(alphaPath);

				Image alphaCopy = Image.createImage(alphaBitmap.getWidth(),
						alphaBitmap.getHeight());
				alphaCopy.getGraphics().drawImage(alphaBitmap, 0, 0,
						Graphics.LEFT | Graphics.TOP);

				alpha = new Image2D(Image2D.ALPHA, alphaCopy);
			}
			System.gc();
			Texture2D tex1 = new Texture2D(alpha);
			tex1.setFiltering(Texture2D.FILTER_NEAREST, Texture2D.FILTER_LINEAR);
			tex1.setBlending(Texture2D.FUNC_BLEND);

			// Both units share one coordinate array. Unit 1 (the base) repeats at size, and unit 0
			// (the alpha map) is stretched once over the quad at 0.01.
			vb.setTexCoords(1, textureCoordinates, size, null);
			vb.setTexCoords(0, textureCoordinates, 0.01F, null);

			Appearance appearance = new Appearance();
			appearance.setPolygonMode(HoleScene.polygonMode);
			appearance.setCompositingMode(HoleScene.compositingMode);
			// The base goes on unit 1 and the alpha map on unit 0, to match those scales.
			appearance.setTexture(1, tex0);
			appearance.setTexture(0, tex1);
			appearance.setLayer(layer);
			return new Mesh(vb, strips, appearance);
		}
		// Base only: RGB, replacing the fragment colour.
		if (texturePath != null && alphaPath == null) {
			Image image = GameDisplay
					.loadImageSimple(texturePath);
			Image2D baseImage = new Image2D(Image2D.RGB, image);
			System.gc();

			Texture2D baseTex = new Texture2D(baseImage);
			baseTex.setFiltering(Texture2D.FILTER_NEAREST,
					Texture2D.FILTER_LINEAR);
			baseTex.setBlending(Texture2D.FUNC_REPLACE);

			vb.setTexCoords(0, textureCoordinates, size, null);

			Appearance appearance = new Appearance();
			appearance.setPolygonMode(HoleScene.polygonMode);
			appearance.setCompositingMode(HoleScene.compositingMode);
			appearance.setTexture(0, baseTex);
			appearance.setLayer(layer);
			return new Mesh(vb, strips, appearance);
		}
		// Alpha only: modulates the fragment colour.
		if (texturePath == null && alphaPath != null) {
			Image alphaBitmap = GameDisplay
					.loadImageSimple(alphaPath);
			Image2D base = new Image2D(Image2D.ALPHA, alphaBitmap);
			System.gc();

			Texture2D baseTex = new Texture2D(base);
			baseTex.setFiltering(Texture2D.FILTER_NEAREST,
					Texture2D.FILTER_LINEAR);
			baseTex.setBlending(Texture2D.FUNC_MODULATE);

			vb.setTexCoords(0, textureCoordinates, size, null);
			Appearance appearance = new Appearance();
			appearance.setPolygonMode(HoleScene.polygonMode);
			appearance.setCompositingMode(HoleScene.compositingMode);
			appearance.setTexture(0, baseTex);
			appearance.setLayer(layer);
			return new Mesh(vb, strips, appearance);
		}
		// Reached only when both paths are null.
		return null;
	}

}
