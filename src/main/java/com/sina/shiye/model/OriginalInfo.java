/*
 * Records where a reposted item came from: the original section id and the original article id,
 * both parsed from JSON. Equality and hashing depend only on the article id.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OriginalInfo implements Serializable{
	private static final long serialVersionUID = 3656932770860074481L;
	private String originSectionId;//原始微头条id
	private String originArticleId;//原始微头条的文章id
	
	public OriginalInfo() {
	}
	
	/**
	 * optString yields an empty string for a missing key, so parsed fields are never null. Only
	 * the no-argument constructor leaves them null.
	 */
	private void constructJson(JSONObject json) throws WeiboIOException, JSONException {
		originSectionId = json.optString("original_section_id");
		originArticleId = json.optString("original_article_id");
	}

	public OriginalInfo(JSONObject json) throws WeiboIOException, JSONException {
		constructJson(json);
	}

	public OriginalInfo(String jsonString) throws WeiboIOException, JSONException {
		JSONObject json = new JSONObject(jsonString);
		constructJson(json);
	}

	public String getOriginSectionId() {
		return originSectionId;
	}

	public String getOriginArticleId() {
		return originArticleId;
	}

	public void setOriginArticleId(String articleId) {
		this.originArticleId = articleId;
	}

	public void setOriginSectionId(String sectionId) {
		this.originSectionId = sectionId;
	}

	/**
	 * Two instances with the same article id are equal even when their section ids differ. Two
	 * null article ids also count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		OriginalInfo other = (OriginalInfo) obj;
		if (originArticleId == null) {
			if (other.originArticleId != null)
				return false;
		} else if (!originArticleId.equals(other.originArticleId))
			return false;
		return true;
	}
	
	/**
	 * Uses only the article id, to match equals. Example: a null id gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (originArticleId == null ? 0 : originArticleId.hashCode());
		return result;
	}
}
