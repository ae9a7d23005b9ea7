/*
 * Parses JSON array text into Users, in array order; malformed text or an element that is not an
 * object throws JSONException.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One page of friends, an array of users.
 */
public class HistoryFriends {

	private List<User> list = new ArrayList<User>();

	public HistoryFriends(String jsonString) throws WeiboIOException, JSONException {
		JSONArray array = new JSONArray(jsonString);
		for (int i = 0; i < array.length(); i++) {
			list.add(new User(array.getJSONObject(i)));
		}
	}

	public List<User> getList() {
		return list;
	}
}
