/*
 * Runs queued offline downloads one item at a time by reusing a single OfflineTask and pushing it
 * to TaskController, then moving to the next item each time the task reports back through
 * OnTaskFinished. Run progress lives in public static fields (curIndex, failNum, totalSize, auto,
 * mState), which other screens read and set. The caller sets auto, the matching list and totalSize
 * before starting. auto picks whether items and the service_on/service_off flag come from
 * SplashActivity (0) or NavigatorNewFragment (non-zero). The service sends SAVE_ONE_SECTION and
 * ALL_COMPLETE broadcasts and stops itself when the count reaches totalSize or the network drops.
 */
package com.sina.shiye.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.bugreport.UncaughtExceptionHandler;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.OfflineTask;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.DownloadItem;
import com.sina.shiye.util.Configure;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.Util;

/**
 * 离线下载后台service
 */
public class OfflineService extends Service implements ITaskListener {
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String SDCARD_UNMOUNTED = Intent.ACTION_MEDIA_UNMOUNTED;
    public static final int NOTIFICATION = R.string.offline_download;
    private NotificationManager mNotificationManager;
    private Notification notification;
    
    private OfflineTask mTask;
    
    public static final int STATE_OFF = 0;//offline service is off.
    public static final int STATE_ON_WITH_UI = 2;//offline service is on, and UI element is added.
    
    public static final int MSG_COMPLETE_ONE_SAVE = 11;
    /**
     * Static, so the state outlives one service instance; only onDestroy sets it back to
     * STATE_OFF, and onStart begins a new run only from that value.
     */
    public static int mState = STATE_OFF;
    public  static int auto = 0;  //自动为1，手动为0
    public  static int curIndex = 0;
    public  static int curProgress = 0;
    /**
     * Compared with the int curIndex, which Java widens to float, so a run ends only when curIndex
     * reaches this exact count.
     */
    public static float totalSize = 0; //总的下载条目
    public static int curItemIndex = 0;
    public static int failNum = 0;
    public static boolean isCancel = false;
    protected String mAcitivityID = "";//unique id of this service
    private MyBinder mBinder;
    private NetConnectivetyChangeReceiver mNetChangeReceiver;
    
    public class MyBinder extends Binder {
    	OfflineService getService() {
            return OfflineService.this;
        }
    }
    
    /**
     * Get current running state of offline service.
     * @return STATE_OFF or STATE_ON_WITH_UI
     */
    public static int getCurState() {
        return mState;
    }
    
