/*
 * Stand-in for the microblog sign-in SDK's single-sign-on handler. No sign-in service exists
 * here, so authorize() answers at once from the run's configuration (system properties):
 *   weibo.sso.result  "cancel" or "error" to report that outcome; otherwise the sign-in completes
 *   weibo.sso.token   the access token handed to onComplete (required to complete)
 *   weibo.sso.uid     the user id handed to onComplete (required to complete)
 *   weibo.sso.expires_in  seconds, default 86400
 * authorizeCallBack has nothing pending and does nothing.
 */
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;

public class SsoHandler {
	private Weibo mWeibo;

	public SsoHandler(Activity activity, Weibo weibo) {
		mWeibo = weibo;
	}

	public void authorize(WeiboAuthListener listener) {
		String result = System.getProperty("weibo.sso.result", "");
		String token = System.getProperty("weibo.sso.token", "");
		String uid = System.getProperty("weibo.sso.uid", "");
		String expiresIn = System.getProperty("weibo.sso.expires_in", "86400");
		if ("cancel".equals(result)) {
			listener.onCancel();
		} else if ("error".equals(result) || token.length() == 0 || uid.length() == 0) {
			listener.onError(new WeiboDialogError("sign-in failed"));
		} else {
			Oauth2AccessToken accessToken = new Oauth2AccessToken();
			accessToken.setToken(token);
			accessToken.setExpiresTime(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
			mWeibo.accessToken = accessToken;
			Bundle values = new Bundle();
			values.putString("access_token", token);
			values.putString("expires_in", expiresIn);
			values.putString("uid", uid);
			listener.onComplete(values);
		}
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
