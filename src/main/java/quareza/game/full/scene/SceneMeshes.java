/*
 * Builds M3G meshes for types 1 to 4 from fixed four-corner sets, optionally textured from an
 * image file. Each type's position array is cached in a static table, and one texture-coordinate
 * array serves every mesh. Meshes of the same type therefore share vertex data, while each gets
 * its own buffer, strip and appearance.
 */
package quareza.game.full.scene;

import baselib.device.GameDisplay;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;

public final class SceneMeshes  {

	/**
	 * Read as four (u,v) pairs; the 0.01 scale in createTexturedMesh turns 100 into 1.0, so the
	 * quad covers the whole texture.
	 */
	private static short[]quadVertices = new short[]{100,100,100,0,0,0,0,100};
	private static int[] stripIndices  = new int[]{0,1,2,2,3,0};
	/**
	 * Two strips of three indices give two triangles, 0-1-2 and 2-3-0, covering the four corners.
	 */
	private static int[] stripCounts = new int[]{3,3};
	private static VertexArray sharedUvs;

	private static final short[] planeXZVerts = new short[]{1,0,1,1,0,-1,-1,0,-1,-1,0,1};
	private static final short[] planeXYVerts = new short[]{1,1,0,1,-1,0,-1,-1,0,-1,1,0};
	private static final short[] wedgeVerts = new short[]{-1,0,0,-1,2,0,1,2,0,1,0,0};
	private static final short[] planeYZVerts = new short[]{0,1,1,0,-1,1,0,-1,-1,0,1,-1};

	private static Hashtable meshCache = new Hashtable();

	private static VertexArray getUvArray() {
		if (sharedUvs == null) { 
			sharedUvs =new VertexArray(quadVertices.length / 2, 2, 2);
			sharedUvs.set(0, quadVertices.length/2, quadVertices);
		}
		return sharedUvs;
	}

	private static VertexArray getPositionArray(int type) {
		Integer key = new Integer(type);
		if (!meshCache.containsKey(key)) {
			short[]verts = null;
			// Only types 1 to 4 are mapped; any other type leaves verts null, and verts.length
			// then throws a NullPointerException.
			switch (type) {
				case 1: verts = planeXZVerts;break;
				case 2: verts = planeXYVerts;break;
				case 3: verts = planeYZVerts;break;
				case 4: verts = wedgeVerts;break;

			}
			VertexArray positions =new VertexArray(verts.length / 3, 3, 2);
			positions.set(0, verts.length/3, verts);
			meshCache.put(key, positions);
		}

		return (VertexArray)meshCache.get(key);
	}

	public static Mesh createMesh(int type) {
		return createTexturedMesh(type,null);
	}
	
	static Mesh createTexturedMesh(int type, String imagefile) {
		VertexArray positions = getPositionArray(type);
		VertexArray uvs = getUvArray();

		VertexBuffer vb = new VertexBuffer();
		// The 0.5 scale halves the corners, so plane corners at ±1 become ±0.5 and the wedge spans
		// y 0 to 1.
		vb.setPositions(positions, 0.5f, null);
		vb.setTexCoords(0, uvs,0.01f, null);
		vb.setTexCoords(1, uvs,0.01f, null);
		TriangleStripArray tsa = new TriangleStripArray(stripIndices,stripCounts);
		Appearance app = new Appearance();
		if (imagefile != null) {
			final Image i = GameDisplay.loadImageSimple(imagefile);
			final Image2D image = new Image2D(Image2D.RGBA,i);
			final Texture2D t = new Texture2D(image);
			// Picks the nearest mipmap level and filters linearly within it; modulate multiplies
			// each texel by the incoming colour.
			t.setFiltering(Texture2D.FILTER_NEAREST,Texture2D.FILTER_LINEAR);
			t.setBlending(Texture2D.FUNC_MODULATE);
			app.setTexture(0,t);
		}
		return new Mesh(vb, tsa, app);
	}
}
