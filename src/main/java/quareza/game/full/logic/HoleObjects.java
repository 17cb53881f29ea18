package quareza.game.full.logic;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import baselib.vecmath.MutableVector3;
import baselib.vecmath.Vector3;

/**
 * Groups objects found on fairway rather than in background scenery.
 */
public final class HoleObjects {

	private Hashtable objects, visibleTrees;
	private int treeCount=0;
	/**
	 * One entry per tree type, so getInnerRange and getOuterRange accept 0 to 3.
	 */
	private final float innerRanges[] = { 8, 8, 8, 8 };
	private float outerRanges[] = { 15, 15, 15, 15 };

	HoleObjects(Hashtable objects) {
		this.objects=objects;
		final Enumeration keys = this.objects.keys();
		while (keys.hasMoreElements()) {
			final String key=(String) keys.nextElement();
			// Only keys are counted, so updateVisibleTrees expects them to run from tree0 to
			// tree(n-1) with no gaps.
			if (key.startsWith("tree")) treeCount++;
		}
	}
	
	public final int getTreeCount() { return treeCount; }

	/**
	 * Returns the filtered tree positions of the given tree type.
	 */
	public final Vector getTrees(int num) { return (Vector)visibleTrees.get("tree"+num); }

	public final float getInnerRange(int num) { return innerRanges[num]; }
	
	public final float getOuterRange(int num) { return outerRanges[num]; }

	public final Vector3 getFlag() {
		return (Vector3)objects.get("flag");
	}

	/**
	 * Rebuilds the tree lists keyed "treeX", X being the tree type index,
	 * keeping only trees farther than 25 units from the given position.
	 * @param eye Position in map coordinates.
	 */
	public final void updateVisibleTrees(Vector3 eye) {
		// getTrees returns null for every type until this has run once.
		if (visibleTrees==null) visibleTrees = new Hashtable();
		final float rangeThreshold=25.0f;
		for (int i=0; i<treeCount; i++) {
			final String key = "tree"+i;
			final Vector allTrees = (Vector)objects.get(key);
			final Vector visibleBucket = new Vector(allTrees.size());
			for (final Enumeration treeEnum = allTrees.elements(); treeEnum.hasMoreElements();) {
				final Vector3 treePoint = (Vector3)treeEnum.nextElement();
				// Trees within 25 units of the eye are left out, and the others keep their
				// original order.
				if (isFartherThan(treePoint, eye, rangeThreshold)) visibleBucket.addElement(treePoint);
			}
			// Each call replaces the lists, so vectors from earlier getTrees calls are not
			// updated.
			visibleTrees.put(key,visibleBucket);
		}
	}

	/**
	 * Checks the distance between two points.
	 * @param a First point.
	 * @param b Second point.
	 * @param maxDistance distance to compare against.
	 * @return True when the points are farther apart than maxDistance.
	 */
	private static boolean isFartherThan(Vector3 a, Vector3 b, float maxDistance) {
		final MutableVector3 v = new MutableVector3(a);
		v.subtract(b);
		return v.length() > maxDistance;
	}
}
