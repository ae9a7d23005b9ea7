/*
 * Reads a liked item's picture address, link and three text lines from a JSON object or its text.
 * The fields have getters only.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A liked item (book, place ...) of a media account: its picture, the link it opens, and its text
 * lines.
 */
public class PraiseItemData implements Serializable {
	private static final long serialVersionUID = 8862509237145608721L;
	private String pic;
	private String scheme;
	private String title_sub;
	private String desc1;
	private String desc2;

	public PraiseItemData(JSONObject in) {
		constructJson(in);
	}

	public PraiseItemData(String in) throws JSONException {
		constructJson(new JSONObject(in));
	}

	/**
	 * optString gives "" for each absent key, so no getter returns null after construction. Only
	 * the String constructor can throw, when its text is not a JSON object.
	 */
	private void constructJson(JSONObject in) {
		pic = in.optString("pic");
		scheme = in.optString("scheme");
		title_sub = in.optString("title_sub");
		desc1 = in.optString("desc1");
		desc2 = in.optString("desc2");
	}

	public String getPic() {
		return pic;
	}

	public String getScheme() {
		return scheme;
	}

	public String getTitle_sub() {
		return title_sub;
	}

	public String getDesc1() {
		return desc1;
	}

	public String getDesc2() {
		return desc2;
	}
}
