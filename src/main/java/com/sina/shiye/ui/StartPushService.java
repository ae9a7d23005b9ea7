/*
 * Registers this device for server push. onCreate builds a client user-agent string capped at 255
 * characters, loads constant data, registers a receiver for "action.gdid.event" and initializes
 * the push library singleton. onStart either reuses a stored client id or asks the library for a
 * connection type with this service as listener. For flags "1" and "2", onSuccess then enables
 * push, takes the gdid and calls pushAdd. pushAdd runs PushAddCommand off the main thread and,
 * when the returned Message has status "1", saves the push state and broadcasts "push_add".
 * onDestroy unregisters the receiver and disables push.
 */
package com.sina.shiye.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.sina.push.PushSystemMethod;
import com.sina.push.RequestListener;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.data.AppPushResultData;
import com.sina.shiye.data.ConstantData;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.PushAddCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.dataCenterDefine.Message;

/**
 * service of pushing msg from server.
 */
public class StartPushService extends Service implements RequestListener, ITaskListener {
    /**
     * Holds the trimmed gdid from the last getConnType result with flag 1 or 2, or the trimmed
     * stored ConstantData.CLIENT_ID found in onStart. pushAdd sends this value.
     */
    public static String mGdid = "";
    private TNF_Command mCommand;
    private PushSystemMethod mMethod;
    private GdidReceiver mReceiver;
    private WboardApplication mWboardApplication;
    private AsyncTask mAddPushTask;

    private final int CLIENT_UA_MAX_LENGTH = 255;

    private final int PERIOD = 1000 * 60 * 12;

    private final String APPKEY_SHIYE = "YOUR_APP_KEY";
    private final String APPSECRET_SHIYE = "YOUR_APP_SECRET";
    private final String APPID_SHIYE = "YOUR_APP_ID";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        
        // With manufacturer "X" and model "Y" this yields "X Y__sinashiye__1.1.0__android"; the
        // library receives it through initialize below.
        ConstantData.CLIENT_UA = String.format("%s__%s__%s__%s", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL, "sinashiye", "1.1.0", "android");
        Logger.TEST.info("CLIENT_UA: " + ConstantData.CLIENT_UA);
        // A longer string keeps only its first 255 characters, since substring(0, 255) is
        // exclusive at the end.
        if (ConstantData.CLIENT_UA.length() > CLIENT_UA_MAX_LENGTH) {
            ConstantData.CLIENT_UA = ConstantData.CLIENT_UA.substring(0, CLIENT_UA_MAX_LENGTH);
            Logger.TEST.info("CLIENT_UA substring: " + ConstantData.CLIENT_UA);
        }

        // Runs before the initialize call below, which passes ConstantData.CHANNEL_WM and
        // ConstantData.FROM_ID.
        Util.initConstantData(getApplicationContext());

        // 初始化广播
        mReceiver = new GdidReceiver();
        if (mReceiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("action.gdid.event");
            // The receiver stays registered until onDestroy. Each broadcast of this action repeats
            // the getConnType request.
            registerReceiver(mReceiver, filter);
        }

        // 初始化方法类
        mMethod = PushSystemMethod.getInstance(getApplicationContext());

