package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article of a media section read by friends: the article ("article", a Status), the friend
 * who read it ("user", in the celebrity shape), how many friends read it and when.
 */
public class MediaFriendsArticleData implements Serializable {
	private static final long serialVersionUID = 7783403152986614522L;
	private String count;
	private String time;
	private Status mediaArticle;
	private SectionCelebrity mediaUser;

	public MediaFriendsArticleData(JSONObject in) throws JSONException {
		count = in.optString("count");
		time = in.optString("time");
		mediaArticle = new Status(in.getJSONObject("article"));
		mediaUser = new SectionCelebrity(in.getJSONObject("user"));
	}

	public String getCount() {
		return count;
	}

	public String getTime() {
		return time;
	}

	public Status getMediaArticle() {
		return mediaArticle;
	}

	public SectionCelebrity getMediaUser() {
		return mediaUser;
	}
}
