/*
 * Static result holder with a code, a message, and a state that check compares.
 */
package scriptAPI.extAPI;

public class StateHolder {
	public static int code = -1;
	public static String message = null;
	public static byte state = 0;
	public static byte modeA = 1;
	public static byte modeB = 2;

	public static String getInfo() {
		return "";
	}

	public static void setResult(int result, String info) {
	}

	public static void setMessage(String msg) {
	}

	public static void check() {
		// modeA and modeB are public and non-final, so the comparisons use whatever values they
		// hold when check runs.
		if (StateHolder.state == StateHolder.modeA) {
			return;
		}

		if (StateHolder.state != StateHolder.modeB) {
			return;
		}
	}
}
