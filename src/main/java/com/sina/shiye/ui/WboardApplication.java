/*
 * Application subclass holding process-wide state in static fields: the context captured in
 * onCreate, lazily loaded typefaces, offline download data, a new-section list, density and login
 * state. The data accessors are synchronized, but the typeface methods are not. onCreate also
 * loads DataCenter local data and the HomeProvider. A stored "towhere" intent is kept only on some
 * SDK values and is returned only while the use flag is set.
 */
package com.sina.shiye.ui;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;

import com.sina.shiye.data.HomeProvider;
import com.sina.shiye.model.DownloadItem;
import com.sina.shiye.util.Logger;
import com.sina.wboard.data.DataCenter;

import java.util.List;
import java.util.Map;

public class WboardApplication extends Application {

    public static final boolean DEVELOPER_MODE = true;

    /**
     * Stays null until onCreate runs, so getAppContext and the typeface setters depend on onCreate
     * having run.
     */
    private static Context mAppContext = null;
    private static Typeface mTypefaceTitle;
    private static Typeface mTypefaceContent;
    // 下载离线list
    private static List<DownloadItem> mOfflineList;
    // 要下载的section列表
    private static Map<String, String> mSectionMap;
    private static List<String> mNewSectionList;
    private static float mDensity;
    private static String mLoginState;

    private HomeProvider mProvider = null;

    private Intent mTowhere = null;
    private boolean mUseTowhere = false;

    public void setUseTowhere(boolean useTowhere) {
        mUseTowhere = useTowhere;
    }

    public Intent getTowhere() {
        // Even a stored intent is hidden until setUseTowhere(true) is called.
        if (mUseTowhere) {
            return mTowhere;
        } else {
            return null;
        }
    }

    public void setTowhere(Intent aIntent) {
        // The intent is stored only when the SDK string is exactly "7", "8" or "10". For any other
        // value the call leaves mTowhere unchanged.
        if (Build.VERSION.SDK.equals("7") || Build.VERSION.SDK.equals("8") || Build.VERSION.SDK.equals("10")) {
            mTowhere = aIntent;
        }
    }

    @Override
    public void onCreate() {
        Logger.UI.debug("Application onCreate()");
        super.onCreate();

        mAppContext = getApplicationContext();

        DataCenter.shareInstance().initLocData(getApplicationContext());

        // getDataProvider uses the same null check, so whichever runs first creates the provider.
        if (mProvider == null) mProvider = HomeProvider.getInstance(this);
    }

    public HomeProvider getDataProvider() {
        if (mProvider == null) mProvider = HomeProvider.getInstance(this);
        return mProvider;
    }

    @Override
    public void onTerminate() {
        Logger.UI.debug("Application onTerminate()");
        super.onTerminate();
    }
    
    public static Context getAppContext() {
        return mAppContext;
    }

    public void setTypefaceTitle() {
        if (mTypefaceTitle == null) {
            // The font is loaded once. getTypefaceTitle returns null until this setter has run.
            mTypefaceTitle = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/FZLanTingHei-DB-GBK.TTF");
        }
    }

    public void setTypefaceContent() {
        if (mTypefaceContent == null) {
            // Loaded once as well. getTypefaceContent returns null before the first call.
            mTypefaceContent = Typeface.createFromAsset(mAppContext.getAssets(), "fonts/FZLanTingHei-R-GBK.TTF");
        }
    }

    public Typeface getTypefaceTitle() {
        return mTypefaceTitle;
    }

    public Typeface getTypefaceContent() {
        return mTypefaceContent;
    }

    public synchronized void setOfflineDownloadQuene(List<DownloadItem> aList) {
        // The list reference is stored as given, so later changes by the caller show through the
        // getter.
        mOfflineList = aList;
    }

    public synchronized List<DownloadItem> getOfflineDownloadQuene() {
        return mOfflineList;
    }

    public synchronized void setOfflineSectionMap(Map aMap) {
        mSectionMap = aMap;
    }

    public synchronized Map<String, String> getOfflineSectionMap() {
        return mSectionMap;
    }

    public synchronized void setNewSectionList(List list) {
        mNewSectionList = list;
    }

    /**
     * Returns true only when the id was present. List.remove(Object) removes just the first
     * occurrence, so duplicates remain.
     */
    public synchronized boolean removeNewSection(String sectionId) {
        boolean result = false;
        if (mNewSectionList != null && mNewSectionList.contains(sectionId)) {
            mNewSectionList.remove(sectionId);
            result = true;
        }

        return result;
    }

    public synchronized List<String> getNewSectionList() {
        return mNewSectionList;
    }

    public synchronized void clearNewSectionList() {
        // The list is cleared by setting it to null, so getNewSectionList then returns null, not
        // an empty list.
        mNewSectionList = null;
    }

    public synchronized void setDensity(float den) {
        mDensity = den;
    }

    public synchronized float getDensity() {
        return mDensity;
    }

    public synchronized void setLoginState(String state) {
        mLoginState = state;
    }

    public synchronized String getLoginState() {
        return mLoginState;
    }
}
