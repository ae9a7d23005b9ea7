/*
 * Parses a JSON array, given parsed or as text, into a list of CategoryInfo, one per element that
 * builds without a JSONException.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryInfoList implements Serializable{
	private static final long serialVersionUID = -8708521030395928804L;
	private List<CategoryInfo> mCategoryInfos;

	public CategoryInfoList(JSONArray jsonArray)throws WeiboIOException, JSONException {
		constructJson(jsonArray);
	}

	public CategoryInfoList(String jsonString)throws WeiboIOException, JSONException {
		JSONArray jsonArray = new JSONArray(jsonString);
		constructJson(jsonArray);
	}

	/**
	 * A JSONException from one element is printed and that element is dropped, while a
	 * WeiboIOException stops parsing and reaches the caller. A non-object element reaches
	 * CategoryInfo as null through optJSONObject.
	 */
	private void constructJson(JSONArray jsonArray)throws WeiboIOException{
		mCategoryInfos = new ArrayList<CategoryInfo>();
		for (int i=0;i<jsonArray.length();i++) {
			try {
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				CategoryInfo categoryInfo = new CategoryInfo(jsonObject);
				mCategoryInfos.add(categoryInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<CategoryInfo> getmCategoryInfos() {
		return mCategoryInfos;
	}

	/**
	 * Replaces the list outright, discarding what was parsed.
	 */
	public void setmCategoryInfos(List<CategoryInfo> mCategoryInfos) {
		this.mCategoryInfos = mCategoryInfos;
	}
}
