/*
 * Builds the reposted weibo of a timeline entry from its JSON object, nesting an Image and a User
 * when those keys are present; afterwards it is read-only, with getters only.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reposted weibo inside a timeline entry.
 */
public class Rtstatus implements Serializable {
	private static final long serialVersionUID = -1838270926115523097L;

	private String text;
	private String time;
	private Image image;
	private User user;

	/**
	 * A missing text or time becomes an empty string through optString, whereas Status leaves such
	 * fields null; image and user stay null when their key is absent or JSON null.
	 */
	public Rtstatus(JSONObject json) throws WeiboIOException, JSONException {
		text = json.optString("text");
		time = json.optString("time");
		if (!json.isNull("image")) {
			image = new Image(json.getJSONObject("image"));
		}
		if (!json.isNull("user")) {
			user = new User(json.getJSONObject("user"));
		}
	}

	public String getText() {
		return text;
	}

	public String getTime() {
		return time;
	}

	public Image getImage() {
		return image;
	}

	public User getUser() {
		return user;
	}
}
