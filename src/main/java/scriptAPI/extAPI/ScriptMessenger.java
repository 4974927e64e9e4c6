/*
 * Static toast and message facade. The queue and show calls take text, and the getters return
 * fixed values: code and retries give 1, messages are empty, and the default key is a fixed
 * six-digit string.
 */
package scriptAPI.extAPI;

public class ScriptMessenger {
	public static void clearToasts() {}
	public static void queueToast(String message) {}
	public static void showQueue() {}
	public static void showToast(String message) {}
	public static int getCode() {
		return 1;
	}
	public static String getDefaultKey() {
		return "123456";
	}
	public static String getLastMessage() {
		return "";
	}
	public static int getRetries() {
		return 1;
	}
	public static void dismiss() {}
	public static void flush() {
	}
	public static String getPendingMessage () {
		return "";
	}
}
