package com.sina.shiye.util.bitmapcache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.sina.shiye.util.Util;
import com.sina.shiye.util.Worker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 在后台线程中下载图片并显示到 ImageView，先查内存缓存，再查磁盘缓存，最后从网络下载。
 */
public class ImageFetcher extends Worker {

	private static final int FADE_IN_TIME = 200;
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * Loads made through loadImage(String, ImageView) wait here until they start. Clearing the
	 * queue drops those not yet started, so a load with an explicit size that follows runs sooner.
	 */
	public static final Queue<Object> mOtherQueue = new ConcurrentLinkedQueue<Object>();

	private final Context mContext;
	private ImageCache mImageCache;
	// 图片尺寸，-1 表示不限
	private int mImageWidth;
	private int mImageHeight;
	private int mLoadingImageId = 0;
	// 加载图作为背景显示
	private boolean mLoadingAsBackground = false;
	private float mRound = 0;
	private boolean mFadeInBitmap = true;
	private boolean mUseARGB_8888 = true;

	/**
	 * imageSize is the width and height images are decoded for; -1 keeps their own size.
	 */
	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		setImageSize(imageSize);
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	public void setImageSize(int size) {
		setImageSize(size, size);
	}

	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	public void setLoadingImage(int resId) {
		setLoadingImage(resId, false);
	}

	/**
	 * With asBackground the loading image is set as the view's background, and the fetched
	 * picture is drawn over it.
	 */
	public void setLoadingImage(int resId, boolean asBackground) {
		mLoadingImageId = resId;
		mLoadingAsBackground = asBackground;
	}

	/** 圆角半径（像素），0 为不处理 */
	public void setRound(float round) {
		mRound = round;
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/** false 时按 RGB_565 解码以节省内存 */
	public void setUseARGB_8888(boolean useARGB_8888) {
		mUseARGB_8888 = useARGB_8888;
	}

	public void loadImage(String url, ImageView imageView) {
		load(url, imageView, mImageWidth, mImageHeight, true);
	}

	/** 按指定宽高加载，-1 表示该方向不限 */
	public void loadImage(String url, ImageView imageView, int width, int height) {
		load(url, imageView, width, height, false);
	}

	private void load(String url, ImageView imageView, int width, int height, boolean other) {
		if (imageView == null) {
			return;
		}
		Bitmap bitmap = mImageCache == null || url == null ? null
				: mImageCache.getBitmapFromMemCache(cacheKey(url, width, height));
		if (bitmap != null) {
			cancelWork(imageView);
			imageView.setTag(null);
			imageView.setImageBitmap(bitmap);
			return;
		}
		// A finished task left in the tag must not pass for the same work in progress.
		Object tag = imageView.getTag();
		if (tag instanceof AsyncWorkerTask) {
			WorkerTask task = ((AsyncWorkerTask) tag).getWorkerTask();
			if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
				imageView.setTag(null);
			}
		}
		if (mLoadingImageId != 0) {
			if (mLoadingAsBackground) {
				imageView.setBackgroundResource(mLoadingImageId);
				imageView.setImageDrawable(null);
			} else {
				imageView.setImageResource(mLoadingImageId);
			}
		} else {
			imageView.setImageDrawable(null);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		Request request = new Request(url, imageView, width, height, mRound,
				mUseARGB_8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		if (other) {
			request.queueToken = new Object();
			mOtherQueue.add(request.queueToken);
		}
		startRunTask(request, imageView);
	}

	/**
	 * The picture from the memory cache or, failing that, the disk cache; no download.
	 */
	public Bitmap loadImageFromLoc(String url) {
		if (mImageCache == null) {
			return null;
		}
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap == null) {
			bitmap = mImageCache.getBitmapFromDiskCache(url);
		}
		return bitmap;
	}

	/**
	 * Downloads the picture and decodes it for the current image size; null on failure. Runs on
	 * the calling thread.
	 */
	public Bitmap processBitmap(String url) {
		return processBitmap(url, mImageWidth, mImageHeight,
				mUseARGB_8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	}

	private Bitmap processBitmap(String url, int width, int height, Bitmap.Config config) {
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			options.inPreferredConfig = config;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	private byte[] download(String urlString) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * The largest power of two that keeps the decoded picture at least reqWidth by reqHeight; a
	 * side of 0 or less does not limit. For example, 1600x1200 for 400x300 gives 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		if (reqWidth <= 0 && reqHeight <= 0) {
			return 1;
		}
		int inSampleSize = 1;
		while ((reqWidth <= 0 || options.outWidth / (inSampleSize * 2) >= reqWidth)
				&& (reqHeight <= 0 || options.outHeight / (inSampleSize * 2) >= reqHeight)) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public void flushCache() {
		if (mImageCache != null) {
			mImageCache.flush();
		}
	}

	public void closeCache() {
		if (mImageCache != null) {
			mImageCache.close();
		}
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	@Override
	protected Object processResult(Object data) {
		Request request = (Request) data;
		// 已从等待队列中清除的请求不再加载
		if (request.queueToken != null && !mOtherQueue.remove(request.queueToken)) {
			return null;
		}
		Bitmap bitmap = null;
		String key = cacheKey(request.url, request.width, request.height);
		if (mImageCache != null) {
			bitmap = mImageCache.getBitmapFromDiskCache(key);
		}
		if (bitmap == null) {
			bitmap = processBitmap(request.url, request.width, request.height, request.config);
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToDiskCache(key, bitmap);
			}
		}
		if (bitmap == null) {
			return null;
		}
		if (request.round > 0) {
			bitmap = Util.getRoundedCornerBitmap(bitmap, request.round);
		}
		if (mImageCache != null) {
			mImageCache.addBitmapToMemCache(key, bitmap);
		}
		request.bitmap = bitmap;
		return request;
	}

	/** 缓存键：默认尺寸用 url，其它尺寸附加宽高 */
	private String cacheKey(String url, int width, int height) {
		if (width == mImageWidth && height == mImageHeight) {
			return url;
		}
		return url + "_" + width + "_" + height;
	}

	@Override
	protected void progressUpdate(Integer status) {
	}

	@Override
	protected void handResult(Object result) {
		Request request = (Request) result;
		ImageView imageView = request.imageView.get();
		if (imageView == null) {
			return;
		}
		if (mFadeInBitmap) {
			Drawable from = imageView.getDrawable();
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					from != null ? from : new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), request.bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(request.bitmap);
		}
	}

	@Override
	protected void handCancelled(Object result) {
	}

	/**
	 * One load. Loads of the same url at the same size are equal, so a view asking again for the
	 * picture it is already loading keeps its task.
	 */
	private static class Request {
		final String url;
		final WeakReference<ImageView> imageView;
		final int width;
		final int height;
		final float round;
		final Bitmap.Config config;
		Object queueToken;
		Bitmap bitmap;

		Request(String url, ImageView imageView, int width, int height, float round,
				Bitmap.Config config) {
			this.url = url;
			this.imageView = new WeakReference<ImageView>(imageView);
			this.width = width;
			this.height = height;
			this.round = round;
			this.config = config;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Request)) {
				return false;
			}
			Request other = (Request) o;
			return url.equals(other.url) && width == other.width && height == other.height;
		}

		@Override
		public int hashCode() {
			return url.hashCode() * 31 + width * 17 + height;
		}
	}
}
