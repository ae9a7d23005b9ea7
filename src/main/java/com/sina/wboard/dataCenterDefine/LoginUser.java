package com.sina.wboard.dataCenterDefine;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user: a User with the gsid the server issued for the account. toString adds the
 * gsid to User's JSON, so the stored login reads back with it.
 */
public class LoginUser extends User {

	private static final long serialVersionUID = 5021386604727719023L;
	private String gsid;

	public LoginUser() {
	}

	public LoginUser(JSONObject in) throws JSONException {
		super(in);
		gsid = in.optString("gsid");
	}

	public LoginUser(String in) throws JSONException {
		this(new JSONObject(in));
	}

	public String getGsid() {
		return gsid;
	}

	public void setGsid(String gsid) {
		this.gsid = gsid;
	}

	@Override
	public String toString() {
		String user = super.toString();
		try {
			JSONObject obj = new JSONObject(user);
			obj.put("gsid", gsid);
			return obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return user;
	}
}
