package com.sina.shiye.model;

import java.io.Serializable;

/**
 * One stored article. The fields are the columns of the article table (ArticleDao).
 */
public class ArticleData implements Serializable {
	private static final long serialVersionUID = -5517963345706130742L;

	private String section_id;
	private String content;
	private String article_id;

	public ArticleData() {
	}

	public String getArticle_id() {
		return article_id;
	}
}
