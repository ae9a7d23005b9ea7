/*
 * Carries the id of the status to repost, the text to add and an is_comment value, which this
 * class exposes only through a getter.
 */
package com.sina.wboard.dataCenterDefine;

/**
 * Request to repost a weibo.
 */
public class WeiboRetweetParams {
	private String tweet_id;
	private String status;
	private String is_comment;

	public String getTweet_id() {
		return tweet_id;
	}

	public void setTweet_id(String tweet_id) {
		this.tweet_id = tweet_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIs_comment() {
		return is_comment;
	}
}
