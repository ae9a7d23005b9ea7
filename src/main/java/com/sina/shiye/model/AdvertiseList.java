/*
 * Turns a JSON array, given parsed or as text, into a list of Advertise objects, one per element
 * and in array order.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseList implements Serializable{
	private static final long serialVersionUID = -2906821464291388421L;
	private List<Advertise> mAdvertiseList;
	public AdvertiseList(JSONArray jsonArray)throws WeiboIOException, JSONException {
		super();
		constructJson(jsonArray);
	}
	
	public AdvertiseList(String jsonString)throws WeiboIOException, JSONException {
		super();
		JSONArray jsonArray = new JSONArray(jsonString);
		constructJson(jsonArray);
	}
	/**
	 * Any exception from an element is passed on and ends parsing. An element that is not a JSON
	 * object reaches Advertise as null, because optJSONObject returns null for it.
	 */
	private void constructJson(JSONArray jsonArray)throws WeiboIOException, JSONException {
		mAdvertiseList = new ArrayList<Advertise>();
		for (int i=0;i<jsonArray.length();i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			Advertise advertise = new Advertise(jsonObject);
			mAdvertiseList.add(advertise);
		}
	}
	public List<Advertise> getAdvertiseList() {
		return mAdvertiseList;
	}
	
}
