/*
 * Posts a status, with an optional image, to the Weibo upload endpoint through the Weibo SDK's
 * asynchronous runner, using the token given at construction.
 */
package com.dortelio.venus.sinaWeibo.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 微博接口：发布微博
 */
public class StatusesAPI {
	private static final String UPLOAD_URL = "https://api.weibo.com/2/statuses/upload.json";
	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** 发布一条带图片的微博；lat、lon为空时不带位置 */
	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("access_token", accessToken.getToken());
		params.put("status", content);
		// A null bitmap sends the post without a picture field.
		if (bitmap != null) {
			params.put("pic", bitmap);
		}
		// Location is sent only when both coordinates are given; one alone is dropped.
		if (lat != null && lon != null) {
			params.put("lat", lat);
			params.put("long", lon);
		}
		// Returns at once, and the listener hears the reply later.
		AsyncWeiboRunner.requestAsync(UPLOAD_URL, params, "POST", listener);
	}
}
