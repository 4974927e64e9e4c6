/*
 * Static product helper holding two fixed display names. priceOf and the private builders return
 * empty strings, and isReady always returns true.
 */
package scriptAPI.extAPI;

public class ProductInfo {
	private static final String PRODUCT_NAME = "帝王三国黄金";
	private static final String PURCHASE_NAME = "购买帝王三国黄金";
	public static String priceOf(int price, double ratio){
		return "";
	}
	public static void start(){
	}
	public static void configure(String platform, String country) {

	}
	public static void release() {

	}
	private static void init(){
	}

	private static boolean isReady() {
		return true;
	}

	private static void log(String text){
	}
	private static String buildSign(String subject, String body) {
		return "";
	}
	/**
	 * Returns a ready-quoted key=value fragment, the same text that ProgressHelper.getSignType
	 * returns.
	 */
	private static String getSignType() {
		return "sign_type=\"RSA\"";
	}
	private static String buildOrder(String orderStr, String function) {
		return "";
	}
}
