package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The home carousel: the "ad" entries and the "section" entries. Both arrays are required.
 */
public class HomeAdData implements Serializable {
	private static final long serialVersionUID = 4472930417163550846L;
	private HomeAd_sectionList adList;
	private HomeAd_sectionList sectionList;

	public HomeAdData(JSONObject in) throws JSONException {
		adList = new HomeAd_sectionList(in.getJSONArray("ad"));
		sectionList = new HomeAd_sectionList(in.getJSONArray("section"));
	}

	public HomeAd_sectionList getAdList() {
		return adList;
	}

	public HomeAd_sectionList getSectionList() {
		return sectionList;
	}
}
