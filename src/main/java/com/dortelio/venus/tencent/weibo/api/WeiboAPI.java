package com.dortelio.venus.tencent.weibo.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dortelio.venus.tencent.weibo.api.util.Util;
import com.dortelio.venus.tencent.weibo.model.AccountModel;
import com.dortelio.venus.tencent.weibo.model.ModelResult;
import com.dortelio.venus.tencent.weibo.network.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 腾讯微博发表接口（t/add, t/add_pic, t/add_multi）。Each call posts on its own thread and hands a
 * {@link ModelResult} to the callback on the main thread; the model class and result type
 * arguments are not used.
 */
public class WeiboAPI {
	private static final String API_URL = "https://open.t.qq.com/api/t/";
	/**
	 * Supplies the access token placed in every request.
	 */
	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		Map<String, String> params = params(context, content, format);
		// Coordinates and flags go out as decimal strings, so a longitude of 0 is sent as "0.0".
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("syncflag", String.valueOf(syncflag));
		params.put("compatibleflag", String.valueOf(compatibleflag));
		post("add", params, null, callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude, Bitmap pic,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		Map<String, String> params = params(context, content, format);
		params.put("longitude", String.valueOf(longitude));
		params.put("latitude", String.valueOf(latitude));
		params.put("syncflag", String.valueOf(syncflag));
		params.put("compatibleflag", String.valueOf(compatibleflag));
		// A non-null picture makes send switch to a multipart body.
		post("add_pic", params, pic, callback);
	}

	public void reAddWeibo(Context context, String content, String picUrl, String videoUrl, String musicUrl,
			String musicTitle, String musicAuthor, HttpCallback callback, Class<?> cls, int resultType) {
		// This call takes no format argument, so json is fixed here.
		Map<String, String> params = params(context, content, "json");
		// Null URLs stay in the map as keys and send writes them as empty values.
		params.put("pic_url", picUrl);
		params.put("video_url", videoUrl);
		params.put("music_url", musicUrl);
		params.put("music_title", musicTitle);
		params.put("music_author", musicAuthor);
		post("add_multi", params, null, callback);
	}

	private Map<String, String> params(Context context, String content, String format) {
		// A LinkedHashMap keeps insertion order, so the fields go out in the order they are put.
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Both ids are read from the preferences that Authorize fills.
		params.put("oauth_consumer_key", Util.getSharePersistent(context, "CLIENT_ID"));
		params.put("access_token", account.getAccessToken());
		params.put("openid", Util.getSharePersistent(context, "OPEN_ID"));
		params.put("oauth_version", "2.a");
		params.put("clientip", "127.0.0.1");
		params.put("format", format);
		params.put("content", content);
		return params;
	}

	private static void post(final String path, final Map<String, String> params, final Bitmap pic,
			final HttpCallback callback) {
		// The handler is bound to the main looper, so the callback runs on the main thread
		// whichever thread called post.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// Stays null after an IOException, and ModelResult reads a null reply as a
				// failure.
				String reply = null;
				try {
					reply = send(API_URL + path, params, pic);
				} catch (IOException e) {
					Log.e("WeiboAPI", path + ": " + e);
				}
				// Built on the worker thread, so the JSON parse stays off the main thread.
				final ModelResult result = new ModelResult(reply);
				handler.post(new Runnable() {
					public void run() {
						callback.onResult(result);
					}
				});
			}
		}.start();
	}

	/** A form post, or a multipart one carrying the picture as "pic". */
	private static String send(String url, Map<String, String> params, Bitmap pic) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			// The clock gives the boundary, which must not occur inside any part.
			String boundary = "venus" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", pic == null ? "application/x-www-form-urlencoded"
					: "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null values go out as empty fields rather than the text null.
				String value = e.getValue() == null ? "" : e.getValue();
				if (pic != null) {
					// Each field becomes one part: boundary line, disposition header, blank line,
					// value, then CRLF.
					sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
							.append(e.getKey()).append("\"\r\n\r\n").append(value).append("\r\n");
				} else {
					// Pairs are joined with & after the first; URLEncoder turns spaces into plus,
					// so content "a b" is sent as content=a+b.
					sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			if (pic != null) {
				// Only the picture part's headers go into the text; the image bytes follow them
				// directly.
				sb.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"pic\"; ")
						.append("filename=\"pic.png\"\r\nContent-Type: image/png\r\n\r\n");
			}
			out.write(sb.toString().getBytes("UTF-8"));
			if (pic != null) {
				// The quality of 100 has no effect for PNG, which is lossless, and the bytes
				// stream straight into the connection.
				pic.compress(Bitmap.CompressFormat.PNG, 100, out);
				// The closing boundary carries the trailing -- that ends the multipart body.
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			}
			out.close();
			// getInputStream throws IOException on an HTTP error status, so such replies reach the
			// callback as a null reply.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies 4 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs after success and after failure, so the connection is freed either way.
			conn.disconnect();
		}
	}
}
