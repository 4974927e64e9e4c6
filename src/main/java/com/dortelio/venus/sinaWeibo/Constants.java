package com.dortelio.venus.sinaWeibo;

/**
 * 新浪微博平台配置
 * 
 */
public class Constants {
	/** 平台名称 */
	public static final String PLATFORM_NAME = "SinaWeibo";

	/**
	 * AppKey
	 */
	public static final String APP_KEY_KEY = "AppKey";

	/**
	 * AppSecret
	 */
	public static final String APP_SECRET_KEY = "AppSecret";

	/**
	 * 重定向URL
	 */
	public static final String REDIRECT_URL_KEY = "RedirectUrl";

	/**
	 * 应用程序申请的功能权限
	 */
	public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	/** OAuth2 获取access_token的地址 **/
	public static final String OAUTH2_ACCESS_TOKEN_URL = "https://open.weibo.cn/oauth2/access_token";

}
