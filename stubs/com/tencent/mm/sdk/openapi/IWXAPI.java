/*
 * Stand-in for the WeChat share SDK's API interface (the real SDK is not available here);
 * WXAPIFactory gives the implementation, which records what it is sent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
