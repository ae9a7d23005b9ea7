/*
 * Keeps the push client's settings in one private SharedPreferences file, reached through a single
 * lazily created instance. Values set by initialize and setAid are also held in static fields, and
 * their getters read the file only when that field is empty. Device identifiers (IMEI, serial,
 * MAC) are fetched from system services or SinaPushUtil, cached statically and never written to
 * the file. Every write builds an Editor and calls commit, so the value is on disk when the call
 * returns.
 */
package com.sina.push.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class PreferenceUtil {
	/**
	 * Every getter and setter here uses this one file name, so values written through mPrefenrence
	 * and values read through mContext.getSharedPreferences come from the same file.
	 */
	public static final String PREFERENCES_NAME = "sina_push_pref";
	public static final String KEY_CAN_PUSH = "key.can.push";
	
	public static final String KEY_PUSH_SERVICE_ENABLED = "key.push.service.enabled";
	public static final String KEY_GDID = "key.gdid";
	
	public static final String KEY_GSID = "key.gsid";
	public static final String KEY_UID = "key.uid";
	public static final String KEY_C = "key.weibo.c"; 
	public static final String KEY_S = "key.weibo.s"; 
	
	public static final String KEY_LANG = "key.lang";
	public static final String KEY_PACKAGE_NAME = "key.package.name";
	
	//检查是否打log的时间戳
	public static final String LAST_CHECK_LOGGABLE_ANCHOR = "key.last.check.loggable.time";
	//上传log时间戳
	public static final String LAST_UPLOAD_LOG_ANCHOR = "key.last.upload.log.time";
	
	/**
	 * Static caches shared by all callers in the process; they start empty on each process start
	 * and are refilled from the file by the matching getter.
	 */
	private static String packageName = null;
	private static String appId = null;
	private static String aid = null;
	private static String client_ua = null;
	private static PreferenceUtil obj = null;
	private SharedPreferences mPrefenrence = null;
	private Context mContext = null;
	/**
	 * Device identifiers are cached only in memory and fetched again whenever the cache is null or
	 * empty.
	 */
	private static String device_imei = null;
	private static String device_mac = null;
	private static String device_serial = null;
	private static String serviceAction = null;
	private static String msgReceiverAction = null;
	
	private static final String KEY_CLIENT_LOGGABLE = "key.client.loggable";
	
	private static final String KEY_APPID = "key.appid";
	private static final String KEY_AID = "key.aid";
	private static final String KEY_CLIENT_UA = "key.client.ua";
	private static final String KEY_SERVICE_ACTION = "key.service.action";
	private static final String KEY_MSG_RECEIVER_ACTION = "key.msg.receiver.action";
	private static final String KEY_WM = "key.wm";
	private static final String KEY_FROM = "key.from";
	
	/**
	 * Keeps the Context so some getters can reopen the same file by name.
	 */
	private PreferenceUtil(Context context){
		mPrefenrence = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		mContext = context;
	}

	/**
	 * The Context from the first call is kept for the process; Contexts passed on later calls are
	 * ignored.
	 */
	public static synchronized PreferenceUtil getInstance(Context context){
		if(obj == null){
			obj = new PreferenceUtil(context);
		}
		return obj;
	}

	public void put(String key, String value){
		Editor editor = mPrefenrence.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	/**
	 * Returns null when the key is absent, unlike most typed getters below, which default to "".
	 */
	public String get(String key){
		return mPrefenrence.getString(key,null);
	}
	
	
	/**
	 * Returns 0 when the key is absent.
	 */
	public long getLong(String key){
		return mPrefenrence.getLong(key, 0);
	}
	
	public void putLong(String key, long value){
		Editor editor = mPrefenrence.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	public void putInt(String key, int value){
		Editor editor = mPrefenrence.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	/**
	 * All eight values go into one Editor and are written by one commit; appId, package name, UA,
	 * service action and receiver action are also cached statically, while lang, wm and from exist
	 * only in the file.
	 */
	public void initialize( String appId, String appPackteName, String lang, 
			String client_ua, String serviceAction,
			String msgRecvAction, String wm, String from){
		Editor editor = mPrefenrence.edit();

		PreferenceUtil.appId = appId;
		editor.putString(KEY_APPID, appId);
		
		packageName = appPackteName;
		editor.putString(KEY_PACKAGE_NAME, appPackteName);
		
		editor.putString(KEY_LANG, lang);
		
		PreferenceUtil.client_ua = client_ua;
		editor.putString(KEY_CLIENT_UA, client_ua);
		
		PreferenceUtil.serviceAction = serviceAction;
		editor.putString(KEY_SERVICE_ACTION, serviceAction);
		
		PreferenceUtil.msgReceiverAction = msgRecvAction;
		editor.putString(KEY_MSG_RECEIVER_ACTION, msgRecvAction);
		
		editor.putString(KEY_WM, wm);
		editor.putString(KEY_FROM, from);
		
		editor.commit();
	}

	/** 返回push的开关标记,1为开，其他为关;Default: 1 */
	public boolean isPushOpen(){
		// Only the exact string "1" counts as open: a missing key gives the default "1" and true,
		// while "0" or "true" give false.
		String openflag  = getCanPushFlag();
		return openflag.equals("1");
	}
	
	/** 设置push开启关闭标识 */
	public void setCanPushFlag(String canPush) {
		put(KEY_CAN_PUSH, canPush);
	}
	
	/** Default: 1 */
	public String getCanPushFlag(){
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(PreferenceUtil.KEY_CAN_PUSH, "1");
	}
	
	/** 设置PushService开启和关闭的标识 */
	public void setPushServiceEnabled(boolean enabled){
		Editor editor = mPrefenrence.edit();
		editor.putBoolean(KEY_PUSH_SERVICE_ENABLED, enabled);
		editor.commit();
	}
	
	/** PushService是否开启，Default: false */
	public boolean isPushServiceEnabled(){
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PUSH_SERVICE_ENABLED, false);
	}

	/** gdid是否存在 */
	public boolean isGdidExist(){
		// A missing gdid reads as "" through getGdid, so both missing and empty give false.
		if(TextUtils.isEmpty(getGdid()))
			return false;
		else
			return true;
	}
	
	public String getGdid(){
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_GDID, "");
	}
	
	/** 保存gdid */
	public void setGdid(String gdid){
		put(KEY_GDID, gdid);
	}
	
	
	public void setAid(String aid){
		// Updates the cache first so getAid returns the new value without rereading the file.
		PreferenceUtil.aid = aid;
		put(KEY_AID, aid);
	}
	
	public String getAid(){
		// Reads the file only while the cache is null or empty, so a stored empty value is reread
		// on every call.
		if(TextUtils.isEmpty(PreferenceUtil.aid)){
			PreferenceUtil.aid = mPrefenrence.getString(KEY_AID, "");
		}
		return PreferenceUtil.aid;
	}
	
	public String getAppId(){
		// Tests for null rather than empty, so once "" has been loaded it stays cached and the
		// file is not read again by this method.
		if(PreferenceUtil.appId == null){
			PreferenceUtil.appId = mPrefenrence.getString(KEY_APPID, "");
		}
		return PreferenceUtil.appId;
	}
	
	public String getGsid(){
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_GSID, "");
	}
	
	/**
	 * Returns 0 when no uid has been stored.
	 */
	public long getUid(){
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getLong(KEY_UID, 0);
	}

	
	public String getC(){
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_C, "");
	}
	
	public String getS(){
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_S, "");
	}
	
	public String getPackageName(){
		if(TextUtils.isEmpty(PreferenceUtil.packageName)){
			PreferenceUtil.packageName = mPrefenrence.getString(KEY_PACKAGE_NAME, "");
		}
		return PreferenceUtil.packageName;
	}	
	
	public String getClient_ua(){
		if(TextUtils.isEmpty(PreferenceUtil.client_ua)){
			PreferenceUtil.client_ua = mPrefenrence.getString(KEY_CLIENT_UA, "");
		}
		return PreferenceUtil.client_ua;
	}
	
	
	
	public String getLang(){
		// Defaults to null, unlike the other string getters, which default to "".
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_LANG, null);
	}
	
	
	
	/** 获取IMEI号 */
	public String getDevice_imei() {
		// Asks TelephonyManager for the device id only while nothing is cached; a null result is
		// retried on the next call.
		if (TextUtils.isEmpty(device_imei)) {
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
			device_imei = tm.getDeviceId();
		}
		return device_imei;
	}

	/** 获取device_serial号 */
	public String getDevice_serial() {
		if (TextUtils.isEmpty(device_serial)) {
			device_serial = SinaPushUtil.getDeviceSerial(mContext);
		}
		return device_serial;
	}

	/** 获取MAC地址 */
	public String getDevice_Mac() {
		// When getConnectionInfo returns null the cache stays empty and the lookup runs again next
		// time.
		if (TextUtils.isEmpty(device_mac)) {
			WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			if (wifiInfo != null) {
				device_mac = wifiInfo.getMacAddress();
			}
		}
		return device_mac;
	}

	    
	public String getServiceAction() {
		// Same lazy pattern as getPackageName: the file is read only while the static value is
		// empty.
		if(TextUtils.isEmpty(PreferenceUtil.serviceAction)){
			serviceAction = mPrefenrence.getString(KEY_SERVICE_ACTION, "");
		}
		return serviceAction;
	}
	
	public String getMsgRecvAction() {
		if(TextUtils.isEmpty(PreferenceUtil.msgReceiverAction)){
			msgReceiverAction = mPrefenrence.getString(KEY_MSG_RECEIVER_ACTION, "");
		}
		return msgReceiverAction;
	}

	/** 缓存手机中app和对应appId */
	public void putPackageAppID(String packageName, int AppID){
		// The package name itself is the key, in the same file as the fixed keys; the id is stored
		// as a decimal string, for example 1234 as "1234".
		put(packageName, String.valueOf(AppID));
	}
	
	/**通过包名获取到对应appID*/
	public String getAppIDByPackage(String packageName){
		return get(packageName);
	}
	
	/**获取当前运行应用的appID*/
	public String getRunningAppID(Context context){
		// Looks up the foreground package's id from the map filled by putPackageAppID; gives null
		// when that package has no entry.
		String packageName = SinaPushUtil.getRunningPacketName(context);
		return get(packageName);
	}
	
	/** 客户端是否打印Log */
	public boolean isClientLoggable(){
		return mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(KEY_CLIENT_LOGGABLE, false);
	}
	
	public void setClientLoggable( boolean enable ){
		Editor editor = mPrefenrence.edit();
		editor.putBoolean(KEY_CLIENT_LOGGABLE, enable);
		editor.commit();
	}
	
	public String getWM(){
		// Not cached: each call reads the file and returns "" when the key is absent.
		return mPrefenrence.getString(KEY_WM, "");
	}
	
	public String getFROM(){
		return mPrefenrence.getString(KEY_FROM, "");
	}
	
}
