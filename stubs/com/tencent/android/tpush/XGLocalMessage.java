package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent XG push SDK's local message (outside code that can't be had here):
 * the members the game calls, holding what XGPushManager hands on to Android's notifications.
 */
public class XGLocalMessage {
	private String title;
	private String content;
	private String activity;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	String getTitle() {
		return title;
	}

	String getContent() {
		return content;
	}

	String getActivity() {
		return activity;
	}
}
