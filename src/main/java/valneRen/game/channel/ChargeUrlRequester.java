/*
 * Passes an order to the charge bridge when the channel id is numeric and a base URL starting with
 * http is set; otherwise it only shows a tip, and it also clears Recharge.rubyUrl when the URL is
 * unusable.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.ChargeBridge;

import valneRen.game.Recharge;
import valneRen.game.TipDialog;

public class ChargeUrlRequester {
	public static String baseUrl;
	public static String orderNumber;
	private static int requestType = 0;
	public static void setBaseUrl(String url) {
		baseUrl = url;
	}
	public static void requestChargeUrl(String orderNo, String channelId) {
		orderNumber = orderNo;
		// The parsed id is kept in requestType and passed along with the order number.
		if (ScriptUtil.isNumeric(channelId)) {
			if (isBaseUrlValid()) {
				requestType = ScriptUtil.parseIntSafe(channelId);
				ChargeBridge.startCharge(requestType, orderNumber);
			} else {
				TipDialog
						.showTip("");
				Recharge.rubyUrl = null;
			}
		} else {
			TipDialog
					.showTip("");
		}
	}
	public static boolean isBaseUrlValid() {
		return (baseUrl == null || "".equals(baseUrl) || !baseUrl
				.startsWith("http")) ? false : true;
	}
}
