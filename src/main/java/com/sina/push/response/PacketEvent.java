/*
 * Wraps a PushDataPacket as the IEvent that PushMsgRecvService gives onPush for a TYPE_PUSH_DATA
 * message.
 */
package com.sina.push.response;

import com.sina.push.IEvent;

public class PacketEvent implements IEvent<PushDataPacket> {
	private final PushDataPacket mPayload;

	public PacketEvent(PushDataPacket payload) {
		mPayload = payload;
	}

	@Override
	public PushDataPacket getPayload() {
		return mPayload;
	}
}
