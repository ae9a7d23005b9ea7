package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A profile photo of a media account; only its small picture is shown.
 */
public class MediaProfilePhoto implements Serializable {
	private static final long serialVersionUID = -6727095338519214480L;
	private String pic_small;

	public MediaProfilePhoto(JSONObject in) {
		pic_small = in.optString("pic_small");
	}

	public String getPic_small() {
		return pic_small;
	}
}
