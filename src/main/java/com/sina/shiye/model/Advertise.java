package com.sina.shiye.model;

import com.sina.wboard.dataCenterDefine.HomeAd_section;

import org.json.JSONObject;

/**
 * One advertisement: its picture, its link and the section it opens. The same entry as the
 * data layer's HomeAd_section, under the name the category ads use.
 */
public class Advertise extends HomeAd_section {
	private static final long serialVersionUID = -7296263540858806112L;

	public Advertise(JSONObject json) {
		super(json);
	}
}
