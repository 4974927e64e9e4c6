/*
 * Static user store whose key getters return the fixed names uid and username; getVersion returns
 * 1.
 */
package scriptAPI.extAPI;

public class UserInfoProvider {
	public static String getUidKey() {
		return "uid";
	}

	public static String getUsernameKey() {
		return "username";
	}

	public static void clearUser() {}

	public static int getVersion() {
		return 1;
	}

	public static void saveUser(String param1, String param2) {

	}

	public static void saveToken(String param1, String param2) {
	}



}
