/*
 * Stores and restores a Sina Weibo OAuth2 token and its expiry time in a private preferences file,
 * so a later share can reuse it.
 */
package com.dortelio.venus.sinaWeibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存新浪微博的访问令牌
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "venus_sina_weibo";

	/**
	 * Only the token string and the expiry time are kept; the token's other fields are not saved.
	 */
	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// commit writes synchronously, so the token is stored before the method returns.
		context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
				.putString("access_token", token.getToken()).putLong("expires_time", token.getExpiresTime()).commit();
	}

	/** 没有保存过令牌时返回一个无效的令牌 */
	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		return new Oauth2AccessToken(pref.getString("access_token", ""), pref.getLong("expires_time", 0));
	}
}
