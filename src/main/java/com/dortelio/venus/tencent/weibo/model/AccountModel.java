/*
 * Holds the access token that WeiboAPI puts into each request it builds.
 */
package com.dortelio.venus.tencent.weibo.model;

/**
 * 已授权的账号
 */
public class AccountModel {
	private final String accessToken;

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
