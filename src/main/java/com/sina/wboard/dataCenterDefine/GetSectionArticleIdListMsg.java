package com.sina.wboard.dataCenterDefine;

/**
 * Request for the article id list of a section.
 */
public class GetSectionArticleIdListMsg {
	private String section_id;
	private String count;

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
