/*
 * Names one article by section id, article id and url. The two ids have setters, but url has only
 * a getter here.
 */
package com.sina.wboard.dataCenterDefine;

/**
 * Identifies an article to collect, uncollect or query.
 */
public class CollectionInfo {
	private String section_id;
	private String article_id;
	private String url;

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public String getArticle_id() {
		return article_id;
	}

	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}

	public String getUrl() {
		return url;
	}
}
