/*
 * Plain holder for a tweet id and a comment text, both strings, set and read with no checks or
 * parsing.
 */
package com.sina.wboard.dataCenterDefine;

public class WeiboPubCommentParams {
	private String tweet_id;
	private String comment;

	public String getTweet_id() {
		return tweet_id;
	}

	public void setTweet_id(String tweet_id) {
		this.tweet_id = tweet_id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
