/*
 * Builds an article from one timeline JSON object; string keys that are missing read as empty
 * strings through optString. The video url, image and picture list get the extra handling noted
 * below.
 */
package com.sina.shiye.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article a timeline entry points at. "video" is a list of urls, of which the first is kept.
 */
public class Article implements Serializable {
	private static final long serialVersionUID = 7743604016275018735L;

	private String title;
	private String author;
	private String content;
	private String url;
	private String source;
	private String time;
	private String videoUrl;
	private Image image;
	private ArrayList<String> picList;

	public Article(JSONObject json) throws JSONException {
		title = json.optString("title");
		author = json.optString("author");
		content = json.optString("content");
		url = json.optString("url");
		source = json.optString("source");
		time = json.optString("time");
		JSONArray video = json.optJSONArray("video");
		// A missing or empty "video" array leaves videoUrl null.
		if (video != null && video.length() > 0) {
			videoUrl = video.getString(0);
		}
		// isNull is true for a missing key and for JSON null alike, so image stays null in both
		// cases; any non-object value makes getJSONObject throw JSONException.
		if (!json.isNull("image")) {
			image = new Image(json.getJSONObject("image"));
		}
		// picList is never null: without "pic_list" it stays an empty list, and the urls are kept
		// in array order.
		picList = new ArrayList<String>();
		JSONArray pics = json.optJSONArray("pic_list");
		if (pics != null) {
			for (int i = 0; i < pics.length(); i++) {
				picList.add(pics.getString(i));
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getSource() {
		return source;
	}

	public String getTime() {
		return time;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public Image getImage() {
		return image;
	}

	public ArrayList<String> getPicList() {
		return picList;
	}
}