        // mMethod must be initialized here because onStart, onSuccess and the receiver all call it
        // without their own setup.
        mMethod.initialize("1015", "com.sina.shiye", ConstantData.CLIENT_UA, "sina.push.action.service.1015",
                "sina.push.action.msgreceive.1015", ConstantData.CHANNEL_WM, ConstantData.FROM_ID);
        // 设置能否被push服务自动启动
        mMethod.setCanPushFlag(1);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Logger.TEST.debug("onstart");
        // 如果gdid存在则直接调用注册接口
        if (ConstantData.CLIENT_ID != null && ConstantData.CLIENT_ID.trim().length() != 0) {
            mGdid = ConstantData.CLIENT_ID.trim();
            pushAdd();

        } else {
            try {
                // The answer comes back through onSuccess or onError of this RequestListener.
                mMethod.getConnType("1015", null, ConstantData.CHANNEL_WM, ConstantData.FROM_ID, this);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
        }
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that case is ignored so shutdown continues.
                unregisterReceiver(mReceiver);
            } catch (IllegalArgumentException e) {
            }
        }

        quitMpsPush();

        super.onDestroy();
    }

    @Override
    public void onPreExecute() {
    }

    @Override
    public void onSuccess(String flag) {
        Logger.TEST.debug("flag:" + flag);
        // A null or blank flag disables push.
        if (flag == null || flag.trim().length() == 0) {
            quitMpsPush();

        } else if (flag != null) {
            flag = flag.trim();
            // Flags "1" and "2" both enable push and register the gdid. They differ only in
            // whether CLIENT_ID is written before or after the registration task is launched. Flag
            // "3" leaves everything as it is, and any other value disables push.
            if (flag.equals("1")) {
                startMpsPush();
                // The gdid is read after startMpsPush, and pushAdd sends the trimmed value stored
                // in mGdid.
                mGdid = mMethod.getGdid().trim();
                ConstantData.CLIENT_ID = mGdid;
                Logger.TEST.debug("gdid:" + mGdid);
                pushAdd();

            } else if (flag.equals("2")) {
                startMpsPush();
                mGdid = mMethod.getGdid().trim();
                pushAdd();
                ConstantData.CLIENT_ID = mGdid;
            } else if (flag.equals("3")) {
                // 标志为3时不做处理

            } else {
                quitMpsPush();
            }

        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        // Failure is only logged. A later "action.gdid.event" broadcast or start request issues
        // getConnType again.
        Logger.TEST.error("mps getConnType 返回失败");
    }

    /** 开启push服务 */
    private void startMpsPush() {
        Logger.TEST.info("startMpsPush begin");
        // Push is enabled before appStart is called.
        mMethod.setPushServiceEnabled(true);
        mMethod.appStart();
        Logger.TEST.info("startMpsPush end");
    }

    /** 关闭push服务 */
    private void quitMpsPush() {
        if (mMethod != null) {
            mMethod.setPushServiceEnabled(false);
        }
    }

    /**
     * Each call creates a new task and overwrites the previous reference. Integer 83 becomes
     * params[0] and the current mGdid becomes params[1].
     */
    public void pushAdd() {
        mAddPushTask = new AddPushTask();
        mAddPushTask.execute(Integer.valueOf(83), mGdid);
    }
    
    /**
     * 用于推送注册
     *
     */
    private class AddPushTask extends AsyncTask<Object, Void, Object> {

        private int token;
        private Object data;

        @Override
        protected Object doInBackground(Object... params) {
            // params[0] must be an Integer, or the cast throws ClassCastException.
            token = (Integer) params[0];
            data = params[1];
            mCommand = new PushAddCommand(getApplicationContext());
            // mCommand is the service field, so each task replaces it. onPostExecute casts
            // whatever initWithTarget returns to TNF_Command.
            return mCommand.initWithTarget(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A result that is not a Message is ignored.
            Object response = (((TNF_Command) result).getResult());
            if (response instanceof Message) {
                Message message = (Message) response;
                // Only status "1" counts as success; any other status saves nothing and sends no
                // broadcast.
                if (message.getStatus().equals("1")) {
                    // 保存push注册成功
                    Util.savePushState(getApplicationContext(), "1");

                    Intent intent = new Intent();
                    intent.setAction("push_add");
                    // Receivers of "push_add" get push_state true. No broadcast is sent for the
                    // failure case.
                    intent.putExtra("push_state", true);

                    Logger.TEST.debug("push add complete::");

                    sendBroadcast(intent);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    @Override
    public void OnTaskFinished(int id, ATask task, Object arg2) {
        // Only id 200 with a non-null AppPushResultData is handled, and the handling is a log
        // line.
        if (id == 200 && arg2 != null) {
            AppPushResultData response = (AppPushResultData) arg2;
            if (response != null && response.getStatus().equals("1") || response.getNotice().equals("clientid已存在")) {
                Logger.TEST.info("注册成功");
            }
        }

    }

    private class GdidReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits actions to this one, and the equals check repeats it.
            if (intent != null && intent.getAction().equals("action.gdid.event")) {
                if (mMethod != null) {
                    // 获取通道类型
                    try {
                        mMethod.getConnType("1015", null, ConstantData.CHANNEL_WM, ConstantData.FROM_ID,
                                StartPushService.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (ExceptionInInitializerError e) {
                        e.printStackTrace();
                    }
                    // This logs the gdid right after the request; the getConnType result itself
                    // arrives later through onSuccess.
                    Logger.TEST.debug("GdidReceiver:" + mMethod.getGdid());
                }
            }
        }
    }
}
