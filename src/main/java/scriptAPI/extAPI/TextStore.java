package scriptAPI.extAPI;

// Bridge that keeps a channel's text input (ChannelBridge): the order text and its input type,
// saved for the channel SDK to read back. On Android alone it is kept here.
public class TextStore {
	private static String text = "";
	public static int inputType;

	public static String getText() {
		return text;
	}

	public static void saveText(String value, int type) {
		text = value;
		inputType = type;
	}
}
