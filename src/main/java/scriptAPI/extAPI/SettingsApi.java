package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;
import valneRen.game.channel.RechargeChannel2;

// Bridge to a channel's login and pay SDK (RechargeChannel2), outside code the tree doesn't have.
// On Android alone nothing signs in: the login start reports back as cancelled, which takes the
// flow back to the start screen; pay is never taken, so the amount stays unpaid.
public class SettingsApi {
	public static void logoutSettings() {
		RechargeChannel2.reset();
	}

	public static void setSession(String amount) {
		ScriptUtil.print("SettingsApi: pay of " + amount + " not taken");
	}
}
