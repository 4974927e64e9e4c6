/*
 * Static login settings: isEnabled always returns true, and the key getters return the fixed
 * parameter names uid, token and tokensecret.
 */
package scriptAPI.extAPI;

public class LoginParams {

	public static boolean isEnabled() {
		return true;
	}

	public static void init() {}

	public static void reset() {}

	public static void logout() {}

	public static int getStatus() {
		return 0;
	}

	public static String getMessage() {
		return "";
	}

	public static int getCount() {
		return 0;
	}

	/**
	 * Returns null rather than an empty array, so callers must null-check before indexing.
	 */
	public static String[][] getRegions() {
		return null;
	}

	public static int getVersion() {
		return 1;
	}

	public static String getUidKey() {
		return "uid";
	}

	public static String getTokenKey() {
		return "token";
	}

	public static String getTokenSecretKey() {
		return "tokensecret";
	}

	public static void release() {}

	public static void clearSession() {}

	public static void setCredentials(String param1, String param2) {}
}
