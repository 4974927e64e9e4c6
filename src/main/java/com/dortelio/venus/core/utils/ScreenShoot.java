/*
 * Small helpers that read the app's display label and decode an image file into a Bitmap.
 */
package com.dortelio.venus.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dortelio.venus.core.VenusSDK;

public class ScreenShoot {
	/** 应用名称 */
	public static String getAppName() {
		Context context = VenusSDK.getContext();
		// loadLabel falls back to the package name when the app declares no label.
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/** 读取本地图片，文件不存在或无法解码时返回null */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
