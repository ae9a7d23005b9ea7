/*
 * Stand-in for the microblog sign-in SDK's Weibo entry point (the real SDK is not available
 * here). It only holds the app key, redirect URL and the access token the app resets before
 * each sign-in; SsoHandler does the sign-in.
 */
package com.weibo.sdk.android;

public class Weibo {
	private static Weibo sInstance;

	public Oauth2AccessToken accessToken;

	private Weibo() {
	}

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}
}
