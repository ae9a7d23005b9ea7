/*
 * Reads the server's newest-version reply from a JSON object into five strings, which callers read
 * through getters. There are no setters, so the values are fixed once the object is constructed.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The newest version offered by the server, with its prompt and download addresses.
 */
public class Get_LastVersion implements Serializable {
	private static final long serialVersionUID = -1590285216938125601L;
	private String version;
	private String prompt;
	private String desc;
	private String download;
	private String wapurl;

	/**
	 * optString turns each missing key into "", so no getter returns null and this constructor
	 * does not throw.
	 */
	public Get_LastVersion(JSONObject in) {
		version = in.optString("version");
		prompt = in.optString("prompt");
		desc = in.optString("desc");
		download = in.optString("download");
		wapurl = in.optString("wapurl");
	}

	public String getVersion() {
		return version;
	}

	public String getPrompt() {
		return prompt;
	}

	public String getDesc() {
		return desc;
	}

	public String getDownload() {
		return download;
	}

	public String getWapurl() {
		return wapurl;
	}
}
