/*
 * Runs the browser sign-in in a WebView. The redirect URL is caught instead of loaded, its
 * fragment is parsed for the token, and the values are saved with the preferences helper that
 * WeiboAPI reads before the share is published. A missing token reports a failed share instead.
 */
package com.dortelio.venus.tencent.weibo.component;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.tencent.weibo.TencentWeibo;
import com.dortelio.venus.tencent.weibo.api.util.Util;

/**
 * 腾讯微博网页授权（OAuth2 implicit grant）, for the APP_KEY and REDIRECT_URI extras. The token
 * in the redirect's fragment is kept as the client authorization keeps it, then the pending share
 * is published.
 */
public class Authorize extends Activity {
	private static final String AUTHORIZE_URL = "https://open.t.qq.com/cgi-bin/oauth2/authorize";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String appKey = getIntent().getStringExtra("APP_KEY");
		final String redirectUri = getIntent().getStringExtra("REDIRECT_URI");
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only navigations to the redirect URI are taken over; returning false lets the
				// WebView load every other page itself.
				if (url.startsWith(redirectUri)) {
					onRedirect(appKey, url);
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		// The redirect URI is encoded because it sits inside a query string; the app key is used
		// as given.
		webView.loadUrl(AUTHORIZE_URL + "?client_id=" + appKey + "&response_type=token&redirect_uri="
				+ Uri.encode(redirectUri));
	}

	private void onRedirect(String appKey, String url) {
		// The fragment, e.g. access_token=abc&expires_in=600, gets a leading ? so that Uri can
		// read it as a query.
		Uri values = Uri.parse("?" + Uri.parse(url).getEncodedFragment());
		String token = values.getQueryParameter("access_token");
		if (token == null || token.length() == 0) {
			ShareOperator.doFail("授权失败!");
		} else {
			Context app = getApplicationContext();
			Util.saveSharePersistent(app, "ACCESS_TOKEN", token);
			Util.saveSharePersistent(app, "EXPIRES_IN", values.getQueryParameter("expires_in"));
			Util.saveSharePersistent(app, "OPEN_ID", values.getQueryParameter("openid"));
			// The implicit grant returns no refresh token, so that key is cleared.
			Util.saveSharePersistent(app, "REFRESH_TOKEN", "");
			Util.saveSharePersistent(app, "CLIENT_ID", appKey);
			// Stored in seconds, so 5999 ms becomes 5.
			Util.saveSharePersistent(app, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000l));
			TencentWeibo.publish();
		}
		// The activity closes after either outcome.
		finish();
	}
}
