/*
 * Two ints, closeWait then reconnectWait, written and read in that order. For example, (0, 30)
 * means close now and reconnect after 30 seconds, and (5, -1) means close after 5 seconds and stay
 * off.
 */
package com.sina.push.response;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

/**
 * Server-initiated close: wait closeWait seconds, close, then reconnect after reconnectWait
 * seconds (-1: do not reconnect).
 */
public class DisconnectPacket extends Packet {
	public static final int TYPE = 0x86;

	private final int mCloseWait;
	/**
	 * -1 is the only special value; nothing here checks for other negative numbers.
	 */
	private final int mReconnectWait;

	public DisconnectPacket(int closeWait, int reconnectWait) {
		mCloseWait = closeWait;
		mReconnectWait = reconnectWait;
	}

	public DisconnectPacket(BinMessage bin) throws IOException {
		this(bin.getInt(), bin.getInt());
	}

	public int getCloseWait() {
		return mCloseWait;
	}

	public int getReconnectWait() {
		return mReconnectWait;
	}

	@Override
	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putInt(mCloseWait).putInt(mReconnectWait);
	}

	@Override
	public String toString() {
		return "DisconnectPacket[closeWait=" + mCloseWait + ", reconnectWait=" + mReconnectWait + "]";
	}
}
