/*
 * Static order parameters filled in by apply. Its string argument picks one of two amount and
 * currency pairs, and price, quantity and orderNo are set the same way on either path.
 */
package scriptAPI.extAPI;

public class PayParams {
	static int counter;
	public static String productName = "";
	/**
	 * These ints start at -1 and keep that value until apply assigns them; reset does not restore
	 * them.
	 */
	public static int amount = -1;
	public static int price = -1;
	public static int quantity = -1;
	public static int currency = -1;
	public static String orderNo = "";
	public static String notifyUrl = "";
	public static String extra = "";
	public static boolean debug = false;
	public static byte channelCode = -1;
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

	public static void reset() {
	}

	public static void apply(String value) {
		// Only the exact empty string takes this branch, and any other text takes the else branch.
		// For example, apply("") sets amount 41590 and apply("a") sets 64414. A null argument
		// throws NullPointerException before any field changes.
		if (value.equals("")) {
			productName="";
			amount=41590;
			currency=0x03b1;
		} else {
			productName="";
			amount=64414;
			currency=0x03CB;
		}
		price= 0x00c1;
		quantity=2;
		orderNo="";
	}

	public static void sign(String param) {

	}

	public static void validate() {

	}

	public static void commit() {
	}

	public static void rollback() {
	}

	public static void setSign(String n1) {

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

}
