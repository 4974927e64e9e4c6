/*
 * Static payment state for one charge channel. Callers set the public URLs, keys and order id, and
 * setAppContext stores appContext. getUserId and getResultCode return their private fields as they
 * stand. The order, cache and lifecycle calls leave all fields unchanged.
 */
package scriptAPI.extAPI;

import android.content.Context;
import android.content.Intent;

public class TencentPay {
	private static String userId = "";
	private static String serverUrl = "";
	private static String sign = "";
	private static String token = "";
	public static String appKey;
	public static String payUrl;
	public static String notifyUrl;
	public static String orderId = "";
	private static String accountId = "";
	private static String zoneId = "";
	private static String roleId = "";
	private static String payType = "1";
	/**
	 * Ends in '?', so a query string can follow directly; it differs from ChargeConfig.chargePath.
	 */
	public static String chargePath = "/asset/charge/tencentysdkpay.action?";
	private static byte payState;
	private static final byte STATE_NEW = 1;
	private static final byte STATE_DONE = 2;
	public static Context appContext;
	private static byte[] keyBytes;
	private static String gatewayPath = "system/gateway/access-url.action?identity=com.gbc.ruby.tencent";
	/**
	 * Defaults to 0, which getResultCode returns until the field is assigned.
	 */
	private static int resultCode;

	public static void setAppContext(Context param0) {
		appContext = param0;
	}

	public static void setResultCode(int param0) {
	}

	public static int getResultCode() {
		return resultCode;
	}

	public static void setCredentials(String param0, String param1) {
	}

	public static void handleIntent(Intent param0) {}

	private static String describeState(int param0) {
		return "";
	}

	public static String getUserId() {
		return userId;
	}

	public static void sendRequest(String url, String param) {
	}

	public static String getSign() {
		return "";
	}

	public static void checkOrder() {
	}

	public static void clearCache() {}

	public static void cancelPay() {}

	public static void onStart() {}

	public static void onResume() {}

	public static void onPause() {}

	public static void onDestroy() {}

	public static void onActivityResult(int param0, int param1, Intent param2) {
	}
}
