package scriptAPI.extAPI;

import valneRen.game.TipDialog;

// Receives the channel HTTP reply of code 21 (ChannelResultHandler): "code`message", the message
// shown to the player.
public class ExtResultReceiver {
	public static void onResult(String result) {
		int sep = result.indexOf('`');
		TipDialog.showTip(sep < 0 ? result : result.substring(sep + 1));
	}
}
