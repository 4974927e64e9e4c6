package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;
import valneRen.game.channel.WebChargeChannel;

// Bridge to a web channel's login and pay SDK (WebChargeChannel, charge 2400), outside code the
// tree doesn't have. On Android alone nothing signs in: the login start reports back as cancelled,
// which takes the flow back to the start screen; pay is never taken (the order stays unpaid); and
// closing the SDK at the exit screen ends the game.
public class WebSdk {
	public static void start() {
		WebChargeChannel.resetState();
	}

	public static void login(String url, String user, int amount) {
		ScriptUtil.print("WebSdk: pay of " + amount + " for " + user + " not taken");
	}

	public static void exit() {
		ScriptUtil.exitGame();
	}

	public static void pause() {
	}

	public static void queryStatus() {
	}
}
