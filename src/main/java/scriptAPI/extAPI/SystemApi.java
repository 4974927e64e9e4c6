package scriptAPI.extAPI;

import scriptAPI.api.ScriptUtil;

// Bridge to the app store's rating page (LoginMenu's "rate the game: yes"): on Android it opens the
// game's page in the store app.
public class SystemApi {
	public static void reset() {
		ScriptUtil.openUrl("market://details?id=" + PackageInfoProvider.getPackageName());
	}
}
