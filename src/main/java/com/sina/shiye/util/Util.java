/*
 * Static helpers for the app: typed getters and setters over one shared preferences file,
 * section-id lists kept as comma-joined strings, file and cache-folder housekeeping, bitmap
 * changes, time formatting and network checks. Every preference write goes through an editor and
 * commit(), which writes to storage before it returns. Section lists are read back by splitting on
 * the separator and dropping empty pieces, so the trailing comma that saving leaves does no harm.
 * wait runs work on a new thread and sends the dialog dismissal back to the UI thread.
 */
package com.sina.shiye.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;

import com.sina.push.utils.PreferenceUtil;
import com.sina.shiye.R;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.data.ConstantData;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.net.NetUtil;

import org.apache.http.client.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 应用的公用方法：设置、订阅栏目、文件、图片、时间以及网络状态
 */
public class Util {

	// 设置与 com.sina.wboard.util.Util 保存在同一个文件中
	private static final String SETTING = com.sina.wboard.util.Util.SETTING;

	/**
	 * These keys share one settings file with the other Util, so a key that matches one used there
	 * would overwrite its value.
	 */
	private static final String KEY_USER_UID = "user_uid";
	private static final String KEY_USER_GSID = "user_gsid";
	private static final String KEY_USER_SCREEN_NAME = "user_screen_name";
	private static final String KEY_USER_WEIBO_USER = "user_weibo_user";
	private static final String KEY_USER_LARGE_IMAGE = "user_large_image";
	/**
	 * Used as a prefix: the avatar url is stored under this key plus a uid, giving one entry per
	 * uid.
	 */
	private static final String KEY_LARGE_AVATOR = "large_avator_";
	private static final String KEY_PRIVACY = "privacy";
	private static final String KEY_PUSH_STATE = "push_state";
	private static final String KEY_NO_PIC = "no_pic";
	private static final String KEY_MOBILE_SWITCH = "mobile_switch";
	private static final String KEY_OFFLINE_SWITCH = "offline_switch";
	private static final String KEY_SHOW_PIC_VIDEO_NET_CONTROL = "show_pic_video_net_control";
	private static final String KEY_SHOW_NET_CONTROL = "show_net_control";
	private static final String KEY_FIRST_INSTALL = "first_install";
	private static final String KEY_FIRST_LOGIN = "first_login";
	private static final String KEY_FIRST_USE_APP = "first_use_app";
	private static final String KEY_FIRST_GET_AD = "first_get_ad";
	private static final String KEY_DEFAULT_SECTIONS = "default_sections";
	private static final String KEY_MY_SECTIONS = "my_sections";
	/**
	 * Also a prefix followed by a user id; deleteOffLineSections finds these entries by this
	 * prefix, so any other key that began with it would be removed too.
	 */
	private static final String KEY_OFFLINE_SECTIONS = "offline_sections_";

	// 栏目id列表保存为以逗号分隔的字符串
	private static final String SEPARATOR = ",";

	// 侧滑菜单移动时是否使用绘图缓存
	public static boolean useDrawingCache = false;

	/**
	 * Each helper fetches the preferences again instead of keeping them, so any context of the app
	 * can be passed.
	 */
	private static SharedPreferences getSetting(Context context) {
		return context.getSharedPreferences(SETTING, Context.MODE_PRIVATE);
	}

	private static void putString(Context context, String key, String value) {
		// commit() writes before it returns, so the value is stored once the setter returns, at
		// the cost of blocking the calling thread for the write.
		getSetting(context).edit().putString(key, value).commit();
	}

	private static void putBoolean(Context context, String key, boolean value) {
		getSetting(context).edit().putBoolean(key, value).commit();
	}

