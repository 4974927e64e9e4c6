/*
 * Receives a request's outcome; WeiboAPI passes a ModelResult as the object.
 */
package com.dortelio.venus.tencent.weibo.network;

/**
 * 接口请求的回调，在主线程调用
 */
public interface HttpCallback {
	void onResult(Object object);
}
