/*
 * Progress dialog helper. Each instance creates its own ProgressHandler during construction, so it
 * must be built on a thread with a Looper. Static fields track the title and whether a dialog is
 * showing.
 */
package scriptAPI.extAPI;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

public class ProgressHelper {
	private static Context context;
	public static String title;
	private static Context dialogContext = null;
	public static boolean showing = false;
	private ProgressDialog dialog = null;
	private final Handler handler = new ProgressHandler(this);

	public static void init() {
	}

	public static void dismiss() {
	}

	String getText(int init) {
		return "";
	}


	String getTitle() {
		return "";
	}

	/**
	 * Returns a ready-quoted key=value fragment.
	 */
	String getCharset() {
		return "charset=\"utf-8\"";
	}

	String getSignType() {
		return "sign_type=\"RSA\"";
	}

	void showDialog() {
	}

	String formatMessage(String msg, String format) {
		return "";
	}
}
