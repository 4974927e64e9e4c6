package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;

// Bridge to a channel's login and pay SDK (ChannelLogin, ChannelController), outside code the tree
// doesn't have. On Android alone nobody is signed in and nothing signs in, pay is never taken (the
// order stays unpaid), and closing the SDK at the exit screen ends the game.
public class RechargeApi {
	public static boolean hasPendingOrder() {
		return false;
	}

	public static String getPendingOrderId() {
		return null;
	}

	public static String getPendingOrderToken() {
		return null;
	}

	public static void cancelRecharge() {
		ScriptUtil.print("RechargeApi: no channel login");
	}

	public static void startRecharge(String id, int amount) {
		ScriptUtil.print("RechargeApi: pay " + id + " " + amount + " not taken");
	}

	public static void finishRecharge() {
		ScriptUtil.exitGame();
	}
}
