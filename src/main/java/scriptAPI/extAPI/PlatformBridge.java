/*
 * Static bridge with private name, token and secret fields; sendEvent takes two ints and a string.
 */
package scriptAPI.extAPI;

public class PlatformBridge {
	private static String name = "";
	private static String token = "";
	private static String secret = "";

	public static void init() {

	}

	public static void release() {}

	public static void sendEvent(int param0,int param1,String param2) {
	}
}
