/*
 * Carries a celebrity list request's page, count and with_desc as strings, each null until its
 * setter is called.
 */
package com.sina.wboard.dataCenterDefine;

/**
 * Request for a page of celebrities.
 */
public class SectionCelebrityPostInfo {
	private String page;
	private String count;
	private String with_desc;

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

	public String getWith_desc() {
		return with_desc;
	}

	public void setWith_desc(String with_desc) {
		this.with_desc = with_desc;
	}
}
