// Stand-in for the outside Sina Weibo SDK (com.sina.weibo.sdk): an access token read from the
// token reply, valid until it expires.
package com.sina.weibo.sdk.auth;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken {
	private final String token;
	private final long expiresTime;

	public Oauth2AccessToken(String token, long expiresTime) {
		this.token = token;
		this.expiresTime = expiresTime;
	}

	/** Reads access_token and expires_in (seconds) from a JSON reply; null when it has none. */
	public static Oauth2AccessToken parseAccessToken(String json) {
		try {
			JSONObject o = new JSONObject(json);
			String token = o.optString("access_token");
			if (token.length() == 0) {
				return null;
			}
			return new Oauth2AccessToken(token, System.currentTimeMillis() + o.optLong("expires_in") * 1000);
		} catch (JSONException e) {
			return null;
		}
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public boolean isSessionValid() {
		return token != null && token.length() > 0 && System.currentTimeMillis() < expiresTime;
	}
}
