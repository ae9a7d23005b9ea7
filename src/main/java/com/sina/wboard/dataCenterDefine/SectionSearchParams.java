package com.sina.wboard.dataCenterDefine;

/**
 * Request for a section search. Blank count, page and type are left out of the request.
 */
public class SectionSearchParams {
	private String keyword;
	private String page;
	private String count;
	private String type;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
