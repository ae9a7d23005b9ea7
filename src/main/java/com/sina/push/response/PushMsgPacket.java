/*
 * Unlike the other packets it is mutable. The no-arg constructor and setters fill it field by
 * field, while the BinMessage constructor reads msgID, msgData and feedBack in order.
 */
package com.sina.push.response;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

/**
 * A pushed message. A feedBack of 1 asks the client to acknowledge it. Also the row type of
 * sinapush.db.
 */
public class PushMsgPacket extends Packet {
	public static final int TYPE = 0x85;

	private String mMsgID;
	private String mMsgData;
	/**
	 * Has no setter, so a packet built with the no-arg constructor keeps feedBack 0.
	 */
	private int mFeedBack;

	public PushMsgPacket() {
	}

	public PushMsgPacket(String msgID, String msgData, int feedBack) {
		mMsgID = msgID;
		mMsgData = msgData;
		mFeedBack = feedBack;
	}

	public PushMsgPacket(BinMessage bin) throws IOException {
		this(bin.getString(), bin.getString(), bin.getInt());
	}

	public String getMsgID() {
		return mMsgID;
	}

	public void setMsgID(String msgID) {
		mMsgID = msgID;
	}

	public String getMsgData() {
		return mMsgData;
	}

	public void setMsgData(String msgData) {
		mMsgData = msgData;
	}

	public int getFeedBack() {
		return mFeedBack;
	}

	@Override
	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putString(mMsgID).putString(mMsgData).putInt(mFeedBack);
	}

	@Override
	public String toString() {
		// Includes the whole message data, so logs of this string carry the pushed content.
		return "PushMsgPacket[msgID=" + mMsgID + ", feedBack=" + mFeedBack + ", data=" + mMsgData + "]";
	}
}
