/*
 * Turns a JSON array into a list of Cover objects, one per element in array order. The list is
 * held in the public field mCoverList, which getCovers also returns.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverList implements Serializable{
	private static final long serialVersionUID = 4651705613737577297L;

	public ArrayList<Cover> mCoverList;

	public CoverList(JSONArray jsonArray) throws WeiboIOException, JSONException {
		constructJson(jsonArray);
	}

	public CoverList(String jsonString) throws WeiboIOException, JSONException {
		JSONArray jsonArray = new JSONArray(jsonString);
		constructJson(jsonArray);
	}

	/**
	 * Each call makes a fresh list. optJSONObject yields null for an element that is not an
	 * object, and that null is passed to the Cover constructor unchanged.
	 */
	private void constructJson(JSONArray jsonArray) throws WeiboIOException, JSONException {
		mCoverList = new ArrayList<Cover>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			Cover cover = new Cover(jsonObject);
			mCoverList.add(cover);
		}
	}

	/**
	 * Returns the internal list itself, so changes made by callers are seen here.
	 */
	public ArrayList<Cover> getCovers() {
		return mCoverList;
	}

}
