package valneRen.game.channel;

// The token (open id) charge channel: its channelPassage code in the server's charge list. Its
// sibling codes 5103 and 5104 go the same way (OpenIdRecharge).
public class TokenChannel {
	public static final int CHANNEL_CODE = 5100;

	public static int getMaxRetry() {
		return CHANNEL_CODE;
	}
}
