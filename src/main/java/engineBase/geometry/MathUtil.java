package engineBase.geometry;

import java.util.Random;

public class MathUtil {
	private static final Random random = new Random();

	/**
	 * A random number from 0 to |max| - 1. A max of 0 throws ArithmeticException.
	 */
	public static int absolute(int max) {
		return Math.abs(random.nextInt() % max);
	}
}
