/*
 * Builds and opens a signed payment request URL. buildRequestUrl joins gatewayUrl, the name=value
 * query from buildQuery, and an hmac value that hmacMd5 computes with hmacKey over the bare values
 * from buildSignedQuery. Both builders read the order id, charge value and selected channel from
 * Recharge at call time. Each builder calls buildCheckUrl, which rewrites checkUrl.
 */
package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;
import valneRen.GameConfig;
import valneRen.game.Recharge;

public class YeepayOrder {
	public static String requestUrl = "";
	public static String[] channelPassage = new String[] {
		"",
		"",
		"",
		""};
	public static String cmd = "Buy";
	public static String orderId = "";
	public static String remark = "";
	public static String amount = "0.01";
	public static String currency = "";
	public static String productName = "productname";
	public static String productCategory = "";
	public static String productDesc = "productdesc";
	public static String callbackUrl = "http://" + "localhost" + ":8080" + "" + "/yeepaydemo/yeepayCommon/" + "JAVA" + "/" + "callback" + ".jsp";
	public static String frpId = "0";
	public static String userInfo = "userId" + " or other";
	public static String ownerId = "";
	public static String needResponse = "1";
	public static String extra = "";
	public static String hmacKey = "";
	public static String gatewayUrl = "https://" + "www." + "yeepay" + ".com" + "/app-merchant-proxy/node?";
	public static String checkUrl = "";
	public static String merchantName = "CHARGE_KEY_PLACEHOLDER";
	private static String charset = "UTF-8";

	/**
	 * Maps a channel id to a channelPassage slot: 2713 gives [0], 2714 gives [1], 2715 gives [2],
	 * and any other id falls back to [3].
	 */
	static String channelFor(int channelId) {
		return channelId == 2713 ? YeepayOrder.channelPassage[0]: (channelId == 2714 ? YeepayOrder.channelPassage[1]: (channelId == 2715 ? YeepayOrder.channelPassage[2]: YeepayOrder.channelPassage[3]));
	}

	/**
	 * Builds the two 64-byte padded keys of the HMAC construction by XORing the key bytes with
	 * 0x36 and 0x5c and filling the rest with the bare pad values. It then digests through hmacRaw
	 * and returns hex. A key longer than 64 bytes makes fill throw IllegalArgumentException.
	 */
	public static String hmacMd5(String data, String key) {
		byte[] keyBytes;
		byte[] dataBytes;
		byte[] keyIpad = new byte[64];
		byte[] keyOpad = new byte[64];

		try {
			keyBytes = key.getBytes(YeepayOrder.charset);
			dataBytes = data.getBytes(YeepayOrder.charset);
		} catch (Exception e) {
			keyBytes = key.getBytes();
			dataBytes = data.getBytes();
		}

		// Pads only from the end of the key to 64; the loop below then writes the first
		// keyBytes.length bytes.
		YeepayOrder.fill(keyIpad, keyBytes.length, 64, (byte) 54); //54 = 0x36
		YeepayOrder.fill(keyOpad, keyBytes.length, 64, (byte) 92); //92 = 0x5c
		for (int i = 0; i < keyBytes.length; i++) {
			keyIpad[i] = (byte) (keyBytes[i] ^ 0x36);
			keyOpad[i] = (byte) (keyBytes[i] ^ 0x5c);
		}

		return YeepayOrder.toHex(YeepayOrder.hmacRaw(keyIpad, keyOpad, dataBytes));
	}

	public static String toHex(byte[] b) {
		if (b == null) {
			return null;
		}
		// Each byte becomes two lowercase hex digits. For example, -1 masks to 255 and gives "ff",
		// and 10 is below 16 so it gains a leading zero, giving "0a".
		StringBuffer buf = new StringBuffer(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 255;
			if (v < 16) {
				buf.append("0");
			}
			buf.append(Integer.toString(v, 16));
		}

		return buf.toString();
	}

	public static String hmacJoined(String[] source, String key) {
		// Null or empty input returns null; otherwise the parts are joined with no separator, so
		// {"a","b"} is signed as "ab".
		if (source == null || source.length == 0) {
			return null;
		}
		StringBuffer joined = new StringBuffer();
		for (int i = 0; i < source.length; i++) {
			joined.append(source[i]);
		}

		return YeepayOrder.hmacMd5(joined.toString(), key);
	}

