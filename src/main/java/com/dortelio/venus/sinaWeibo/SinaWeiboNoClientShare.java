/*
 * Posts text with an image to Sina Weibo through the open API, with no client app. doShare looks
 * at the cached access token, which the constructor loads from AccessTokenKeeper. With a valid
 * token, ShareWithImage uploads the bitmap through StatusesAPI, and mListener turns the response
 * into success or failure. Otherwise authorize starts OAuth with an AuthListener that holds the
 * pending text and image path. The returned code goes to fetchTokenAsync, and the new token is
 * stored in mAccessToken and persisted. doShare then runs again, so the share resumes once the
 * user has authorized.
 */
package com.dortelio.venus.sinaWeibo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;
import com.dortelio.venus.core.VenusSDK;
import com.dortelio.venus.core.config.ConfigManager;
import com.dortelio.venus.core.config.PlatformConfig;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.core.utils.ScreenShoot;
import com.dortelio.venus.sinaWeibo.openapi.StatusesAPI;

/**
 * 新浪微博第三方平台实现（不通过客户端，直接调用接口分享）
 * 
 */
public class SinaWeiboNoClientShare {

	public static final String TAG = "SinaWeiboAuth";//调试TAG

	/** 微博授权类 **/
	private WeiboAuth mWeiboAuth;

	/** 平台的配置 **/
	private PlatformConfig config = ConfigManager.getPlatformConfig(Constants.PLATFORM_NAME);
	/** 访问令牌 **/
	private Oauth2AccessToken mAccessToken;
	/** 微博接口 **/
	private StatusesAPI mStatusesAPI;

	public SinaWeiboNoClientShare() {
		// The stored token may be null; doShare treats null the same as an expired token.
		mAccessToken = AccessTokenKeeper.readAccessToken(VenusSDK.getContext());
	}

	/**
	 * 图片+文字分享
	 * 
	 * @param text
	 *            文字内容
	 * @param bitmap
	 *            位图
	 */
	public void ShareWithImage(String text, Bitmap bitmap) {
		// 对statusAPI实例化
		if (mAccessToken.isSessionValid()) {
			// A new StatusesAPI is built on each upload, so it always carries the current token.
			mStatusesAPI = new StatusesAPI(mAccessToken);
			// The upload is asynchronous, and its result goes to mListener.
			mStatusesAPI.upload(text, bitmap, null, null, mListener);
		} else {
			ShareOperator.doFail("分享失败！");
		}
	}

	/**
	 * 授权
	 * 
	 * @param text
	 *            文字内容
	 * @param imagePath
	 *            图片本地路径
	 */
	public void authorize(String text, String imagePath) {
		// Built from the config's app key and redirect URL with the scope in Constants; the same
		// redirect URL is sent again when the code is exchanged.
		mWeiboAuth = new WeiboAuth(VenusSDK.getContext(), config.get(Constants.APP_KEY_KEY),
				config.get(Constants.REDIRECT_URL_KEY), Constants.SCOPE);
		// The listener keeps the text and image path so the share can go on after authorization
		// finishes.
		mWeiboAuth.authorize(new AuthListener(text, imagePath), 0);
	}

	/**
	 * 执行分享操作，未取得有效授权时将会启动授权动作
	 * 
	 * @param text
	 *            文字内容
	 * @param imagePath
	 *            图片本地路径
	 */
	public void doShare(String text, String imagePath) {
		// A missing or expired token leads to authorization; otherwise the image is loaded from
		// its local path and posted at once.
		if (mAccessToken == null || !mAccessToken.isSessionValid()) {
			authorize(text, imagePath);
		} else {
			ShareWithImage(text, ScreenShoot.getLoacalBitmap(imagePath));
		}
	}

	/**
	 * 发布微博的回调
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				LogUtil.i(TAG, response);
				// Success is recognized only when the body starts with the created_at key. Any
				// other body counts as failure. An empty response also counts as failure.
				if (response.startsWith("{\"created_at\"")) {
					ShareOperator.doSuccess();//分享成功
				} else {
					ShareOperator.doFail("分享失败！");
				}
			} else {
				ShareOperator.doFail("分享失败！");
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			LogUtil.i(TAG, e.getMessage());
			ShareOperator.doFail("分享失败！");
		}

	};

	/**
	 * Carries the pending share content through the asynchronous authorization flow.
	 */
	class AuthListener implements WeiboAuthListener {
		private String text;
		private String imagePath;

		public AuthListener(String text, String imagePath) {
			this.text = text;
			this.imagePath = imagePath;
		}

		@Override
		public void onComplete(Bundle values) {
			// A null result bundle counts as failed authorization.
			if (values == null) {
				ShareOperator.doFail("用户授权失败！");
				return;
			}
			//提取Code
			String code = values.getString("code");
			// Only a non-empty code is exchanged for a token; a missing or empty code fails.
			if (code != null && code.length() > 0) {
				fetchTokenAsync(code, text, imagePath);
			} else {
				ShareOperator.doFail("用户授权失败！");
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ShareOperator.doFail("微博授权出现异常！");
		}

		@Override
		public void onCancel() {
			// If the user cancels authorization, it is reported as a failed share.
			ShareOperator.doFail("分享失败！");
		}
	}

	/**
	 * 通过code获取access_token
	 * 
	 * @param code
	 *            授权code
	 * @param text
	 *            文字内容
	 * @param imagePath
	 *            图片本地路径
	 */
	public void fetchTokenAsync(String code, final String text, final String imagePath) {
		// Builds an authorization-code grant from app key, secret, the received code and the
		// configured redirect URL.
		WeiboParameters params = new WeiboParameters();
		params.put("client_id", config.get(Constants.APP_KEY_KEY));
		params.put("client_secret", config.get(Constants.APP_SECRET_KEY));
		params.put("grant_type", "authorization_code");
		params.put("code", code);
		params.put("redirect_uri", config.get(Constants.REDIRECT_URL_KEY));
		AsyncWeiboRunner.requestAsync(com.dortelio.venus.sinaWeibo.Constants.OAUTH2_ACCESS_TOKEN_URL, params, "POST",
				new RequestListener() {
					@Override
					public void onComplete(String response) {
						LogUtil.d(TAG, "Response received");
						Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(response);
						// parseAccessToken can return null, so both a null token and an invalid
						// token count as failure.
						if (accessToken != null && accessToken.isSessionValid()) {
							LogUtil.d(TAG, "Success!");
							// The token is kept in the field before doShare runs, so doShare now
							// sees a valid session and uploads instead of authorizing again.
							mAccessToken = accessToken;
							// Persisted so a later instance's constructor can reuse the token
							// without new authorization.
							AccessTokenKeeper.writeAccessToken(VenusSDK.getContext(), mAccessToken);
							doShare(text, imagePath);
						} else {
							LogUtil.d(TAG, "Failed to receive access token");
							ShareOperator.doFail("用户授权失败！");
						}
					}

					@Override
					public void onWeiboException(WeiboException e) {
						LogUtil.e(TAG, "onWeiboException： " + e.getMessage());
						ShareOperator.doFail("用户授权失败！");
					}
				});
	}

}
