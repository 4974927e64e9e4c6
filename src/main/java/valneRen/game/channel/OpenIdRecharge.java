package valneRen.game.channel;

import valneRen.game.Recharge;

// The open id charge channels (5100, 5103, 5104): the gateway URL from the server, and the order
// reply (channel HTTP code 14, "code`message") shown as the charge result.
public class OpenIdRecharge {
	public static String rechargeUrl;

	public static void setRechargeUrl(String url) {
		rechargeUrl = url;
	}

	public static void showOrderResult(String result) {
		Recharge.reqChargeResult(result);
	}
}
