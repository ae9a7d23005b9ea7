/*
 * Holds the two addresses of a picture. It can be built from a JSONObject or from its text, and
 * each missing key is read as "".
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image: url is the displayed size, source_url the original. toString gives JSON that the
 * String constructor reads back.
 */
public class Image implements Serializable {
	private static final long serialVersionUID = 6205810742380412358L;
	private String url;
	private String source_url;

	public Image() {
	}

	public Image(JSONObject in) {
		constructJson(in);
	}

	public Image(String in) throws JSONException {
		constructJson(new JSONObject(in));
	}

	/**
	 * Both constructors share this step. Only the String constructor can throw, and only when its
	 * text is not a JSON object.
	 */
	private void constructJson(JSONObject in) {
		url = in.optString("url");
		source_url = in.optString("source_url");
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSource_url() {
		return source_url;
	}

	public void setSource_url(String source_url) {
		this.source_url = source_url;
	}

	/**
	 * A null field is left out of the output, since put removes the key for null. When read back,
	 * that field becomes "".
	 */
	@Override
	public String toString() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("url", url);
			obj.put("source_url", source_url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
