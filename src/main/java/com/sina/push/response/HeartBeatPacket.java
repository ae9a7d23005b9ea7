/*
 * Reply that holds one int, the heartbeat time, written and read with a single putInt/getInt.
 */
package com.sina.push.response;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

/**
 * Answer to a heartbeat; carries the interval, in seconds, until the next one.
 */
public class HeartBeatPacket extends Packet {
	public static final int TYPE = 0x84;

	/**
	 * Kept as the server sent it; nothing here checks it for zero or negative values.
	 */
	private final int mHeartBeatTime;

	public HeartBeatPacket(int heartBeatTime) {
		mHeartBeatTime = heartBeatTime;
	}

	public HeartBeatPacket(BinMessage bin) throws IOException {
		this(bin.getInt());
	}

	public int getHeartBeatTime() {
		return mHeartBeatTime;
	}

	@Override
	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putInt(mHeartBeatTime);
	}

	@Override
	public String toString() {
		return "HeartBeatPacket[time=" + mHeartBeatTime + "]";
	}
}
