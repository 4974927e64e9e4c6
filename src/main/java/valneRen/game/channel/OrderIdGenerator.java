/*
 * Builds order ids as the fixed prefix followed by a value from ScriptMath.absolute, which is
 * redrawn until it exceeds 100; the last suffix drawn is kept.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptMath;

public class OrderIdGenerator {

	public static void reset() {
	}

	private static int lastSuffix = 0;
	public static void setSeed(String seed) {
	}

	public static final String PREFIX = "000115";

	public static String generate() {
		lastSuffix = randomSuffix();
		return PREFIX + lastSuffix;
	}

	// 取一个大于100的值作为订单号后缀
	public static int randomSuffix() {
		int loose;
		while((loose = ScriptMath.absolute(268435455)) <= 100) {};
		return loose;
	}
}
