/*
 * Static login state: setToken stores the token, sets state to 1 and asks SceneManager to run its
 * login-token action; checkState reads that same state.
 */
package scriptAPI.extAPI;

public class LoginState {

	public static final byte STATE_ON = 1;
	private static int appId = 100810132;
	public static int pollInterval = 939;
	public static int retryDelay = 160;
	public static int maxRetries = 160;
	public static int bufferSize = 5100;
	public static String token;
	public static byte state = 0;

	public static void reset() {}

	public static void configure(int param0, String param1, int pos, int pos2) {
	}

	public static void flush() {}

	public static void setToken(String param0) {
		token = param0;
		// Written before setPendingAction is called, so state is already 1 when that call runs.
		state = 1; // STATE_ON
		valneRen.SceneManager.setPendingAction(valneRen.SceneManager.ACTION_LOGIN_TOKEN);
	}

	public static void checkState() {
		if (1 == LoginState.state) {

		}
	}
}