    /**
     * Get results code from TaskController, then continue with the next download item
     * or notify the UI about the save progress.
     */
    @Override
    public void OnTaskFinished(int stateCode, ATask task, Object result) {
    	try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        // Callbacks that arrive after onDestroy find STATE_OFF and are dropped.
        if (mState != STATE_OFF) {
            if (result instanceof Bundle) {
            	Bundle bundle=(Bundle)result;
            	String id=bundle.getString("section_id");
                DownloadItem savedItem = SplashActivity.mDownloadQueue.get(id);
            }
            if (task instanceof OfflineTask) {
                // Finished and failed sections both advance curIndex, so a run ends after
                // totalSize callbacks whatever their outcome; failNum counts only the failures.
                switch (stateCode) {
                case OfflineTask.OFFLINE_TASK_ONE_SECTION://一个栏目保存完成
                	curIndex++;
                	if(curIndex==totalSize){
                		Intent intent1 = new Intent();
                		intent1.setAction("ALL_COMPLETE");
                		// The ALL_COMPLETE broadcast is sent only in automatic mode; in manual
                		// mode only SplashActivity's flag is switched off.
                		if(auto==0){
                			SplashActivity.mServiceState = "service_off";
                		}else{
                			NavigatorNewFragment.mServiceState = "service_off";
                			this.sendBroadcast(intent1);
                		}
                		stopSelf();
            	        // curIndex is cleared so the next run counts from zero; totalSize stays for the
            	        // ALL_COMPLETE receiver, which compares it with failNum after this returns.
            	        curIndex = 0;
                	}else{
                		continuanceDown();
                	}
                    break;
                case OfflineTask.OFFLINE_INTERRUPT_SECTION://一个栏目保存失败
                	curIndex++;
                	failNum++;
                	if(curIndex==totalSize){
                		Intent intent1 = new Intent();
                		intent1.setAction("ALL_COMPLETE");
                		if(auto==0){
                			SplashActivity.mServiceState = "service_off";
                		}else{
                			NavigatorNewFragment.mServiceState = "service_off";
                			this.sendBroadcast(intent1);
                		}
                		stopSelf();
            	        curIndex = 0;
                	}else{
                		continuanceDown();
                	}
                	break;
                case OfflineTask.OFFLINE_TASK_ONE_ARTICLE://通知前台正在保存进度
                	// Each section's share of 100 is split into 12 equal steps. Example: totalSize
                	// 4, curIndex 1, position 2 gives step 100/48 ≈ 2.083, base 1*100/4 = 25, and
                	// progress (int)(25 + 3*2.083) = 31.
                	float oneArticleProgess=(100/(totalSize*12));
                	float currySum = curIndex*100/totalSize;
                	Intent intent=new Intent();
                	// The cast assumes this state code always comes with a Bundle result; any
                	// other result type throws here.
                	Bundle bund=(Bundle)result;
                	int position= bund.getInt("position");
                	curProgress = (int) (currySum + (position+1)*oneArticleProgess);
                	bund.putInt("progress", curProgress);
                	intent.putExtras(bund);
                	intent.setAction("SAVE_ONE_SECTION");
                	// Progress is broadcast only in automatic mode.
                	if(auto!=0){
                		this.sendBroadcast(intent);
                	}
                	break;
                }
            }
        }
    }
    /**
     * Picks the item at curIndex from the list that matches auto. It starts nothing when that
     * screen's flag is not "service_on" or the index has passed the end of the list.
     */
    private void continuanceDown(){
    	if(auto==0){
    		if (SplashActivity.mServiceState.equals("service_on")) {
        		if(curIndex<SplashActivity.mList.size()){
        			DownloadItem item = SplashActivity.mList.get(curIndex);
            		startDownload(item);
            	}
            }
    	}else{
    		if (NavigatorNewFragment.mServiceState.equals("service_on")) {
        		if(curIndex<NavigatorNewFragment.mList.size()){
        			DownloadItem item = NavigatorNewFragment.mList.get(curIndex);
            		startDownload(item);
            	}
            }
    	}
    	return;
    }
    
    /**
     * called when activity run bindService.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding alone switches the state on, so a later onStart sees it is not STATE_OFF and
        // does not start a run.
        if (mState == STATE_OFF) {
            mState = STATE_ON_WITH_UI;
            
        }
        // Created in onCreate, so onBind returns the same binder each time.
        return mBinder;
    }
    
    @Override
    public void onCreate() {
        if (Configure.isOutDebugUI) {
            // 设置自定义的异常处理器
            Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        }
        
        mAcitivityID = String.valueOf(this.hashCode());
        WboardApplication mWboardApplication = (WboardApplication) this.getApplication();
        mBinder = new MyBinder();
        mWboardApplication.getDensity();
        // The task keeps this service as its listener until onDestroy clears it, and each item
        // reuses this one task.
        mTask = new OfflineTask(this);
        mTask.setListener(this);
        registerDateTransReceiver();
        super.onCreate();
    }
    
    
    /**
     * Swaps the item into the shared task and queues it; a null item is ignored.
     */
    public void startDownload(DownloadItem item) {
        // start save task
        if (item != null) {
            System.out.println(item.sectionid);
            item.state = 2;
            // Because the task object is shared, a new item replaces the one that came before it.
            mTask.setDownloadItem(item);
            TaskController.getInstance(this).pushTask(mTask);
            
        }
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        
        super.onStart(intent, startId);
        
        // Only the first start after STATE_OFF begins a run; further start requests while running
        // are ignored. A run counts its items from zero and shows the progress notification.
        if (mState == OfflineService.STATE_OFF) {
            // The state must be set before initNotification, which fetches the NotificationManager
            // only in STATE_ON_WITH_UI; showNotification then needs that manager.
            mState = STATE_ON_WITH_UI;
            curIndex = 0;
            failNum = 0;
            initNotification();
            showNotification();
            if(auto==0){
				// The queue map decides whether anything is pending, but continuanceDown takes
				// items from mList by index.
				if (!SplashActivity.mDownloadQueue.isEmpty()) { // have download item.
					continuanceDown();
					// Reset at the start of a run, so the completion title says "completed" unless
					// a cancel is flagged during this run.
					isCancel = false;
				} else {
					Intent intento = new Intent();
					// In manual mode this intent is built but not broadcast; only the flag is
					// turned off.
					intento.setAction("ALL_COMPLETE");
					SplashActivity.mServiceState = "service_off";
					stopSelf();
				}
			}else{
				if (!NavigatorNewFragment.mDownloadQueue.isEmpty()) { // have download item.
					continuanceDown();
					isCancel = false;
				} else {
					Intent intent1 = new Intent();
					intent1.setAction("ALL_COMPLETE");
					NavigatorNewFragment.mServiceState = "service_off";
					sendBroadcast(intent1);
					stopSelf();
				}
			}
        }
    }
    
