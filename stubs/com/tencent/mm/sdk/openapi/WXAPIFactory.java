/*
 * Stand-in for the WeChat share SDK's factory. The API it makes keeps every request it is sent,
 * in order, so a run can read what the app shared (sentRequests()), and logs each one under the
 * tag "WXShare". sendReq answers true once the app id is registered and the request carries a
 * message, as the real SDK does when it hands the request on.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	private static final List<SendMessageToWX.Req> SENT = new ArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private boolean mRegistered;

			public boolean registerApp(String id) {
				mRegistered = id != null && id.length() > 0;
				return mRegistered;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (!mRegistered || req == null || req.message == null) {
					return false;
				}
				synchronized (SENT) {
					SENT.add(req);
				}
				String url = req.message.mediaObject == null ? null : req.message.mediaObject.webpageUrl;
				Log.i("WXShare", "scene=" + req.scene + " title=" + req.message.title + " description="
						+ req.message.description + " url=" + url);
				return true;
			}
		};
	}

	public static List<SendMessageToWX.Req> sentRequests() {
		synchronized (SENT) {
			return new ArrayList<SendMessageToWX.Req>(SENT);
		}
	}
}
