/*
 * Parses a page of cards from a JSON object or its text. total is kept as text and is not checked
 * against the number of cards read.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of a media section's cards: "card_list", in the order of the JSON array, and "total".
 */
public class MediaCardListData implements Serializable {
	private static final long serialVersionUID = -5386072961130282469L;
	private ArrayList<MediaCardData> cardList;
	private String total;

	public MediaCardListData(JSONObject in) throws JSONException {
		constructJson(in);
	}

	public MediaCardListData(String in) throws JSONException {
		constructJson(new JSONObject(in));
	}

	private void constructJson(JSONObject in) throws JSONException {
		total = in.optString("total");
		cardList = new ArrayList<MediaCardData>();
		// getJSONArray throws when card_list is absent, unlike the optional article_list read by
		// MediaCardData. A reply with no cards must still carry an empty array.
		JSONArray array = in.getJSONArray("card_list");
		for (int i = 0; i < array.length(); i++) {
			cardList.add(new MediaCardData(array.getJSONObject(i)));
		}
	}

	public ArrayList<MediaCardData> getCardList() {
		return cardList;
	}

	public String getTotal() {
		return total;
	}
}
