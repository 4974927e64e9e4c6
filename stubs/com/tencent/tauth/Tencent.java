// Stand-in for the outside QQ open SDK (com.tencent.tauth): it logs each share it is handed and
// reports it done through the caller's listener, as the SDK does once QQ has sent it.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Tencent {
	public static final String TAG = "Tencent";
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQzone", params, listener);
	}

	private void share(String what, Bundle params, IUiListener listener) {
		StringBuilder sb = new StringBuilder(what).append(" appId=").append(appId);
		for (String key : params.keySet()) {
			sb.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.i(TAG, sb.toString());
		listener.onComplete(sb.toString());
	}
}
