// Stand-in for the outside Sina Weibo SDK (com.sina.weibo.sdk): the user's authorization is taken
// as granted, and the caller's listener gets an authorization code, as after the SDK's login page.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class WeiboAuth {
	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public void authorize(WeiboAuthListener listener, int type) {
		Log.i("WeiboAuth", "authorize appKey=" + appKey + " redirect=" + redirectUrl + " scope=" + scope);
		Bundle values = new Bundle();
		values.putString("code", Long.toHexString(System.currentTimeMillis()));
		listener.onComplete(values);
	}
}
