package com.sina.push.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.response.PushDataPacket;
import com.sina.push.utils.LogUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service's Messenger and its clients. A client (an app's PushMsgRecvService, or a slave
 * SinaPushService) binds and sends MSG_REGISTER_CLIENT with its app id in KEY_APPID and its own
 * Messenger as replyTo; MessageHandler then sends it that app's messages. MSG_DISCONNECT asks a
 * client to unbind.
 */
public class ServiceConnMgr {
	public static final int MSG_REGISTER_CLIENT = 100;
	public static final int MSG_UNREGISTER_CLIENT = 101;
	public static final int MSG_DISCONNECT = 102;
	public static final String KEY_APPID = "key.appid";

	/** Keyed by app id; read by MessageHandler's thread. */
	Map<String, Messenger> mClients = new ConcurrentHashMap<String, Messenger>();

	private final SinaPushService mService;
	private final Messenger mMessenger;
	private Messenger mMaster;
	private ServiceConnection mMasterConn;

	public ServiceConnMgr(SinaPushService service) {
		mService = service;
		mMessenger = new Messenger(new IncomingHandler());
	}

	public Messenger getMessenger() {
		return mMessenger;
	}

	public boolean isMyAppId(String appId) {
		return mService.getPreferenceUtil().getAppId().equals(appId);
	}

	/** Asks every client to unbind and forgets them. */
	public void disconnect() {
		for (Messenger client : mClients.values()) {
			try {
				client.send(Message.obtain(null, MSG_DISCONNECT));
			} catch (RemoteException e) {
			}
		}
		mClients.clear();
	}

	public void disconnectAll() {
		disconnect();
		doUnbindMaster();
	}

	/** A slave binds to the master and registers for its own app id. */
	public void doBindMaster() {
		PushServiceInfo master = mService.getMasterServiceInfo();
		if (master == null || mMasterConn != null)
			return;
		mMasterConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mMaster = new Messenger(binder);
				sendToMaster(MSG_REGISTER_CLIENT);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mMaster = null;
			}
		};
		Intent intent = new Intent(master.getAction());
		intent.setPackage(master.getAppPackageName());
		mService.bindService(intent, mMasterConn, Context.BIND_AUTO_CREATE);
	}

	public void doUnbindMaster() {
		if (mMasterConn == null)
			return;
		sendToMaster(MSG_UNREGISTER_CLIENT);
		mService.unbindService(mMasterConn);
		mMasterConn = null;
		mMaster = null;
	}

	private void sendToMaster(int what) {
		if (mMaster == null)
			return;
		Message msg = Message.obtain(null, what);
		Bundle data = new Bundle();
		data.putString(KEY_APPID, mService.getPreferenceUtil().getAppId());
		msg.setData(data);
		msg.replyTo = mMessenger;
		try {
			mMaster.send(msg);
		} catch (RemoteException e) {
			LogUtil.error("sendToMaster " + e);
		}
	}

	private class IncomingHandler extends Handler {
		IncomingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case MSG_REGISTER_CLIENT:
				String appId = data.getString(KEY_APPID);
				if (appId != null && msg.replyTo != null) {
					LogUtil.debug("register client appid=" + appId);
					mClients.put(appId, msg.replyTo);
				}
				break;
			case MSG_UNREGISTER_CLIENT:
				if (data.getString(KEY_APPID) != null)
					mClients.remove(data.getString(KEY_APPID));
				break;
			case ServiceMsg.TYPE_PUSH_DATA:
				// From the master, for this slave's app: passed on like a push of its own.
				data.setClassLoader(PushDataPacket.class.getClassLoader());
				PushDataServiceMsg push = new PushDataServiceMsg();
				push.setPayload((PushDataPacket) data.getSerializable(PushDataServiceMsg.KEY_PAYLOAD));
				push.setAppId(String.valueOf(push.getPayload().getAppID()));
				mService.insertMessage(push);
				break;
			case ServiceMsg.TYPE_GDID:
				GdidServiceMsg gdid = new GdidServiceMsg();
				gdid.setAppId(mService.getPreferenceUtil().getAppId());
				gdid.setGdid(data.getString(GdidServiceMsg.KEY_GDID));
				mService.insertMessage(gdid);
				break;
			case MSG_DISCONNECT:
				doUnbindMaster();
				mService.resetDetectMaster();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
}
