package com.dortelio.venus.core.support;

import com.dortelio.venus.core.VenusSDK;
import com.dortelio.venus.core.params.ShareParams;
import com.dortelio.venus.core.utils.ToastUtil;

/**
 * Reports the progress and the result of a share: as a prompt to the user, and to the result
 * receiver registered with share() until the menu it opened is destroyed.
 */
public class ShareOperator {
	private static ShareResultCallback receiver;

	/** 打开分享菜单，分享结果交给callback */
	public static void share(ShareParams params, ShareResultCallback callback) {
		receiver = callback;
		VenusSDK.share(params);
	}

	public static void unregisterReceiver() {
		receiver = null;
	}

	public static void doSharing() {
		ToastUtil.show(VenusSDK.getContext(), "正在分享...");
	}

	public static void doSuccess() {
		ToastUtil.show(VenusSDK.getContext(), "分享成功！");
		if (receiver != null) {
			receiver.onSuccess();
		}
	}

	public static void doFail(String message) {
		ToastUtil.show(VenusSDK.getContext(), message);
		if (receiver != null) {
			receiver.onFail(message);
		}
	}

	public static void doCancel() {
		ToastUtil.hide(VenusSDK.getContext());
		if (receiver != null) {
			receiver.onCancel();
		}
	}
}
