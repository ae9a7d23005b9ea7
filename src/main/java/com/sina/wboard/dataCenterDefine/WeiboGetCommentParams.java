/*
 * Carries a tweet id with paging for a comment request; page and count are ints and stay 0 until
 * set, while tweet_id stays null until set.
 */
package com.sina.wboard.dataCenterDefine;

/**
 * Request for a page of a weibo's comments.
 */
public class WeiboGetCommentParams {
	private String tweet_id;
	private int page;
	private int count;

	public String getTweet_id() {
		return tweet_id;
	}

	public void setTweet_id(String tweet_id) {
		this.tweet_id = tweet_id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
