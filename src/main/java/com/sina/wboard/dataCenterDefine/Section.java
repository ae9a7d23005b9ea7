/*
 * Models one section as eight string fields read from a JSON object and written back to JSON by
 * toString. The JSON key "id" maps to the field id_, and every other key matches its field name.
 * Because of this, toString output fed to the String constructor rebuilds the same non-null field
 * values. It is Serializable, which lets it sit inside SectionList and SectionCelebrity when they
 * are serialized.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Section implements Serializable {
	private static final long serialVersionUID = -3683437032045505699L;
	private String name;
	private String id_;
	private String icon;
	private String desc;
	private String display_type;
	private String dynamic;
	private String mediaweibo;
	private String polymeric;

	public Section() {
	}

	/**
	 * optString gives an empty string for a missing key, so every field is non-null after parsing.
	 */
	private void constructJson(JSONObject in) {
		id_ = in.optString("id");
		name = in.optString("name");
		desc = in.optString("desc");
		display_type = in.optString("display_type");
		icon = in.optString("icon");
		mediaweibo = in.optString("mediaweibo");
		dynamic = in.optString("dynamic");
		polymeric = in.optString("polymeric");
	}

	public Section(JSONObject in) {
		constructJson(in);
	}

	public Section(String in) throws JSONException {
		JSONObject jObjectin = new JSONObject(in);
		constructJson(jObjectin);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId_() {
		return id_;
	}

	public void setId_(String id_) {
		this.id_ = id_;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDisplay_type() {
		return display_type;
	}

	public void setDisplay_type(String display_type) {
		this.display_type = display_type;
	}

	public String getDynamic() {
		return dynamic;
	}

	public void setDynamic(String dynamic) {
		this.dynamic = dynamic;
	}

	public String getPolymeric() {
		return polymeric;
	}

	public void setPolymeric(String polymeric) {
		this.polymeric = polymeric;
	}

	public String getMediaweibo() {
		return mediaweibo;
	}

	public void setMediaweibo(String mediaweibo) {
		this.mediaweibo = mediaweibo;
	}

	@Override
	public String toString() {

		// put with a null value removes the key, so fields still null from the no-arg constructor
		// or a setter are left out of the output.
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("dynamic", dynamic);
			jObj.put("display_type", display_type);
			jObj.put("desc", desc);
			jObj.put("icon", icon);
			jObj.put("id", id_);
			jObj.put("name", name);
			jObj.put("mediaweibo", mediaweibo);
			jObj.put("polymeric", polymeric);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return jObj.toString();
	}
}
