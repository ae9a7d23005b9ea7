/*
 * Reads three captcha strings from JSON: cpt, pic, and the question stored under key "q". Missing
 * keys become empty strings, and the class has no setters.
 */
package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserGetCaptchaData implements Serializable {

	private static final long serialVersionUID = 5382972128708725379L;
	/**
	 * These fields are package-private, so other classes in this package can read or change them
	 * directly without the getters.
	 */
	String cpt;
	String pic;
	String question;

	public WeiboUserGetCaptchaData() {

	}

	private void constructJson(JSONObject jObject) throws JSONException {
		cpt = jObject.optString("cpt");
		pic = jObject.optString("pic");
		question = jObject.optString("q");
	}

	public WeiboUserGetCaptchaData(JSONObject jObj) throws JSONException {
		constructJson(jObj);
	}

	public WeiboUserGetCaptchaData(String userInfo) throws JSONException {
		JSONObject userInfoJObject = new JSONObject(userInfo);
		constructJson(userInfoJObject);
	}

	public String getCpt() {
		return cpt;
	}

	public String getPic() {
		return pic;
	}

	public String getQuestion() {
		return question;
	}

}
