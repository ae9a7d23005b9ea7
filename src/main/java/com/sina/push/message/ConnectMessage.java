/*
 * Carries the client's identity in the first frame of a connection. The field order is the wire
 * format: getBinMessage writes aid, gdid, ua, app id, gsid, uid, extra info and flag. The
 * BinMessage constructor reads them back in that order, so both sides must change together.
 */
package com.sina.push.message;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

/**
 * First request of a connection: asks the connect server where to authenticate or log in.
 */
public class ConnectMessage {
	public static final int TYPE = 0x01;

	private final String mAid;
	private final String mGdid;
	private final String mClientUa;
	private final int mAppId;
	private final String mGsid;
	private final long mUid;
	private final String mExtraInfo;
	private final int mFlag;

	public ConnectMessage(String aid, String gdid, String clientUa, int appId, String gsid, long uid,
			String extraInfo, int flag) {
		mAid = aid;
		mGdid = gdid;
		mClientUa = clientUa;
		mAppId = appId;
		mGsid = gsid;
		mUid = uid;
		mExtraInfo = extraInfo;
		mFlag = flag;
	}

	/** Server side: reads the fields in the order getBinMessage writes them. */
	public ConnectMessage(BinMessage bin) throws IOException {
		// Java evaluates arguments left to right, so each getter call reads the next field of the
		// frame in turn.
		this(bin.getString(), bin.getString(), bin.getString(), bin.getInt(), bin.getString(),
				bin.getLong(), bin.getString(), bin.getInt());
	}

	public String getGdid() {
		return mGdid;
	}

	public BinMessage getBinMessage() {
		// uid is written with putLong, so the reader must take it with getLong, not getInt.
		return new BinMessage(TYPE).putString(mAid).putString(mGdid).putString(mClientUa).putInt(mAppId)
				.putString(mGsid).putLong(mUid).putString(mExtraInfo).putInt(mFlag);
	}

	@Override
	public String toString() {
		return "ConnectMessage[aid=" + mAid + ", gdid=" + mGdid + ", appId=" + mAppId + ", uid=" + mUid + "]";
	}
}
