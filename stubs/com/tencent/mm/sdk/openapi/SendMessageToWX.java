/*
 * Stand-in for the WeChat share SDK's send-message request: what to share and where
 * (WXSceneTimeline is the friends' timeline).
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
