/*
 * Posts a text feed entry to Renren after logging in through RennClient. doShare accepts only some
 * share types, keeps the parameters in a static field and calls init. init reports that sharing
 * has started, sets up the client from the platform config and starts login. A successful login
 * runs the static doShare, which checks the stored fields and sends a PutFeedParam asynchronously.
 * Each outcome is reported through ShareOperator.
 */
package com.dortelio.venus.renren;

import android.app.Activity;

import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.PutFeedParam;
import com.dortelio.venus.core.VenusSDK;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.platform.Platform;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.core.utils.ScreenShoot;
import com.dortelio.venus.core.utils.Util;

/**
 * RenRen第三方平台实现
 * 
 */
public class Renren extends Platform {

	public static final String TAG = "Renren";//调试TAG

	/** RenRen客户端{@link RennClient} */
	private static RennClient rennClient;

	/**
	 * Static, so the login callback can read them. A new doShare call replaces sp even while an
	 * earlier login is still pending.
	 */
	private static Activity context;
	private static ShareParams sp;

	/**
	 * 分享
	 * 
	 * @param sp
	 *            SDK提供的分享参数
	 */
	@Override
	public void doShare(ShareParams sp) {
		// Only types 0, 1, 4 and -1 go on to login; any other type fails at once without touching
		// the client.
		if (sp.getType() == 0 || sp.getType() == 1
				|| sp.getType() == 4 || sp.getType() == -1) {
			// Must be set before init, because the login callback reads these parameters only from
			// this field.
			Renren.sp = sp;
			init();
		} else {// 不支持的分享类型
			ShareOperator.doFail("不支持的分享类型!");
		}
	}

	/**
	 * 初始化客户端
	 */
	private void init() {
		// Reported first, so every later failure or success follows a sharing notice.
		ShareOperator.doSharing();
		context = VenusSDK.getContext();
		rennClient = RennClient.getInstance(context);
		// App id, API key and secret come from this platform's config under the key names in
		// Constants.
		rennClient.init(config.get(Constants.APP_ID_KEY), config.get(Constants.API_KEY_KEY), config.get(Constants.SECRET_KEY_KEY));
		rennClient.setScope(Constants.SCOPE);
		rennClient.setTokenType("bearer");
		rennClient.setLoginListener(new RennClient.LoginListener() {

			@Override
			public void onLoginSuccess() {
				doShare();
			}

			@Override
			public void onLoginCanceled() {
				ShareOperator.doFail("登录失败!");
			}

		});
		// Login is asynchronous and reports through the listener above, so the listener has to be
		// registered before this call.
		rennClient.login(context);
	}

	/**
	 * 成功登录后进行分享操作
	 */
	private static void doShare() {
		// Re-checks the type on the stored parameters after login.
		if (sp.getType() == 0 || sp.getType() == 1
				|| sp.getType() == 4 || sp.getType() == -1) {
			shareText();
		} else {// 不支持的分享类型
			ShareOperator.doFail("不支持的分享类型!");
		}
	}

	/**
	 * 发布新鲜事分享
	 */
	private static void shareText() {
		// Checks run in order and only the first failure is reported; for example, a 31-character
		// title fails here even if the text is also empty.
		if (Util.isBlank(sp.getTitle())) {
			ShareOperator.doFail("标题不能为空!");
		} else if (sp.getTitle().length() > 30) {
			ShareOperator.doFail("标题不能多于30个字符!");
		} else if (Util.isBlank(sp.getText())) {
			ShareOperator.doFail("文本内容不能为空!");
		} else if (sp.getText().length() > 200) {
			ShareOperator.doFail("文本内容不能多于200个字符!");
		} else if (Util.isBlank(sp.getWebpageUrl())) {
			ShareOperator.doFail("跳转链接不能为空!");
		} else {
			sp.setImagePath("http://img.sample-cdn.example/image/jpeg/1403770962213.6626.jpg");
			PutFeedParam param = new PutFeedParam();
			param.setTitle(sp.getTitle());
			// Title fills both title and message; the text goes only into the description.
			param.setMessage(sp.getTitle());
			param.setDescription(sp.getText());
			param.setTargetUrl(sp.getWebpageUrl());
			param.setActionName(ScreenShoot.getAppName());
			// The action link and the target link are the same webpage URL.
			param.setActionTargetUrl(sp.getWebpageUrl());
			try {
				// The result arrives later through this callback; the catch below handles only a
				// RennException thrown while sending.
				rennClient.getRennService().sendAsynRequest(param, new RennExecutor.CallBack() {

					@Override
					public void onFailed(String errorCode, String errorMessage) {
						ShareOperator.doFail("分享失败!");
					}

					@Override
					public void onSuccess(RennResponse response) {
						ShareOperator.doSuccess();
					}

				});
			} catch (RennException e) {
				e.printStackTrace();
				ShareOperator.doFail("分享失败!");
			}
		}
	}

	@Override
	protected String getPlatformName() {
		return Constants.PLATFORM_NAME;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

}
