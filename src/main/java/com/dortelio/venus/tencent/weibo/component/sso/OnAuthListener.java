/*
 * Hears how a client sign-in attempt ended, as AuthHelper reports it.
 */
package com.dortelio.venus.tencent.weibo.component.sso;

public interface OnAuthListener {
	void onWeiboVersionMisMatch();

	void onWeiBoNotInstalled();

	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int result, String err);
}
