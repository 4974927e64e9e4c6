/*
 * Static facade of logging and lifecycle calls whose queries return fixed values: getCode gives
 * -1, isReady and isBusy give false, getVersion and getDeviceId give empty strings, and
 * getTimestamp gives 0.
 */
package scriptAPI.extAPI;

public class ExtraApi {
	private static final Object placeholder = null;

	public static int getCode() {
		return -1;
	}

	public static void log(String message) {
	}

	public static void logPair(String first, String second) {
	}

	public static void logQuad(String first, String second, String third, String fourth) {
	}

	public static void logFull(String event, String p1, String p2, String p3, String p4, String p5, String p6) {
	}

	public static void start() {
	}

	public static void stop() {
	}
	public static void pause() {
	}

	public static void resume() {
	}

	public static boolean isReady() {
		return false;
	}

	public static boolean isBusy() {
		return false;
	}

	/**
	 * Always returns null, because placeholder is final and initialized to null.
	 */
	public static Object getPlaceholder() {
		return placeholder;
	}

	public static String getVersion() {
		return "";
	}
	public static long getTimestamp() {
		return 0;
	}

	public static void refresh() {

	}

	public static String getDeviceId() {
		return "";
	}

	public static void dispose() {

	}

}
