/*
 * On any broadcast it receives, asks the current OfflineDownloadFragment instance, if there is
 * one, to stop all downloads. It catches any exception and prints it, so nothing is thrown out of
 * onReceive.
 */
package com.sina.shiye.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.shiye.ui.OfflineDownloadFragment;

/**
 * Stops all offline downloads when a broadcast is received.
 */
public class SDCardListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (OfflineDownloadFragment.getInstance()!= null) {
				OfflineDownloadFragment.getInstance().stopAll_NoNet_NoSDCard();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
