/*
 * Hook points for channel events whose bodies all do nothing or return fixed values: null text, -1
 * for status, index, error and result, and 0 for codes.
 */
package valneRen.game.channel;

public class ChannelHooks {
	static String stubText;

	static String resolveText(String key) {
		return null;
	}

	public static void reset() {
	}

	public static void notifyCallback(String point, String orderKey,
			String[][] fields) {
	}

	public static int getStatus() {
		return -1;
	}

	public static int getCode(String phone) {
		return 0;
	}

	static int findIndex(String input) {
		return -1;
	}

	public static void onPause() {
	}

	static void onResume() {
	}

	public static void onMessage(String type) {
	}

	static int getErrorCode() {
		return -1;
	}

	public static void onError(String data) {
	}

	static void onDestroy() {
	}

	static int getResult() {
		return -1;
	}

	static void onClose() {
	}
}
