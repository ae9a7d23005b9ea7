/*
 * Parses a JSON array of picture entries into a list of ContentPicture objects, one per element,
 * in array order, and exposes that list through a getter and a setter. Both parsing constructors
 * share constructJson, which appends to the list created when the field is initialised.
 */
package com.sina.shiye.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Content implements Serializable{
	private static final long serialVersionUID = -8841035304820682410L;
	
	private ArrayList<ContentPicture> picList = new ArrayList<ContentPicture>();
		
	public Content() {
	}
	
	public Content(String jsonString) throws JSONException
	{
		JSONArray json = new JSONArray(jsonString);
		constructJson(json);
	}
	
	public Content(JSONArray json) throws JSONException
	{
		constructJson(json);
	}
	
	/**
	 * getJSONObject throws JSONException when an element is not an object, so one bad element
	 * aborts the whole constructor. An empty array leaves the list empty.
	 */
	private void constructJson(JSONArray json) throws JSONException
	{
		for(int i = 0;i < json.length(); i++)
		{
			JSONObject object = json.getJSONObject(i);
			ContentPicture pic = new ContentPicture(object);
			picList.add(pic);
		}
	}

	public ArrayList<ContentPicture> getPicList() {
		return picList;
	}

	/**
	 * Replaces the list reference held here with the argument as given.
	 */
	public void setPicList(ArrayList<ContentPicture> picList) {
		this.picList = picList;
	}

}
