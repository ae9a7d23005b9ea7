/*
 * Turns push payloads that arrive as start intents into one system notification whose tap target
 * depends on the payload type. onCreate builds a single reusable Notification and registers a
 * receiver for ACTION_CLEAR_NOTIFICATION. Each onStartCommand parses the payload with GsonHelper
 * in one of two ways: it unwraps a PushDataPacketSrcData envelope when KEY_FROM_MPS is true, or
 * reads a PushShiyeData directly. It then rewrites that shared Notification and posts it under the
 * fixed id NOTIFICATION, so a new push replaces the one already shown. mMutex guards this
 * rewrite-and-post and the receiver's cancel.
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
import android.content.ServiceConnection;
import android.os.IBinder;

import com.sina.shiye.R;
import com.sina.shiye.data.PushDataPacketSrcData;
import com.sina.shiye.data.PushShiyeData;
import com.sina.shiye.parser.GsonHelper;
import com.sina.shiye.util.Logger;

public class PushService extends Service {
	
    /**
     * Fixed id used by both notify and cancel. Because every push reuses it, this service shows at
     * most one notification at a time.
     */
    private final int NOTIFICATION  = Integer.MAX_VALUE;
    
    public  static final String KEY_PAYLOAD = "payload";
    /**
     * Boolean extra that chooses the parse path. When it is absent it defaults to true, so a
     * sender that omits it, such as SinaMsgService, gets the envelope parse.
     */
    public  static final String KEY_FROM_MPS = "from_mps";
    
    public static final String KEY_SHOW_PUSH_LIST_FROM_PENDING_INTENT = "show push list from pending intent";    

    /**
     * Broadcast action that makes ClearNotificationListener cancel the notification.
     */
    public static final String ACTION_CLEAR_NOTIFICATION = 
            "clear_notification"; 

    private NotificationManager mNotificationManager;
    private Notification        mNotification;
    private final Object        mMutex = new Object();
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private ClearNotificationListener mClearNotificationListener;
    /**
     * Compared with the trimmed payload type: "1" opens HomeActivity, "2" opens a section screen
     * chosen by display type, and "3" opens PushDetailPageActivity.
     */
    public static final String PUSH_TYPE_ONE = "1";
    public static final String PUSH_TYPE_TWO = "2";
    public static final String PUSH_TYPE_THREE = "3";
    public static final String PUSH_ACTION_COMPOSE="";
    /**
     * Action set on the intent built for type "3" pushes.
     */
    public static final String PUSH_ACTION_ARTICLE="push_article";
    /**
     * Static counter raised once for each non-null start intent and only logged. It lives as long
     * as the process, not the service instance.
     */
    private static int PUSH_COUNT = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        String.valueOf(this.hashCode());
        mNotificationManager = 
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mClearNotificationListener = new ClearNotificationListener();
        if (null != mClearNotificationListener) {
            IntentFilter filter = new IntentFilter();
            if (null != filter) {
                filter.addAction(ACTION_CLEAR_NOTIFICATION);
                registerReceiver(mClearNotificationListener, filter);
            }
        }
        // Must run before any onStartCommand, which treats a null mNotification as nothing to
        // post.
        initNotification();
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.DATA.debug("onStartCommand:: " + startId);
        // A sticky restart can deliver a null intent; there is no payload to show then.
        if (null == intent) {
            return START_STICKY;
        }
        PUSH_COUNT++;
        boolean fromMps = intent.getBooleanExtra(KEY_FROM_MPS, true);
        String payload = intent.getStringExtra(KEY_PAYLOAD);
        // A blank payload such as "  " is dropped, but only after PUSH_COUNT has already been
        // incremented.
        if (null == payload || payload.trim().length() == 0) {
            return START_STICKY;
        }
        PushShiyeData extra = null;
        if (fromMps) {
            // The envelope form: the displayable data is its getExtra() value.
            PushDataPacketSrcData data = 
                    GsonHelper.parse(payload, PushDataPacketSrcData.class);
            if (null != data) {
                extra = data.getExtra();
            }
        } else {
            extra = GsonHelper.parse(payload, PushShiyeData.class);
        }
        // A payload that fails to parse to an object, or an envelope without extra, leaves nothing
        // to display.
        if (null == mNotification || null == extra) {
            return START_STICKY;
        }
        synchronized (mMutex) {            
            mNotification.when = System.currentTimeMillis();
            mNotification.tickerText = extra.getContent();
                // If the type is none of "1", "2" or "3", this intent gets no component and no
                // extras.
                Intent i = new Intent();
                if (extra.getType() != null && extra.getType().trim().equals(PUSH_TYPE_TWO)) {
                    // Display type "article" maps to PushComposingActivity and "photo" to
                    // PushPicListActivity. Any other value sets no class, but the extras below are
                    // still added.
                    if (extra.getDisplayType()!=null) {
	                    if (extra.getDisplayType().trim().equals("article")) {
	                        i.setClass(this, PushComposingActivity.class);
	                    } else if(extra.getDisplayType().trim().equals("photo")){
	                        i.setClass(this, PushPicListActivity.class);
	                    } 
                    }
                    
                    i.putExtra("section_id", extra.getSectionId());
                    i.setAction("push_compose"); 
                    
                    String displayType = extra.getDisplayType();
                    i.putExtra("display_type", displayType);
                    
                    String name = extra.getName() ;
                    i.putExtra("name", name);
                    
                }else if(extra.getType() != null && extra.getType().trim().equals(PUSH_TYPE_ONE)){                    
                    i.setClass(this, HomeActivity.class);
                    i.putExtra("pushContent", extra.getContent());
                }
                else if(extra.getType() != null && extra.getType().trim().equals(PUSH_TYPE_THREE))
                {
                    i.setClass(this, PushDetailPageActivity.class);
                    i.putExtra("section_id", extra.getSectionId());
                    i.putExtra("article_id", extra.getArticleId());
                    i.setAction(PUSH_ACTION_ARTICLE);
                    
                    String displayType = extra.getDisplayType();
                    i.putExtra("display_type", displayType);
                    
                    String name = extra.getName();
                    i.putExtra("name", name);
                 }
                Logger.DATA.debug("push_count:: " + PUSH_COUNT);
                
                // startId serves as the request code, so each push gets its own PendingIntent.
                // FLAG_UPDATE_CURRENT refreshes the extras if a request code repeats.
                PendingIntent contentIntent = 
                        PendingIntent.getActivity(this, startId, 
                                i, PendingIntent.FLAG_UPDATE_CURRENT);
                mNotification.setLatestEventInfo(this, getString(R.string.app_name),
                        extra.getContent(), contentIntent);
                // Makes a tap on the notification dismiss it.
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(
                        NOTIFICATION, mNotification);
        }
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        if (null != mClearNotificationListener) {
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver is not
                // registered, so that case is ignored.
                unregisterReceiver(mClearNotificationListener);
            } catch (IllegalArgumentException e) {
            }
        }
        super.onDestroy();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    /**
     * Sets the icon, the default sound and auto-cancel. Flags are assigned with = rather than
     * OR-ed, so any earlier flag bits are cleared.
     */
    private void initNotification() {
        mNotification = new Notification();
        mNotification.icon = R.drawable.notification_icon;
        mNotification.defaults |= Notification.DEFAULT_SOUND;
        mNotification.flags= Notification.FLAG_AUTO_CANCEL;
    }

    private class ClearNotificationListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent
                    && intent.getAction().equals(ACTION_CLEAR_NOTIFICATION)) {
                // Holds the same lock as onStartCommand, so a cancel cannot interleave with a
                // rewrite-and-post.
                synchronized (mMutex) {
                    mNotificationManager.cancel(NOTIFICATION);
                }
            }
        }
    }
}
