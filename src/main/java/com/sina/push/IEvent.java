package com.sina.push;

/**
 * What PushMsgRecvService hands to the app's onPush.
 */
public interface IEvent<T> {
	T getPayload();
}
