/*
 * Parses a friend list from JSON: a total kept as text and one LoginUser per element of the
 * "friend" array, in order.
 */
package com.sina.wboard.dataCenterDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboFriendBilateralData {

	private String total;
	private ArrayList<LoginUser> friend_list;

	public WeiboFriendBilateralData(JSONObject jobj) throws JSONException {
		constructJson(jobj);
	}

	public WeiboFriendBilateralData(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		constructJson(json);
	}

	private void constructJson(JSONObject json) throws JSONException {

		total = json.optString("total");
		// optString turns the "friend" value into text, which is then parsed again; if the key is
		// missing, the empty text is not a valid array, JSONArray throws and the constructor
		// fails.
		JSONArray json_friendList = new JSONArray(json.optString("friend"));
		friend_list = new ArrayList<LoginUser>();
		for (int i = 0; i < json_friendList.length(); i++) {
			JSONObject jsonobj = json_friendList.optJSONObject(i);
			LoginUser friend = new LoginUser(jsonobj);
			friend_list.add(friend);
		}

	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public ArrayList<LoginUser> getFriend_list() {
		return friend_list;
	}

	public void setFriend_list(ArrayList<LoginUser> friend_list) {
		this.friend_list = friend_list;
	}
}
