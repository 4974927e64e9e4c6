/*
 * Static login session holder; decodeToken returns an empty string for any input, and the other
 * methods change no field.
 */
package scriptAPI.extAPI;

public class LoginSession2 {

		private static String loginState;
		private static String sessionToken;

		public static void clearSession() {}
		public static void refresh() {}
		public static String decodeToken(String param1){
			return "";
		}
		public static void onLogin() {
		}
		public static void saveSession(String param1, String param2) {
		}
		public static void logout() {}

}
