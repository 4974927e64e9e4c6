// Stand-in for the outside Sina Weibo SDK (com.sina.weibo.sdk): only the members this project calls.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
