package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A carousel entry: its picture, and either a link (adurl) or the section it opens.
 */
public class HomeAd_section implements Serializable {
	private static final long serialVersionUID = 6611905183442960385L;
	private String pic_url;
	private String adurl;
	private String section_id;

	public HomeAd_section() {
	}

	public HomeAd_section(JSONObject in) {
		pic_url = in.optString("pic_url");
		adurl = in.optString("adurl");
		section_id = in.optString("section_id");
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

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}
}
