/*
 * Holds a mutable integer 2D point whose public coordinates both constructors set through
 * setPosition.
 */
package baselib.vecmath;

public final class IntPoint {

	public int x;
	public int y;


	public IntPoint() {
		setPosition(0, 0);
	}


	public IntPoint(int x, int y) {
		setPosition(x, y);
	}


	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}


	/**
	 * Formats as "(x y)", e.g. "(3 -2)" for x=3, y=-2.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("(");
		sb.append(x);
		sb.append(" ");
		sb.append(y);
		sb.append(")");

		return sb.toString();
	}

}
