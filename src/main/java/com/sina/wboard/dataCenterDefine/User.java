/*
 * Parses a user from JSON into username, user id, verified flag, description and an avatar Image,
 * and toString writes the same keys back out. Identity rests on username alone: equals and
 * hashCode ignore the other fields. The String constructor throws JSONException when the text is
 * not a JSON object, while a JSONException inside constructJson is printed and swallowed.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {

	private static final long serialVersionUID = -9162589806030245880L;
	private String username;

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

	private String uid;
	private Image avator;
	private String verified;
	private String description;

	public User() {

	}

	/**
	 * All reads share one try block. If "avator" is absent or null it is skipped. If it is not
	 * object JSON, new JSONObject throws after the other fields are already set.
	 */
	private void constructJson(JSONObject jsonObject) {
		try {
			username = jsonObject.optString("username");
			uid = jsonObject.optString("user_id");
			verified = jsonObject.optString("verified");
			description = jsonObject.optString("description");
			if (!jsonObject.isNull("avator")) {
				avator = new Image(new JSONObject(jsonObject.optString("avator")));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public User(JSONObject tmpObj) throws JSONException {
		constructJson(tmpObj);
	}

	public User(String userInfo) throws JSONException {
		JSONObject userInfoJObject = new JSONObject(userInfo);

		constructJson(userInfoJObject);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only username is hashed, matching equals; a null username gives 31 * 1 + 0 = 31.
		result = prime * result + ((username == null) ? 0 : username.hashCode());

		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User other = (User) obj;

		// Two users with the same username, including both null, are equal even when their uids
		// differ.
		if (username == null) {
			if (other.username != null)
				return false;
		} else if (!username.equals(other.username))
			return false;
		return true;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public Image getAvator() {
		return avator;
	}

	public void setAvator(Image avator) {
		this.avator = avator;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", username);
			// Keys match those read by constructJson, including "user_id" for uid; the avatar is
			// written as its toString text, which constructJson reads back as a string and parses
			// with new JSONObject.
			obj.put("user_id", uid);
			if (avator != null) {
				obj.put("avator", avator.toString());
			}
			obj.put("verified", verified);
			obj.put("description", description);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return obj.toString();
	}

	public String getUid() {
		return uid;
	}
}
