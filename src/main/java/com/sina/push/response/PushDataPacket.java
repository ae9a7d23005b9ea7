/*
 * Immutable holder of one decoded push. It is Serializable so PushDataServiceMsg can put it in a
 * Bundle and PushMsgRecvService can read it back with getSerializable.
 */
package com.sina.push.response;

import java.io.Serializable;

/**
 * A push message decoded by PushDataParser. srcJson is the message data as received.
 */
public class PushDataPacket implements Serializable {
	/**
	 * A fixed version id keeps both sides of the Bundle compatible while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private final int mAppID;
	private final String mMsgID;
	private final String mSrcJson;
	private final boolean mHandleByApp;

	public PushDataPacket(int appID, String msgID, String srcJson, boolean handleByApp) {
		mAppID = appID;
		mMsgID = msgID;
		mSrcJson = srcJson;
		mHandleByApp = handleByApp;
	}

	public int getAppID() {
		return mAppID;
	}

	public String getMsgID() {
		return mMsgID;
	}

	public String getSrcJson() {
		return mSrcJson;
	}

	public boolean isHandleByApp() {
		return mHandleByApp;
	}
}
