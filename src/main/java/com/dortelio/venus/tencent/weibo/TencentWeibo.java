/*
 * Shares a ShareParams payload to Tencent Weibo, authorizing first when no access token is
 * persisted. doShare stores the params in a static field, rejects unsupported types, loads
 * credentials through init and then calls share, which either publishes or starts authorization. A
 * passed authorization persists the token fields and calls publish, which builds a WeiboAPI from
 * the stored token and dispatches on the share type. All state is static, so publish and the
 * shared HTTP callback rely on doShare having set the params and init having set the context
 * first. Post results are reported through ShareOperator.
 */
package com.dortelio.venus.tencent.weibo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.dortelio.venus.core.VenusSDK;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.platform.Platform;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.core.utils.ScreenShoot;
import com.dortelio.venus.tencent.weibo.api.WeiboAPI;
import com.dortelio.venus.tencent.weibo.api.util.Util;
import com.dortelio.venus.tencent.weibo.component.Authorize;
import com.dortelio.venus.tencent.weibo.component.sso.AuthHelper;
import com.dortelio.venus.tencent.weibo.component.sso.OnAuthListener;
import com.dortelio.venus.tencent.weibo.component.sso.WeiboToken;
import com.dortelio.venus.tencent.weibo.model.AccountModel;
import com.dortelio.venus.tencent.weibo.model.ModelResult;
import com.dortelio.venus.tencent.weibo.network.HttpCallback;

public class TencentWeibo extends Platform{
	
public static final String TAG = "TencentWeibo";
	
	/**
	 * These credentials, the context, the token and the params are static, so all instances share
	 * them and each doShare call overwrites them.
	 */
	private static String appSecret;
	private static String redirectUrl;	
	private static long appId;
	
	private static Context context;
	private static String accessToken;
	
	private static ShareParams sp = null;
	private static WeiboAPI weiboAPI;
	
