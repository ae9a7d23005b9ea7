/*
 * Parses a person entry from JSON: uid, name, avatar URL, description, verified flag and a nested
 * SectionList of that person's sections. Each key is read only when present, so a missing key
 * leaves its field null rather than an empty string. It is Serializable together with its
 * SectionList.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionCelebrity implements Serializable {
	private static final long serialVersionUID = 4409580387010740965L;
	private String uid;
	private String name;
	private String imgUrl;
	private String description;
	private String verified;
	private SectionList sectionList;

	public SectionCelebrity() {

	}

	public SectionCelebrity(String in) throws JSONException {
		JSONObject jobj = new JSONObject(in);
		constructJson(jobj);
	}

	public SectionCelebrity(JSONObject jObject) throws JSONException {
		constructJson(jObject);
	}

	private void constructJson(JSONObject in) throws JSONException {
		if (in.has("uid")) {
			uid = in.getString("uid");
		}

		if (in.has("name")) {
			name = in.getString("name");
		}

		// The JSON key is "avatar", but the value is stored in imgUrl.
		if (in.has("avatar")) {
			imgUrl = in.getString("avatar");
		}

		if (in.has("verified")) {
			setVerified(in.getString("verified"));
		}

		if (in.has("description")) {
			setDescription(in.getString("description"));
		}

		// getJSONArray throws JSONException when the value is not an array, and that exception
		// makes the constructor fail.
		if (in.has("section_list")) {
			JSONArray jArrayin_SectionList = in.getJSONArray("section_list");

			sectionList = new SectionList(jArrayin_SectionList);
		}
	}

	public SectionList getSectionList() {
		return sectionList;
	}

	public void setSectionList(SectionList in) {
		sectionList = in;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String in) {
		uid = in;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String in) {
		this.imgUrl = in;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVerified() {
		return verified;
	}

	public void setVerified(String verified) {
		this.verified = verified;
	}

}
