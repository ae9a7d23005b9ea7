package com.sina.shiye.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in account: uid and gsid authenticate every request. A login reply also carries
 * status ("1" = OK), the screen name and whether the account is a weibo user.
 */
public class LoginUser {
	private String uid;
	private String gsid;
	private String status;
	private String screenName;
	private String weiboUser;
	private String userAccount;
	private String passWord;

	public LoginUser() {
	}

	/**
	 * Missing keys read as empty strings.
	 */
	public LoginUser(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		uid = json.optString("uid");
		gsid = json.optString("gsid");
		status = json.optString("status");
		screenName = json.optString("screen_name");
		weiboUser = json.optString("weibo_user");
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getGsid() {
		return gsid;
	}

	public void setGsid(String gsid) {
		this.gsid = gsid;
	}

	public String getStatus() {
		return status;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getWeiboUser() {
		return weiboUser;
	}

	public void setWeiboUser(String weiboUser) {
		this.weiboUser = weiboUser;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}
}
