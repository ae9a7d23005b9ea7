package com.sina.shiye.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.sina.shiye.util.Logger;

import java.util.Iterator;
import java.util.List;

public class TipsService extends Service {

    /**
     * Data strings must begin with this prefix, and at least one character must follow it, to be
     * parsed.
     */
    public static final String KEY_SCHEME = "sinashiyeandroid://";
    private static final String SHIYE_PACKAGE = "com.sina.shiye";

    /**
     * These codes are compared against the parsed msg_type value to choose which screen to open.
     */
    private static final String MSG_TYPE_APP = "0";
    private static final String MSG_TYPE_SECTION = "1";
    private static final String MSG_TYPE_ARTICLE = "2";

    private static final String SECTION_TYPE_ARTICLE = "article";
    private static final String SECTION_TYPE_PHOTO = "photo";

    public static final String KEY_MSG_TYPE = "msg_type";
    public static final String KEY_SECTION_ID = "section_id";
    public static final String KEY_ARTICLE_ID = "article_id";
    public static final String KEY_SECTION_TYPE = "section_type";

    private ActivityManager mActivityManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mActivityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        // intent里存储了msg_type,section_id,article_id,section_type等字段
        if (intent != null) {
            String data = intent.getDataString();
            Logger.TEST.info("data: " + data);
            // A data string equal to just the prefix is skipped, like any non-matching or null
            // data.
            if (data != null && data.startsWith(KEY_SCHEME) && data.length() > KEY_SCHEME.length()) {
                // sinashiyeandroid://msg_type=2::version=0.7.2.0::section_id=555583534::article_id=1000276048
                String keyString = data.substring(KEY_SCHEME.length());
                // msg_type=2::version=0.7.2.0::section_id=555583534::article_id=1000276048
                Logger.TEST.info("payload: " + keyString);
                String msg_type = "";
                String section_id = "";
                String article_id = "";
                String section_type = "";
                // The example payload splits into four pieces, giving msg_type "2", section_id
                // "555583534" and article_id "1000276048". section_type stays "", so the detail
                // page gets an empty display_type.
                String[] split = keyString.split("::");
                for (String string : split) {
                    // Matching uses contains, not an exact key, and takes the text after the last
                    // "=". A later piece with the same key overwrites an earlier one. A piece
                    // without "=" gives index -1, so the whole piece becomes the value.
                    if (string.contains(KEY_MSG_TYPE)) {
                        int index = string.lastIndexOf("=");
                        msg_type = string.substring(index + 1);
                    }

                    if (string.contains(KEY_SECTION_ID)) {
                        int index = string.lastIndexOf("=");
                        section_id = string.substring(index + 1);
                    }

                    if (string.contains(KEY_SECTION_TYPE)) {
                        int index = string.lastIndexOf("=");
                        section_type = string.substring(index + 1);
                    }

                    if (string.contains(KEY_ARTICLE_ID)) {
                        int index = string.lastIndexOf("=");
                        article_id = string.substring(index + 1);
                    }
                }

                Intent i = new Intent();
                if (msg_type.equals(MSG_TYPE_APP)) {
                    isForeground(SHIYE_PACKAGE);
                    i.setClass(TipsService.this, HomeActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service
                    // context. CLEAR_TOP removes activities above an existing HomeActivity in its
                    // task.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setAction("android.intent.action.MAIN");
                    i.addCategory("android.intent.category.LAUNCHER");
                    startActivity(i);
                } else if (msg_type.equals(MSG_TYPE_SECTION)) {
                    // The target screen depends on section_type, which is also passed on as the
                    // display_type extra.
                    if (section_type.equals(SECTION_TYPE_ARTICLE)) {
                        i.setClass(TipsService.this, PushComposingActivity.class);
                    } else if (section_type.equals(SECTION_TYPE_PHOTO)) {
                        i.setClass(TipsService.this, PushPicListActivity.class);
                    }
                    i.putExtra(KEY_SECTION_ID, section_id);
                    i.setAction("push_compose");
                    i.putExtra("display_type", section_type);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else if (msg_type.equals(MSG_TYPE_ARTICLE)) {
                    i.setClass(TipsService.this, PushDetailPageActivity.class);
                    i.putExtra(KEY_SECTION_ID, section_id);
                    i.putExtra(KEY_ARTICLE_ID, article_id);
                    i.setAction("push_article");
                    i.putExtra("display_type", section_type);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
            }
        }
        
        //START_STICKY为seivice被kill掉之后会重新启动,null intent, 该模式下需判断intent为null
        return START_STICKY;
    }

    /**
     * Returns the first running process whose name equals pkgName, or null when none matches.
     */
    private RunningAppProcessInfo getRunningAppProcessInfo(String pkgName) {
        /**此方法中通过android.app.ActivityManager.getRunningAppProcesses()函数获得当前的使用中进程。**/
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procList = am.getRunningAppProcesses();

        /**iterator遍历正在使用中的进程的列表**/
        Iterator<RunningAppProcessInfo> iterator = procList.iterator();
        while (iterator.hasNext()) {
            RunningAppProcessInfo procInfo = iterator.next();
            /**当该进程的进程名称和要加载应用的名称相等的时候则返回该进程。否则返回空。**/
            if (procInfo.processName.equals(pkgName)) {
                return procInfo;  
            }
        }

        return null;
    }

    /**
     * 判断该包名的应用是否在前台获得焦点。
     */
    private boolean isForeground(String pkgName) {
        // True only when the process is found and its importance is IMPORTANCE_FOREGROUND; a
        // missing process gives false.
        RunningAppProcessInfo info = getRunningAppProcessInfo(pkgName);
        /**
         * IMPORTANCE_FOREGROUND    Constant for importance: this process is running the foreground UI.
         */
        return info != null && RunningAppProcessInfo.IMPORTANCE_FOREGROUND == info.importance;
    }
}
