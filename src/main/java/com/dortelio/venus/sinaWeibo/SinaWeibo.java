/*
 * Sends a share to Sina Weibo by one of two paths, and reports that sharing has started before
 * choosing. Type -1 opens the installed Weibo client's edit screen directly with an ACTION_SEND
 * intent. Every other type starts SinaWeiboShareActivity, with the parameters in a Bundle.
 */
package com.dortelio.venus.sinaWeibo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dortelio.venus.core.VenusSDK;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.platform.Platform;
import com.dortelio.venus.core.support.ShareOperator;

import java.io.File;

/**
 * 新浪微博第三方平台实现
 * 
 */
public class SinaWeibo extends Platform {

	public static final String TAG = "SinaWeibo";//调试TAG
	public static final String PLATFORM_NAME = "SinaWeibo";//平台名称

	@Override
	public void doShare(ShareParams sp) {
		ShareOperator.doSharing();
		if (sp.getType() == -1) {//直接分享类型（直接调用微博客户端分享）
			doShare(sp.getText(), sp.getImagePath(), sp.getWebpageUrl());
		} else {//其他类型通过分享界面分享
			Intent i = new Intent(VenusSDK.getContext(), SinaWeiboShareActivity.class);
			Bundle b = new Bundle();
			// The parameters travel as a Serializable under the key "ShareParams".
			b.putSerializable("ShareParams", sp);
			i.putExtras(b);
			context.startActivity(i);
		}
	}

	/**
	 * 直接分享（调用新浪微博客户端的编辑界面）
	 * 
	 * @param text
	 *            文字内容
	 * @param imagePath
	 *            图片本地路径
	 * @param webpageUrl
	 *            跳转地址
	 */
	private void doShare(String text, String imagePath, String webpageUrl) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		// The link is appended in parentheses, e.g. text "hi" with url U gives "hi（分享自：U）"; a null
		// or empty url uses a fixed default site instead.
		if (webpageUrl != null && webpageUrl.length() != 0) {
			intent.putExtra(Intent.EXTRA_TEXT, text + "（分享自：" + webpageUrl + "）");
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, text + "（分享自：http://www.sample-site.example）");
		}
		// The image is attached only when imagePath is non-null, because new File(null) throws
		// NullPointerException outside the try block.
		if (imagePath != null) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		// Needed because the intent is started from a package context, not from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// createPackageContext fails when the Weibo package is missing; that failure, and any
			// other exception here, is reported as the client not being installed.
			final Context tmpContext = context.createPackageContext("com.sina.weibo", Context.CONTEXT_IGNORE_SECURITY);
			// The explicit class name sends the intent straight to the client's edit screen, with
			// no chooser.
			intent.setClassName(tmpContext, "com.sina.weibo.EditActivity");
			tmpContext.startActivity(intent);
		} catch (Exception e) {
			ShareOperator.doFail("未安装新浪微博客户端，无法分享！");
		}
	}

	@Override
	protected String getPlatformName() {
		return PLATFORM_NAME;
	}

	@Override
	protected String getTag() {
		return TAG;
	}

}
