/*
 * Shares to QQ through the Tencent SDK. doShare rebuilds the static Tencent instance from the
 * AppId in config, then routes on the share type. Types 0, 1, 4 and -1 go to shareText, 2 to
 * shareMusic and 5 to shareApp; any other type ends in ShareOperator.doFail. Each share method
 * first checks its required fields and reports the first blank one through doFail. It then builds
 * a Bundle of QQShare keys and calls shareToQQ with a BaseUIListener, which reports the outcome to
 * ShareOperator.
 */
package com.dortelio.venus.tencent;

import android.os.Bundle;

import com.tencent.connect.share.QQShare;
import com.tencent.tauth.Tencent;
import com.dortelio.venus.core.VenusSDK;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.platform.Platform;
import com.dortelio.venus.core.platform.PlatformActivity;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.core.utils.ScreenShoot;
import com.dortelio.venus.core.utils.Util;

/**
 * QQ
 * 
 */
public class QQ extends Platform {

	public static final String TAG = "QQ";

	/** Tencent 实例 */
	private static Tencent mTencent;

	/** 初始化 SDK */
	private void init() {
		// Runs on every doShare, so a changed AppId in config applies to the next share; the field
		// is static and so shared by all QQ objects.
		mTencent = Tencent.createInstance(config.get(Constants.APP_ID_KEY),
				VenusSDK.getContext());
	}

	@Override
	protected String getTag() {
		return TAG;
	}

	@Override
	protected String getPlatformName() {
		return Constants.QQ_PLATFORM_NAME;
	}

	@Override
	public void doShare(ShareParams params) {
		init();
		// For example, type 1 passes this test and goes to shareText, while type 3 matches no
		// branch and ends in doFail.
		if (params.getType() == 0 || params.getType() == 1
				|| params.getType() == 4 || params.getType() == -1) {
			shareText(params);
		} else if(params.getType() == 2){
			shareMusic(params);
			
		}else if(params.getType() == 5){//多媒体app媒体分享
			shareApp(params);
			
		}else{
			ShareOperator.doFail("不支持的分享类型");
		}
	}

	/**
	 * 纯音频分享
	 */
	public void shareMusic(ShareParams params) {
		// A failed check here is reported through ShareOperator.doFail.
		if (Util.isBlank(params.getWebpageUrl())) {
			// Checks run in the order webpage URL, title, music URL; if both the URL and the title
			// are blank, only the URL failure is reported.
			ShareOperator.doFail("跳转链接不能为空");
		} else if (Util.isBlank(params.getTitle())) {
			ShareOperator.doFail("标题不能为空");
		} else if(Util.isBlank(params.getMusicUrl())){
			ShareOperator.doFail("音乐链接不能为空");
		}else{
			Bundle bundle = new Bundle();
			bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_AUDIO);
			bundle.putString(QQShare.SHARE_TO_QQ_TITLE, params.getTitle());
			// 这条分享消息被好友点击后的跳转URL。
			bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
					params.getWebpageUrl());
			bundle.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, params.getMusicUrl());

			/** 选填操作 */
			if (Util.isNotBlank(params.getText())) {
				bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, params.getText());
			}

			if (Util.isNotBlank(params.getImagePath())) {
				bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, params.getImagePath());
			}

			bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME,
					ScreenShoot.getAppName());
			bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
			mTencent.shareToQQ(VenusSDK.getContext(), bundle,
					new BaseUIListener(VenusSDK.getContext()));
		}
	}
	
	/**
	 * 文字+链接分享
	 */
	public void shareText(ShareParams params) {
		if (Util.isBlank(params.getWebpageUrl())) {
			ShareOperator.doFail("跳转链接不能为空");
		} else if (Util.isBlank(params.getTitle())) {
			ShareOperator.doFail("标题不能为空");
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			bundle.putString(QQShare.SHARE_TO_QQ_TITLE, params.getTitle());
			// 这条分享消息被好友点击后的跳转URL。
			bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL,
					params.getWebpageUrl());

			/** 选填操作 */
			if (Util.isNotBlank(params.getText())) {
				bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, params.getText());
			}

			if (Util.isNotBlank(params.getImagePath())) {
				bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, params.getImagePath());
			}

			bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME,
					ScreenShoot.getAppName());
			bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
			mTencent.shareToQQ(VenusSDK.getContext(), bundle,
					new BaseUIListener(VenusSDK.getContext()));
		}
	}

	/**
	 * 多媒体app媒体分享
	 */
	public void shareApp(ShareParams params) {
		// Only the title is required here; no target URL is put in the bundle for the app type.
		if (Util.isBlank(params.getTitle())) {
			ShareOperator.doFail("标题不能为空");
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_APP);
			bundle.putString(QQShare.SHARE_TO_QQ_TITLE, params.getTitle());
			if (Util.isNotBlank(params.getText())) {
				bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, params.getText());
			}
			if (Util.isNotBlank(params.getImagePath())) {
				bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, params.getImagePath());
			}
			bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, ScreenShoot.getAppName());
			bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
			mTencent.shareToQQ(VenusSDK.getContext(), bundle, new BaseUIListener(VenusSDK.getContext()));
		}
	}

	/**
	 * 分享手机图片
	 */
	public void shareImage(ShareParams params) {
		// The image path is the only required field and the only content in the bundle.
		if (Util.isBlank(params.getImagePath())) {
			ShareOperator.doFail("图片路径不能为空");
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
					QQShare.SHARE_TO_QQ_TYPE_IMAGE);
			bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, params.getImagePath());
			bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME,
					ScreenShoot.getAppName());
			bundle.putInt(QQShare.SHARE_TO_QQ_EXT_INT, 2);
			// This method uses mTencent without calling init, so an earlier doShare must already
			// have created the instance. It also takes PlatformActivity's context, not VenusSDK's,
			// for both the share and the listener.
			mTencent.shareToQQ(PlatformActivity.getContext(), bundle,
					new BaseUIListener(PlatformActivity.getContext()));
		}
	}

}
