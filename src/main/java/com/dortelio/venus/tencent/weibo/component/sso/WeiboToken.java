/*
 * A mutable holder for a sign-in token, its open id and its expiry.
 */
package com.dortelio.venus.tencent.weibo.component.sso;

public class WeiboToken {
	public String accessToken;
	public String openID;
	public long expiresIn;
}
