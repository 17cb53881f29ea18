/*
 * Rectangle type whose constructor takes an origin and a size.
 */
package baselib.vecmath;

public final class Rectangle {
	
	
	public Rectangle(int x, int y, int width, int height) {
	}
	
}
