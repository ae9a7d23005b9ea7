/*
 * Chooses the packet class by the frame's type code and lets that class's BinMessage constructor
 * read the fields. Six type codes are known here.
 */
package com.sina.push.parser;

import com.sina.push.response.AuthPacket;
import com.sina.push.response.ConnectPacket;
import com.sina.push.response.DisconnectPacket;
import com.sina.push.response.HeartBeatPacket;
import com.sina.push.response.LoginPacket;
import com.sina.push.response.Packet;
import com.sina.push.response.PushMsgPacket;
import com.sina.push.socket.BinMessage;

import java.io.IOException;

/**
 * Decodes a frame from the push server into its packet.
 */
public class BinMessageParser {

	public static Packet parse(BinMessage msg) throws IOException {
		switch (msg.getType()) {
		case ConnectPacket.TYPE:
			return new ConnectPacket(msg);
		case AuthPacket.TYPE:
			return new AuthPacket(msg);
		case LoginPacket.TYPE:
			return new LoginPacket(msg);
		case HeartBeatPacket.TYPE:
			return new HeartBeatPacket(msg);
		case PushMsgPacket.TYPE:
			return new PushMsgPacket(msg);
		case DisconnectPacket.TYPE:
			return new DisconnectPacket(msg);
		default:
			// An unknown type throws IOException, the same type the packet constructors declare.
			// Callers need only one catch for a bad type or a failed read.
			throw new IOException("unknown packet type " + msg.getType());
		}
	}
}
