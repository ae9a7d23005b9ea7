/*
 * Resolves the app's storage folders and fronts two shared helpers, a worker pool for background
 * tasks and an image cache. Each directory getter checks that external storage is mounted, builds
 * a path under the external root from a folder constant, keeps the File in a static field and, for
 * most folders, falls back to the app's cache or files folder. Several getters read the static
 * context that getInstance stores, so getInstance must have been called first. Image requests try
 * the cache and, on a miss, push the same task to the pool.
 */
package com.sina.shiye.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.sina.shiye.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

/**
 * 网络以及下载图片后的异步显示
 * 
 */
public class TaskController {

	// 频道ID
	public final static int COLLECT_CHANNEL_ID = 27;
	// 图片缓存文件夹
	public final static String PIC_CACHE = "/sina/shiye/download/";
	// 保存文件夹
	public final static String PIC_SAVE = "/sina/shiye/save";
	// 图标文件夹
	public final static String PIC_ICON = "/sina/shiye/icon";
	// 离线数据缓存文件夹
	public final static String PIC_OFFLINE = "/sina/shiye/offline/";
	//  离线图片放的文件目录
	public final static String SECTION_CACHE = "/sina/shiye/";

	/**
	 * Set by getInstance; the getters that take no context read it only on their fallback
	 * branches, so it must be set before external storage goes missing.
	 */
	private static Context mContext = null;
	private static TaskController instance = null;
	/**
	 * Filled lazily by the getters; once set, the download, save, offline and icon fields are
	 * returned without rechecking the storage state, so a later unmount does not change the
	 * result.
	 */
	private static File TempFilesDirectory = null;
	private static File DownloadDirectory = null;
	private static File SaveDirectory = null;
	private static File OffLineDirectory = null;
	private static File iconDirectory = null;
	private static File sectionPicDirectory = null;

	private ImageViewUtils mImageViewUtils = null;
	private ThreadPool mThreadPool = null;

	private TaskController() {

	}

	/**
	 * 获取下载数据及图片的文件目录公用接口,优先使用外部存储设备
	 * 
	 * @see 1.SD卡可用则使用SD卡上的“/sina/shiye/download/”目录；
	 * @see 2.SD卡不可用或目录创建失败时，使用应用缓存目录。
	 */
	public static File getCacheFilesDirectory(Context aContext) {
		// The first call picks a folder; a null context leaves the field null and the method
		// returns null.
		if (TaskController.TempFilesDirectory == null) {
			if (aContext != null) {
				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					File baseDir = Environment.getExternalStorageDirectory();
					String baseSinaStorage = baseDir.getAbsolutePath();
					// For example, with the external root at <root>, the path becomes
					// <root>/sina/shiye/download/.
					baseSinaStorage += PIC_CACHE;
					TaskController.TempFilesDirectory = new File(baseSinaStorage);
					if (!TaskController.TempFilesDirectory.exists()) {
						boolean isMkdirs = TaskController.TempFilesDirectory.mkdirs();
						if (!isMkdirs) {
							TaskController.TempFilesDirectory = aContext.getCacheDir();
						}
					}
				} else {
					TaskController.TempFilesDirectory = aContext.getCacheDir();
				}
			}
		} else {
			// On later calls the cached folder is recreated if it was deleted, and it is replaced
			// by the app cache dir if that fails; a null context skips this check.
			if (aContext != null) {
				if (!TaskController.TempFilesDirectory.exists()) {
					boolean isMkdirs = TaskController.TempFilesDirectory.mkdirs();
					if (!isMkdirs) {
						TaskController.TempFilesDirectory = aContext.getCacheDir();
					}
				}
			}
		}

