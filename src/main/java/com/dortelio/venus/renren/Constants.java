package com.dortelio.venus.renren;

/**
 * RenRen平台配置
 * 
 */
public class Constants {
	/** 平台名称 */
	public static final String PLATFORM_NAME = "Renren";

	/**
	 * 应用ID
	 */
	public static final String APP_ID_KEY = "AppId";

	/**
	 * API的KEY
	 */
	public static final String API_KEY_KEY = "ApiKey";

	/**
	 * 加密的KEY
	 */
	public static final String SECRET_KEY_KEY = "SecretKey";

	/**
	 * 重定向URL
	 */
	public static final String REDIRECT_URL_KEY = "RedirectUrl";

	/**
	 * 应用程序申请的功能权限
	 */
	public static final String SCOPE = "publish_feed";

}
