/*
 * Parses a media profile card from JSON into a card type name, a count kept as text, and a list of
 * MediaProfilePhoto built one per element of the "pics" array. Both constructors go through
 * constructJson; the String one parses the text into a JSONObject first.
 */
package com.sina.wboard.dataCenterDefine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaProfilePhotosListData {
	private String card_type_name;
	private String count;

	private ArrayList<MediaProfilePhoto> pics;

	public MediaProfilePhotosListData(JSONObject jObject) throws JSONException {
		constructJson(jObject);
	}

	public MediaProfilePhotosListData(String in) throws JSONException {
		JSONObject jObject = new JSONObject(in);
		constructJson(jObject);
	}

	private void constructJson(JSONObject jObject) {

		// The list is created before the early return, so a missing or non-array "pics" leaves it
		// empty, not null.
		pics = new ArrayList<MediaProfilePhoto>();
		card_type_name = jObject.optString("card_type_name");
		count = jObject.optString("count");

		JSONArray array = jObject.optJSONArray("pics");
		if (array == null)
			return;

		for (int i = 0; i < array.length(); i++) {
			// optJSONObject gives null for an element that is not an object, and that null is
			// passed on unchanged.
			JSONObject obj = array.optJSONObject(i);
			MediaProfilePhoto tmp = new MediaProfilePhoto(obj);
			pics.add(tmp);
		}
	}

	public String getCard_type_name() {
		return card_type_name;
	}

	public void setCard_type_name(String card_type_name) {
		this.card_type_name = card_type_name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public ArrayList<MediaProfilePhoto> getPics() {
		return pics;
	}

	public void setPics(ArrayList<MediaProfilePhoto> pics) {
		this.pics = pics;
	}

}
