/*
 * Reply with four fields, result, needAuth, server ip and port, written and read in that order.
 * Callers check getNeedAuth to choose the next server.
 */
package com.sina.push.response;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

/**
 * Answer to ConnectMessage: with needAuth 1 the address is the auth server's, with 0 the
 * gateway's.
 */
public class ConnectPacket extends Packet {
	/**
	 * Equals 0x80 plus ConnectMessage.TYPE (0x01).
	 */
	public static final int TYPE = 0x81;

	private final int mResult;
	private final int mNeedAuth;
	private final String mServerIp;
	private final int mServerPort;

	public ConnectPacket(int result, int needAuth, String serverIp, int serverPort) {
		mResult = result;
		mNeedAuth = needAuth;
		mServerIp = serverIp;
		mServerPort = serverPort;
	}

	public ConnectPacket(BinMessage bin) throws IOException {
		// Arguments are evaluated left to right, so the two leading ints are result then needAuth,
		// and swapping them would silently mix up both.
		this(bin.getInt(), bin.getInt(), bin.getString(), bin.getInt());
	}

	public int getResult() {
		return mResult;
	}

	public int getNeedAuth() {
		return mNeedAuth;
	}

	public String getServerIp() {
		return mServerIp;
	}

	public int getServerPort() {
		return mServerPort;
	}

	@Override
	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putInt(mResult).putInt(mNeedAuth).putString(mServerIp).putInt(mServerPort);
	}

	@Override
	public String toString() {
		return "ConnectPacket[result=" + mResult + ", needAuth=" + mNeedAuth + ", server=" + mServerIp + ":" + mServerPort + "]";
	}
}