    private void initNotification() {
        if (mState == STATE_ON_WITH_UI) {
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notification == null) {
                if (Util.isWifi(this)) {
                    
                } else {
                
                }
                
            }
        }
    }
    
    @Override
    public void onDestroy() {
        Logger.TEST.debug("service onDestroy()");
        super.onDestroy();
        mState = STATE_OFF;
        // Detaches the service from the shared task so it no longer gets callbacks.
        mTask.setListener(null);
        // The manager is still null if the service was bound but never started, because only
        // initNotification sets it.
        if (mNotificationManager == null)
            mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION);
        
        try {
            // The receiver is null if registration threw in onCreate; unregister errors are caught
            // so the rest of teardown is unaffected.
            if (mNetChangeReceiver != null) {
                this.unregisterReceiver(mNetChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    private void showNotification() {
        notification = new Notification(R.drawable.icon_statusbar_download, getString(R.string.offline_download),
                System.currentTimeMillis());
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Assigning rather than OR-ing clears any earlier flags before FLAG_NO_CLEAR is added, so
        // the user cannot swipe it away while the run lasts.
        notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.vw_notification_layout);
        contentView.setImageViewResource(R.id.notification_image, R.drawable.icon_statusbar_download);
        String text = getString(R.string.offline_download);
        contentView.setTextViewText(R.id.notification_text, text);
        
        notification.contentView = contentView;        
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        intent.addFlags(17);
        
        Bundle bunde = new Bundle();
        bunde.putString("towhere", "offline");
        // The timestamp makes each set of extras distinct; FLAG_UPDATE_CURRENT then replaces the
        // extras of an existing PendingIntent with these.
        bunde.putLong("times", System.currentTimeMillis());
        intent.putExtras(bunde);
        notification.contentIntent=PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        mNotificationManager.notify(NOTIFICATION, notification);
    }
    
    private void showCompleteNotification() {
    	// The title depends on isCancel, which is cleared right after it is read. The same
    	// NOTIFICATION id replaces the running notification, and this one has no FLAG_NO_CLEAR.
    	Notification notification = new Notification(
				R.drawable.icon_statusbar_download, isCancel ? "离线下载已取消"
						: "离线下载已完成", System.currentTimeMillis());
		isCancel = false;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.vw_notification_layout);
		contentView.setImageViewResource(R.id.notification_image,
				R.drawable.icon_statusbar_download);
		String text = getString(R.string.offline_download);
		contentView.setTextViewText(R.id.notification_text, text);

		notification.contentView = contentView;
		Intent notificationIntent = new Intent(this, HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFICATION, notification);
    }
    
    private class NetConnectivetyChangeReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            // Connectivity broadcasts also arrive when a network comes up; the service stops only
            // when none is connected.
            if (!Util.isNetworkConnected(context)) {
                String feedBack=getString(R.string.network_error_without_network);
                Toast.makeText(context, feedBack, Toast.LENGTH_SHORT).show();
                stopService();
            }
        }
        
        private void stopService() {
            try {
                // Removes the status bar entry at once, without waiting for onDestroy.
                if(mNotificationManager!=null)
                    mNotificationManager.cancel(NOTIFICATION);
                // Broadcasts ALL_COMPLETE whatever the mode. curIndex and totalSize keep their
                // values until the next run starts.
                OfflineService.this.stopSelf();
                
                Intent intent = new Intent();
				intent.setAction("ALL_COMPLETE");
				sendBroadcast(intent);
                if (OfflineDownloadFragment.getInstance() != null) {
                	OfflineDownloadFragment.getInstance().resetButtonText();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        
    }
    
    private void registerDateTransReceiver() {

		try {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);
			// Priority only affects ordered broadcasts; it sets where this receiver falls among
			// others for the same action.
			intentFilter.setPriority(1000);
			mNetChangeReceiver = new NetConnectivetyChangeReceiver();
			this.registerReceiver(mNetChangeReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    

}
