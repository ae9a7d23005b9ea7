/*
 * Builds a list of carousel entries from a JSON array, one HomeAd_section for each element.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One list of carousel entries, in the order of the JSON array.
 */
public class HomeAd_sectionList implements Serializable {
	private static final long serialVersionUID = -8160233618207917054L;
	private ArrayList<HomeAd_section> advertiseList;

	public HomeAd_sectionList(JSONArray in) throws JSONException {
		advertiseList = new ArrayList<HomeAd_section>();
		// getJSONObject throws JSONException when an element is not an object, so one bad element
		// fails the whole list. An empty array gives an empty list.
		for (int i = 0; i < in.length(); i++) {
			advertiseList.add(new HomeAd_section(in.getJSONObject(i)));
		}
	}

	public ArrayList<HomeAd_section> getAdvertiseList() {
		return advertiseList;
	}
}
