/*
 * Wraps an ordered list of Section. It is built either from a JSON array, given directly or as
 * text, with one Section per element, or from an existing list.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionList implements Serializable {
	private static final long serialVersionUID = 7459342843419443568L;
	private ArrayList<Section> mSectionList;

	public SectionList(JSONArray jsonArray) throws JSONException {

		constructJson(jsonArray);

	}

	public SectionList(ArrayList<Section> in) {
		// Keeps the given list itself; getSections returns that same list, so a change made
		// through either reference is seen by both.
		mSectionList = in;
	}

	public SectionList(String jsonStr) throws JSONException {
		JSONArray json = new JSONArray(jsonStr);
		constructJson(json);
	}

	private void constructJson(JSONArray json) {

		mSectionList = new ArrayList<Section>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jsonobj = json.optJSONObject(i);
			Section section = new Section(jsonobj);
			mSectionList.add(section);
		}

	}

	public ArrayList<Section> getSections() {
		return mSectionList;
	}

}
