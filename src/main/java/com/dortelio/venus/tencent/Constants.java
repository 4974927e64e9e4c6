/*
 * Holds platform names and config-map keys for the Tencent platforms; of the keys, QQ and Qzone
 * read only APP_ID_KEY to create their Tencent instance.
 */
package com.dortelio.venus.tencent;

public class Constants {

	public final static String QZONE_PLATFORM_NAME = "QZone";
	public final static String QQ_PLATFORM_NAME = "QQ";

	public static final String APP_ID_KEY = "AppId"; // 鉴权APP ID
	public static final String APP_KEY_KEY = "AppKey"; // 鉴权AppKey
	public static final String APP_SECRET_KEY = "AppSecret"; // 密钥
	public static final String REDIRECT_URL_KEY = "RedirectUrl"; // 授权成功跳转

	public static final String SCOPE = "";

}
