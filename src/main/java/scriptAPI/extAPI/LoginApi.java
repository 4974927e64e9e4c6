package scriptAPI.extAPI;

import valneRen.game.channel.ChannelConnector;

// Bridge to a channel's login SDK (ChannelConnector), outside code the tree doesn't have. On
// Android alone nothing signs in: the login reports back as cancelled, which takes ChannelConnector
// back to the start screen; there is no user centre to show or hide.
public class LoginApi {
	public static void login() {
		ChannelConnector.backToStart();
	}

	public static void showCenter() {
	}

	public static void hideCenter() {
	}
}
