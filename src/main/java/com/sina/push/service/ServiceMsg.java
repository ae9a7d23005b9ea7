package com.sina.push.service;

import android.os.Bundle;

/**
 * A message for one app, sent by MessageHandler to that app's Messenger as
 * Message(what = getType(), data = getParams()).
 */
public abstract class ServiceMsg {
	public static final int TYPE_PUSH_DATA = 1;
	public static final int TYPE_GDID = 2;

	private final int mType;
	private String mAppId;
	private int mRetryCount = 0;

	protected ServiceMsg(int type) {
		mType = type;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAppId(String appId) {
		mAppId = appId;
	}

	public int getType() {
		return mType;
	}

	public abstract Bundle getParams();

	public int getRetryCount() {
		return mRetryCount;
	}

	public void addRetryCount() {
		mRetryCount++;
	}
}
