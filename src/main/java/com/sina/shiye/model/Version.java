package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest client version; empty when the reply names none.
 */
public class Version {

	private String version;

	public Version(String jsonString) throws WeiboIOException, JSONException {
		version = new JSONObject(jsonString).optString("version");
	}

	public String getVersion() {
		return version;
	}
}
