package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of an article's comments, read from "comments_list" in the order of the JSON array.
 */
public class GetArticle_Comments implements Serializable {
	private static final long serialVersionUID = 2551092937510344078L;
	private ArrayList<WeiboComment> comments_list;

	public GetArticle_Comments(JSONObject in) throws JSONException {
		comments_list = new ArrayList<WeiboComment>();
		JSONArray array = in.getJSONArray("comments_list");
		for (int i = 0; i < array.length(); i++) {
			comments_list.add(new WeiboComment(array.getJSONObject(i)));
		}
	}

	public ArrayList<WeiboComment> getComments_list() {
		return comments_list;
	}
}
