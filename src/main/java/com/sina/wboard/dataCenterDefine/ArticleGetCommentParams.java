/*
 * Describes a comment request: which article, which page and how many per page, all held as
 * strings. Each field is null until its setter is called.
 */
package com.sina.wboard.dataCenterDefine;

/**
 * Request for a page of an article's comments.
 */
public class ArticleGetCommentParams {
	private String url;
	private String page;
	private String count;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
