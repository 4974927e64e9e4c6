// Stand-in for the outside Renren SDK (com.renn.rennsdk): login is taken as granted and reported
// through the caller's LoginListener.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class RennClient {
	private static RennClient instance;
	private String appId;
	private String scope;
	private LoginListener loginListener;
	private final RennService service = new RennService();

	public interface LoginListener {
		void onLoginSuccess();

		void onLoginCanceled();
	}

	public static synchronized RennClient getInstance(Context context) {
		if (instance == null) {
			instance = new RennClient();
		}
		return instance;
	}

	public void init(String appId, String apiKey, String secretKey) {
		this.appId = appId;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setTokenType(String tokenType) {
	}

	public void setLoginListener(LoginListener listener) {
		this.loginListener = listener;
	}

	/**
	 * Calls onLoginSuccess at once and never onLoginCanceled; the Renren SDK lets the user sign in
	 * or cancel first.
	 */
	public void login(Activity activity) {
		Log.i("RennClient", "login appId=" + appId + " scope=" + scope);
		loginListener.onLoginSuccess();
	}

	public RennService getRennService() {
		return service;
	}
}
