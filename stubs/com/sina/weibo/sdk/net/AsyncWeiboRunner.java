// Stand-in for the outside Sina Weibo SDK (com.sina.weibo.sdk) and the Weibo open API behind it:
// it logs each request, then answers on the main thread as the API does when the request goes
// through: an access token for an authorization code, else the posted status with its time.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {
	public static void requestAsync(String url, WeiboParameters params, String method, final RequestListener listener) {
		StringBuilder sb = new StringBuilder(method).append(' ').append(url);
		for (Map.Entry<String, Object> e : params.values.entrySet()) {
			Object v = e.getValue();
			sb.append(' ').append(e.getKey()).append('=')
					.append(v instanceof Bitmap ? "bitmap " + ((Bitmap) v).getWidth() + "x" + ((Bitmap) v).getHeight() : v);
		}
		Log.i("AsyncWeiboRunner", sb.toString());
		final JSONObject reply = new JSONObject();
		try {
			if (params.values.containsKey("code")) {
				reply.put("access_token", "token-" + params.values.get("code"));
				reply.put("expires_in", 86400);
			} else {
				reply.put("created_at", new Date().toString());
				reply.put("text", params.values.get("status"));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(reply.toString());
			}
		});
	}
}
