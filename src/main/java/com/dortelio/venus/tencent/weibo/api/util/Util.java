/*
 * Keeps Tencent Weibo authorization values as strings in one private preferences file, keyed by
 * name.
 */
package com.dortelio.venus.tencent.weibo.api.util;

import android.content.Context;

/**
 * 腾讯微博授权信息的持久化
 */
public class Util {
	private static final String PREFERENCES_NAME = "venus_tencent_weibo";

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		// commit writes synchronously, so the value is stored before the next read.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
