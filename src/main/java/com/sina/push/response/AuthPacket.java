/*
 * Reply holding an auth id, a gateway ip and port, and a result code. The BinMessage constructor
 * reads string, string, int, int in the order getBinMessage writes them. The getters give the
 * caller the gateway address for the next step.
 */
package com.sina.push.response;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

public class AuthPacket extends Packet {
	/**
	 * Equals 0x80 plus AuthMessage.TYPE (0x02); the other replies follow the same pattern.
	 */
	public static final int TYPE = 0x82;

	private final String mAuthID;
	private final String mGatewayIp;
	private final int mGatewayPort;
	private final int mResult;

	public AuthPacket(String authID, String gatewayIp, int gatewayPort, int result) {
		mAuthID = authID;
		mGatewayIp = gatewayIp;
		mGatewayPort = gatewayPort;
		mResult = result;
	}

	public AuthPacket(BinMessage bin) throws IOException {
		// Arguments are evaluated left to right, so the ip is read before the port.
		this(bin.getString(), bin.getString(), bin.getInt(), bin.getInt());
	}

	public String getAuthID() {
		return mAuthID;
	}

	public String getGatewayIp() {
		return mGatewayIp;
	}

	public int getGatewayPort() {
		return mGatewayPort;
	}

	public int getResult() {
		return mResult;
	}

	@Override
	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putString(mAuthID).putString(mGatewayIp).putInt(mGatewayPort).putInt(mResult);
	}

	@Override
	public String toString() {
		return "AuthPacket[result=" + mResult + ", aid=" + mAuthID + ", gateway=" + mGatewayIp + ":" + mGatewayPort + "]";
	}
}
