/*
 * Holds gdid, app id, aid and flag and encodes them as one frame. getBinMessage writes string,
 * int, string, int, and the BinMessage constructor reads them in that same order. Only gdid and
 * aid have getters.
 */
package com.sina.push.message;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

/**
 * Opens the long-lived gateway connection.
 */
public class LoginMessage {
	public static final int TYPE = 0x03;

	private final String mGdid;
	private final int mAppId;
	private final String mAid;
	private final int mFlag;

	public LoginMessage(String gdid, int appId, String aid, int flag) {
		mGdid = gdid;
		mAppId = appId;
		mAid = aid;
		mFlag = flag;
	}

	/** Server side: reads the fields in the order getBinMessage writes them. */
	public LoginMessage(BinMessage bin) throws IOException {
		// Arguments are evaluated left to right, so the reads follow the write order of
		// getBinMessage.
		this(bin.getString(), bin.getInt(), bin.getString(), bin.getInt());
	}

	public String getGdid() {
		return mGdid;
	}

	public String getAid() {
		return mAid;
	}

	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putString(mGdid).putInt(mAppId).putString(mAid).putInt(mFlag);
	}

	@Override
	public String toString() {
		return "LoginMessage[gdid=" + mGdid + ", appId=" + mAppId + ", aid=" + mAid + "]";
	}
}
