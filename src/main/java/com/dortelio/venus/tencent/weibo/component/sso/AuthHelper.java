package com.dortelio.venus.tencent.weibo.component.sso;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 腾讯微博客户端授权（SSO）。This version has no hand-over with the Tencent Weibo client: without
 * the client the listener hears onWeiBoNotInstalled, with it onWeiboVersionMisMatch, and either
 * way the caller falls back to the web page (Authorize).
 */
public class AuthHelper {
	private static final String WEIBO_PACKAGE = "com.tencent.WBlog";
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener authListener) {
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static void auth(Context context, String extra) {
		OnAuthListener l = listener;
		if (l == null) {
			return;
		}
		try {
			context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			l.onWeiboVersionMisMatch();
		} catch (PackageManager.NameNotFoundException e) {
			l.onWeiBoNotInstalled();
		}
	}
}
