/*
 * Static name and value fields with open, setKeyValue, close, reset and sync entry points; private
 * mode codes 0, 1 and 2 sit alongside.
 */
package scriptAPI.extAPI;

public class ConfigHolder {
	static String name;
	static String value;
	private static byte MODE_IDLE = 0;
	private static byte MODE_ACTIVE = 1;
	private static byte MODE_CLOSED = 2;

	public static void open() {

	}

	public static void setKeyValue(String param1, String param2) {
	}

	public static void close() {

	}

	public static void reset() {
	}

	public static void sync() {

	}
}
