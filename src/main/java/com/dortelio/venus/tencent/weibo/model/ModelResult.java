package com.dortelio.venus.tencent.weibo.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply of a Weibo API call: ret 0 is success; ret 3 means the token was refused. No reply
 * (a network error) is a failure.
 */
public class ModelResult {
	private final String reply;
	private int ret = -1;

	public ModelResult(String reply) {
		this.reply = reply;
		if (reply != null) {
			try {
				ret = new JSONObject(reply).optInt("ret", -1);
			} catch (JSONException e) {
				ret = -1;
			}
		}
	}

	public boolean isSuccess() {
		return ret == 0;
	}

	public boolean isExpires() {
		return ret == 3;
	}

	@Override
	public String toString() {
		return String.valueOf(reply);
	}
}
