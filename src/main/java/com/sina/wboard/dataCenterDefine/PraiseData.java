/*
 * Parses a praise card from a JSON string: card type name and count as text, plus one
 * PraiseItemData built from the first entry of "pro_items". constructJson is public and can be run
 * again on an existing object.
 */
package com.sina.wboard.dataCenterDefine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseData {

	private String card_type_name;
	private String count;
	private PraiseItemData praiseItem;

	public PraiseData(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		constructJson(json);
	}

	public void constructJson(JSONObject jobj) throws JSONException {
		card_type_name = jobj.optString("card_type_name");
		count = jobj.optString("count");
		JSONArray json_praiseItems = jobj.optJSONArray("pro_items");
		// With no array or an empty one, praiseItem keeps its earlier value, null on first use;
		// entries after index 0 are always ignored.
		if (json_praiseItems == null || json_praiseItems.length() <= 0)
			return;

		praiseItem = new PraiseItemData(json_praiseItems.getString(0));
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

	public PraiseItemData getPraiseItem() {
		return praiseItem;
	}

	public void setPraiseItem(PraiseItemData praiseItem) {
		this.praiseItem = praiseItem;
	}

}
