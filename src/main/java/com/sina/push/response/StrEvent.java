/*
 * Wraps any string as an IEvent, in the same shape as GdidEvent.
 */
package com.sina.push.response;

import com.sina.push.IEvent;

public class StrEvent implements IEvent<String> {
	private final String mPayload;

	public StrEvent(String payload) {
		mPayload = payload;
	}

	@Override
	public String getPayload() {
		return mPayload;
	}
}
