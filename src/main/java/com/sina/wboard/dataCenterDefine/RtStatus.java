/*
 * Holds a reposted status's text, time and optional image and user. It is built from JSON text and
 * turned back into JSON text by toString, with the nested parts carried as JSON strings inside the
 * outer object.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reposted weibo of a status. toString gives JSON that the String constructor reads back.
 */
public class RtStatus implements Serializable {
	private static final long serialVersionUID = 2897315086450113725L;
	private String text;
	private String time;
	private Image image;
	private User user;

	public RtStatus() {
	}

	/**
	 * Absent keys give "" through optString, and an image or user is built only when its value is
	 * non-empty, so a missing part leaves its field null. Input that is not a JSON object's text
	 * throws JSONException.
	 */
	public RtStatus(String in) throws JSONException {
		JSONObject json = new JSONObject(in);
		text = json.optString("text");
		time = json.optString("time");
		if (json.optString("image").length() > 0) {
			image = new Image(json.optString("image"));
		}
		if (json.optString("user").length() > 0) {
			user = new User(json.optString("user"));
		}
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * A null text or time is dropped by put, so reading the output back turns it into "".
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("text", text);
			obj.put("time", time);
			if (image != null) {
				obj.put("image", image.toString());
			}
			if (user != null) {
				obj.put("user", user.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
