/*
 * Holds a comment's text, author name, avatar url and creation time, read once from a JSONObject
 * and exposed read-only.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A comment: its text, its author's name and avatar, and when it was written.
 */
public class WeiboComment implements Serializable {
	private static final long serialVersionUID = -4418865360724105127L;
	private String text;
	private String name;
	private String profile_image_url;
	private String created_at;

	/**
	 * optString gives "" for a missing key, so no field is null after construction.
	 */
	public WeiboComment(JSONObject in) {
		text = in.optString("text");
		name = in.optString("name");
		profile_image_url = in.optString("profile_image_url");
		created_at = in.optString("created_at");
	}

	public String getText() {
		return text;
	}

	public String getName() {
		return name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public String getCreated_at() {
		return created_at;
	}
}
