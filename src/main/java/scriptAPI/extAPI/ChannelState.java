/*
 * Static channel fields (mode, channel, appId) shared by callers; open, setup and close leave them
 * unchanged.
 */
package scriptAPI.extAPI;

public class ChannelState {
	public static byte mode;
	public static final byte MODE_ON = 1;
	public static String channel = null;
	public static String appId = null;
 	public static void open() {
	}

	public static void setup(String param1, String param2) {
	}

	public static void close() {
	}
}
