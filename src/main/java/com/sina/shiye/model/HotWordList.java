/*
 * Builds a list of HotWord objects from a JSON array, one per element in array order. The string
 * constructor first parses the text into an array.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotWordList  implements Serializable{
	private static final long serialVersionUID = -4174419547718624558L;
	
	private ArrayList<HotWord> mHotWordList;
	
	public HotWordList(JSONArray jsonArray) throws WeiboIOException, JSONException {
		constructJson(jsonArray);
	}

	public HotWordList(String jsonString) throws WeiboIOException, JSONException {
		JSONArray jsonArray = new JSONArray(jsonString);
		constructJson(jsonArray);
	}

	/**
	 * Each call replaces the field with a new list. optJSONObject yields null for an element that
	 * is not an object, and that null goes straight to the HotWord constructor.
	 */
	private void constructJson(JSONArray jsonArray) throws WeiboIOException, JSONException {
		mHotWordList = new ArrayList<HotWord>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			HotWord hotword = new HotWord(jsonObject);
			mHotWordList.add(hotword);
		}
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<HotWord> getList() {
		return mHotWordList;
	}

}
