package com.sina.shiye.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One advertisement: its picture, its link and the section it opens.
 */
public class Advertise implements Serializable {
	private static final long serialVersionUID = -7296263540858806112L;

	private String pic_url;
	private String adurl;
	private String section_id;

	public Advertise(JSONObject json) {
		pic_url = json.optString("pic_url");
		adurl = json.optString("adurl");
		section_id = json.optString("section_id");
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getAdurl() {
		return adurl;
	}

	public String getSection_id() {
		return section_id;
	}
}
