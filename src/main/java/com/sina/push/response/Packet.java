package com.sina.push.response;

import com.sina.push.socket.BinMessage;

/**
 * A frame sent by the push server, decoded by BinMessageParser.
 */
public abstract class Packet {

	/** Server side: encodes this packet. */
	public abstract BinMessage getBinMessage();
}
