/*
 * Keeps one static Activity that is set by cfgSDK, which also loads the platform config from
 * assets, and then offers three share calls. Two of them open PlatformActivity, putting the
 * ShareParams into the intent extras under the key "ShareParams". The callback overload skips the
 * menu and hands the params straight to ShareOperator. The String overloads reject any blank
 * argument with a toast before they build the params. cfgSDK or setContext must run before any
 * share call, because every path uses the static context.
 */
package com.dortelio.venus.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dortelio.venus.core.config.ConfigManager;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.platform.PlatformActivity;
import com.dortelio.venus.core.support.ShareOperator;
import com.dortelio.venus.core.support.ShareResultCallback;
import com.dortelio.venus.core.utils.Util;

/**
 * Venus里的SDK接口
 */
public class VenusSDK {
	/**
	 * Shared by every share overload, both as the Toast context and as the Activity that starts
	 * PlatformActivity; it is null until cfgSDK or setContext assigns it.
	 */
	public static Activity context;

	/**
	 * Stores the activity before parsing the config, so a share call made later can use it;
	 * returns "success" whatever the parse outcome was.
	 */
	public static String cfgSDK(Activity activity) {
		VenusSDK.context = activity;
		ConfigManager.initConfig(activity);
		return "success";
	}

	public static Activity getContext() {
		return context;
	}

	public static void setContext(Activity context) {
		VenusSDK.context = context;
	}

	/**
	 * 
	 * <p>
	 * Title: share
	 * </p>
	 * <p>
	 * Description: 开启分享列表页
	 * </p>
	 * 
	 * @param params
	 *            分享内容的参数对象
	 */
	public static void share(ShareParams params) {
		// The extra key must equal the one PlatformActivity reads with getSerializableExtra.
		Intent intent = new Intent(context, PlatformActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ShareParams", params);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 
	 * <p>
	 * Title: share
	 * </p>
	 * <p>
	 * Description: 开启分享列表页
	 * </p>
	 * 
	 * @param url
	 *            分享用的链接
	 * @param text
	 *            分享用的文字说明
	 * @param imgUrl
	 *            分享用的图片路径
	 */
	public static void share(String url, String text, String imgUrl) {
		// Checked in the order url, text, image: only the first blank one shows its toast before
		// returning.
		if (Util.isBlank(url)) {
			Toast.makeText(context, "分享链接为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Util.isBlank(text)) {
			Toast.makeText(context, "分享内容为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Util.isBlank(imgUrl)) {
			Toast.makeText(context, "分享图片为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The type -1 matches none of the ShareParams constants, which run from 0 to 5.
		ShareParams params = new ShareParams(-1);
		params.setTitle("分享");
		params.setText(text);
		params.setWebpageUrl(url);
		params.setDescription("分享");
		params.setImagePath(imgUrl);
		Intent intent = new Intent(getContext(), PlatformActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("ShareParams", params);
		intent.putExtras(bundle);
		getContext().startActivity(intent);
	}

	/**
	 * 
	 * <p>
	 * Title: share
	 * </p>
	 * <p>
	 * Description: 在不开启分享菜单的同时，让分享结果直达给listener
	 * </p>
	 * 
	 * @param url
	 *            分享用的链接
	 * @param text
	 *            分享用的文字说明
	 * @param imagePath
	 *            分享用的图片路径
	 * @param listener
	 *            分享结果接收器
	 */
	public static void share(String url, String text, String imagePath, ShareResultCallback listener) {
		if (Util.isBlank(url)) {
			Toast.makeText(context, "分享链接为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Util.isBlank(text)) {
			Toast.makeText(context, "分享内容为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (Util.isBlank(imagePath)) {
			Toast.makeText(context, "分享图片为空", Toast.LENGTH_SHORT).show();
			return;
		}
		ShareParams params = new ShareParams(-1);
		params.setTitle("分享");
		params.setText(text);
		params.setWebpageUrl(url);
		params.setDescription("分享");
		params.setImagePath(imagePath);
		// No activity is started here; the result goes to listener through ShareOperator.
		ShareOperator.share(params, listener);
	}
}
