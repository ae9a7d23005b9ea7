package com.sina.push;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.push.net.HttpManager;
import com.sina.push.response.Result;
import com.sina.push.service.SinaPushService;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The app's entry to push: stores the app's settings for SinaPushService, gets the device's gdid
 * and the connection type from the push API, and starts or stops the service.
 */
public class PushSystemMethod {
	private static final String GDID_URL = "http://api.push.example/2/push/gdid";
	private static final String CONN_TYPE_URL = "http://api.push.example/2/push/conn_type";
	/** Keys of getConnType's userInfo; kept for the push login. */
	public static final String KEY_GSID = "gsid";
	public static final String KEY_UID = "uid";

	private static PushSystemMethod instance;
	private final Context mContext;
	private final PreferenceUtil mPref;

	private PushSystemMethod(Context context) {
		mContext = context;
		mPref = PreferenceUtil.getInstance(context);
	}

	public static synchronized PushSystemMethod getInstance(Context context) {
		if (instance == null) {
			instance = new PushSystemMethod(context.getApplicationContext());
		}
		return instance;
	}

	public void initialize(String appId, String appPackageName, String clientUa, String serviceAction,
			String msgRecvAction, String wm, String from) {
		mPref.initialize(appId, appPackageName, Locale.getDefault().toString(), clientUa, serviceAction,
				msgRecvAction, wm, from);
	}

	/**
	 * 1: push may start SinaPushService by itself, so this also starts it when push is enabled and
	 * has a gdid (the app starting again), and RestartServiceReceiver restarts it; 0: neither.
	 */
	public void setCanPushFlag(int flag) {
		mPref.setCanPushFlag(String.valueOf(flag));
		if (mPref.isPushOpen() && mPref.isPushServiceEnabled() && mPref.isGdidExist())
			appStart();
	}

	/**
	 * Gets a gdid first when there is none, then the connection type; the listener hears on the
	 * main thread. userInfo may be null, or carry the user's KEY_GSID (String) and KEY_UID (long).
	 */
	public void getConnType(final String appId, final Bundle userInfo, final String wm, final String from,
			final RequestListener listener) {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				listener.onPreExecute();
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					if (userInfo != null) {
						mPref.put(PreferenceUtil.KEY_GSID, userInfo.getString(KEY_GSID, ""));
						mPref.putLong(PreferenceUtil.KEY_UID, userInfo.getLong(KEY_UID, 0));
					}
					if (!mPref.isGdidExist()) {
						Result gdid = requestGdid(appId);
						if (!gdid.isSuccessed())
							return gdid;
					}
					Bundle data = new Bundle();
					data.putString("app_id", appId);
					data.putString("device_id", mPref.getGdid());
					data.putString("wm", wm);
					data.putString("from", from);
					return request(CONN_TYPE_URL, data);
				} catch (Exception e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Result && ((Result) result).isSuccessed()) {
					listener.onSuccess(((Result) result).getConn_type());
				} else if (result instanceof Result) {
					listener.onError(((Result) result).getResult(), "request failed");
				} else {
					listener.onError("-1", String.valueOf(result));
				}
			}
		}.execute();
	}

	public String getGdid() {
		return mPref.getGdid();
	}

	/** Disabling also stops a running SinaPushService. */
	public void setPushServiceEnabled(boolean enabled) {
		mPref.setPushServiceEnabled(enabled);
		if (!enabled) {
			Intent intent = new Intent(mContext, SinaPushService.class);
			intent.putExtra(SinaPushService.KEY_COMMAND, SinaPushService.CMD_STOPSELF);
			mContext.startService(intent);
		}
	}

	public void appStart() {
		mContext.startService(new Intent(mContext, SinaPushService.class));
	}

	/**
	 * Asks the push API for a new gdid (the old one was refused) and hands it to SinaPushService,
	 * which reconnects with it and passes it on to the app.
	 */
	public void refreshGdid() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Result result = requestGdid(mPref.getAppId());
					if (result.isSuccessed()) {
						Intent intent = new Intent(mContext, SinaPushService.class);
						intent.putExtra(SinaPushService.KEY_COMMAND, SinaPushService.CMD_GET_GDID);
						intent.putExtra(SinaPushService.KEY_GET_GDID, result.getGdid());
						mContext.startService(intent);
					}
				} catch (Exception e) {
					LogUtil.error("refreshGdid " + e);
				}
			}
		}, "Push-gdid").start();
	}

	/** A successful answer's gdid is stored. */
	private Result requestGdid(String appId) throws Exception {
		Bundle data = new Bundle();
		data.putString("app_id", appId);
		data.putString("device_id", mPref.getGdid());
		data.putString("device_serial", mPref.getDevice_serial());
		data.putString("ua", mPref.getClient_ua());
		data.putString("lang", mPref.getLang());
		Result result = request(GDID_URL, data);
		if (result.isSuccessed() && !TextUtils.isEmpty(result.getGdid()))
			mPref.setGdid(result.getGdid());
		return result;
	}

	/** Answers are JSON: {"result":"1", "gdid":"...", "conn_type":"1"}; result "1" is success. */
	private Result request(String url, Bundle data) throws Exception {
		JSONObject json = new JSONObject(HttpManager.post(url, data));
		Result result = new Result();
		result.setResult(json.optString("result"));
		result.setGdid(json.optString("gdid"));
		result.setConn_type(json.optString("conn_type"));
		return result;
	}
}
