package com.sina.push.message;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

/**
 * Acknowledges a push message that asked for feedback.
 */
public class PushFeedBackMessage {
	public static final int TYPE = 0x05;

	private final String mMsgId;
	private final String mAid;

	public PushFeedBackMessage(String msgId, String aid) {
		mMsgId = msgId;
		mAid = aid;
	}

	/** Server side: reads the fields in the order getBinMessage writes them. */
	public PushFeedBackMessage(BinMessage bin) throws IOException {
		this(bin.getString(), bin.getString());
	}

	public String getMsgId() {
		return mMsgId;
	}

	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putString(mMsgId).putString(mAid);
	}

	@Override
	public String toString() {
		return "PushFeedBackMessage[msgId=" + mMsgId + ", aid=" + mAid + "]";
	}
}
