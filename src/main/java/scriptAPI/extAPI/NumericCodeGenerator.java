/*
 * Static code helper: randomDigits builds digit strings, and getSignature returns an empty string
 * for any nonce.
 */
package scriptAPI.extAPI;

import java.util.Random;

import main.MainMIDlet;

public class NumericCodeGenerator {
	private static String cachedCode;
	private static String cachedSign;

	/**
	 * Appends count independent digits 0-9 from a fresh Random, so count 3 may give "047". Leading
	 * zeros stay, and a count of 0 or less gives "".
	 */
	private static String randomDigits(int count) {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append(String.valueOf(random.nextInt(10)));
		}
		return sb.toString();
	}

	public static String getSignature(String nonce) {
		return "";
	}

	public static void prepare() {

	}

	public static void submitRequest(String param0, String param1, String param2, String param3, String param4) {}

	public static void bindActivity(MainMIDlet param0) {

	}

	public static void reset() {
	}

	private static void clearState() {
	}
}
