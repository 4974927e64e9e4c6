/*
 * Receives how one share ended: success, failure with its message, or cancellation.
 */
package com.dortelio.venus.core.support;

/**
 * 分享结果接收器
 */
public interface ShareResultCallback {
	void onSuccess();

	void onFail(String message);

	void onCancel();
}
