/*
 * Plain holder for three strings, a section id, an article id and with_friend, set and read
 * through accessors with no parsing or checks.
 */
package com.sina.wboard.dataCenterDefine;

public class MediaWeiboArticleDetailParams {
	private String section_id;
	private String article_id;
	private String with_friend;

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String in) {
		section_id = in;

	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String in) {
		article_id = in;
	}

	public String getWith_friend() {
		return with_friend;
	}

	public void setWith_friend(String in) {
		with_friend = in;
	}
}
