package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The privacy state: result is "on" or "off", and only "on" counts as open.
 */
public class PrivacyGetData implements Serializable {
	private static final long serialVersionUID = -7135329570514127946L;
	private String result;
	private boolean open;

	public PrivacyGetData() {
	}

	public PrivacyGetData(JSONObject in) {
		result = in.optString("result");
		open = "on".equals(result);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public boolean isOpen() {
		return open;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}
}
