/*
 * Shares text-and-link posts to QQ Zone through the Tencent SDK. doShare first looks for the QQ
 * client among installed packages and shows a toast if it is missing. Otherwise init stores the
 * SDK context in the static context field and rebuilds the static Tencent instance from the AppId
 * in config. Types 0, 1, 4 and -1 then go to shareText, which validates the fields, builds the
 * Bundle and calls shareToQzone with a BaseUIListener that reports to ShareOperator.
 */
package com.dortelio.venus.tencent;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.Tencent;
import com.dortelio.venus.core.VenusSDK;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.platform.Platform;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.core.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * QQ 空间
 * 
 */

public class Qzone extends Platform {

	public static final String TAG = "QZone";

	/** Activity */
	private static Activity context;

	/** Tencent 实例 */
	private static Tencent mTencent;

	/** 初始化 SDK */
	private void init() {
		context = VenusSDK.getContext();
		mTencent = Tencent.createInstance(config.get(Constants.APP_ID_KEY),
				context);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
	
	@Override
	protected String getPlatformName() {
		return Constants.QZONE_PLATFORM_NAME;
	}
	
	/**
	 *  判断qq是否可用
	 */
	private boolean isAvilible(String packageName) {
		// Copies every installed package name into a list and tests membership; a null or empty
		// package list yields false.
		final PackageManager packageManager = VenusSDK.getContext().getPackageManager();
	    List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
	    List<String> pName = new ArrayList<String>();
	    if (pinfo != null) {
	        for (int i = 0; i < pinfo.size(); i++) {
	            String pn = pinfo.get(i).packageName;
	            pName.add(pn);
	        }
	    }
	    return pName.contains(packageName);
	}

	@Override
	public void doShare(ShareParams params) {
		
		if(!isAvilible("com.tencent.mobileqq")){
			Toast.makeText(VenusSDK.getContext(), "未安装QQ客户端，无法分享！", Toast.LENGTH_LONG).show();
		}else{
			init();
			if (params.getType() == 0 || params.getType() == 1 || params.getType() == 4 || params.getType() == -1) {
				shareText(params);
			} else {
				// Here an unsupported type only shows a toast; ShareOperator.doFail is not called.
				Toast.makeText(context, "不支持的分享类型", Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
	/**
	 * 文字+链接分享
	 */
	public void shareText(ShareParams params) {
		if (Util.isBlank(params.getWebpageUrl())) {
			ShareOperator.doFail("跳转链接不能为空!");
		} else if (Util.isBlank(params.getTitle())) {
			ShareOperator.doFail("标题不能为空!");
		} else {
			Bundle bundle = new Bundle();
			bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
			bundle.putString(QQShare.SHARE_TO_QQ_TITLE, params.getTitle());
			// 这条分享消息被好友点击后的跳转URL。
			bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, params.getWebpageUrl());
			if (Util.isNotBlank(params.getText())) {
				// A fixed suffix is appended to the summary; when the text is blank, no summary
				// and no suffix are set.
				bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, (params.getText()+"（分享自139G）"));
			}
			if (Util.isNotBlank(params.getImagePath())) {
				// Qzone takes image URLs as a list, so the single path is wrapped in a one-element
				// ArrayList under the Qzone image key.
				ArrayList<String> imagePathList = new ArrayList<String>();
				imagePathList.add(params.getImagePath());
				bundle.putStringArrayList(QzoneShare.SHARE_TO_QZONE_KEY_IMAGE_URL, imagePathList);
			}
			mTencent.shareToQzone(context, bundle, new BaseUIListener(context));
		}
	}
	
}
