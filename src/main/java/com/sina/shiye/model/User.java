package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The wboard user (user_id, username, avator, verified, description) under the accessor names this
 * layer uses for the id.
 */
public class User extends com.sina.wboard.dataCenterDefine.User {
	private static final long serialVersionUID = 6016934786237651946L;

	public User() {
	}

	public User(String userInfo) throws WeiboIOException, JSONException {
		super(userInfo);
	}

	public User(JSONObject json) throws WeiboIOException, JSONException {
		super(json);
	}

	public String getUser_id() {
		return getUid();
	}

	public void setUser_id(String user_id) {
		setUid(user_id);
	}
}
