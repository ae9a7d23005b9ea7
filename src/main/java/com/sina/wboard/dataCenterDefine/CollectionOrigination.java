package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Where a collected article was first published: its original section and article ids.
 */
public class CollectionOrigination implements Serializable {
	private static final long serialVersionUID = 6093275410622883957L;
	private String original_section_id;
	private String original_article_id;

	public CollectionOrigination(JSONObject in) {
		original_section_id = in.optString("original_section_id");
		original_article_id = in.optString("original_article_id");
	}
}
