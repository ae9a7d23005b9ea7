/*
 * Heartbeat request frame with only the aid and the app id. Its string-then-int order is the wire
 * layout that both getBinMessage and the BinMessage constructor keep.
 */
package com.sina.push.message;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

public class HeartBeatMessage {
	public static final int TYPE = 0x04;

	private final String mAid;
	private final int mAppId;

	public HeartBeatMessage(String aid, int appId) {
		mAid = aid;
		mAppId = appId;
	}

	/** Server side: reads the fields in the order getBinMessage writes them. */
	public HeartBeatMessage(BinMessage bin) throws IOException {
		this(bin.getString(), bin.getInt());
	}

	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putString(mAid).putInt(mAppId);
	}

	@Override
	public String toString() {
		return "HeartBeatMessage[aid=" + mAid + ", appId=" + mAppId + "]";
	}
}
