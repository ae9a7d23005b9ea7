package com.sina.shiye.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One block of an article's content; type 2 is a picture, whose urls are read as ContentPicture
 * reads them.
 */
public class ArticleContent {

	private int type;
	private ContentPicture picture;

	public ArticleContent(JSONObject json) throws JSONException {
		type = json.optInt("type");
		picture = new ContentPicture(json);
	}

	public int getType() {
		return type;
	}

	public String getSmallUrl() {
		return picture.getSmalUrl();
	}

	public String getOriginUrl() {
		return picture.getOriUrl();
	}
}