	// ------------------------------------------------------------------ 屏幕与界面

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 10dp at density 1.5 is 15.0,
		// giving 15, and 3dp at 1.5 is 4.5 + 0.5 = 5.0, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static void setWindowHardWareAccelerated(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	/**
	 * Shows a waiting dialog with the message while action runs on its own thread, and closes it
	 * when action returns. Cancelling the dialog (back key or its cancel button) calls onCancel.
	 */
	public static void wait(String message, final Runnable action, final Activity activity,
			final View.OnClickListener onCancel) {
		final ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(message);
		// The back key may cancel the wait, but a touch outside the dialog is ignored.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// cancel() rather than dismiss(), so the button goes through the same
						// OnCancelListener as the back key.
						d.cancel();
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				if (onCancel != null) {
					// The listener gets a null View. Cancelling only reports the user's choice; it
					// does not stop action, whose thread keeps running.
					onCancel.onClick(null);
				}
			}
		});
		dialog.show();
		// action runs off the UI thread, so it must not touch views directly.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					action.run();
				} finally {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								// The isShowing check skips a dialog the user already cancelled,
								// and the catch covers a dismiss that comes after the activity has
								// finished.
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							} catch (Exception e) {
								// the activity is already gone
								e.printStackTrace();
							}
						}
					});
				}
			}
		}).start();
	}

	// ------------------------------------------------------------------ 网络

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives null, which every caller below treats as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that is active but still connecting counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 当前是否使用移动网络（2G/3G） */
	public static boolean is2gOr3g(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean is3gNet(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Only an active, connected mobile network can count; its subtype is then matched against
		// the listed 3G radio types, and any other subtype, 2G or LTE included, gives false.
		if (info == null || !info.isConnected() || info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return false;
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true;
			default:
				return false;
		}
	}

	public static HttpClient getSslHttpClient(Context context) {
		return NetUtil.getSslHttpClient(context);
	}

	/** 清除网页登录留下的 cookie */
	public static void clearCookies(Context context) {
		CookieManager cookieManager = CookieManager.getInstance();
		// Passing null skips the completion callback; flush() then writes the cookie store out so
		// the removal lasts past a restart.
		cookieManager.removeAllCookies(null);
		cookieManager.flush();
	}

	// ------------------------------------------------------------------ 用户与设置

	/**
	 * Returns null while no user is stored.
	 */
	public static LoginUser getUser(Context context) {
		SharedPreferences sp = getSetting(context);
		String uid = sp.getString(KEY_USER_UID, null);
		String gsid = sp.getString(KEY_USER_GSID, null);
		// A user counts as stored when either uid or gsid is present; the screen name and the
		// other field may still be null.
		if (uid == null && gsid == null) {
			return null;
		}
		LoginUser user = new LoginUser();
		user.setUid(uid);
		user.setGsid(gsid);
		user.setScreenName(sp.getString(KEY_USER_SCREEN_NAME, null));
		user.setWeiboUser(sp.getString(KEY_USER_WEIBO_USER, null));
		return user;
	}

	public static void saveUser(Context context, LoginUser user) {
		// All four fields go into one commit, so a reader never sees a user saved in part.
		getSetting(context).edit()
				.putString(KEY_USER_UID, user.getUid())
				.putString(KEY_USER_GSID, user.getGsid())
				.putString(KEY_USER_SCREEN_NAME, user.getScreenName())
				.putString(KEY_USER_WEIBO_USER, user.getWeiboUser())
				.commit();
	}

	/** Puts the user's uid and gsid into the data center, where the navigator and login checks read them. */
	public static void setDataCenterUser(LoginUser user) {
		com.sina.wboard.dataCenterDefine.LoginUser wUser = new com.sina.wboard.dataCenterDefine.LoginUser();
		wUser.setGsid(user.getGsid());
		wUser.setUid(user.getUid());
		com.sina.wboard.data.DataCenter.shareInstance().setUserLoginInfo(wUser);
	}

	public static void deleteUser(Context context) {
		// Also drops the large image url, which saveUser never writes; the per-uid avatar entries
		// stay.
		getSetting(context).edit()
				.remove(KEY_USER_UID)
				.remove(KEY_USER_GSID)
				.remove(KEY_USER_SCREEN_NAME)
				.remove(KEY_USER_WEIBO_USER)
				.remove(KEY_USER_LARGE_IMAGE)
				.commit();
	}

	/** 用户显示名，即已保存用户的 screenName */
	public static void saveUserName(Context context, String name) {
		putString(context, KEY_USER_SCREEN_NAME, name);
	}

	public static void saveUserLargeImage(Context context, String url) {
		putString(context, KEY_USER_LARGE_IMAGE, url);
	}

	public static void saveLargeAvatorUrl(Context context, String uid, String url) {
		// With uid "42" the key is "large_avator_42"; a null uid gives "large_avator_null".
		putString(context, KEY_LARGE_AVATOR + uid, url);
	}

	/** 隐私设置 "on" 或 "off"，默认 "off" */
	public static String getPrivacy(Context context) {
		String privacy = getSetting(context).getString(KEY_PRIVACY, null);
		return privacy == null ? "off" : privacy;
	}

	public static void setPrivacy(Context context, String privacy) {
		putString(context, KEY_PRIVACY, privacy);
	}

	/**
	 * "1" means push is on, "0" off. Push starts on by default, so the first start registers it.
	 */
	public static String getPushState(Context context) {
		String state = getSetting(context).getString(KEY_PUSH_STATE, null);
		return state == null ? "1" : state;
	}

	public static void savePushState(Context context, String state) {
		putString(context, KEY_PUSH_STATE, state);
	}

	/** 无图模式 */
	public static boolean getNoPic(Context context) {
		return getSetting(context).getBoolean(KEY_NO_PIC, false);
	}

	public static void setNoPic(Context context, boolean noPic) {
		putBoolean(context, KEY_NO_PIC, noPic);
	}

	/** 移动网络下节省流量 */
	public static boolean getMobileSwitch(Context context) {
		return getSetting(context).getBoolean(KEY_MOBILE_SWITCH, false);
	}

	public static void setMobileSwitch(Context context, boolean on) {
		putBoolean(context, KEY_MOBILE_SWITCH, on);
	}

	/** WIFI 下自动离线下载 */
	public static boolean getOfflineSwitch(Context context) {
		return getSetting(context).getBoolean(KEY_OFFLINE_SWITCH, false);
	}

	public static void setOfflineSwitch(Context context, boolean on) {
		putBoolean(context, KEY_OFFLINE_SWITCH, on);
	}

	/** 移动网络下打开图片或视频前是否提示 */
	public static boolean isShowPicOrVideoNetControl(Context context) {
		// Defaults to true, so the prompt shows until it is turned off.
		return getSetting(context).getBoolean(KEY_SHOW_PIC_VIDEO_NET_CONTROL, true);
	}

	public static void setShowPicOrVideoNetControl(Context context, boolean show) {
		putBoolean(context, KEY_SHOW_PIC_VIDEO_NET_CONTROL, show);
	}

	public static void setShowNetControl(Context context, boolean show) {
		putBoolean(context, KEY_SHOW_NET_CONTROL, show);
	}

	public static boolean isFirstInstall(Context context) {
		// These first-time flags default to true while nothing is stored, and stay so until set to
		// false.
		return getSetting(context).getBoolean(KEY_FIRST_INSTALL, true);
	}

	public static void setFirstInstall(Context context, boolean first) {
		putBoolean(context, KEY_FIRST_INSTALL, first);
	}

	public static boolean isFirstLogin(Context context) {
		return getSetting(context).getBoolean(KEY_FIRST_LOGIN, true);
	}

	public static void setFirstLogin(Context context, boolean first) {
		putBoolean(context, KEY_FIRST_LOGIN, first);
	}

	public static boolean isFirstUseApp(Context context) {
		return getSetting(context).getBoolean(KEY_FIRST_USE_APP, true);
	}

	public static void setFirstUseApp(Context context, boolean first) {
		putBoolean(context, KEY_FIRST_USE_APP, first);
	}

	public static void setFirstGetAD(Context context, boolean first) {
		putBoolean(context, KEY_FIRST_GET_AD, first);
	}

	public static void setSectionListMD5(Context context, String md5) {
		// Delegates to the other Util, so both classes read and write one stored value.
		com.sina.wboard.util.Util.setSectionListMD5(context, md5);
	}

	/**
	 * Restores the push client id (gdid) kept by the push library while push is on, so a started
	 * push service can register at once. After push was turned off it stays empty, so turning it
	 * on again asks for the connection type, which starts the push service.
	 */
	public static void initConstantData(Context context) {
		// The id is restored only when it is null, empty or blank, so a value set earlier in this
		// process is never replaced.
		if ((ConstantData.CLIENT_ID == null || ConstantData.CLIENT_ID.trim().length() == 0)
				&& getPushState(context).equals("1")) {
			ConstantData.CLIENT_ID = PreferenceUtil.getInstance(context).getGdid();
		}
	}

	// ------------------------------------------------------------------ 订阅栏目

	private static LinkedList<String> getSectionList(Context context, String key) {
		LinkedList<String> list = new LinkedList<String>();
		String ids = getSetting(context).getString(key, "");
		// Splitting "1,2,3," gives 1, 2 and 3; the empty piece of a ",," is skipped, and a missing
		// key ("") gives an empty list.
		for (String id : ids.split(SEPARATOR)) {
			if (id.length() != 0) {
				list.add(id);
			}
		}
		return list;
	}

	private static void saveSectionList(Context context, String key, List<String> list) {
		StringBuilder ids = new StringBuilder();
		for (String id : list) {
			// Each id is followed by the separator, so ["1","2"] is stored as "1,2," and an empty
			// list as "". An id must not contain a comma, or it comes back split in two.
			ids.append(id).append(SEPARATOR);
		}
		putString(context, key, ids.toString());
	}

	private static String getSectionKey(String loginState) {
		// Only the exact string "user" picks the user's list; null or any other state picks the
		// default list, and equals is called on the literal so a null state cannot throw.
		return "user".equals(loginState) ? KEY_MY_SECTIONS : KEY_DEFAULT_SECTIONS;
	}

	/** 未登录时的栏目id列表，没有时为空列表 */
	public static LinkedList<String> getDefaultSections(Context context) {
		return getSectionList(context, KEY_DEFAULT_SECTIONS);
	}

	public static void saveDefaultSections(Context context, List<String> list) {
		saveSectionList(context, KEY_DEFAULT_SECTIONS, list);
	}

	public static void deleteDefaultSections(Context context) {
		getSetting(context).edit().remove(KEY_DEFAULT_SECTIONS).commit();
	}

	/** 登录用户的栏目id列表，没有时为空列表 */
	public static LinkedList<String> getMySections(Context context) {
		return getSectionList(context, KEY_MY_SECTIONS);
	}

	public static void saveMySections(Context context, List<String> list) {
		saveSectionList(context, KEY_MY_SECTIONS, list);
	}

	public static void deleteMySecitons(Context context) {
		getSetting(context).edit().remove(KEY_MY_SECTIONS).commit();
	}

	public static void delMySections(Context context) {
		deleteMySecitons(context);
	}

	/**
	 * The user's list for login state "user", the default list for any other state.
	 */
	public static LinkedList<String> getSubscribedSectionList(Context context, String loginState) {
		return getSectionList(context, getSectionKey(loginState));
	}

	public static void saveSubscribedSectionList(Context context, String loginState,
			List<String> list) {
		saveSectionList(context, getSectionKey(loginState), list);
	}

	/** 当前登录状态下保存的栏目id串，例如 "1,2,3,"；没有时为 "" */
	public static String getSectionIds(Context context, String loginState) {
		// The raw stored string is returned with its trailing comma, unlike the list getters.
		return getSetting(context).getString(getSectionKey(loginState), "");
	}

	public static void saveUserOfflineSections(Context context, List<String> list, String userId) {
		// With userId "7" the list goes under "offline_sections_7", which deleteOffLineSections
		// later removes along with every other user's list.
		saveSectionList(context, KEY_OFFLINE_SECTIONS + userId, list);
	}

	public static void deleteOffLineSections(Context context) {
		SharedPreferences sp = getSetting(context);
		SharedPreferences.Editor editor = sp.edit();
		// Matching keys are collected on one editor and committed once after the scan.
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			if (entry.getKey().startsWith(KEY_OFFLINE_SECTIONS)) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}

	// ------------------------------------------------------------------ 文件

	/**
	 * Reads an object that saveDataFile stored under this name, or null.
	 */
	public static Object getDataFromFile(Context context, String fileName) {
		// The file lives in the app's private files folder, so fileName is a plain name relative
		// to it.
		File file = new File(context.getFilesDir(), fileName);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			in = new ObjectInputStream(fis);
			// Any failure, such as a corrupt file or a stored class that no longer matches, is
			// logged and becomes null, the same as a missing file.
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing the ObjectInputStream also closes fis; fis is closed by itself only when the
			// wrapper was never built, as when reading the stream header fails.
			if (in == null && fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 将可序列化的对象保存到应用的文件目录 */
	public static void saveDataFile(Context context, Object data, String fileName) {
		ObjectOutputStream out = null;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(context.getFilesDir(), fileName));
			out = new ObjectOutputStream(fos);
			// data must be Serializable; otherwise writeObject throws NotSerializableException, an
			// IOException, which is only logged.
			out.writeObject(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out == null && fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The built-in default sections, a JSON array in res/raw/default_sections.json.
	 */
	public static String readDefaultSectionsInside(Context context) {
		// The resource is copied whole through a 4KB buffer and decoded as UTF-8 only at the end,
		// so a multi-byte character split across two reads still decodes correctly. An IOException
		// gives null.
		InputStream in = context.getResources().openRawResource(R.raw.default_sections);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** 离线目录中是否已有该图片文件 */
	public static boolean isPicFileExist(Context context, String fileName) {
		// A missing offline folder just gives false.
		return new File(TaskController.getOffLineDirectory(), fileName).exists();
	}

	/** 文件或目录（含子目录）的总字节数 */
	public static long getFileSize(File file) {
		// Recurses into every subfolder; a null or missing file counts as 0, and so does a folder
		// that listFiles cannot read.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/** 删除文件，目录则连同其中的内容一起删除 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// A folder is emptied first, since File.delete() fails on a folder that still has content;
		// failed deletes are ignored.
		if (file.isDirectory()) {
			deleteFileDirectory(file);
		}
		file.delete();
	}

	/** 清空目录中的内容，目录本身保留 */
	public static void deleteFileDirectory(File dir) {
		if (dir == null) {
			return;
		}
		// deleteFile and this method call each other to walk the tree depth first.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
	}

	/**
	 * Deletes the section folders under the root whose section is not in subList. The app's own
	 * folders (download, save, icon, offline) stay.
	 */
	public static void deleteUnsubFile(List<String> subList, File rootDirectory) {
		File[] children = rootDirectory.listFiles();
		if (children == null) {
			return;
		}
		List<String> keep = new LinkedList<String>();
		// Only the last name of each TaskController path is kept, so a child folder with one of
		// these names is never deleted, whether or not any section uses it.
		keep.add(new File(TaskController.PIC_CACHE).getName());
		keep.add(new File(TaskController.PIC_SAVE).getName());
		keep.add(new File(TaskController.PIC_ICON).getName());
		keep.add(new File(TaskController.PIC_OFFLINE).getName());
		for (File child : children) {
			// Plain files are left alone, and a null subList removes every folder not kept above.
			// With subList [a, b], folders a and b stay and folder c is deleted.
			if (child.isDirectory() && !keep.contains(child.getName())
					&& (subList == null || !subList.contains(child.getName()))) {
				deleteFile(child);
			}
		}
	}

	/** SD卡可用空间，单位KB */
	public static long getSDCardAvailableSpace() {
		return getAvailableSpace(Environment.getExternalStorageDirectory());
	}

	/** 手机内部存储可用空间，单位KB */
	public static long getSystemAvailableSpace() {
		return getAvailableSpace(Environment.getDataDirectory());
	}

	private static long getAvailableSpace(File path) {
		try {
			StatFs stat = new StatFs(path.getPath());
			// The long getters keep large volumes from overflowing int: 1,000,000 free blocks of
			// 4096 bytes give 4,000,000 KB. A path that StatFs cannot read reports 0.
			return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	// ------------------------------------------------------------------ 图片

	public static Bitmap getPicByStream(InputStream is, Context context) {
		return BitmapFactory.decodeStream(is);
	}

	/** 缩放到指定的高和宽 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		// Height comes before width in this method's parameters, but createScaledBitmap takes
		// width first, so the call passes them in that order.
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	/** 返回圆角的新图片，原图不变 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// ARGB_8888 has an alpha channel, so the corners cut away below can be transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps the source bitmap only
		// where the mask is opaque, and the corners outside it stay transparent.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * The url of the picture to load, or null in no-picture mode.
	 */
	public static String getImageUrl(int type, String url, Context context) {
		return getNoPic(context) ? null : url;
	}

	// ------------------------------------------------------------------ 时间

	/** 当前时间，单位秒 */
	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}

	/** 当天零点，单位秒 */
	public static long getZeroTime() {
		Calendar calendar = Calendar.getInstance();
		// Uses the default time zone, so this is the device's local midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis() / 1000;
	}

	/**
	 * How long ago originTime was, both in seconds: e.g. 90 gives "1分钟前", 7200 "2小时前".
	 */
	public static String getArticleTimeLength(long currentTime, long originTime) {
		// Integer division rounds down: 86399 seconds is still "23小时前" and 86400 becomes "1天前". A
		// future originTime gives a negative length, which lands in the first branch.
		long length = currentTime - originTime;
		if (length < 60) {
			return "刚刚";
		} else if (length < 60 * 60) {
			return length / 60 + "分钟前";
		} else if (length < 24 * 60 * 60) {
			return length / (60 * 60) + "小时前";
		} else {
			return length / (24 * 60 * 60) + "天前";
		}
	}

	private static String formatSeconds(String seconds, String pattern) {
		try {
			// Seconds as text are trimmed, turned into milliseconds and formatted in the default
			// locale and time zone; a null, blank or non-numeric string gives "".
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (Exception e) {
			return "";
		}
	}

	/** 媒体卡片的日期，例如 "2013-05-08" */
	public static String parserDataFromMediaInDisplayType(String seconds) {
		return formatSeconds(seconds, "yyyy-MM-dd");
	}

	/** 例如 "05-08 14:30" */
	public static String parserDataFromSecondInDisplayType(String seconds) {
		return formatSeconds(seconds, "MM-dd HH:mm");
	}

	/** 例如 "14:30" */
	public static String parserDataFromSecondInUpdateType(String seconds) {
		return formatSeconds(seconds, "HH:mm");
	}
}
