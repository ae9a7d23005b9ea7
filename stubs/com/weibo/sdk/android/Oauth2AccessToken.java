/*
 * Stand-in for the microblog sign-in SDK's access token holder: a plain token and expiry time.
 */
package com.weibo.sdk.android;

public class Oauth2AccessToken {
	private String mToken = "";
	private long mExpiresTime;

	public void setToken(String token) {
		mToken = token;
	}

	public void setExpiresTime(long expiresTime) {
		mExpiresTime = expiresTime;
	}
}
