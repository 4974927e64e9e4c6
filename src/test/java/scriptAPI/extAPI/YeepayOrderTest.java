/*
 * Sets the static recharge order, then rebuilds the expected signatures with the platform's
 * HmacMD5 and MD5 and compares them with what YeepayOrder produces. The request URL must end with
 * the HMAC of buildSignedQuery under hmacKey. The checkInfo value of the check URL must be the MD5
 * of the order, the charge value and the merchant name joined in that order.
 */
package scriptAPI.extAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valneRen.GameLaunch;
import valneRen.game.Recharge;

@RunWith(RobolectricTestRunner.class)
public class YeepayOrderTest {

	static String hex(byte[] b) {
		// Formats the unsigned value as lower-case hex, padded to two digits per byte, so leading
		// zero bytes keep their digits.
		return String.format("%0" + b.length * 2 + "x", new BigInteger(1, b));
	}

	/** The request URL that a Yeepay charge opens: its HMAC-MD5 and the order's MD5 check value (DigestHelper). */
	@Test
	public void requestIsSignedWithHmacMd5() throws Exception {
		GameLaunch.launch();
		Recharge.order = "A1001";
		Recharge.chargeValue = "30";
		Recharge.channelPassage = new int[] { 2714 };
		Recharge.ChargeList_Sel = 0;
		YeepayOrder.hmacKey = "secret";

		String url = YeepayOrder.buildRequestUrl();

		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec("secret".getBytes("UTF-8"), "HmacMD5"));
		String hmac = hex(mac.doFinal(YeepayOrder.buildSignedQuery().getBytes("UTF-8")));
		assertTrue(url, url.endsWith("&hmac=" + hmac));
		String check = hex(MessageDigest.getInstance("MD5").digest(("A100130" + YeepayOrder.merchantName).getBytes("UTF-8")));
		assertEquals(check, YeepayOrder.buildCheckUrl().substring(YeepayOrder.buildCheckUrl().indexOf("checkInfo=") + 10));
	}
}
