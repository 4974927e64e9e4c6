package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;

// Bridge to the Renren passport SDK (channel.Renren), outside code the tree doesn't have. On
// Android alone no uid comes back (getUID stays null), so Renren's login waits until the player
// closes its tip.
public class RenrenAPI {
	private static String uid;
	private static String sessionId;

	public static void reqUID() {
		ScriptUtil.print("RenrenAPI: no Renren passport");
	}

	public static String getUID() {
		return uid;
	}

	public static String getSessionId() {
		return sessionId;
	}
}
