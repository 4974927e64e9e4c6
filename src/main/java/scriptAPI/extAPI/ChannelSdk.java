package scriptAPI.extAPI;

import valneRen.game.channel.ChannelLoginFlow;

// Bridge to a channel's login SDK (ChannelLoginFlow), outside code the tree doesn't have. On
// Android alone nothing signs in: the login start reports back as cancelled, which takes the flow
// back to the start screen; the other calls have no SDK to act on.
public class ChannelSdk {
	public static void reset() {
		ChannelLoginFlow.resetLogin();
	}

	public static void stopSdk() {
	}

	public static void cancelSdk() {
	}

	public static void pauseSdk() {
	}

	public static void resumeSdk() {
	}
}
