package com.sina.shiye.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of category_list. Callers only pass these on.
 */
public class CategoryInfo {

	public CategoryInfo(JSONObject json) throws JSONException {
	}
}
