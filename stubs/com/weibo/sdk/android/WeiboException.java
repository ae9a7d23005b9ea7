/*
 * Stand-in for the microblog sign-in SDK's exception: carries the message the app shows.
 */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
