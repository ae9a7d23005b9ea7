/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent. Each
 * image is downloaded on demand into the save directory and shown either as a zoomable bitmap or,
 * for GIFs and out-of-memory cases, in a WebView filled from an HTML asset. init builds the pager
 * and starts a LoadImageTask for the opening position, and each later page selection either shows
 * an already downloaded file or starts another task. Tasks write to a .part file, rename it when
 * complete, then update the page view found by its URL tag on the UI thread. All tasks are kept in
 * a list so onDestroy can cancel the unfinished ones.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.sina.shiye.R;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.ui.views.TouchImageView2;
import com.sina.shiye.util.MD5;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.net.NetUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class PictureDetailActivity2 extends Activity implements View.OnClickListener{

	/**
	 * Result tokens returned by LoadImageTask.doInBackground and switched on in onPostExecute.
	 */
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;

	private View mTitleBar;
	private boolean mIsShowTitleBar = true;
	private ViewPager mViewPager;
	private MyPagerAdapter mAdapter;
	private View mCancelView;
	private View mSaveView;
	private View mSaveText;

	private LayoutInflater mInflater;
	private Handler mUIHandler;

	/**
	 * URLs from the "url_list" extra; page positions index into this list, and each page view is
	 * tagged with its URL so findViewWithTag can locate it later.
	 */
	private ArrayList<String> urlList;

	//记录当前位置的标记
	private int mCurrentPosition = 0;
	private TextView mTitleView;
	private ProgressBar mLoadingBar;
	/**
	 * mLoadImageTask holds the most recently started task, while mLoadImageTasks keeps every
	 * started task so onDestroy can cancel them.
	 */
	private AsyncTask mLoadImageTask;
	private ArrayList<AsyncTask> mLoadImageTasks = new ArrayList<AsyncTask>();

	//是否保存成功的标记
	private boolean isSavedFlag = false;

	/**
	 * Number of URLs, used as the denominator of the "n/total" counter in the title.
	 */
	private int mTotalSize = 0;
	/**
	 * On each page selection, updates the counter, then shows the saved file if one exists, or
	 * starts a download task for that position.
	 */
	ViewPager.OnPageChangeListener myListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
						
			mCurrentPosition = arg0;
			int position = arg0;
			
			String url = urlList.get(mCurrentPosition);
			// The counter follows the selected position, so duplicate URLs each show their own number.
			int index = position;
			if (index!=-1){
				mTitleView.setText((index+1)+"/"+mTotalSize);
			}
			
			// The name comes from TextUtils.getTempFileName, the same scheme LoadImageTask renames
			// finished downloads to, so an existing file means a completed download rather than a
			// partial one.
			File picFile = new File(TaskController.getSaveDirectory(), TextUtils.getTempFileName(url));
			if (picFile.exists()) {

				// The choice rests on the URL suffix: ".../a.gif" goes to the WebView, and any
				// other URL is decoded into a bitmap.
				if (url.endsWith(".gif")) {
					userwebview(picFile, position);
				} else {
					//如果不是gif图，使用原有的图片加载器。
					Bitmap bitmap = null;
					try {
						if (bitmap == null||bitmap.isRecycled()) {
							bitmap = loadimage(picFile);
						}
						mSaveView.setEnabled(true);
						// The page view may not exist yet or may already be destroyed; then
						// nothing is drawn, but the save button is still enabled.
						View view = mViewPager.findViewWithTag(urlList.get(position));
						if (view != null) {
							//显示并设置图片
							TouchImageView2 picView = (TouchImageView2) view.findViewById(R.id.show_image);
							picView.setImageBitmap(bitmap);
							picView.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}  catch (OutOfMemoryError error) {
						error.printStackTrace();
						userwebview(picFile, position);
					}
				}
			} else {
				// With no file on disk, a task downloads it and updates this position's page when
				// it finishes.
				mLoadImageTask = new LoadImageTask();
				mLoadImageTasks.add(mLoadImageTask);
				mLoadImageTask.execute(url, position);
			}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before init, because init writes into the title view and the pager it
		// finds.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_detail3);
		findViews();
		init();

	}

	private void findViews() {
		mTitleBar = findViewById(R.id.rl_title_bar);
		mCancelView = findViewById(R.id.pic_cancel);
		mSaveView = findViewById(R.id.pic_save);
		// Save stays disabled until an image is shown; onPageSelected, userwebview and
		// onPostExecute enable it.
		mSaveView.setEnabled(false);

		mSaveText = findViewById(R.id.pic_save_text);
		mLoadingBar = (ProgressBar)findViewById(R.id.save_loading);
		mCancelView.setOnClickListener(this);
		mSaveView.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.pic_list);
		mTitleView = (TextView)findViewById(R.id.tag);

	}

	/**
	 * Copies input to out in 512-byte chunks, flushing after each write. The input is closed in
	 * every case, and an IOException is rethrown, but out is left open for the caller.
	 */
	public void copyWithoutOutputClosing(final InputStream input,
			final OutputStream out) throws IOException {
		try {
			final byte buffer[] = new byte[512];
			while (true) {
				final int temp = input.read(buffer);
				if (temp == -1) {
					break;
				}
				out.write(buffer, 0, temp);
				out.flush();
			}
		} catch (final IOException e) {
			throw (e);
		} finally {
			input.close();
		}
	}

	/**
	 * The intent must carry "url_list"; the starting position defaults to 0.
	 */
	private void init() {
		mInflater = LayoutInflater.from(this);
		mUIHandler = new Handler();
		Intent intent = getIntent();
		mAdapter = new MyPagerAdapter();
		urlList = intent.getStringArrayListExtra("url_list");
		mTotalSize = urlList.size();
		
		int position = intent.getIntExtra("position", 0);		
		// The counter is 1-based: position 0 of 5 URLs reads "1/5".
		mTitleView.setText((position+1)+"/"+mTotalSize);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(myListener);
		mViewPager.setCurrentItem(position);

		// Loads the opening page in the background; the task returns DOWNLOAD_OK at once if the
		// file is already saved.
		String firstUrl = urlList.get(position);
		mLoadImageTask = new LoadImageTask();
		mLoadImageTasks.add(mLoadImageTask);
		mLoadImageTask.execute(firstUrl,position);
	}

	private void userwebview(File file, int position) {
		StringBuilder html = new StringBuilder();
		BufferedInputStream input;
		try {
			input = new BufferedInputStream(getAssets().open("index.html"));

			final ByteArrayOutputStream baos = new ByteArrayOutputStream();

			//清楚缓存
			baos.reset();
			final OutputStream mOut = new BufferedOutputStream(baos);

			copyWithoutOutputClosing(input, mOut);

			String htmlFrame = new String(baos.toByteArray(),"UTF-8");
			html.append(htmlFrame);
			final int intIndex=html.indexOf("%url");
			html.replace(intIndex, intIndex+4, "file://" + file.getAbsolutePath());

			mOut.close();

			View view = mViewPager.findViewWithTag(urlList.get(position));

			if (view != null) {
				//显示gif图
				WebView picView = (WebView) view.findViewById(R.id.webview);
				//清缓存
				picView.clearCache(false);
				picView.clearView();
				picView.clearHistory();
				//设置webview背景颜色为透明色
				picView.setBackgroundColor(0);
				picView.loadDataWithBaseURL(null, html.toString(), "text/html", "UTF-8",null);
				picView.setVisibility(View.VISIBLE);
				mSaveView.setEnabled(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} 

	}

	/**
	 * Uses reflection to put a new ZoomButtonsController with hidden zoom controls into WebView's
	 * private mZoomButtonsController field. If that field is absent on the running platform, the
	 * NoSuchFieldException is only logged.
	 */
	public void setZoomControlGone(View view) {

		Field field;
		try {
			field = WebView.class.getDeclaredField("mZoomButtonsController");
			field.setAccessible(true);
			ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(
					view);
			mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
			try {
				field.set(view, mZoomButtonsController);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Nothing is copied here, because the image already lives in the save directory. After 2000 ms,
	 * if the file exists, the user sees the path, and the media scanner is asked to index the file.
	 */
	private void saveImage() {

		// The progress bar replaces the save label while saving, and every exit path restores the
		// label.
		mLoadingBar.setVisibility(View.VISIBLE);
		mSaveText.setVisibility(View.GONE);
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.no_sdcard_notify,
					Toast.LENGTH_SHORT).show();

			mLoadingBar.setVisibility(View.GONE);
			mSaveText.setVisibility(View.VISIBLE);
			return;
		}

		// The delay is fixed and waits on no work. The file check runs only when the runnable
		// fires, for whatever page is current at that moment.
		mUIHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mLoadingBar.setVisibility(View.GONE);
				mSaveText.setVisibility(View.VISIBLE);
				String url = urlList.get(mCurrentPosition);
				File picFile = new File(TaskController.getSaveDirectory(), TextUtils.getTempFileName(url));
				if (!picFile.exists()) {
					Toast.makeText(PictureDetailActivity2.this, "下载出错", Toast.LENGTH_SHORT).show();
					return;
				}

				Toast.makeText(PictureDetailActivity2.this, "保存成功!" + picFile.getPath(), Toast.LENGTH_LONG).show();
				Uri new_file_uri = Uri.fromFile(picFile);

				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(new_file_uri);
				// The scan broadcast asks the media scanner to index the file.
				sendBroadcast(intent);

				// Once set, this flag keeps LoadImageTask.onCancelled from deleting the file.
				isSavedFlag = true;
			}
		}, 2000);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_cancel:
			finish();
			overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
			break;
		case R.id.pic_save:
			saveImage();
			break;
		default:
			break;
		}
	}

	/**
	 * With auto true the bar toggles. With auto false it is set to forceShow, and the method
	 * returns without animating if the bar already matches, for example forceShow=true while the
	 * bar is shown.
	 */
	public void changeTitleState(boolean auto, boolean forceShow) {

		boolean show;
		if (!auto) {
			show = forceShow;
			if (show == mIsShowTitleBar) {
				return;
			}
		} else {
			if (!mIsShowTitleBar) {
				show = true;
			} else {
				show = false;
			}
		}

		if (!show) {
			mTitleBar.setVisibility(View.GONE);
			mTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.drop_up_channel));
			mIsShowTitleBar = false;
		} else {
			mTitleBar.setVisibility(View.VISIBLE);
			mTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.drop_down_channel));
			mIsShowTitleBar = true;
		}
	}

	/**
	 * Each page inflates activity_pic_detail2 and is tagged with its URL. Images are filled in
	 * later by the page listener or a task, not here.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page key is the view itself, as returned by instantiateItem.
			return arg0.equals(arg1);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String url = urlList.get(position);
			View view = mInflater.inflate(R.layout.activity_pic_detail2, container, false);
			view.setTag(url);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			View view = (View) object;
			// Clears the page's WebView before the pager removes the page.
			imageViewRecycled(view);
			((ViewPager) container).removeView(view);
		}
	}

		@Override  
		public boolean onCreateOptionsMenu(Menu menu) {  
		    // Inflate the menu; this adds items to the action bar if it is present.  
		    getMenuInflater().inflate(R.menu.menu_back, menu);  
		    return true;  
		}  
		  
		@Override  
		public boolean onOptionsItemSelected(MenuItem item) {  
		    // Handle item selection  
		    switch (item.getItemId()) {  
		    case R.id.menu_back:
		    	// Goes to HomeActivity without finishing this activity.
		    	onBack();
		        break;  
		    }  
		    return super.onOptionsItemSelected(item);  
		}  

	/**
	 * Every touch on the activity is first passed to the current page's TouchImageView2, then
	 * dispatched normally, so the image view gets each event in addition to the pager.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{

		View view = mViewPager.findViewWithTag(urlList.get(mCurrentPosition));
		if (view != null) {
			TouchImageView2 picView = (TouchImageView2) view.findViewById(R.id.show_image);
			picView.onTouchEvent(event);
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * Starts HomeActivity with action "back_to_menu", a "towhere" extra of "home" and the current
	 * time under "times".
	 */
	private void onBack() {
		Intent intent = new Intent();
		intent.setClass(PictureDetailActivity2.this, HomeActivity.class);
		intent.setAction("back_to_menu");
		intent.setFlags(13);
		Bundle bunde = new Bundle();
		bunde.putString("towhere", "home");
		bunde.putLong("times", System.currentTimeMillis());
		intent.putExtras(bunde);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The superclass result is returned for every key. Search opens HomeActivity with
		// "back_to_search", and back finishes with the reverse transition.
		boolean f = super.onKeyUp(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent();
			intent.setClass(PictureDetailActivity2.this, HomeActivity.class);
			intent.setAction("back_to_search");
			startActivity(intent);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);		
		}
		return f;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Every started task that has not finished is cancelled.
		for (AsyncTask task : mLoadImageTasks) {
			if (task.getStatus() != AsyncTask.Status.FINISHED) {
				// cancel(true) may interrupt a running download, and onCancelled then runs on the
				// UI thread instead of onPostExecute.
				task.cancel(true);
			}
		}
		
	}


	/**
	 * Clears the WebView cache, content and history of a page the pager is dropping.
	 */
	private void imageViewRecycled(View view) {
		if (view!= null){
			WebView gifPicView = (WebView) view.findViewById(R.id.webview);
			gifPicView.clearCache(false);
			gifPicView.clearView();
			gifPicView.clearHistory();

			TouchImageView2 picView = (TouchImageView2) view.findViewById(R.id.show_image);
			BitmapDrawable drawable = (BitmapDrawable) picView.getDrawable();
			if (drawable != null
					&& drawable.getBitmap() != null
					&& drawable.getBitmap().isRecycled())
				drawable.getBitmap().recycle();
		}
	}

	/**
	 * Takes (url, position) and downloads into the save directory off the UI thread. It reports
	 * percent progress to that page's progress bar and, on DOWNLOAD_OK, shows the file the same
	 * way onPageSelected does.
	 */
	private class LoadImageTask extends AsyncTask<Object, Integer, Object> {

		/**
		 * Set in doInBackground and read afterwards by the UI-thread callbacks to find the page.
		 */
		int position = 0;
		@Override
		protected Object doInBackground(Object... params) {
			String url = (String) params[0];
			position = (Integer)params[1]; 

			File picFile = new File(TaskController.getSaveDirectory(), TextUtils.getTempFileName(url));
			// A file that is already saved skips the network entirely.
			if (picFile.exists()) {
				return DOWNLOAD_OK; 
			}

			try {
				HttpClient client = NetUtil.initHttpClient(PictureDetailActivity2.this);
				HttpGet httpGet = new HttpGet(url);
				HttpResponse execute = client.execute(httpGet);
				InputStream is = execute.getEntity().getContent();
				int fileSize = 0;
				Header[] headers = execute.getAllHeaders();

				// A Content-Length header is required: without it fileSize stays 0, and the check
				// below returns DOWNLOAD_ERROR.
				for(Header header : headers) {
					if(header.getName().equalsIgnoreCase("Content-Length")) {
						// A non-numeric value throws here and ends in the catch, which also yields
						// DOWNLOAD_ERROR.
						fileSize = Integer.parseInt(header.getValue());
						break;
					}
				}

				if(fileSize >= 1 && is!= null && execute.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					String fileUrl = urlList.get(position);

					picFile = new File(TaskController.getSaveDirectory(), TextUtils.getTempFileName(fileUrl));
					// Bytes go to a ".part" file first, so the final name appears only after a
					// complete download is renamed.
					File partFile = new File(TaskController.getSaveDirectory(), TextUtils.getTempFileName(fileUrl) + ".part");
					if (!partFile.exists()) {
						partFile.createNewFile();
					}

					FileOutputStream fos = new FileOutputStream(partFile);
					byte[] bytes = new byte[1024];
					int len = 0;
					int downloadSize = 0;
					try {
						while ((len = is.read(bytes)) != -1) {
							fos.write(bytes, 0, len); // //写入缓存
							downloadSize+=len;

							// For example, fileSize 2048 after 1024 bytes gives 50, which goes to
							// onProgressUpdate.
							int percent = downloadSize * 100 / fileSize;
							publishProgress(percent);
						}
					} finally {
						fos.close();
						is.close();
					}

					// A short body or a failed rename discards the partial file; for example, 1500
					// of 2048 bytes gives DOWNLOAD_ERROR.
					if (downloadSize < fileSize || !partFile.renameTo(picFile)) {
						partFile.delete();
						return DOWNLOAD_ERROR;
					}

					return DOWNLOAD_OK;
				}else {
					return DOWNLOAD_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 

			return DOWNLOAD_ERROR;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// The result is always one of the two Integer tokens from doInBackground.
			int token = (Integer)result;
			switch(token){
			case DOWNLOAD_OK:
				String fileUrl = urlList.get(position);

				Bitmap bitmap = null;
				try {
					File picFile = new File(TaskController.getSaveDirectory(), TextUtils.getTempFileName(fileUrl));
					if (!picFile.exists()) {
						picFile.createNewFile();						
					}

					if (fileUrl.endsWith(".gif")) {
						userwebview(picFile, position);
					} else {
						//如果不是gif图，使用原有的图片加载器。
						bitmap = loadimage(picFile);

						mSaveView.setEnabled(true);

						View view = mViewPager.findViewWithTag(urlList.get(position));
						if (view != null) {
							//显示并设置图片
							TouchImageView2 picView = (TouchImageView2) view.findViewById(R.id.show_image);
							picView.setImageBitmap(bitmap);
							picView.setVisibility(View.VISIBLE);
						}
					}

				} catch (Exception e){
					e.printStackTrace();
				} catch (OutOfMemoryError error) {
					// After running out of memory, the image is shown through the WebView instead
					// of as a bitmap.
					error.printStackTrace();

					System.gc();
					System.gc();
					System.gc();

					File picFile = new File(TaskController.getSaveDirectory(), MD5.hexdigest(fileUrl));
					if (!picFile.exists()) {
						try {
							picFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					userwebview(picFile, position);
				}
				break;
			case DOWNLOAD_ERROR:
				// An error only shows a toast, and the page's progress bar keeps its last value.
				Toast.makeText(PictureDetailActivity2.this, "下载出错", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		protected void onProgressUpdate(Integer... values) {
			// If the page view is not attached, the update is dropped.
			View view = mViewPager.findViewWithTag(urlList.get(position));
			if (view != null) {
				ProgressBar pb=(ProgressBar)view.findViewById(R.id.progress_bar);
				pb.setProgress(values[0]);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// The flag is shared by the whole activity, so after any save no cancelled task
			// deletes its file.
			if (!isSavedFlag) {
				String fileUrl = urlList.get(position);
				File picFile = new File(TaskController.getSaveDirectory(),
						MD5.hexdigest(fileUrl));
				if (picFile.exists())
					picFile.delete();
			}

		}

	}


	/**
	 * Decodes a file in two passes on one descriptor: first only the bounds, then the pixels. A
	 * sample size is chosen when the image exceeds the screen in either dimension. The stream is
	 * closed in every case, and decode errors reach the caller.
	 */
	private Bitmap loadimage(File file) throws Exception{

		FileInputStream fis = new FileInputStream(file);
		FileDescriptor fileDescriptor = fis.getFD();
		
		Bitmap bitmap;

		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
			
			int mImageWidth = options.outWidth;
			int mImageHeight = options.outHeight;

				if ((mImageWidth > getResources().getDisplayMetrics().widthPixels) || (mImageHeight > getResources().getDisplayMetrics().heightPixels)) {

				// Screens wider than 540 px target the full screen size, and narrower ones target
				// three quarters; for example, 480x800 targets 360x600.
				if(getResources().getDisplayMetrics().widthPixels>540){
					options.inSampleSize = ImageFetcher.calculateInSampleSize(options, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);

				}else{
					options.inSampleSize = ImageFetcher.calculateInSampleSize(options, getResources().getDisplayMetrics().widthPixels/4*3, getResources().getDisplayMetrics().heightPixels/4*3);

				}
				// A sample size of 0 is treated as 1, which means full resolution.
				if (options.inSampleSize == 0) {
					options.inSampleSize = 1;
				}

				options.inDither = false;
			}
			System.out.println("options.inSampleSize = " + options.inSampleSize);

			// The second pass decodes the pixels using the sample size chosen above.
			options.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,  options);


		}finally {
			fis.close();
		}

		return bitmap;

	}
}
