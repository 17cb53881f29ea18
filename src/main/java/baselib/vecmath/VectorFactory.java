package baselib.vecmath;

public final class VectorFactory {

	/**
	 * A shared 4x4 identity matrix; its users overwrite only the rotation cells
	 * (0-2, 4-6 and 8-10), so the other cells keep their identity values.
	 */
	private static final float[] scratch = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };


	public static float[] scratchArray() {
		return scratch;
	}


	public static MutableVector3 fromArray(float[] values) {
		return new MutableVector3(values);
	}
}
