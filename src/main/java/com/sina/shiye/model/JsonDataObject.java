package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the models that fill themselves from one JSON object. Text that is not a JSON object is
 * reported as WeiboParseException.
 */
public abstract class JsonDataObject {

	public JsonDataObject(JSONObject jobject) throws WeiboParseException {
		initFromJsonObject(jobject);
	}

	public JsonDataObject(String jString) throws WeiboParseException {
		try {
			initFromJsonObject(new JSONObject(jString));
		} catch (JSONException e) {
			throw new WeiboParseException(e);
		}
	}

	public abstract JsonDataObject initFromJsonObject(JSONObject jsonObj) throws WeiboParseException;
}
