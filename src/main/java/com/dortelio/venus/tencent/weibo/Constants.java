/*
 * Holds the platform name and the config keys under which the app key, secret and redirect URL are
 * looked up.
 */
package com.dortelio.venus.tencent.weibo;

public class Constants {
	public static final String TENCENT_WEIBO_PLATFORM_NAME = "TencentWeibo";
	
	public static final String APP_KEY_KEY = "AppKey";
	public static final String APP_SECRET_KEY = "AppSecret";
	public static final String REDIRECT_URL_KEY = "RedirectUrl";
	
	public static final String SCOPE = "";
}
