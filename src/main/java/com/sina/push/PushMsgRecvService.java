/*
 * Binds to SinaPushService when started, registers a reply Messenger under the stored app id, and
 * turns each incoming message into an onPush call on the main thread. The mBound flag is the only
 * state shared by start, the connection and the handler. onStart sets it from bindService's
 * result, and unbind clears it on destroy or on MSG_DISCONNECT, so the next start binds again.
 * Subclasses implement only onPush.
 */
package com.sina.push;

import android.app.Service;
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

import com.sina.push.response.GdidEvent;
import com.sina.push.response.PacketEvent;
import com.sina.push.response.PushDataPacket;
import com.sina.push.service.GdidServiceMsg;
import com.sina.push.service.PushDataServiceMsg;
import com.sina.push.service.ServiceConnMgr;
import com.sina.push.service.ServiceMsg;
import com.sina.push.service.SinaPushService;
import com.sina.push.utils.LogUtil;
import com.sina.push.utils.PreferenceUtil;

/**
 * The app's receiving service (started by SinaPushService with the app's msgreceive action). It
 * binds to SinaPushService, registers its Messenger for the app id, and hands every message it gets
 * to onPush as an IEvent: a push as PacketEvent, a new gdid as GdidEvent.
 */
public abstract class PushMsgRecvService extends Service {
	/**
	 * The Messenger passed to SinaPushService as replyTo; its handler is tied to the main looper,
	 * so onPush always runs on the main thread.
	 */
	private final Messenger mMessenger = new Messenger(new IncomingHandler());
	/**
	 * Holds bindService's result; true only between a successful bind and unbind.
	 */
	private boolean mBound = false;

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Message msg = Message.obtain(null, ServiceConnMgr.MSG_REGISTER_CLIENT);
			Bundle data = new Bundle();
			// The app id comes from PreferenceUtil, so initialize must have stored it before this
			// service is started.
			data.putString(ServiceConnMgr.KEY_APPID, PreferenceUtil.getInstance(getApplicationContext()).getAppId());
			msg.setData(data);
			// replyTo is how SinaPushService gets this service's Messenger.
			msg.replyTo = mMessenger;
			try {
				new Messenger(binder).send(msg);
			} catch (RemoteException e) {
				LogUtil.error("register " + e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Called on the main thread with a PacketEvent or a GdidEvent; the handler delivers no other
	 * event type.
	 */
	public abstract void onPush(IEvent<?> event);

	/** Every start binds again if the service asked this one to disconnect. */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!mBound) {
			// bindService returns false when binding fails; mBound then stays false and the next
			// start tries again.
			mBound = bindService(new Intent(this, SinaPushService.class), mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onDestroy() {
		unbind();
		super.onDestroy();
	}

	private void unbind() {
		// Guard so unbindService is never called when not bound, which Android rejects with an
		// exception.
		if (mBound) {
			unbindService(mConnection);
			mBound = false;
		}
	}

	private class IncomingHandler extends Handler {
		IncomingHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			// Needed so the Serializable PushDataPacket in the bundle is resolved with this app's
			// classes when the bundle is unparcelled.
			data.setClassLoader(PushDataPacket.class.getClassLoader());
			switch (msg.what) {
			case ServiceMsg.TYPE_PUSH_DATA:
				onPush(new PacketEvent((PushDataPacket) data.getSerializable(PushDataServiceMsg.KEY_PAYLOAD)));
				break;
			case ServiceMsg.TYPE_GDID:
				onPush(new GdidEvent(data.getString(GdidServiceMsg.KEY_GDID)));
				break;
			// Clears mBound, so the next onStart binds and registers again.
			case ServiceConnMgr.MSG_DISCONNECT:
				unbind();
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}
}
