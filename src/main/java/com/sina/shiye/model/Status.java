/*
 * Holds one timeline entry, decoded from a JSON object by the JSON constructor or left empty by
 * the no-argument one. Nested objects become Image, User, Article and a reposted Rtstatus, each
 * built from its own sub-object, so a parse failure inside one of them surfaces as this
 * constructor's exception. Every scalar value is kept as a String, and the class offers getters
 * but no setters.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One timeline entry. The fields are the columns of the status table (StatusDao), read and written
 * by SQLUtil under the same names; the JSON keys are those of the wboard timeline.
 */
public class Status implements Serializable {
	private static final long serialVersionUID = -6152836301287164471L;

	private String status_id;
	private String title;
	private Image image;
	private User user;
	private Article article;
	private String time;
	private Rtstatus rtStatus;
	private String text;
	private String weight;
	private String desc;
	private String type;
	private String comments;
	private String reposts;

	public Status() {
	}

	/**
	 * Keys that are missing or null leave their field null.
	 */
	public Status(JSONObject json) throws WeiboIOException, JSONException {
		// The JSON key id fills status_id, which getId reads back.
		if (!json.isNull("id")) {
			status_id = json.getString("id");
		}
		if (!json.isNull("title")) {
			title = json.getString("title");
		}
		if (!json.isNull("image")) {
			image = new Image(json.getJSONObject("image"));
		}
		if (!json.isNull("user")) {
			user = new User(json.getJSONObject("user"));
		}
		if (!json.isNull("article")) {
			article = new Article(json.getJSONObject("article"));
		}
		if (!json.isNull("time")) {
			time = json.getString("time");
		}
		// The rt key holds the repost; when rt is missing or null, rtStatus stays null, so callers
		// must check it before reading it.
		if (!json.isNull("rt")) {
			rtStatus = new Rtstatus(json.getJSONObject("rt"));
		}
		if (!json.isNull("text")) {
			text = json.getString("text");
		}
		if (!json.isNull("weight")) {
			weight = json.getString("weight");
		}
		if (!json.isNull("desc")) {
			desc = json.getString("desc");
		}
		if (!json.isNull("type")) {
			type = json.getString("type");
		}
		// The comments and reposts counts are kept as text, not numbers.
		if (!json.isNull("comments")) {
			comments = json.getString("comments");
		}
		if (!json.isNull("reposts")) {
			reposts = json.getString("reposts");
		}
	}

	public String getId() {
		return status_id;
	}

	public String getTitle() {
		return title;
	}

	public Image getImage() {
		return image;
	}

	public User getUser() {
		return user;
	}

	public Article getArticle() {
		return article;
	}

	public String getTime() {
		return time;
	}

	public Rtstatus getRtStatus() {
		return rtStatus;
	}

	public String getText() {
		return text;
	}

	public String getWeight() {
		return weight;
	}

	public String getDesc() {
		return desc;
	}

	public String getType() {
		return type;
	}

	public String getComments() {
		return comments;
	}

	public String getReposts() {
		return reposts;
	}
}
