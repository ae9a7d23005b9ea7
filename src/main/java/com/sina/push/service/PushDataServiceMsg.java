/*
 * Sends one PushDataPacket, as a Serializable under KEY_PAYLOAD, with message type TYPE_PUSH_DATA.
 * PushMsgRecvService reads it back from the same key.
 */
package com.sina.push.service;

import android.os.Bundle;

import com.sina.push.response.PushDataPacket;

public class PushDataServiceMsg extends ServiceMsg {
	public static final String KEY_PAYLOAD = "key.payload";

	/**
	 * Null until setPayload is called; getParams then stores null, and the receiver would pass a
	 * PacketEvent with a null payload.
	 */
	private PushDataPacket mPayload;

	public PushDataServiceMsg() {
		super(TYPE_PUSH_DATA);
	}

	public void setPayload(PushDataPacket payload) {
		mPayload = payload;
	}

	public PushDataPacket getPayload() {
		return mPayload;
	}

	@Override
	public Bundle getParams() {
		Bundle data = new Bundle();
		data.putSerializable(KEY_PAYLOAD, mPayload);
		return data;
	}
}
