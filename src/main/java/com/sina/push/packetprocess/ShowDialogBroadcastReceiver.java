/*
 * Builds an AlertDialog from the title and content extras, with a single OK button whose null
 * listener only dismisses it.
 */
package com.sina.push.packetprocess;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

/**
 * Shows a push the SDK handles itself as a system alert dialog.
 */
public class ShowDialogBroadcastReceiver extends BroadcastReceiver {
	public static final String KEY_TITLE = "key.title";
	public static final String KEY_CONTENT = "key.content";

	@Override
	public void onReceive(Context context, Intent intent) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(intent.getStringExtra(KEY_TITLE))
				.setMessage(intent.getStringExtra(KEY_CONTENT))
				.setPositiveButton(android.R.string.ok, null)
				.create();
		// A receiver's context has no activity window, so the dialog gets the system alert window
		// type; this needs the SYSTEM_ALERT_WINDOW permission.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
