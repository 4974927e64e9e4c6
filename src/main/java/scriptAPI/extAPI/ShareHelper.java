package scriptAPI.extAPI;

import android.app.Activity;

import com.dortelio.venus.core.VenusSDK;

/**
 * Bridge from the game's share dialog (ShareChannel) to the Venus share SDK: the SDK is set up with
 * the game's activity on the first share, then opens its menu of platforms.
 */
public class ShareHelper {
	/** The game's activity, set by the program at its start. */
	public static Activity activity;

	/** Called from the game loop's thread; the SDK's toasts and menu run on the UI thread. */
	public static void setShareContent(final String icon, final String text, final String link) {
		if (VenusSDK.getContext() == null) {
			VenusSDK.cfgSDK(activity);
		}
		VenusSDK.getContext().runOnUiThread(new Runnable() {
			public void run() {
				VenusSDK.share(link, text, icon);
			}
		});
	}
}
