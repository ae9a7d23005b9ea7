/*
 * Parses an update record made of a timeline of Status entries, a cover Image, a description and a
 * section id. Both JSON constructors go through constructJson, and the no-argument constructor
 * leaves every field null.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Update implements Serializable{
	private static final long serialVersionUID = 8100362284129033278L;

	private ArrayList<Status> timeLineList;
	private Image cover;
	private String desc;
	/**
	 * Read from the "section_id" key and exposed as getSectionId.
	 */
	private String section_id;

	public Update() {
	}
	
	public Update(JSONObject json) throws WeiboIOException,JSONException {
		constructJson(json);
	}

	public Update(String jsonString) throws WeiboIOException,JSONException {
		JSONObject json = new JSONObject(jsonString);
		constructJson(json);
	}
	
	/**
	 * Each key is read only if it is present and not JSON null, so missing parts leave their
	 * fields null. With no "timeline" key the list stays null rather than empty. No exceptions are
	 * caught here, so one failing part aborts the whole constructor.
	 */
	private void constructJson(JSONObject json) throws JSONException, WeiboIOException
	{
		JSONArray jArray;
		if(!json.isNull("timeline"))
		{
			jArray = json.getJSONArray("timeline");
			timeLineList = new ArrayList<Status>();
			// getJSONObject throws JSONException when an element is not an object, which stops
			// both the loop and the constructor.
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject object=jArray.getJSONObject(i);
				Status element=new Status(object);
				timeLineList.add(element);
			}
		}
		if(!json.isNull("cover"))
		{
			cover = new Image(json.getJSONObject("cover"));
		}
		if(!json.isNull("desc"))
		{
			desc = json.getString("desc");
		}
		if(!json.isNull("section_id"))
		{
			section_id = json.getString("section_id");
		}
	}

	public ArrayList<Status> getTimeLineList() {
		return timeLineList;
	}

	public void setTimeLineList(ArrayList<Status> timeLineList) {
		this.timeLineList = timeLineList;
	}

	public Image getCover() {
		return cover;
	}

	public void setCover(Image cover) {
		this.cover = cover;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getSectionId() {
		return section_id;
	}

	public void setSectionId(String sectionId) {
		this.section_id = sectionId;
	}

}
