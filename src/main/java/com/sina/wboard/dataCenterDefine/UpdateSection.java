/*
 * Parses a section update from JSON: a timeline of Status entries, a cover Image, a section id and
 * a total, each only when its key is present and not JSON null. Absent keys leave fields null, as
 * does the no-arg constructor. Fields are parsed in the order timeline, cover, section_id, total,
 * so an exception from the timeline stops the rest.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSection implements Serializable {
	private static final long serialVersionUID = 8100362284129033278L;
	private String section_id;
	private String total;
	private Image cover;
	private ArrayList<Status> timeline;

	public UpdateSection() {

	}

	public UpdateSection(JSONObject jObject) throws JSONException {
		constructJson(jObject);
	}

	public UpdateSection(String in) throws JSONException {
		JSONObject jObject = new JSONObject(in);
		constructJson(jObject);
	}

	private void constructJson(JSONObject jObject) throws JSONException {
		if (!jObject.isNull("timeline")) {

			JSONArray jArrayTimeline = jObject.getJSONArray("timeline");

			timeline = new ArrayList<Status>();
			JSONObject statusJObject;
			for (int i = 0; i < jArrayTimeline.length(); i++) {
				// getJSONObject throws when an element is not an object; nothing catches it here,
				// so the constructor fails.
				statusJObject = jArrayTimeline.getJSONObject(i);
				Status tmp = new Status(statusJObject);
				timeline.add(tmp);
			}
		}

		if (!jObject.isNull("cover")) {
			try {
				String inCover = jObject.getString("cover");
				// A non-empty "cover" is the cover image's JSON object.
				if (inCover != null && !inCover.equals("")) {
					cover = new Image(inCover);
				}
			}

			catch (JSONException e) {
				e.printStackTrace();
				cover = null;
			}
		}

		if (!jObject.isNull("section_id")) {
			section_id = jObject.getString("section_id");
		}

		if (!jObject.isNull("total")) {
			try {
				total = jObject.getString("total");
			}

			catch (JSONException e) {
				e.printStackTrace();
				total = null;

			}
		}

	}

	public ArrayList<Status> getTimeline() {
		return timeline;
	}

	public void setTimeline(ArrayList<Status> timeline) {
		this.timeline = timeline;
	}

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public Image getCover() {
		return cover;
	}

	public void setCover(Image cover) {
		this.cover = cover;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

}
