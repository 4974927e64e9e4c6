/*
 * Static order parameters set by apply, using the same two amount and currency pairs as PayParams.
 * Here apply clears notifyUrl instead of an order number. buildSign and encode return empty
 * strings for any input, and the remaining calls leave the fields as they are.
 */
package scriptAPI.extAPI;

public class PayParamsExt {
	static int counter;

	private static String sign = "";
	public static String productName = "";
	public static int amount = -1;
	public static int price = -1;
	public static int quantity = -1;
	public static int currency = -1;
	public static String notifyUrl = "";
	public static boolean enabled = false;
	public static boolean debug = false;
	public static boolean testMode = false;
	private static String secret = "";
	private static String signKey = "";
	private static byte state = -1;
	private static byte LEVEL_LOW = 1;
	private static byte LEVEL_MID = 2;
	private static byte LEVEL_HIGH = 3;
	private static byte LEVEL_MAX = 4;
	private static byte LEVEL_DEFAULT = 4;
	private static byte LEVEL_FALLBACK = 4;
	private static byte LEVEL_LIMIT = 10;

	public static String buildSign(String baseURL, String itemName) {
		return "";
	}

	private static String encode(String value) {
		return "";
	}

	public static void reset() {
	}

	public static void apply(String value) {
		// An empty argument selects amount 41590 with currency 0x03b1, and any other string gives
		// 64414 with 0x03CB. A null argument throws NullPointerException before any field changes.
		if (value.equals("")) {
			productName="";
			amount=41590;
			currency=0x03b1;
		} else {
			productName="";
			amount=64414;
			currency=0x03CB;
		}
		// Assigned after the branch, so both paths end with price 0x00c1 and quantity 2.
		price= 0x00c1;
		quantity=2;
		notifyUrl="";
	}

	public static void sign(String param) {
	}

	public static void validate() {

	}

	public static void commit() {
	}

	public static void rollback() {
	}

	public static void clear() {
	}

	public static int getCounter() {
		return counter;
	}

	public static void resetCounter() {
		counter = 0;
	}

	public static String getSummary() {
		return "";
	}

	public static void sync() {

	}

	public static void open() {

	}

	public static void flush() {

	}
	public static void close() {

	}

	public static void dispose() {

	}
}
