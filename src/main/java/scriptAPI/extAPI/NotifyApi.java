package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;

// Bridge to a channel SDK's account pages (LoginMenu2: register, account centre, charge page),
// outside code the tree doesn't have. On Android alone there is no such page to open.
public class NotifyApi {
	public static void stop() {
		ScriptUtil.print("NotifyApi: no channel account page");
	}

	public static void pause() {
		ScriptUtil.print("NotifyApi: no channel account page");
	}

	public static void release() {
		ScriptUtil.print("NotifyApi: no channel charge page");
	}
}
