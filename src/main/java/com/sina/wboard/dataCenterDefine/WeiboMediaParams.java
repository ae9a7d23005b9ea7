package com.sina.wboard.dataCenterDefine;

/**
 * Request on a media section: its section id and media uid, and the page and count for paged
 * calls.
 */
public class WeiboMediaParams {
	private String section_id;
	private String media_uid;
	private int page;
	private int count;

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public String getMedia_uid() {
		return media_uid;
	}

	public void setMedia_uid(String media_uid) {
		this.media_uid = media_uid;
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
