package com.sina.wboard.dataCenterDefine;

/**
 * Request for an article's extended section info.
 */
public class ArticleSubSectionParams {
	private String section_id;
	private String article_id;
	private String type;

	public String getSection_id() {
		return section_id;
	}

	public String getArticle_id() {
		return article_id;
	}

	public String getType() {
		return type;
	}
}
