package com.sina.push.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sina.push.net.HttpManager;
import com.sina.push.response.PushDataPacket;
import com.sina.push.utils.LogUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues service messages and dispatches them on one worker thread to the client Messengers, keyed
 * by app id.
 */
public class MessageHandler {
	private LinkedBlockingQueue<ServiceMsg> mMsgQueue = new LinkedBlockingQueue<ServiceMsg>();
	private SinaPushService mService = null;
	private volatile boolean mIsRunning = false;
	private Thread mThread = null;

	/**
	 * Created with no Looper argument, so retries run on the Looper of the thread that constructs
	 * this object.
	 */
	private Handler mHandler = new Handler();
	private final int RETRY_INTERVAL = 1000;
	private final int MAX_RETRY_NUM = 20;

	public MessageHandler(SinaPushService service) {
		this.mService = service;
	}

	public synchronized void startHandle() {
		mIsRunning = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// handleMessages blocks in take(), so this loop only spins again when clients is
				// null, at most once every 500 ms.
				try {
					while (mIsRunning) {
						handleMessages();

						Thread.sleep(500);
					}
				} catch (InterruptedException e) {
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.error("handleMessages ex:" + e.toString());
				} finally {
					// Clearing the flag when the current worker exits lets insertMessage start a new worker.
					synchronized (MessageHandler.this) {
						if (mThread == Thread.currentThread()) {
							mIsRunning = false;
						}
					}
				}
			}
		});

		mThread.setName("Dispatch-message");
		mThread.start();
	}

	public void stopHandle() {
		mIsRunning = false;
		// Wakes the worker out of take() or sleep so the loop can see mIsRunning is false.
		mThread.interrupt();
	}

	boolean isRunning() {
		return mIsRunning;
	}

	void insertMessage(ServiceMsg sm) {
		if (mMsgQueue == null || sm == null) {
			return;
		}

		// Restarts the worker if it stopped or died from an exception.
		if (!isRunning()) {
			startHandle();
		}

		mMsgQueue.add(sm);
	}

	private void handleMessages() {
		// Read once per call; removals below change the shared map itself.
		Map<String, Messenger> clients = mService.getServiceConnMgr().mClients;

		if (mMsgQueue == null || clients == null) {
			return;
		}

		while (true) {
			ServiceMsg sm = null;

			try {
				sm = mMsgQueue.take();
			} catch (InterruptedException e) {
				LogUtil.debug("mMsgQueue take interrupt : " + e.getMessage());
				break;
			}
			LogUtil.debug("dispatch msg server-appid=" + mService.getServiceInfo().getAppId() + " client-appid=" + sm.getAppId() + "  mMsgQueue.size=" + mMsgQueue.size());

			// A message the SDK consumes itself is never sent to a client.
			if (onHandle(sm)) {
				continue;
			}

			String appid = sm.getAppId();
			Messenger messenger = clients.get(appid);

			if (messenger != null) {
				LogUtil.debug("appid=" + appid + " 's messnger not null");

				Message msg = Message.obtain(null, sm.getType());
				msg.setData(sm.getParams());

				try {
					messenger.send(msg);
				} catch (RemoteException e) {
					LogUtil.error("dispatchMessage ERR! " + e.getMessage());
					// The client's process is gone. Dropping its Messenger sends later messages
					// for this app id down the boot path.
					clients.remove(appid);
				}
			} else {
				if (mService.getServiceConnMgr().isMyAppId(appid)) {
					LogUtil.debug("boot my app");

					// Starting the service does not deliver the message. It is requeued after 1 s,
					// up to 20 times, so about 20 s, then dropped.
					if (bootApp("sina.push.action.msgreceive." + sm.getAppId())) {
						if (sm.getRetryCount() < MAX_RETRY_NUM) {
							mHandler.postDelayed(new RetryRunable(sm), RETRY_INTERVAL);
						} else {
							clients.remove(appid);
						}
					} else {
						clients.remove(appid);
					}
				} else {
					LogUtil.debug("boot other service");

					if (bootSlave("sina.push.action.service." + sm.getAppId())) {
						if (sm.getRetryCount() < MAX_RETRY_NUM) {
							mHandler.postDelayed(new RetryRunable(sm), RETRY_INTERVAL);
						} else {
							clients.remove(appid);
						}
					} else {
						clients.remove(appid);
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param sm
	 * @return 是否由 SDK 直接处理
	 */
	private boolean onHandle(ServiceMsg sm) {
		if (sm instanceof PushDataServiceMsg) {// 推送消息
			PushDataServiceMsg pdsm = (PushDataServiceMsg) sm;
			boolean isHandleByApp = pdsm.getPayload().isHandleByApp();
			boolean isMyAppId = mService.getServiceConnMgr().isMyAppId(pdsm.getAppId());
			if (isHandleByApp || !isMyAppId) {// 需要应用层处理推送数据 || 不是我的 appid
				return false;
			}
			LogUtil.debug("SDK handle msg...");
			PushDataPacket packet = pdsm.getPayload();
			mService.getPacketProcessManager().addPushEvent(packet);
		} else if (sm instanceof GdidServiceMsg) {// gdid通知消息
			LogUtil.debug("send gdid...");
			return false;
		}
		return true;
	}

	/**
	 * 尝试获取从服务，没拿到上报没注册
	 * 
	 * @param action
	 */
	private boolean bootSlave(String action) {
		boolean res = false;

		LogUtil.debug("boot slave action:" + action);

		Intent service = new Intent(action);
		PackageManager pm = mService.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentServices(service, 1);
		if (list.size() > 0) {
			LogUtil.debug("boot startService");
			service.setPackage(list.get(0).serviceInfo.packageName);
			mService.startService(service);
			res = true;
		} else {
			LogUtil.debug("can't find slave service");
			reportUnRegister(action);
		}

		return res;
	}

	/**
	 * 尝试启动应用
	 * 
	 * @param action
	 */
	private boolean bootApp(String action) {
		boolean res = true;
		LogUtil.debug("boot app action:" + action);

		Intent service = new Intent(action);
		PackageManager pm = mService.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentServices(service, 1);
		if (list.size() > 0) {
			LogUtil.debug("boot app msgrecv service");
			service.setPackage(list.get(0).serviceInfo.packageName);
			mService.startService(service);
		} else {
			LogUtil.debug("can't find app msg recv service");
			res = false;
		}

		return res;
	}

	private void reportUnRegister(String action) {
		try {
			// Recovers the app id by removing the prefix that handleMessages added. A failed post
			// is only logged.
			String appId = action.replace("sina.push.action.service.", "");
			Bundle data = new Bundle();
			data.putString("app_id", appId);
			data.putString("device_id", mService.getPreferenceUtil().getGdid());
			data.putString("device_serial", mService.getPreferenceUtil().getDevice_serial());
			data.putString("ua", mService.getPreferenceUtil().getClient_ua());
			HttpManager.post("http://api.push.example/2/push/unregister", data);
		} catch (Exception e) {
			LogUtil.debug("reportUnRegister ex:" + e.toString());
		}
	}

	private class RetryRunable implements Runnable {
		private final ServiceMsg mServiceMsg;

		public RetryRunable(ServiceMsg sm) {
			this.mServiceMsg = sm;
		}

		@Override
		public void run() {
			// Counting before requeueing means handleMessages sees the new count when it checks
			// the limit.
			mServiceMsg.addRetryCount();
			mMsgQueue.add(mServiceMsg);
			LogUtil.debug("retry appid:" + mServiceMsg.getAppId() + " retrycount: " + mServiceMsg.getRetryCount());
		}
	}
}
