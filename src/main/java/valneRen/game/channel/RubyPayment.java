/*
 * Holds a payment URL from setUrl and starts a payment by dispatching the order number and the
 * parsed amount. It does this only when the amount text is numeric and the URL is non-empty and
 * begins with http; otherwise it shows a tip.
 */
package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;
import scriptAPI.extAPI.Dispatcher;
import valneRen.game.Recharge;
import valneRen.game.TipDialog;

public class RubyPayment {
	private static String url;
	private static int amount;
	private static String orderNo;

	public static void setUrl(String url) {
		RubyPayment.url = url;
	}

	public static void startPayment(String orderNo, String amountStr) {
		// The order number is stored before validation, so even a rejected call replaces it.
		RubyPayment.orderNo = orderNo;
		if (!ScriptUtil.isNumeric(amountStr)) {
			TipDialog.showTip("");
		} else if (!hasUrl()) {
			TipDialog.showTip("");
			Recharge.rubyUrl = null;
		} else {
			amount = ScriptUtil.parseIntSafe(amountStr);
			Dispatcher.dispatch(RubyPayment.orderNo,
					amount);
		}
	}

	public static boolean hasUrl() {
		return url != null && !"".equals(url) && url.startsWith("http");
	}

	public static String getUrl() {
		return url;
	}
}
