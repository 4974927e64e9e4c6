/*
 * Writes info-level messages to the Android log under the given tag.
 */
package com.dortelio.venus.core.utils;

import android.util.Log;

public class LogUtil {
	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}
}
