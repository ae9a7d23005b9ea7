package com.sina.push.packetprocess;

import android.content.Intent;

import com.sina.push.response.PushDataPacket;
import com.sina.push.service.SinaPushService;
import com.sina.push.utils.LogUtil;

import org.json.JSONObject;

/**
 * Shows the pushes the SDK handles itself (handle_by_app false): their "title" and "content" go to
 * ShowDialogBroadcastReceiver, which shows them on the main thread.
 */
public class PushPacketProcessManager {
	private final SinaPushService mService;

	public PushPacketProcessManager(SinaPushService service) {
		mService = service;
	}

	public void addPushEvent(PushDataPacket packet) {
		try {
			JSONObject json = new JSONObject(packet.getSrcJson());
			Intent intent = new Intent(SinaPushService.SHOW_DIALOG_ACTION_PREFIX + packet.getAppID());
			intent.putExtra(ShowDialogBroadcastReceiver.KEY_TITLE, json.optString("title"));
			intent.putExtra(ShowDialogBroadcastReceiver.KEY_CONTENT, json.optString("content"));
			mService.sendBroadcast(intent, SinaPushService.SINA_PUSH_PERMISSION);
		} catch (Exception e) {
			LogUtil.error("addPushEvent " + e);
		}
	}
}
