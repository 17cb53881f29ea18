/*
 * Hands out ints from one shared, clock-seeded Random; the class cannot be instantiated.
 */
package baselib.misc;

import java.util.Random;

public final class RandomSource {
	private static Random r = new Random(System.currentTimeMillis());

	
	private RandomSource() {}
	
	
	public static final int nextInt() {
		return r.nextInt();
	}
}
