package com.sina.push;

/**
 * Result of PushSystemMethod.getConnType, called on the main thread.
 */
public interface RequestListener {
	void onPreExecute();

	/** @param flag the connection type: "1" or "2" use this push channel, "3" none */
	void onSuccess(String flag);

	void onError(String errorCode, String errorMessage);
}
