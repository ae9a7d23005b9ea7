package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home cover. The fields are the columns of the cover table (CoverDao), read and written by
 * SQLUtil under the same names.
 */
public class Cover implements Serializable {
	private static final long serialVersionUID = -3090497420166455926L;

	private String cover_id;
	private String title;
	private Image img;
	private String author;
	private String desc;
	private long time;
	private String text;

	public Cover() {
	}

	public Cover(JSONObject json) throws WeiboIOException, JSONException {
		cover_id = json.optString("id");
		title = json.optString("title");
		if (!json.isNull("cover")) {
			img = new Image(json.getJSONObject("cover"));
		}
		author = json.optString("author");
		desc = json.optString("desc");
		time = json.optLong("time");
		text = json.optString("text");
	}

	public String getTitle() {
		return title;
	}
}
