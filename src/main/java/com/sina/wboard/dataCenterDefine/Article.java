/*
 * Holds one article and converts it to and from JSON text. The String constructor reads each text
 * key with optString, so a missing key becomes "". Nested values are handled in two ways: the
 * image goes through Image's String constructor, and pic_list and video go through toList.
 * toString writes the same keys, so the output can be passed back to the String constructor.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The article of a status. toString gives JSON that the String constructor reads back; the image
 * is written as its own JSON text, as User writes its avator.
 */
public class Article implements Serializable {
	private static final long serialVersionUID = -2316582743106615734L;
	private String title;
	private String url;
	private String content;
	private String author;
	private String time;
	private String source;
	private Image image;
	private List<String> pic_list;
	private ArrayList<String> video;

	public Article() {
	}

	public Article(String in) throws JSONException {
		JSONObject json = new JSONObject(in);
		title = json.optString("title");
		url = json.optString("url");
		content = json.optString("content");
		author = json.optString("author");
		time = json.optString("time");
		source = json.optString("source");
		// optString gives "" for a missing "image", which leaves image null. A present value is
		// parsed as JSON text, and a JSONException there fails the whole constructor.
		if (json.optString("image").length() > 0) {
			image = new Image(json.optString("image"));
		}
		pic_list = toList(json.optJSONArray("pic_list"));
		video = toList(json.optJSONArray("video"));
	}

	/**
	 * Returns null when the key is absent, so toString later leaves that key out. An empty array
	 * gives an empty list, not null. Each element is read with optString.
	 */
	private static ArrayList<String> toList(JSONArray array) {
		if (array == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public List<String> getPic_list() {
		return pic_list;
	}

	public void setPic_list(List<String> pic_list) {
		this.pic_list = pic_list;
	}

	public void setVideo(ArrayList<String> video) {
		this.video = video;
	}

	/**
	 * A null text field is dropped from the output, because JSONObject.put removes the key for a
	 * null value. When read back, that field becomes "" instead of null.
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", title);
			obj.put("url", url);
			obj.put("content", content);
			obj.put("author", author);
			obj.put("time", time);
			obj.put("source", source);
			if (image != null) {
				obj.put("image", image.toString());
			}
			if (pic_list != null) {
				obj.put("pic_list", new JSONArray(pic_list));
			}
			if (video != null) {
				obj.put("video", new JSONArray(video));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws, the keys written before it are still in the returned text.
		return obj.toString();
	}
}
