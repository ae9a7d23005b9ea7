/*
 * Reply to LoginMessage (0x03 plus 0x80) that holds only an int result code, written and read as
 * one int.
 */
package com.sina.push.response;

import com.sina.push.socket.BinMessage;

import java.io.IOException;

public class LoginPacket extends Packet {
	public static final int TYPE = 0x83;

	private final int mResult;

	public LoginPacket(int result) {
		mResult = result;
	}

	public LoginPacket(BinMessage bin) throws IOException {
		this(bin.getInt());
	}

	public int getResult() {
		return mResult;
	}

	@Override
	public BinMessage getBinMessage() {
		return new BinMessage(TYPE).putInt(mResult);
	}

	@Override
	public String toString() {
		return "LoginPacket[result=" + mResult + "]";
	}
}
