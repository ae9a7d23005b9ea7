/*
 * Wraps a gdid string as the IEvent that PushMsgRecvService passes to onPush.
 */
package com.sina.push.response;

import com.sina.push.IEvent;

public class GdidEvent implements IEvent<String> {
	private final String mPayload;

	public GdidEvent(String payload) {
		mPayload = payload;
	}

	@Override
	public String getPayload() {
		return mPayload;
	}
}