		return TaskController.TempFilesDirectory;
	}
	/**
	 * Builds the same path as getCacheFilesDirectory but caches it in its own field and takes its
	 * fallback context from getInstance instead of a parameter.
	 */
	public static File getDownloadDirectory() {
		if (TaskController.DownloadDirectory == null) {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				File baseDir = Environment.getExternalStorageDirectory();
				String baseSinaStorage = baseDir.getAbsolutePath();
				baseSinaStorage += PIC_CACHE;
				TaskController.DownloadDirectory = new File(baseSinaStorage);
				if (!TaskController.DownloadDirectory.exists()) {
					boolean isMkdirs = TaskController.DownloadDirectory.mkdirs();
					if (!isMkdirs) {
						// External storage is mounted but the folder could not be made, so the
						// app cache dir is used.
						TaskController.DownloadDirectory = mContext.getCacheDir();
					}
				}
			} else {
				TaskController.DownloadDirectory = mContext.getCacheDir();
			}
		}
		return TaskController.DownloadDirectory;
	}

	public static File getSaveDirectory() {
		if (TaskController.SaveDirectory == null) {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				File baseDir = Environment.getExternalStorageDirectory();
				String baseSinaStorage = baseDir.getAbsolutePath();
				// PIC_SAVE has no trailing slash, so the result is <root>/sina/shiye/save.
				baseSinaStorage += PIC_SAVE;
				TaskController.SaveDirectory = new File(baseSinaStorage);
				if (!TaskController.SaveDirectory.exists()) {
					boolean isMkdirs = TaskController.SaveDirectory.mkdirs();
					if (!isMkdirs) {
						TaskController.SaveDirectory = mContext.getCacheDir();
					}
				}
			} else {
				TaskController.SaveDirectory = mContext.getCacheDir();
			}
		}
		return TaskController.SaveDirectory;
	}

	/**
	 * Unlike the download and save getters there is no fallback: without mounted storage the field
	 * stays null and null is returned, and a failed mkdirs is ignored, so callers must handle null
	 * or a folder that does not exist.
	 */
	public static File getOffLineDirectory() {
		if (TaskController.OffLineDirectory == null) {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				File baseDir = Environment.getExternalStorageDirectory();
				String baseSinaStorage = baseDir.getAbsolutePath();
				baseSinaStorage += PIC_OFFLINE;
				TaskController.OffLineDirectory = new File(baseSinaStorage);
				if (!TaskController.OffLineDirectory.exists()) {
					TaskController.OffLineDirectory.mkdirs();
				}
			} else {
				Logger.DATA.error("getOffLineDirectory() error: no sdcard");
			}
		}
		return TaskController.OffLineDirectory;
	}

	/**
	 * Behaves like getOffLineDirectory: it returns null without external storage, and the mkdirs
	 * result is not checked.
	 */
	public static File getIconDirectory() {
		if (TaskController.iconDirectory == null) {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				File baseDir = Environment.getExternalStorageDirectory();
				String baseSinaStorage = baseDir.getAbsolutePath();
				baseSinaStorage += PIC_ICON;
				TaskController.iconDirectory= new File(baseSinaStorage);
				if (!TaskController.iconDirectory.exists()) {
					TaskController.iconDirectory.mkdirs();
				}
			} else {
				Logger.DATA.error("getIconDirectory() error: no sdcard");
			}
		}
		return TaskController.iconDirectory;
	}
	public static File getSectionPicDirectory(String filename) {
		// Clearing the field first makes the null check always pass, so the path is rebuilt, and
		// created if absent, on every call.
		TaskController.sectionPicDirectory = null;
		if (TaskController.sectionPicDirectory == null) {
			String fileUrl = "";
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				// With storage mounted, filename goes directly under <root>/sina/shiye/; otherwise
				// it goes under the app's private files folder, with a separator added.
				fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
				fileUrl += SECTION_CACHE;
				fileUrl += filename;
			} else {
				fileUrl = mContext.getFilesDir().getAbsolutePath();
				fileUrl += "/" + filename;
			}
			TaskController.sectionPicDirectory = new File(fileUrl);
			if (!TaskController.sectionPicDirectory.exists()) {
				TaskController.sectionPicDirectory.mkdirs();
			}
		}
		return TaskController.sectionPicDirectory;
	}

	/**
	 * Parent of the folders from getSectionPicDirectory; a new File is built on each call and
	 * nothing is created on disk.
	 */
	public static File getSectionRootDirectory() {
		String fileUrl = "";
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			fileUrl = Environment.getExternalStorageDirectory().getAbsolutePath();
			fileUrl += SECTION_CACHE;
		} else {
			fileUrl = mContext.getFilesDir().getAbsolutePath();
		}
		File autoRestoreFilesDirectory = new File(fileUrl);
		return autoRestoreFilesDirectory;
	}

	/**
	 * 检测是否存在SDCard
	 */
	public static boolean hadSDCard(Context aContext) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The first call creates the singleton. Every call with a non-null context replaces the stored
	 * context and re-fetches both helper singletons with it, while a null context keeps the
	 * previous ones.
	 */
	public static synchronized TaskController getInstance(Context context) {
		if (TaskController.instance == null) {
			TaskController.instance = new TaskController();
			TaskController.mContext = context;
			TaskController.instance.mImageViewUtils = ImageViewUtils.getInstance(context);
			TaskController.instance.mThreadPool = ThreadPool.getInstance(context);
		}
		if (context != null) {
			TaskController.mContext = context;
			TaskController.instance.mImageViewUtils = ImageViewUtils.getInstance(context);
			TaskController.instance.mThreadPool = ThreadPool.getInstance(context);
		}
		return TaskController.instance;
	}

	/**
	 * Null tasks are ignored; the pool may merge the task into one already in progress with the
	 * same URL.
	 */
	public void pushTask(ATask netTask) {
		if (netTask != null) {
			this.mThreadPool.addTask(netTask);
		}
	}

	public void releaseAllWorker() {
		this.mThreadPool.ReleaseAllWorker();
	}
	
	public void resetAllWorker() {
		this.mThreadPool.ResetAllWorker();
	}
	
	public void popAllTask() {
		this.mThreadPool.cancelAllTask();
	}
	/**
	 * Returns the cached bitmap when ImageViewUtils has it; otherwise it queues the task for
	 * loading and returns null. A repeat request before loading ends also gets null, and the pool
	 * merges the repeat by URL.
	 */
	public Bitmap getBitmapResource(GetImageTask task) {
		if (task == null) {
			return null;
		}
		Bitmap b = this.mImageViewUtils.loadImageResource(task);
		if (b == null) {
			this.mThreadPool.addTask(task);
		}
		return b;
	}
	
	/**
	 * 释放所有得位图资源.
	 */
	public void releaseBitmapCacheAll() {
		this.mImageViewUtils.clearCache();
	}
	/**
	 * 释放某一一组资源位图
	 */
	public void releaseBitmapCache(Vector<String> params) {
		this.mImageViewUtils.clearCache(params);
	}

	/**
	 * 释放某一一组资源位图
	 */
	public void releaseBitmapCache(String param) {
		this.mImageViewUtils.clearCache(param);
	}

	/**
	 * 释放某一一组资源位图
	 */
	public void releaseBitmapCache(ArrayList<String> params) {
		this.mImageViewUtils.clearCache(params);
	}
}
