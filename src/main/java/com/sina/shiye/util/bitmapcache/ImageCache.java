/*
 * A two-level bitmap cache keyed by url: an in-memory LruCache measured in kilobytes, and a folder
 * of files named by each url's MD5 hex string. flush trims the folder to 10MB by deleting the
 * oldest files first. close flushes once and then sets a flag that turns every later disk read,
 * write, flush and clear into a no-op, while the memory cache keeps working.
 */
package com.sina.shiye.util.bitmapcache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.sina.shiye.util.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 图片的内存缓存（LRU）和磁盘缓存。键为图片url，磁盘文件名为url的MD5。
 */
public class ImageCache {

	// 磁盘缓存上限 10MB，flush 时清理最旧的文件
	private static final long DISK_CACHE_SIZE = 10 * 1024 * 1024;

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;
	private boolean mDiskCacheClosed = false;

	public ImageCache(ImageCacheParams params) {
		// Size is counted in KB to match memCacheSize; the max(1, …) keeps a zero limit from
		// failing LruCache's constructor and makes each bitmap weigh at least 1.
		mMemoryCache = new LruCache<String, Bitmap>(Math.max(1, params.memCacheSize)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		mDiskCacheDir = params.diskCacheDir;
		mDiskCacheDir.mkdirs();
	}

	public Bitmap getBitmapFromMemCache(String url) {
		if (url == null) {
			return null;
		}
		return mMemoryCache.get(url);
	}

	void addBitmapToMemCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	/**
	 * Decodes the cached file of this url, or returns null. Reads from disk, so callers should be
	 * off the UI thread when they can.
	 */
	public Bitmap getBitmapFromDiskCache(String url) {
		File file = getDiskCacheFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		// Decoding runs outside the lock; only the file lookup is synchronized. decodeFile returns
		// null for a file it cannot decode.
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	synchronized File getDiskCacheFile(String url) {
		if (url == null || mDiskCacheClosed) {
			return null;
		}
		// Hashing gives a 32-character hex name with no slashes or other path characters, whatever
		// the url holds.
		return new File(mDiskCacheDir, MD5.hexdigest(url));
	}

	/** 保存图片到磁盘缓存，有透明通道的用PNG，其余用JPEG */
	synchronized void addBitmapToDiskCache(String url, Bitmap bitmap) {
		File file = getDiskCacheFile(url);
		if (file == null || bitmap == null) {
			return;
		}
		OutputStream out = null;
		try {
			// The folder is made again in case it was removed after the constructor ran.
			mDiskCacheDir.mkdirs();
			out = new FileOutputStream(file);
			// PNG keeps transparency; opaque images use JPEG at quality 90.
			if (bitmap.hasAlpha()) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A half-written file is removed, so a later read does not decode a cut-off image.
			file.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 清空内存缓存；磁盘缓存未关闭时一并清空 */
	public synchronized void clearCache() {
		mMemoryCache.evictAll();
		if (!mDiskCacheClosed) {
			File[] files = mDiskCacheDir.listFiles();
			if (files != null) {
				for (File file : files) {
					file.delete();
				}
			}
		}
	}

	/** 磁盘缓存超过上限时删除最旧的文件 */
	public synchronized void flush() {
		if (mDiskCacheClosed) {
			return;
		}
		File[] files = mDiskCacheDir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File file : files) {
			size += file.length();
		}
		if (size <= DISK_CACHE_SIZE) {
			return;
		}
		// Sorted oldest first by modification time, so deletion starts with the stalest files.
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		for (File file : files) {
			// Deletion stops once the total is at or below the limit: with 12MB cached, the oldest
			// files are removed until at least 2MB has gone.
			if (size <= DISK_CACHE_SIZE) {
				break;
			}
			size -= file.length();
			file.delete();
		}
	}

	/** 关闭磁盘缓存，之后不再读写磁盘 */
	public synchronized void close() {
		flush();
		mDiskCacheClosed = true;
	}

	/**
	 * 缓存参数：磁盘缓存目录名和内存缓存大小
	 */
	public static class ImageCacheParams {

		// 默认内存缓存 4MB（单位KB）
		int memCacheSize = 4 * 1024;
		File diskCacheDir;

		/**
		 * The disk cache lives in dirName under the app's external cache folder, or under its
		 * internal cache folder when there is no external one.
		 */
		public ImageCacheParams(Context context, String dirName) {
			File base = context.getExternalCacheDir();
			if (base == null) {
				base = context.getCacheDir();
			}
			diskCacheDir = new File(base, dirName);
		}

		/**
		 * Sets the memory cache to this share of the app's memory class, e.g. 0.25f of 64MB gives
		 * 16MB.
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// The memory class is in MB, so the factor of 1024 turns it into the KB unit that
			// sizeOf uses.
			memCacheSize = Math.round(percent * am.getMemoryClass() * 1024);
		}
	}
}
