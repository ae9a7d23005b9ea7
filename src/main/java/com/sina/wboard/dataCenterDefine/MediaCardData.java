/*
 * Reads a card's push time and its articles from a JSON object, keeping the order of the JSON
 * array.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One card: the articles pushed together ("article_list") and the time of the push.
 */
public class MediaCardData implements Serializable {
	private static final long serialVersionUID = 1205718923371046395L;
	private String time;
	private ArrayList<MediaCardArticle> articleList;

	public MediaCardData(JSONObject in) throws JSONException {
		time = in.optString("time");
		articleList = new ArrayList<MediaCardArticle>();
		JSONArray array = in.optJSONArray("article_list");
		// A missing article_list gives an empty list, because the null check ends the loop at
		// once. A non-object element, or an article whose image fails to parse, throws and fails
		// the whole card.
		for (int i = 0; array != null && i < array.length(); i++) {
			articleList.add(new MediaCardArticle(array.getJSONObject(i)));
		}
	}

	public String getTime() {
		return time;
	}

	public ArrayList<MediaCardArticle> getArticleList() {
		return articleList;
	}
}
