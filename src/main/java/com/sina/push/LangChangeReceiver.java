package com.sina.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.push.utils.PreferenceUtil;

import java.util.Locale;

/**
 * Keeps the stored language (sent with gdid requests) in line with the device's.
 */
public class LangChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceUtil.getInstance(context).put(PreferenceUtil.KEY_LANG, Locale.getDefault().toString());
	}
}
