package scriptAPI.extAPI;

import java.security.MessageDigest;

import scriptAPI.api.ScriptUtil;

/**
 * MD5 for YeepayOrder: the inner and outer hashes of its HMAC, and the check value of an order.
 */
public class DigestHelper {

	/**
	 * MD5 of the first keyLength bytes of key followed by the first dataLength bytes of data.
	 */
	public byte[] digest(byte[] key, int keyLength, byte[] data, int dataLength) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(key, 0, keyLength);
			md5.update(data, 0, dataLength);
			return md5.digest();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lowercase hex MD5 of the three values joined.
	 */
	public String checksum(String orderId, String amount, String merchant) {
		return ScriptUtil.md5(orderId + amount + merchant);
	}
}
