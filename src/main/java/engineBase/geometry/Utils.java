package engineBase.geometry;

public class Utils {

	/**
	 * Sleeps the calling thread; an interrupt ends the sleep early and is kept on the thread.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Waits without sleeping, yielding the processor until the time has passed.
	 */
	public static void busyWait(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Thread.yield();
		}
	}

	/**
	 * a / b rounded up, for a positive b. For example, 100 / 32 gives 4.
	 */
	public static int ceilDiv(int a, int b) {
		return -Math.floorDiv(-a, b);
	}

	/**
	 * How the first rectangle lies against the second: 1 when they do not overlap (touching edges
	 * do not count), 4 when the first lies wholly inside the second, 2 for any other overlap.
	 */
	public static int checkOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		if (x1 >= x2 + w2 || x2 >= x1 + w1 || y1 >= y2 + h2 || y2 >= y1 + h1) {
			return 1;
		}
		if (x1 >= x2 && y1 >= y2 && x1 + w1 <= x2 + w2 && y1 + h1 <= y2 + h2) {
			return 4;
		}
		return 2;
	}
}
