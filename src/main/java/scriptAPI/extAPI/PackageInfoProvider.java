/*
 * Static Android context holder; getPackageName asks the package manager for the app's own package
 * info.
 */
package scriptAPI.extAPI;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageInfoProvider {
	public static Context context;

	public static void setContext(Context param1) {
		context = param1;
	}

	public static String getChannelId() {
		return "";
	}

	public static String getPackageName() {
		// setContext must run first, because a null context throws NullPointerException; a missing
		// package is printed and yields "".
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
