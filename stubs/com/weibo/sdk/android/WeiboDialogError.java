/*
 * Stand-in for the microblog sign-in SDK's dialog error: carries the message the app shows.
 */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