	public static void reset() {
	}

	/**
	 * Checked in order: from after to throws IllegalArgumentException, and a negative from or a to
	 * past len throws ArrayIndexOutOfBoundsException. Equal indexes pass and fill nothing.
	 */
	private static void checkRange(int len, int fromIndex, int toIndex) {
		if (fromIndex > toIndex) {
			throw new IllegalArgumentException("fromIndex(" + fromIndex + ") > toIndex(" + toIndex + ")");
		}
		if (fromIndex < 0) {
			throw new ArrayIndexOutOfBoundsException(fromIndex);
		}
		if (toIndex > len) {
			throw new ArrayIndexOutOfBoundsException(toIndex);
		}
	}

	public static void fill(byte[] array, int fromIndex, int toIndex, byte val) {
		YeepayOrder.checkRange(array.length, fromIndex, toIndex);
		for (int i = fromIndex; i < toIndex; ++i) {
			array[i] = val;
		}
	}

	private static byte[] hmacRaw(byte[] keyIpad, byte[] keyOpad, byte[] data) {
		DigestHelper digest = new DigestHelper();
		// Digests the ipad key with the data first, then digests the opad key with that inner
		// result.
		byte[] innerHash = digest.digest(keyIpad, keyIpad.length, data, data.length);
		byte[] outerHash = digest.digest(keyOpad, keyOpad.length, innerHash, innerHash.length);
		return outerHash;
	}

	public static String signOrder() {
		DigestHelper digest = new DigestHelper();
		return digest.checksum(YeepayOrder.getOrderId(), YeepayOrder.getChargeValue(), YeepayOrder.merchantName);
	}

	public static void submit() {
		ScriptUtil.openUrl(YeepayOrder.buildRequestUrl());
	}

	static String getOrderId() {
		return Recharge.order;
	}

	static String buildCheckUrl() {
		// Recomputed and stored on every call, so each query builder gets a checkUrl for the
		// current order.
		YeepayOrder.checkUrl = GameConfig.baseUrl + "asset/charge/yeepay.action?" + "checkInfo" + "=" + YeepayOrder.signOrder();
		return YeepayOrder.checkUrl;
	}

	static String getChargeValue() {
		return Recharge.chargeValue;
	}

	static String buildSignedQuery() {
		// Uses the same values as buildQuery, in the same order, concatenated without names or
		// separators; hmacMd5 signs this string.
		return YeepayOrder.cmd + YeepayOrder.orderId + YeepayOrder.getOrderId() + YeepayOrder.getChargeValue() + YeepayOrder.currency + YeepayOrder.productName + YeepayOrder.productCategory + YeepayOrder.productDesc + YeepayOrder.buildCheckUrl() + YeepayOrder.frpId + YeepayOrder.userInfo + YeepayOrder.channelFor(Recharge.channelPassage[Recharge.ChargeList_Sel]) + YeepayOrder.needResponse;
	}

	static String buildQuery() {
		return "p0_Cmd=" + YeepayOrder.cmd + "" + YeepayOrder.orderId + "&p2_Order=" + YeepayOrder.getOrderId() + "" + YeepayOrder.getChargeValue() + "&p4_Cur=" + YeepayOrder.currency + "&p5_Pid=" + YeepayOrder.productName + "&p6_Pcat=" + YeepayOrder.productCategory + "&p7_Pdesc=" + YeepayOrder.productDesc + "&p8_Url=" + YeepayOrder.buildCheckUrl() + "" + YeepayOrder.frpId + "" + YeepayOrder.userInfo + "" + YeepayOrder.channelFor(Recharge.channelPassage[Recharge.ChargeList_Sel]) + "&pr_NeedResponse=" + YeepayOrder.needResponse;
	}

	static String buildRequestUrl() {
		// Java evaluates left to right, so buildQuery runs before buildSignedQuery, and
		// buildCheckUrl and signOrder each run twice per URL.
		YeepayOrder.requestUrl = YeepayOrder.gatewayUrl + YeepayOrder.buildQuery() + "&" + "hmac" + "=" + YeepayOrder.hmacMd5(YeepayOrder.buildSignedQuery(), YeepayOrder.hmacKey);
		return YeepayOrder.requestUrl;
	}

}
