/*
 * Each getParams call puts the gdid under KEY_GDID in a new Bundle. PushMsgRecvService reads it
 * back under the same key.
 */
package com.sina.push.service;

import android.os.Bundle;

/**
 * Tells the app its gdid has changed.
 */
public class GdidServiceMsg extends ServiceMsg {
	public static final String KEY_GDID = "key.gdid";

	/**
	 * Null until setGdid is called; getParams then stores null.
	 */
	private String mGdid;

	public GdidServiceMsg() {
		super(TYPE_GDID);
	}

	public void setGdid(String gdid) {
		mGdid = gdid;
	}

	@Override
	public Bundle getParams() {
		Bundle data = new Bundle();
		data.putString(KEY_GDID, mGdid);
		return data;
	}
}
