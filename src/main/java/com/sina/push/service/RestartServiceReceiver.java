package com.sina.push.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.utils.PreferenceUtil;

/**
 * Receives com.sina.restart.action.&lt;appid&gt;, sent by SinaPushService.onDestroy, and starts
 * the service again while the app lets push start it (can-push flag "1") and push is enabled with
 * a gdid; otherwise the service would only stop itself again.
 */
public class RestartServiceReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceUtil pref = PreferenceUtil.getInstance(context);
		if (pref.isPushOpen() && pref.isPushServiceEnabled() && pref.isGdidExist()) {
			context.startService(new Intent(context, SinaPushService.class));
		}
	}
}
