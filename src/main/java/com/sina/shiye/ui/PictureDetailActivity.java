/*
 * Shows one picture whose URL arrives as the "originUrl" intent extra, keeping it as a file in the
 * task controller's save directory. If that file already exists it is shown at once; otherwise
 * LoadImageTask downloads it over HTTP GET, updating the progress bar, and then shows it. JPEG or
 * PNG bitmaps that are not very tall go to the zoomable TouchImageView2. GIFs, tall images and
 * failed decodes go to a WebView page built from the "index.html" asset. The Save button copies
 * nothing: the file is already on disk, so saving only reports its path and asks the media scanner
 * to index it.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.sina.shiye.R;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.ui.views.TouchImageView2;
import com.sina.shiye.util.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PictureDetailActivity extends Activity implements View.OnClickListener{
	
	private Handler mUIHandler;
	private LayoutInflater mInflater;
	private View mLoadingView;
	/**
	 * Receives every touch through dispatchTouchEvent, even while hidden behind the WebView.
	 */
	private TouchImageView2 mShowView;
	private TaskController mTaskController;
	private String mActivityID;
	/**
	 * Mirrors the title bar's visibility so changeTitleState can toggle it or skip a change that
	 * is already in effect.
	 */
	private boolean mIsShowTitleBar = true;

	private String mLoadingUrl;
	
	private ArrayList<String> mPicList;
	
	private View mCancelView;
	private View mSaveView;
	private View mTitleBar;
	private ProgressBar mLoadingBar;
	private View mSaveText;
	private TextView mTitleText;
	private Bitmap mBitmap;
	/**
	 * Serves as the download target, the source for both display paths and the file reported by
	 * saving.
	 */
	private File mPicFile;
	private String mPictureUrl;
	private boolean mIsPicSame = false;
	private int mProgress = 0;
	private int mProgressMax = 0;
	/**
	 * Both counters are written on the task's background thread; the file size divides the running
	 * byte count to get a percentage.
	 */
	private int mFileSize = 0;
	private int mDownloadSize = 0;
	private ProgressBar mProgressBar;
	private int mIndex = 0;
	private static int MAX_PIC_DOWN = 2;
	
	
	/**
	 * Stays null when the picture file already existed, so onDestroy has nothing to cancel.
	 */
	private AsyncTask mLoadImageTask;
	
	private WebView mWebview;  
    private String mHtmlFrame;
    private ByteArrayOutputStream mBaos;
    private OutputStream mOut;

	private InputStream mInput;
	private StringBuilder mHtml;
	private ImageView mLoadingImage ;
	
    
	/**
	 * Only DOWNLOAD_OK and DOWNLOAD_ERROR are ever returned by doInBackground and handled in
	 * onPostExecute.
	 */
	private static final int DOWNLOAD_PREPARE = 0;
	private static final int DOWNLOAD_WORK = 1;
	private static final int DOWNLOAD_OK = 2;
	private static final int DOWNLOAD_ERROR = 3;
	
	
	/**
	 * Set once the save toast has run; after that a cancelled download no longer deletes the file.
	 */
	private boolean isSavedFlag = false;
	
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Must come before setContentView, which is why findViews and init run only after it.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pic_detail);
		findViews();
		init();
	}

	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	
	
	
	private void findViews(){
		mLoadingView = findViewById(R.id.loading_view);
		mLoadingImage = (ImageView) findViewById(R.id.loading_img);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mTitleBar = findViewById(R.id.rl_title_bar);
		mTitleText = (TextView) findViewById(R.id.pic_detail_title);
		mCancelView = findViewById(R.id.pic_cancel);
		mSaveView = findViewById(R.id.pic_save);
		// Stays disabled until one of the display paths has put the picture on screen.
		mSaveView.setEnabled(false);
		mLoadingBar = (ProgressBar) findViewById(R.id.save_loading);
		mSaveText = findViewById(R.id.pic_save_text);
		mCancelView.setOnClickListener(this);
		mSaveView.setOnClickListener(this);
		
		mWebview = (WebView)findViewById(R.id.webview);  
		mWebview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  
		mWebview.setBackgroundColor(Color.parseColor("#000000"));
		mShowView = (TouchImageView2) findViewById(R.id.show_image);

	}
	
	private void init(){
		mUIHandler = new Handler();
		mTaskController = TaskController.getInstance(this);
		mActivityID = String.valueOf(hashCode());
		mInflater = LayoutInflater.from(this);		
		mLoadingUrl = getIntent().getStringExtra("originUrl");		
		// The file name comes from TextUtils.getTempFileName of the URL; an existing file skips
		// the network entirely.
		mPicFile = new File(TaskController.getSaveDirectory(),TextUtils.getTempFileName(mLoadingUrl));
		if(mPicFile.exists()){
			// Only the URL suffix is checked here, not the file contents, and this branch never
			// decodes a bitmap.
			if(mLoadingUrl.endsWith(".gif")){
				mWebview.setVisibility(View.VISIBLE);	  
				mLoadingView.setVisibility(View.GONE);
			    mHtml = new StringBuilder();				    
			    try{
				    mInput = new BufferedInputStream(this.getAssets().open("index.html"));
				    mBaos = new ByteArrayOutputStream();
				    mBaos.reset();
				    OutputStream mOut = new BufferedOutputStream(mBaos);
				    copyWithoutOutputClosing(mInput, mOut);
				    mHtmlFrame = new String(mBaos.toByteArray(), "UTF-8");
				    mHtml.append(mHtmlFrame);
	
				    // If the template lacked "%url", indexOf would give -1 and replace would
				    // throw; the catch below would then leave the page unloaded and Save disabled.
				    int index = mHtml.indexOf("%url");
				    mHtml.replace(index, index + 4, "file://"+ mPicFile.getAbsolutePath());
	
				    mOut.close();
				    mWebview.loadDataWithBaseURL(null, mHtml.toString(), "text/html", "UTF-8",null);
				    mSaveView.setEnabled(true);
			    }catch(Exception e){
			    	e.printStackTrace();
			    }
			}else{
				try {
					FileInputStream fis = new FileInputStream(mPicFile);
					mBitmap = BitmapFactory.decodeStream(fis);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e){
					System.gc();
					System.gc();
					System.gc();
				}
				
				mSaveView.setEnabled(true);
				mLoadingView.setVisibility(View.GONE);
				if(mBitmap != null && !mBitmap.isRecycled() ){
							int h =  mBitmap.getHeight();
			 	  			int w =  mBitmap.getWidth();
			 	  			// Integer division decides: 300x1200 gives 300 < 400, so the WebView
			 	  			// is used; 400x1200 gives 400 < 400 false, so the image view is used.
			 	  			if(w < (h / 3)){
			 	  				userwebview();
			 	  			}else{
			 	  				mShowView.setImageBitmap(mBitmap);
			 	  				mShowView.setVisibility(View.VISIBLE);
			 	  			}
				}else{
					userwebview();
				}
			}
		}else{
			mLoadImageTask = new LoadImageTask();
			mLoadImageTask.execute(mLoadingUrl);
		}
	}
    
	/**
	 * The flush after every 512-byte chunk pushes data through a BufferedOutputStream into its
	 * target before the caller reads it; the input is closed even when a read fails, and the
	 * output is left for the caller.
	 */
	public void copyWithoutOutputClosing(InputStream input, OutputStream out) throws IOException {  
        try {  
            byte[] buffer = new byte[512];  
            int temp = -1;  
            while ((temp = input.read(buffer)) != -1) {  
                out.write(buffer, 0, temp);  
                out.flush();  
            }  
        } catch (IOException e) {  
            throw e;  
        } finally {  
            input.close();  
        }  
    }  
	
    /**
     * Fallback display used for tall images, failed decodes and downloads that are neither .jpg
     * nor .png. It recycles any bitmap first, so mShowView must not still be drawing it.
     */
    private void userwebview(){
	    try{
		    if(mBitmap != null){
		    	mBitmap.recycle();
		    }
		    mBitmap=null;
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
		mWebview.setVisibility(View.VISIBLE);	  
	    mHtml = new StringBuilder();				    
	    
	    try{  
		    mInput = new BufferedInputStream(this.getAssets().open("index.html"));
		    mBaos = new ByteArrayOutputStream();
		    mBaos.reset();
		    OutputStream mOut = new BufferedOutputStream(mBaos);
		    copyWithoutOutputClosing(mInput, mOut);
		    mHtmlFrame = new String(mBaos.toByteArray(), "UTF-8");
		    mHtml.append(mHtmlFrame);
		    
		    int index = mHtml.indexOf("%url");
		    mHtml.replace(index, index + 4, "file://"+ mPicFile.getAbsolutePath());
		    
		    mOut.close();
		    // Built-in zoom is enabled only on this path, not on the GIF path in init.
		    mWebview.getSettings().setBuiltInZoomControls(true);
		    mWebview.loadDataWithBaseURL(null, mHtml.toString(), "text/html", "UTF-8",null);
		    mSaveView.setEnabled(true);
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
    }
	

 
	/**
	 * Shows the spinner in place of the label and restores them when done. Without mounted
	 * external storage it shows a toast at once; otherwise the result appears after a 2000 ms
	 * delay.
	 */
	private void  saveImage(){
		mLoadingBar.setVisibility(View.VISIBLE);
		mSaveText.setVisibility(View.GONE);
		String status=Environment.getExternalStorageState();
	if(!status.equals(Environment.MEDIA_MOUNTED)){
		Toast.makeText(this, R.string.no_sdcard_notify, Toast.LENGTH_SHORT).show();
		mLoadingBar.setVisibility(View.GONE);
		mSaveText.setVisibility(View.VISIBLE);
	}else{
		mUIHandler.postDelayed(new Runnable() {
			
			public void run() {
				
				Toast.makeText(PictureDetailActivity.this, "保存成功！" + " 位于" + mPicFile.getPath(),Toast.LENGTH_LONG).show();
				mLoadingBar.setVisibility(View.GONE);
				mSaveText.setVisibility(View.VISIBLE);
				// The scan broadcast lets the gallery index the file that already sits in the save
				// directory.
				Uri new_file_uri = Uri.fromFile(mPicFile);  
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(new_file_uri); 
				sendBroadcast(intent);
				isSavedFlag = true;
			}
		}, 2000);
		
			
		}
	}
	
	
	public void onClick(View v) {
		switch(v.getId()){			
		
		case R.id.pic_cancel:					
			mLoadingView.setVisibility(View.GONE);
			finish();
			// Called after finish so the back animation replaces the default exit transition.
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
	 * With auto true the bar flips state. With auto false force_show is the target, and a call
	 * that matches the current state returns early, so the animation does not replay.
	 */
	public void changeTitleState(boolean auto, boolean force_show) {
		boolean show;
		if (!auto) {
			show = force_show;
			if (show == mIsShowTitleBar) {
				return;
			}
		} else {
			show = !mIsShowTitleBar;
		}
		if (!show) {
			mTitleBar.setVisibility(View.GONE);
			// The animation starts after the bar is gone, so the slide plays while the layout
			// already treats the bar as hidden.
			mTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.drop_up_channel));			
			mIsShowTitleBar = false;
		} else {
			mTitleBar.setVisibility(View.VISIBLE);
			mTitleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.drop_down_channel));
			mIsShowTitleBar = true;			
		}
	}
	

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_back, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case R.id.menu_back:
    		// This activity stays open; HomeActivity is started on top of it.
    		onBack();
    	    break;
    	}

        return super.onOptionsItemSelected(item);
    }

    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards against recycling twice, since userwebview may already have recycled the bitmap
		// and cleared the field.
		if (mBitmap != null && !mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		if(mLoadImageTask != null  && mLoadImageTask.getStatus() == AsyncTask.Status.RUNNING){
			// Cancelling a running download triggers onCancelled, which deletes the partial file
			// unless a save was reported.
			mLoadImageTask.cancel(true);
		}
	}
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	mShowView.onTouchEvent(ev);
    	// The image view sees each event first, then normal dispatch still runs, so the title bar
    	// buttons keep working.
    	return super.dispatchTouchEvent(ev);
    }
    
    private void onBack(){
    	Intent intent = new Intent();
		intent.setClass(this,HomeActivity.class);
		intent.setAction("back_to_menu");
		// The raw flag value is passed through unchanged.
		intent.setFlags(13);
		Bundle bunde = new Bundle();
		bunde.putString("towhere", "home");
		// The timestamp makes each back-to-menu intent carry distinct extras.
		bunde.putLong("times", System.currentTimeMillis());
		intent.putExtras(bunde);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	// The superclass result is always returned, whether or not this method starts or finishes
    	// an activity.
    	boolean flag = super.onKeyUp(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			intent.setAction("back_to_search");
			startActivity(intent);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
		}
		return flag;
	}
    
    // Replaces the WebView's zoom controller with one whose controls are hidden
    public void setZoomControlGone(View view){   
        try{   
            // Reaches the WebView's private zoom controller field by reflection; if the field is
            // absent, NoSuchFieldException is swallowed and nothing changes.
            Field field = WebView.class.getDeclaredField( "mZoomButtonsController" );
            field.setAccessible( true );   
            ZoomButtonsController mZoomButtonsController =   new  ZoomButtonsController(view);   
            mZoomButtonsController.getZoomControls().setVisibility( View.GONE );   
            try  { 
                field.set(view,mZoomButtonsController);                                                            
            }   
            catch  (IllegalArgumentException e){
                e.printStackTrace();
            }   
            catch  (IllegalAccessException e){
                e.printStackTrace();
            }  
        } catch  (SecurityException e) {   
        } catch  (NoSuchFieldException e) {   
        } catch  (Exception e) {   
            e.printStackTrace();
        }       
    } 
    
    /**
     * Runs the download off the UI thread, publishing whole-number percentages, then chooses the
     * display path on the UI thread.
     */
    private class LoadImageTask  extends AsyncTask<Object, Integer, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			String url = (String) params[0];
			
			try {			
				HttpGet http_get = new HttpGet(url);
				HttpResponse http_response = new DefaultHttpClient().execute(http_get);
				InputStream is = http_response.getEntity().getContent();
				Header[] headers = http_response.getAllHeaders();
				// Without this header mFileSize stays 0 and the download counts as an error.
				for (Header header : headers) {
					if (header.getName().equalsIgnoreCase("Content-Length")) {
						// A non-numeric length throws here, and the outer catch deletes the file
						// and reports an error.
						mFileSize= Integer.parseInt(header.getValue());
						break;
					}
				}
				
				// An error status, a null stream or a missing or zero length ends the task as an
				// error before any file is created.
				if (http_response.getStatusLine().getStatusCode() != 200 || mFileSize < 1 || is == null) {
					return DOWNLOAD_ERROR;
				}
				if (!mPicFile.exists()) {		
					// Creates the save directory on first use so FileOutputStream can open the
					// file.
					mPicFile.getParentFile().mkdirs();
					mPicFile.createNewFile();			
				}
				
				FileOutputStream fos = new FileOutputStream(mPicFile);
				try {
					byte[] bytes = new byte[1024];
					int len;
					while ((len = is.read(bytes)) != -1) {
						fos.write(bytes, 0, len);		
						mDownloadSize += len;					
						// For a 2048-byte file, after the first 1024 bytes this publishes
						// 1024*100/2048 = 50. The product stays within int only while the byte
						// count is below about 21 million.
						publishProgress(mDownloadSize*100 / mFileSize);
					}
				} finally {
					try {
						is.close();
					} finally {
						fos.close();
					}
				}
				return DOWNLOAD_OK;
			} catch (Exception e1) {
				e1.printStackTrace();
				// Any failure after the file was opened removes the partial file, so a later visit
				// does not show a truncated cached picture.
				mPicFile.delete();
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
			
			// Unboxes one of the DOWNLOAD_ codes returned by doInBackground.
			int token = (Integer) result;
			switch (token) {
			case DOWNLOAD_OK:
				try {
					// Chooses by the cache file name's extension; anything other than .jpg or
					// .png, GIFs included, skips decoding and goes to the WebView.
					if(TextUtils.getTempFileName(mLoadingUrl).endsWith(".jpg")||
						TextUtils.getTempFileName(mLoadingUrl).endsWith(".png")){
						FileInputStream fis;
						fis = new FileInputStream(mPicFile);
						try {
							mBitmap = BitmapFactory.decodeStream(fis);	 	  			
			 	  			// If decodeStream returns null, the NullPointerException is caught
			 	  			// below and the WebView shows the file.
			 	  			int h =  mBitmap.getHeight();
			 	  			int w =  mBitmap.getWidth();
	
			 	  			if(w < (h / 3)){
			 	  				userwebview();
			 	  			}else{
			 	  				mShowView.setImageBitmap(mBitmap);
			 	  				mShowView.setVisibility(View.VISIBLE);
			 	  			}
		
						}catch(Exception e){
							e.printStackTrace();
							userwebview();
						}catch(OutOfMemoryError e){
							System.gc();
							System.gc();
							System.gc();
							userwebview();
						}
					}else{
						userwebview();	
					}
					// Runs after either display path, so the loading view is hidden and Save
					// enabled even when the WebView fallback was used.
					mLoadingView.setVisibility(View.GONE);
					mSaveView.setEnabled(true);
				
				// Resets the shared counters so a later download in this instance starts from
				// zero.
				mDownloadSize = 0;
				mFileSize = 0;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
				break;
			
			case DOWNLOAD_ERROR:
				// Any download failure shows a toast and closes the activity instead of leaving an
				// empty viewer.
				Toast.makeText(PictureDetailActivity.this, "下载出错", Toast.LENGTH_SHORT).show();
				finish();
				break;			
			}
		}

		
		@Override
		protected void onProgressUpdate(Integer... values) {			
			super.onProgressUpdate(values);
			// Receives the percentage computed in doInBackground, so the bar is expected to have a
			// 0–100 range.
			mProgressBar.setProgress(values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Keeps the file if its save was already reported, and otherwise drops the incomplete
			// download.
			if(!isSavedFlag){
				mPicFile.delete();
			}
		}
		
	}
    
}
