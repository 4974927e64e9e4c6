package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;
import valneRen.game.channel.ChannelPurchase;

// Bridge to a channel's login and pay SDK (ChannelPurchase, charge 321), outside code the tree
// doesn't have. On Android alone no sign-in happens: init reports "back to start" through
// ChannelPurchase.onLoginResult; pay is never taken, so the order stays unpaid.
public class ChargeApi {
	public static void init() {
		ChannelPurchase.onLoginResult((byte) 0, "", "", "");
	}

	public static void pay(String id, int amount, String user) {
		ScriptUtil.print("ChargeApi: pay " + id + " " + amount + " not taken");
	}

	public static void payWithInfo(String id, int amount, String info) {
		ScriptUtil.print("ChargeApi: pay " + id + " " + amount + " not taken");
	}

	public static void submitInfo(String first, String second, String third) {
	}

	public static void showCenter() {
	}

	public static void hideCenter() {
	}

	public static void setState(int state) {
	}
}
