package com.sina.push.message;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

/**
 * Sent to the auth server; the answer carries the auth id and the gateway address.
 */
public class AuthMessage {
	public static final int TYPE = 0x02;

	private final String mGdid;
	private final String mClientUa;
	private final String mDeviceInfo;
	private final int mAppId;
	private final String mExtraInfo;
	private final int mPlatform;
	private final int mFlag;

	public AuthMessage(String gdid, String clientUa, String deviceInfo, int appId, String extraInfo,
			int platform, int flag) {
		mGdid = gdid;
		mClientUa = clientUa;
		mDeviceInfo = deviceInfo;
		mAppId = appId;
		mExtraInfo = extraInfo;
		mPlatform = platform;
		mFlag = flag;
	}

	/** Server side: reads the fields in the order getBinMessage writes them. */
	public AuthMessage(BinMessage bin) throws IOException {
		this(bin.getString(), bin.getString(), bin.getString(), bin.getInt(), bin.getString(),
				bin.getInt(), bin.getInt());
	}

	public String getGdid() {
		return mGdid;
	}

	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putString(mGdid).putString(mClientUa).putString(mDeviceInfo)
				.putInt(mAppId).putString(mExtraInfo).putInt(mPlatform).putInt(mFlag);
	}

	@Override
	public String toString() {
		return "AuthMessage[gdid=" + mGdid + ", appId=" + mAppId + "]";
	}
}
