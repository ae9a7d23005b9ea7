package com.sina.push.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;

import java.util.List;

public class SinaPushUtil {

	/** The device's Android id, "" when there is none. */
	public static String getDeviceSerial(Context context) {
		String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return serial == null ? "" : serial;
	}

	/** Package of the activity in front, "" when unknown. */
	public static String getRunningPacketName(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return "";
		return tasks.get(0).topActivity.getPackageName();
	}
}
