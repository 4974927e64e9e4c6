/*
 * Static store of payment settings and order data for one charge channel. Callers set the public
 * keys and paths, and the private fields hold the current order. getResultCode and getOrderNo
 * return the stored resultCode and orderNo as they stand. getSign and describeCode return empty
 * strings, and setStatus, handleIntent, the pay calls from initPay to retryPay, checkOrder,
 * clearCache and release leave every field unchanged.
 */
package scriptAPI.extAPI;

import android.content.Context;
import android.content.Intent;

public class ChargeConfig {
	public static String appKey;
	public static String channelName;
	public static String appSecret;
	private static Context appContext;
	private static int resultCode;
	private static byte[] keyBytes;
	private static byte currentState;
	private static String orderNo = "";
	private static String productId = "";
	private static String productName = "";
	private static String cpOrderId = "";
	private static String notifyUrl = "";
	public static String gameId = "";
	private static String serverUrl = "";
	private static String accountId = "";
	private static String roleId = "";
	private static String zoneId = "";
	private static String userToken = "";
	private static String callbackUrl = "";
	private static String payType = "1";
	/**
	 * Ends in '?', so a query string can be appended directly.
	 */
	public static String chargePath = "/asset/charge/tencentmsdkpay.action?";
	public static String serverUrl2 = "";
	private static String gatewayPath = "system/gateway/access-url.action?identity=com.gbc.ruby.tencent";
	/**
	 * Three distinct state codes, 1 to 3, held in private non-final fields; currentState defaults
	 * to 0 and matches none of them.
	 */
	private static byte sdkState = 1;
	private static byte orderState = 2;
	private static byte authState = 3;

	public static void setStatus(int param0) {
	}

	private static String describeCode(int param0) {
		return "";
	}

	public static int getResultCode() {
		return resultCode;
	}

	public static void handleIntent(Intent param0) {}

	public static void initPay() {}

	public static void startPay() {}

	public static void resetPay() {}

	public static void cancelPay() {}

	public static void finishPay() {}

	public static void retryPay() {}

	public static void checkOrder() {}

	public static String getOrderNo() {
		return orderNo;
	}

	public static void clearCache() {}

	public static String getSign() {
		return "";
	}
	
	public static void release(){
		
	}
}
