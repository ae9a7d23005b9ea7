package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A weibo user profile as returned by weibo_interface (users/show). A reply without a name is not
 * a profile and throws JSONException.
 */
public class UserData {

	private String name;
	private String avatarLarge;

	public UserData(String jsonString) throws WeiboIOException, JSONException {
		JSONObject json = new JSONObject(jsonString);
		name = json.getString("name");
		avatarLarge = json.optString("avatar_large");
	}

	public String getName() {
		return name;
	}

	public String getAvatarLarge() {
		return avatarLarge;
	}
}
