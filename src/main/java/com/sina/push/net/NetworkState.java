package com.sina.push.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sina.push.service.SinaPushService;
import com.sina.push.utils.LogUtil;

public class NetworkState {

	/** UNKNOW also stands for no connection: SinaPushService then does not try to connect. */
	public enum NetStatus {
		UNKNOW, WIFI, MOBILE
	}

	public enum SIMType {
		UNKNOW, CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM
	}

	public static volatile NetStatus netStatus = NetStatus.UNKNOW;

	/**
	 * Keeps netStatus current. When a connection comes up it starts SinaPushService again, which
	 * starts its runner or cuts a retry wait short.
	 */
	public static class NetworkChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = getActiveNetwork(context);
			if (info == null || !info.isConnected()) {
				netStatus = NetStatus.UNKNOW;
			} else {
				netStatus = info.getType() == ConnectivityManager.TYPE_WIFI ? NetStatus.WIFI : NetStatus.MOBILE;
				context.startService(new Intent(context, SinaPushService.class));
			}
			LogUtil.debug("network changed: " + netStatus);
		}
	}

	/** By the operator code of the SIM (MCC+MNC). */
	public static SIMType getSIMType(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm.getSimOperator();
		if ("46000".equals(op) || "46002".equals(op) || "46007".equals(op))
			return SIMType.CHINA_MOBILE;
		if ("46001".equals(op))
			return SIMType.CHINA_UNICOM;
		if ("46003".equals(op))
			return SIMType.CHINA_TELECOM;
		return SIMType.UNKNOW;
	}

	/** Access point name of the active connection, or null. */
	public static String getPreferApn(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? null : info.getExtraInfo();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
