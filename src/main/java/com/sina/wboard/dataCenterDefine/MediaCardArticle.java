/*
 * Parses one article of a media card from a JSON object or its text into fields that have getters
 * only. Every missing text key reads as "", and a missing or empty image leaves image null.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article of a media section, as listed in a card or as fetched in full (with "content").
 */
public class MediaCardArticle implements Serializable {
	private static final long serialVersionUID = -3046318227810914257L;
	private String id;
	private String title;
	private String desc;
	private Image image;
	private String author;
	private String content;
	private String source;
	private String time;
	private String url;

	public MediaCardArticle(JSONObject in) throws JSONException {
		constructJson(in);
	}

	public MediaCardArticle(String in) throws JSONException {
		constructJson(new JSONObject(in));
	}

	/**
	 * Only the image step can throw here. The String constructor can also throw earlier, when its
	 * text is not a JSON object.
	 */
	private void constructJson(JSONObject in) throws JSONException {
		id = in.optString("id");
		title = in.optString("title");
		desc = in.optString("desc");
		// The image value is read as text and parsed again by Image's String constructor. A value
		// that is not JSON object text therefore fails the whole article, not just its image.
		if (in.optString("image").length() > 0) {
			image = new Image(in.optString("image"));
		}
		author = in.optString("author");
		content = in.optString("content");
		source = in.optString("source");
		time = in.optString("time");
		url = in.optString("url");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public Image getImage() {
		return image;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Returns "" when the listing carried no content.
	 */
	public String getContentString() {
		return content;
	}

	public String getSource() {
		return source;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}
}
