package scriptAPI.extAPI;

/**
 * Push settings bridge that ScriptManager hands the saved game settings to. The local event
 * notifications run on their own schedule in com.gartelix.king.PushMessageService, and no settings
 * byte is given to push in this build, so nothing is applied.
 */
public class XGAPI {
	public static void applySettings(byte[] settings) {
	}
}
