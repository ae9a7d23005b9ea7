package com.sina.push.utils;

import android.content.Context;
import android.os.Bundle;

import com.sina.push.net.HttpManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Client event log. Lines always go to LogUtil; while client logging is on (switched on by the
 * runner after repeated connection failures) they are also kept in a file, which uploadLog sends
 * to the push API and then clears.
 */
public class PushLogMgr {
	private static final String LOG_FILE = "sinapush.log";
	private static final String UPLOAD_URL = "http://api.push.example/2/push/log";

	private static PushLogMgr instance;
	private final Context mContext;
	private final PreferenceUtil mPref;

	private PushLogMgr(Context context) {
		mContext = context;
		mPref = PreferenceUtil.getInstance(context);
	}

	public static synchronized PushLogMgr getInstance(Context context) {
		if (instance == null) {
			instance = new PushLogMgr(context.getApplicationContext());
		}
		return instance;
	}

	/** One line: time|type|arg|arg... */
	public void writeLog(String type, String... args) {
		StringBuilder line = new StringBuilder().append(System.currentTimeMillis()).append('|').append(type);
		for (String arg : args)
			line.append('|').append(arg);
		LogUtil.debug("log " + line);
		if (!mPref.isClientLoggable())
			return;
		synchronized (this) {
			try {
				FileOutputStream out = mContext.openFileOutput(LOG_FILE, Context.MODE_APPEND);
				try {
					out.write(line.append('\n').toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
			} catch (IOException e) {
				LogUtil.error("writeLog " + e);
			}
		}
	}

	public void writeIOExLog(IOException e, String where) {
		writeLog(String.valueOf(2), where, e.toString());
	}

	public void checkLoggable() {
		mPref.putLong(PreferenceUtil.LAST_CHECK_LOGGABLE_ANCHOR, System.currentTimeMillis());
		LogUtil.debug("client loggable: " + mPref.isClientLoggable());
	}

	/** Runs on its own thread: the alarm that calls it arrives on the main thread. */
	public void uploadLog() {
		final File file = mContext.getFileStreamPath(LOG_FILE);
		if (!file.exists() || file.length() == 0)
			return;
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (PushLogMgr.this) {
					try {
						byte[] data = new byte[(int) file.length()];
						DataInputStream in = new DataInputStream(new FileInputStream(file));
						try {
							in.readFully(data);
						} finally {
							in.close();
						}
						Bundle params = new Bundle();
						params.putString("app_id", mPref.getAppId());
						params.putString("device_id", mPref.getGdid());
						params.putString("log", new String(data, "UTF-8"));
						HttpManager.post(UPLOAD_URL, params);
						file.delete();
						mPref.setClientLoggable(false);
						mPref.putLong(PreferenceUtil.LAST_UPLOAD_LOG_ANCHOR, System.currentTimeMillis());
					} catch (IOException e) {
						LogUtil.error("uploadLog " + e);
					}
				}
			}
		}, "Push-log").start();
	}
}
