package valneRen.game.channel;

import scriptAPI.api.ScriptUtil;

// Charge 1101/2801 on the platforms that have no passport charge: the order is handed to the
// platform's charge SDK, outside code the tree doesn't have. On Android alone no SDK takes it, so
// the order stays unpaid and the server credits nothing.
public class ChargeRubySession {
	public static String order;

	public static void reportSucc(String order) {
		ChargeRubySession.order = order;
		ScriptUtil.print("ChargeRubySession: order " + order + " not taken");
	}
}