	public TencentWeibo() {
		super();
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected String getPlatformName() {
		return Constants.TENCENT_WEIBO_PLATFORM_NAME;
	}

	private void init() {
		
		// Long.valueOf throws NumberFormatException when the AppKey entry is missing or not
		// numeric, so doShare ends before share runs.
		appId = Long.valueOf(config.get(Constants.APP_KEY_KEY));
		appSecret = config.get(Constants.APP_SECRET_KEY);
		redirectUrl = config.get(Constants.REDIRECT_URL_KEY);
		
		context = VenusSDK.getContext();
	}

	private void share() {
		// The token is read from persistent storage on every call, so one saved by an earlier
		// authorization skips the auth step.
		accessToken = Util.getSharePersistent(context.getApplicationContext(), "ACCESS_TOKEN");
		
		if(accessToken==null || "".equals(accessToken)) {
			//未验证通过
			Toast.makeText(context, "请先授权", Toast.LENGTH_SHORT).show();
			auth(appId, appSecret);
		} else {
			publish();
		}
	}

	/**
	 * 进行授权
	 * 
	 * @param appId
	 * @param secret
	 */
	private void auth(final long appId,final String secret) {
		
		// The two fallback callbacks open the Authorize activity with the app key as a string and
		// the redirect URI; neither calls publish.
		OnAuthListener authListener = new OnAuthListener() {
			public void onWeiboVersionMisMatch() {
				AuthHelper.unregister(context);
				
				Intent i = new Intent(context, Authorize.class); 
                i.putExtra("APP_KEY", String.valueOf(TencentWeibo.appId));
                i.putExtra("REDIRECT_URI", TencentWeibo.redirectUrl);
                context.startActivity(i);
			}
			public void onWeiBoNotInstalled() {
				Intent i = new Intent(context, Authorize.class);
                i.putExtra("APP_KEY", String.valueOf(TencentWeibo.appId));
                i.putExtra("REDIRECT_URI", TencentWeibo.redirectUrl);
                context.startActivity(i);
			}
			
			// Persists each token field under fixed keys that publish and later share calls read
			// back, then unregisters the listener and publishes at once.
			public void onAuthPassed(String name, WeiboToken token) {
				accessToken = token.accessToken;
				Util.saveSharePersistent(context.getApplicationContext(), "ACCESS_TOKEN",
						token.accessToken);
				Util.saveSharePersistent(context.getApplicationContext(), "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context.getApplicationContext(), "OPEN_ID",
						token.openID);
				Util.saveSharePersistent(context.getApplicationContext(), "REFRESH_TOKEN",
						"");
				Util.saveSharePersistent(context.getApplicationContext(), "CLIENT_ID",
						String.valueOf(TencentWeibo.appId));
				// The time is stored in seconds: 12345678 ms becomes 12345.
				Util.saveSharePersistent(context.getApplicationContext(), "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis()/1000l));
				
				AuthHelper.unregister(context);
				publish();
			}

			// Reports the failure and unregisters the listener, so a later auth call registers a
			// fresh one.
			public void onAuthFail(int result, String err) {
				ShareOperator.doFail("授权失败!");
				Log.i("授权失败", "result : " + result);
				AuthHelper.unregister(context);
			}
		};
		
		// Registration has to come before auth so the listener receives the result.
		AuthHelper.register(context, appId, secret, authListener);
		AuthHelper.auth(context, "");
	}
	
	/**
	 * 分享
	 */
	public static void publish() {
		
		// The local AccountModel below shadows this static field, so TencentWeibo.accessToken
		// names the string just loaded.
		accessToken = Util.getSharePersistent(context, "ACCESS_TOKEN");
		
		AccountModel accessToken = new AccountModel(TencentWeibo.accessToken);
		weiboAPI = new WeiboAPI(accessToken);
		
		// Type 4 posts the webpage URL as the text, types 2 and 3 go to the multimedia post, and
		// any other type reports failure.
		if(sp.getType() == 0) {
			shareText(sp.getText());
		} else if(sp.getType() == 1 || sp.getType() == -1) {
			shareImage();
			
		} else if(sp.getType() == 4) {
			shareText(sp.getWebpageUrl());
			
		} else if(sp.getType() == 2 || sp.getType() == 3) {
			shareMutil();
			
		} else {
			ShareOperator.doFail("不支持的分享类型!");
			return;
		}
	}
	
	/**
	 * Shared by every post; a null result returns without reporting either outcome, and an expired
	 * result counts as failure before success is checked.
	 */
	static HttpCallback httpCallback = new HttpCallback() {
		public void onResult(Object object) {
			if(object == null)
				return;
			
			ModelResult result = (ModelResult) object;
			if(result.isExpires()) {
				ShareOperator.doFail("发送失败!");
			} else if(result.isSuccess()) {
				ShareOperator.doSuccess();
				Log.d("发送成功", object.toString());
			} else {
				ShareOperator.doFail("发送失败!");
			}
		}
	};

	/**
	 * 分享文本
	 * 
	 * @param text
	 */
	private static void shareText(String text) {
		
		if(text==null || "".equals(text)) {
			ShareOperator.doFail("分享内容不能为空!");
			return;
		}
		
		// With no webpage URL a fixed attribution suffix is appended, otherwise the URL itself is,
		// so for type 4 the URL appears both as the text and in the suffix.
		if(sp.getWebpageUrl()==null || sp.getWebpageUrl().length()==0) {
			weiboAPI.addWeibo(context, text + "（分享自：http://www.share.example）", "json",
					0, 0, 0, 0, httpCallback, null, 4);
		} else {
			weiboAPI.addWeibo(context, text + "（分享自：" + sp.getWebpageUrl() + "）", "json",
					0, 0, 0, 0, httpCallback, null, 4);
		}
	}
	
	/**
	 * 分享图片（腾讯微博自带图片分享的API）
	 */
	private static void shareImage() {
		
		if(sp.getText()==null || "".equals(sp.getText())) {
			ShareOperator.doFail("微博文本不能为空!");
			return;
		}
		if(sp.getImagePath()==null || "".equals(sp.getImagePath())) {
			ShareOperator.doFail("图片路径不能为空!");
			return;
		}
		// The bitmap is loaded from the local path; the suffix choice mirrors shareText, except
		// that the URL branch wraps the URL without the attribution label.
		Bitmap bitmap = ScreenShoot.getLoacalBitmap(sp.getImagePath());
		
		if(sp.getWebpageUrl()==null || sp.getWebpageUrl().length()==0) {
			weiboAPI.addPic(context, sp.getText()+"（分享自：http://www.share.example）", "json",
					0, 0, bitmap, 0, 0, httpCallback, null, 4);
		} else {
			weiboAPI.addPic(context, sp.getText()+"（" + sp.getWebpageUrl() + "）", "json",
					0, 0, bitmap, 0, 0, httpCallback, null, 4);
		}
	}
	
	/**
	 * 分享多媒体
	 */
	private static void shareMutil() {
		
		if(sp.getText()==null || "".equals(sp.getText())) {
			ShareOperator.doFail("微博文本不能为空!");
			return;
		}
		
		//音乐
		if(sp.getMusicUrl()!=null && !"".equals(sp.getMusicUrl())) {
			if(sp.getMusicTitle()==null || "".equals(sp.getMusicTitle())) {
				ShareOperator.doFail("歌曲名不能为空!");
				return;
			}
			
			if(sp.getMusicAuthor()==null || "".equals(sp.getMusicAuthor())) {
				ShareOperator.doFail("歌曲作者不能为空!");
				return;
			}
		}
		

		weiboAPI.reAddWeibo(context, sp.getText(), sp.getImagePath(),
				sp.getVideoUrl(), sp.getMusicUrl(), sp.getMusicTitle(), sp.getMusicAuthor(), 
				httpCallback, null, 4);
	}

	@Override
	public void doShare(ShareParams sp) {
		TencentWeibo.sp = sp;
		// Accepts the same six types that publish dispatches on; any other type shows a toast and
		// returns before init, so no config is read and ShareOperator is not told of the failure.
		if(TencentWeibo.sp.getType() == 0 
				|| TencentWeibo.sp.getType() == 1
				|| TencentWeibo.sp.getType() == 4
				|| TencentWeibo.sp.getType() == 2
				|| TencentWeibo.sp.getType() == 3
				|| TencentWeibo.sp.getType() == -1) {
			//do nothing
		} else {
			Toast.makeText(VenusSDK.getContext(), "不支持的分享类型", Toast.LENGTH_LONG).show();
			return;
		}
		
		// init must run before share because share and auth use the context and app id it sets.
		init();
		
		share();
	}

}
