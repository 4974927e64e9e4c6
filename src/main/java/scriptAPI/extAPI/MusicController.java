package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;
import valneRen.game.channel.SdkLoginFlow;

// Bridge to a channel's login and pay SDK (SdkLoginFlow), outside code the tree doesn't have. On
// Android alone nothing signs in: the login start reports back as cancelled, which takes the flow
// back to the start screen; pay is never taken, so the order stays unpaid.
public class MusicController {
	public static void stop() {
		SdkLoginFlow.resetLogin();
	}

	public static void playFile(String order) {
		ScriptUtil.print("MusicController: pay of order " + order + " not taken");
	}
}
