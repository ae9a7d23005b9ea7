/*
 * Shows the pictures of one photo article in a swipeable gallery, taking the article from a list
 * of statuses passed in the launching intent, and moves to the previous or next article when the
 * user flings past either end. init reads the intent, starts an ArticleTimelineTask whose reply
 * fills PictureAdapter with origin picture URLs, logs the view, and asks for the favourite state
 * when a user is logged in. Selecting a page either decodes a file already in TaskController's
 * save directory or starts a LoadImageTask, which writes that file and reports progress through
 * progressList and downloadList, both keyed by gallery position. Share, comment, favourite and
 * trace-removal actions run on small AsyncTasks whose onPostExecute updates the toolbar on the
 * main thread. isFullScreen is held true while such an action runs and cleared one second after
 * its result, so taps in between do not toggle the bars.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.SaveImageTask;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.ArticleContent;
import com.sina.shiye.model.ArticleContentList;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.service.AsyncLoginProcessor;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.ui.views.PictureGallery;
import com.sina.shiye.ui.views.TouchImageView;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.ArticleTimelineCommand;
import com.sina.wboard.command.CollectionAddCommand;
import com.sina.wboard.command.CollectionDeleteCommand;
import com.sina.wboard.command.CollectionStateCommand;
import com.sina.wboard.command.LogArticleCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.Article;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片详情界面
 * 
 */
public class PictureContentActivity extends Activity implements
		HomeAsyncHandler.AsyncHandlerListener, ITaskListener, View.OnClickListener,
		AsyncLoginProcessor.onLoginFinishedListener {
	/**
	 * Latest favourite-state query, replaced each time queryCollectionState runs.
	 */
	private CollectionStateTask mCollectionStateTask;
	private static final String TAG = "sinanew-PictureContentActivity";
	private static final String IMAGE_CACHE_DIR = "image";
	/**
	 * Upper bound for the loading bar's max in initProgressBar, cut down to the picture count when
	 * that is smaller.
	 */
	private static int MAX_PIC_DOWN = 2;
	private static String LOG_ARTICLE_OK = "1";
	private static int MAX_PIC_SHOW = 2;
	/**
	 * Result codes returned by LoadImageTask.doInBackground; onPostExecute acts only on
	 * DOWNLOAD_OK and DOWNLOAD_ERROR.
	 */
	private final static int DOWNLOAD_PREPARE = 0;
	private final static int DOWNLOAD_WORK = 1;
	private final static int DOWNLOAD_OK = 2;
	private final static int DOWNLOAD_ERROR = 3;
	/**
	 * Values of mLogState. clear() adds a typeid field to the log request only for LOG_REMOVE, and
	 * the log callbacks show a toast only while the state is LOG_REMOVE.
	 */
	private final static String LOG_REPORT = "0";
	private final static String LOG_INIT = "1";
	private final static String LOG_REMOVE = "2";
	/**
	 * Statuses from the "list" extra; mCurPosition indexes into it, and displayOtherPic moves
	 * through it one step per edge fling.
	 */
	private ArrayList<Status> mDataList;
	private ProgressBar mLoadingBar;
	private int mProgress = 0;
	private int mProgressMax = 0;
	/** bitmapUrls记录有哪些bitmap被使用过, 用于IamgeView返回时release相关的VM内存 */
	private Vector<String> bitmapUrls = new Vector<String>(10);
	/**
	 * mIsShowTitleBar标题栏是否处于显示状态，用标识判断具体显示还是关闭。
	 */
	private boolean mIsShowTitleBar = true;
	private GestureDetector mGestureDetector;
	/**
	 * Direction for displayOtherPic, set by onFling just before the call: true steps back one
	 * article, false steps forward.
	 */
	private boolean mIsPrevious = false;
	private LayoutInflater mInflater;
	private PictureGallery mGallery;
	/**当前显示图片的控件*/
	private TouchImageView imageViews;

	/**
	 * Index into mDataList of the article being shown, not a gallery page index.
	 */
	private int mCurPosition;
	/**
	 * Makes displayOtherPic ignore a second call while it is still switching articles.
	 */
	private boolean mIsLoadingPic = false;
	/**
	 * 用于捕获手势滑动操作
	 */
	private MyGestureListener myGestureListener;
	private String[] mBeforeContent, mAfterContent;

	private boolean isCollected = false;
	private String mUrl;
	private String mDesc;
	private String mTitle;
	private PictureAdapter mAdapter;
	private View mTitleBar;
	private View mMenuBar;
	private TextView mTitleText;
	private TextView mTitleBarText;
	private TextView mDesTextView;
	private View mPicInfoView;
	private TextView mDescText;
	private View mBackButton;
	private View mForwardView;
	private View mDownloadView;
	private ImageView mClearView;
	private View mDiscussView;
	private ImageView mLoadingImg;
	private View mLoadingView;
	private String mSectionName;
	private TextView mRemoveNote;
	private String mDisplayType;
	/**0: 上报浏览记录,  1: 初始状态,  2: 移除浏览痕迹*/
	private String mLogState = LOG_INIT;
	/**
	 * Gallery selection saved on each finger-down. A fling switches article only if the touch also
	 * began on the first or last page, so the swipe that arrives at an end page does not also
	 * leave the article.
	 */
	private int mLastPos = 0;

	private String mDetailPageUrl;
	private View mParentView;
	/**
	 * Main-thread handler; OnTaskFinished posts results through it, and displayOtherPic uses it
	 * for the one-second delay before showing the new gallery.
	 */
	private Handler mUIHandler;
	// 当前的详情的ID
	private String mArticleId;
	private String mSectionId;
	// 本界面标识, 用作图片缓存key的前缀
	private String mActivityID;
	private TextView mCollectTextView;
	private ImageView mCollection;
	private View mCollectionView;
	private ArrayList<String> mPicList;
	/**
	 * Receives query, update and delete callbacks by token. onDestroy sets it to null, and the
	 * collection tasks check for that before touching the UI.
	 */
	private HomeAsyncHandler mHandler;
	private TaskController mTaskController;
	/**
	 * True for a weibo-type status that carries an article; the forward button then offers the
	 * share dialog instead of forwarding straight away.
	 */
	private boolean mHasArticleWithWeibo = false;
	private Status mStatus;
	private AlertDialog mAlertDialog;
	private ImageFetcher mImageFetcher;
	/** 为true时不切换标题栏的显示状态 */
	private boolean isFullScreen = false;
	/** 收藏任务 */
	private CollectionAddTask mCollectionAddTask;
	private LogArticleTask mLogArticleTask;
	private CollectionDeleteTask mCollectionDeleteTask;
	private ArticleTimelineTask mArticleTimelineTask;
	private AsyncLoginProcessor mLoginProcessor;
	private View mHomeView;
	private IWXAPI api;

	private View mBackImage;
	/**
	 * Share task in flight; the loading dialog's back key cancels it.
	 */
	private AsyncTask<Void, Integer, SendMessageToWX.Req> mAsyncTask;
	private View mMoreButton;
	private View mMoreView;
	private ArrayList<String> mArticleList;
	private ArrayList<String> mTitleList;
	private ArrayList<String> mCoverList;
	/**
	 * mOpenView, 清除痕迹入口
	 */
	private View mOpenView;
	/**
	 * 各位置图片的下载进度与下载状态
	 */
	public HashMap<Integer, Integer> progressList = new HashMap<Integer, Integer>();
	public HashMap<Integer, Boolean> downloadList = new HashMap<Integer, Boolean>();
	/** 当前选中的position,如果页面停留在此position，则显示进度条 */
	public int currentPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setWindowHardWareAccelerated(this);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mArticleList = new ArrayList<String>();
		mTitleList = new ArrayList<String>();
		mInflater = LayoutInflater.from(this);
		mWboardApplication = (WboardApplication) getApplicationContext();
		mHomeView = mInflater.inflate(R.layout.activity_pic_content, null);
		setContentView(mHomeView);
		// Creates the share API client and registers the app id, so that api.sendReq in
		// forwardWeixin can dispatch requests.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
		api.registerApp("YOUR_WEIXIN_APP_ID");
		// findViews must run before init, because init registers listeners on the views found here
		// and reads from them.
		findViews();
		init();
	}

	/**
	 * Cancels queued controller tasks, frees every cache key recorded in bitmapUrls, then forgets
	 * those keys. Does nothing if init never obtained the controller.
	 */
	private void releaseBitmapCache() {
		if (null != mTaskController) {
			mTaskController.popAllTask();
			mTaskController.releaseBitmapCache(bitmapUrls);
			bitmapUrls.clear();
		}
	}

	/**
	 * Looks up the views of activity_pic_content and wires some of the click listeners. The
	 * favourite button starts disabled until a state query or timeline load enables it.
	 */
	private void findViews() {
		mGallery = (PictureGallery) PictureContentActivity.this
				.findViewById(R.id.gy_image);
		mParentView = findViewById(R.id.rl_picture_content);
		mTitleText = (TextView) findViewById(R.id.tv_title);
		mDescText = (TextView) findViewById(R.id.tv_description);
		mTitleBarText = (TextView) findViewById(R.id.pic_content_title);
		mMenuBar = findViewById(R.id.pic_bottom_bar);
		mTitleBar = findViewById(R.id.rl_title_bar);
		mBackButton = findViewById(R.id.pic_content_back);
		mDiscussView = findViewById(R.id.iv_discuss);
		mForwardView = findViewById(R.id.iv_forward);
		mDownloadView = findViewById(R.id.iv_download);
		mClearView = (ImageView) findViewById(R.id.iv_clear);
		mLoadingImg = (ImageView) findViewById(R.id.loading_img);
		mLoadingBar = (ProgressBar) findViewById(R.id.progress_bar);
		mLoadingView = findViewById(R.id.loading_view);
		mPicInfoView = findViewById(R.id.ll_menu_bar);
		mArticleDesView = findViewById(R.id.article_des);
		mDesTextView = (TextView) findViewById(R.id.des_txt);
		mRemoveNote = (TextView) findViewById(R.id.remove_note);
		mMoreView = findViewById(R.id.more_rl);
		mMoreButton = findViewById(R.id.more);
		mOpenView = findViewById(R.id.article_open_rl);
		mOpenView.setOnClickListener(this);
		mCollectionView = findViewById(R.id.favourite_im);
		mCollection = (ImageView) findViewById(R.id.collection);
		mCollectionView.setOnClickListener(this);
		// Re-enabled when CollectionStateTask, ArticleTimelineTask, the add/delete tasks or token
		// 71 finish.
		mCollectionView.setEnabled(false);
		mCollection.setEnabled(true);
		mBackImage = findViewById(R.id.iv_back);
		mBackImage.setOnClickListener(this);
		// Only switches the clear icon's pressed look while the clear control is still enabled.
		// Returning false lets the touch go on to the view's other handling.
		mRemoveNote.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mClearView.isEnabled()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mClearView.setImageResource(R.drawable.icon_clear_pressed);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mClearView.setImageResource(R.drawable.icon_clear);
					}
				}
				return false;
			}
		});
	}

	/** 文章时间轴任务 */
	public void getArticleContent() {
		// Requests the timeline entry for mArticleId in mSectionId. ArticleTimelineTask applies
		// the reply only if mArticleId still matches when it arrives, so a reply that comes back
		// after a fling to another article is dropped.
		GetSectionInfoMsg params = new GetSectionInfoMsg();
		Section section = new Section();
		section.setId_(mSectionId);
		params.setSection(section);
		params.setSectionMaxId(mArticleId);
		mArticleTimelineTask = new ArticleTimelineTask();
		mArticleTimelineTask.execute(params);
	}

	private void init() {
		mUIHandler = new Handler();
		mHandler = new HomeAsyncHandler(this);
		mHandler.setAsyncHandlerListener(this);
		mTaskController = TaskController.getInstance(this);
		// Hash code of this instance, used as a prefix on cache keys so the bitmaps released here
		// are the ones this screen created.
		mActivityID = String.valueOf(hashCode());
		mAdapter = new PictureAdapter();
		mStatus = new Status();
		initImageFetcher();
		Intent intent = getIntent();
		mDataList = new ArrayList<Status>();
		// The "list" extra is required; mCurPosition below indexes into it.
		mDataList = (ArrayList<Status>) intent.getExtras().getSerializable(
				"list");
		// Id and title lists in the same order as the statuses, passed on to DetailPageActivity by
		// getAllArticle.
		for (Status status : mDataList) {
			mArticleList.add(status.getId_());
			mTitleList.add(status.getTitle());
		}
		mSectionId = intent.getStringExtra("section_id");
		// Replaces the fetcher with one whose cache lives in this section's folder, with a 0.5
		// memory share and a placeholder image.
		initImageFetcher(mSectionId);
		mDetailPageUrl = intent.getStringExtra("url");
		mSectionName = intent.getStringExtra("name");
		mDisplayType = intent.getStringExtra("display_type");
		mBeforeContent = intent.getStringArrayExtra("beforeContent");
		mAfterContent = intent.getStringArrayExtra("afterContent");
		mCoverList = intent.getStringArrayListExtra("cover_list");
		// With no index extra the first status is shown.
		mCurPosition = intent.getIntExtra("index", 0);
		mArticleId = mDataList.get(mCurPosition).getId_();
		mStatus = mDataList.get(mCurPosition);
		// Statuses that are not of weibo type keep the flag at its false default.
		if ("weibo".equals(mStatus.getType())
				&& mStatus.getArticle() != null) {
			mHasArticleWithWeibo = true;
		} else if ("weibo".equals(mStatus.getType())
				&& mStatus.getArticle() == null) {
			mHasArticleWithWeibo = false;
		}
		if (!DataCenter.shareInstance().isUserLogin()) {
			mLoginState = "guest";
		}
		else{
			mLoginState = "user";
		}
		// Only a logged-in user has a favourite state to query.
		if (mLoginState.equals("user")) {
			queryCollectionState();
		}
		// One empty entry per article picture gives the gallery its page count before the real
		// URLs arrive. An empty entry never starts a download by itself.
		ArrayList<String> pic_list = new ArrayList<String>();
		if (mStatus.getArticle() != null) {
			for (String string : mStatus.getArticle().getPic_list()) {
				pic_list.add("");
				
			}	
		}
		
		mUrl = mStatus.getArticle() != null ? mStatus.getArticle().getUrl() : null;
		mTitle = mStatus.getTitle();
		menuDialog = new Dialog(this, R.style.ShareMenu);
		menuView = View.inflate(this, R.layout.vw_share_dialogwindow_pic,
				null);
		mBottom = menuView.findViewById(R.id.bottom);
		mBottom.setOnClickListener(this);
		mDesc = mStatus.getDesc();
		if (null != mDesc && mDesc.length() == 0) {
		}
		// The gesture listener must exist before mAdapter.setData below, which passes it the page
		// count.
		myGestureListener = new MyGestureListener();
		mGestureDetector = new GestureDetector(this, myGestureListener);
		mAdapter.setData(pic_list);
		mGallery.setAdapter(mAdapter);
		getArticleContent();
		// Logs the view of the opening article right away; LOG_REPORT adds no typeid.
		mLogState = LOG_REPORT;
		clear(mLogState);
		showPicView(true);
		// On each selection, shows or downloads the page's picture, updates the "n/total" text and
		// frees cached bitmaps three pages away.
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Stored so that LoadImageTask moves the progress bar only for the page on screen.
				currentPosition = position;
				// Selected entry has a URL: show its file if it was already downloaded, otherwise
				// start at most one download for this position.
				if (!TextUtils.isEmpty(mAdapter.getData().get(position))) {
					// 如果文件已存在, 直接显示
					Object[] params = new Object[3];
					// Downloaded files are named with getTempFileName of the URL inside
					// TaskController's save directory, the same name LoadImageTask writes to.
					File file = new File(TaskController.getSaveDirectory(),
							com.sina.shiye.util.TextUtils.getTempFileName(mAdapter.getData().get(
									position)));
					Bitmap bitmap = null;
					if (file.exists()) {
						if (mLoadingView.getVisibility() == View.VISIBLE) {
							// 首次加载时，进度条开始隐藏
							mLoadingView.setVisibility(View.GONE);
						}
						try {
							bitmap = loadimage(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
						imageViewRecycled();
						// imageViews normally points at the page last built by getView; a detached
						// page is inflated only when none exists yet.
						if (null == imageViews) {
							imageViews = (TouchImageView) (mInflater.inflate(
									R.layout.vw_touch_image, null));
						}
						imageViews.setVisibility(View.VISIBLE);
						if (null != bitmap && !bitmap.isRecycled()) {
							imageViews.setImageBitmapCustom(bitmap, false);
						}
					} else {
						if (mLoadingView.getVisibility() == View.GONE) {
							// 首次加载完成，大图进度条开启
							mLoadingView.setVisibility(View.VISIBLE);
						}
						// A position seen for the first time starts at 0; otherwise its saved
						// percentage is shown again.
						if (!progressList.containsKey(position)) {
							progressList.put(position, 0);
						}
						int progress = progressList.get(position);
						mLoadingBar.setProgress(progress);//取出进度信息
						Boolean isLoading = downloadList.get(position);// 现在是否正在下载此图片
						// downloadList is true while a download for the position runs; getView
						// sets it back to false when it builds that page.
						if (!Boolean.TRUE.equals(isLoading)) {
							params[0] = mAdapter.getData().get(position);
							// URL, target view and position, in the order
							// LoadImageTask.doInBackground reads them.
							params[1] = imageViews;
							params[2] = position;
							progressList.put(position, 0);
							new LoadImageTask().execute(params);
							downloadList.put(position, true);
						}
					}
				} else if (position <= mAdapter.getData().size() - 2
						&& !TextUtils.isEmpty(mAdapter.getData().get(
								position + 1))) {
					// Selected entry is empty but the next one has a URL, so the next picture is
					// loaded instead. The bounds check keeps position + 1 inside the list: with 5
					// entries, position 3 may look at 4, but position 4 may not.
					File file = new File(TaskController.getSaveDirectory(),
							com.sina.shiye.util.TextUtils.getTempFileName(mAdapter.getData().get(
									position + 1)));
					Bitmap bitmap = null;
					if (file.exists()) {
						if (mLoadingView.getVisibility() == View.VISIBLE) {
							mLoadingView.setVisibility(View.GONE);
						}
						try {
							bitmap = loadimage(file);
						} catch (IOException e) {
							e.printStackTrace();
						}

						imageViews.setVisibility(View.VISIBLE);
						if (null != bitmap && !bitmap.isRecycled()) {
							imageViews.setImageBitmapCustom(bitmap, false);
						}
					} else {
						if (mLoadingView.getVisibility() == View.GONE) {
							mLoadingView.setVisibility(View.VISIBLE);
						}
						if (!progressList.containsKey(position + 1)) {
							progressList.put(position + 1, 0);
						}
						int progress = progressList.get(position + 1);
						mLoadingBar.setProgress(progress);
						Boolean isLoading = downloadList.get(position + 1);
						if (!Boolean.TRUE.equals(isLoading)) {
							Object[] params = new Object[3];
							params[0] = mAdapter.getData().get(position + 1);
							params[1] = imageViews;
							params[2] = position + 1;
							progressList.put(position + 1, 0);
							new LoadImageTask().execute(params);
							downloadList.put(position + 1, true);
						}
					}
				}

				// For example, position 0 of 6 reads "1/6". The text is hidden for a single
				// picture.
				String index = String.valueOf(position + 1) + "/"
						+ mAdapter.getCount();
				if (mAdapter.getCount() > 1) {
					mTitleBarText.setText(index);
					mTitleBarText.setVisibility(View.VISIBLE);
				} else {
					mTitleBarText.setVisibility(View.GONE);
				}
				// 释放当前位置前后第三张图片的缓存
				if (position > 2 && position < mAdapter.getCount() - 2) {
					// Runs only when 2 < position < count - 2. It drops the bitmaps three pages
					// back and three ahead, keyed by mActivityID plus URL, unless a key equals the
					// current one. For example, position 4 of 10 releases the keys for pages 1 and
					// 7.
					Vector<String> vector = new Vector<String>();
					String preString = mActivityID
							+ mAdapter.getItem(position - 3);
					String curString = mActivityID
							+ mAdapter.getItem(position);
					String lastString = mActivityID
							+ mAdapter.getItem(position + 3);
					if (null != preString && !preString.equals(curString)) {
						vector.add(preString);
					}
					if (null != lastString && !lastString.equals(curString)) {
						vector.add(lastString);
					}
					mTaskController.releaseBitmapCache(vector);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});

		mBackButton.setOnClickListener(this);
		mDiscussView.setOnClickListener(this);
		mForwardView.setOnClickListener(this);
		mDownloadView.setOnClickListener(this);
		mClearView.setOnClickListener(this);
		mMoreView.setOnClickListener(this);
		mMoreButton.setOnClickListener(this);
		mPicInfoView.setOnClickListener(this);

		// The login popup anchors on the root view and reports back through
		// onLoginSuccessFinished.
		mLoginProcessor = new AsyncLoginProcessor(this,
				PictureContentActivity.this);
		mLoginProcessor.setParentView(mHomeView);
		mLoginProcessor.setOnLoginFinishedListener(this);
	}

	/**
	 * 查询收藏状态
	 */
	public void queryCollectionState() {
		// Keeps the favourite button disabled until CollectionStateTask gets a string result and
		// enables it again.
		CollectionInfo params = new CollectionInfo();
		params.setArticle_id(mArticleId);
		params.setSection_id(mSectionId);
		mCollectionView.setEnabled(false);
		mCollection.setEnabled(true);
		mCollectionStateTask = new CollectionStateTask();
		mCollectionStateTask.execute(params);
	}

	/**
	 * Resets the bar to 0 with max MAX_PIC_DOWN, or the picture count if that is smaller (a single
	 * picture gives max 1), then shows the loading view.
	 */
	private void initProgressBar() {
		mProgress = 0;
		mLoadingBar.setProgress(mProgress);
		mProgressMax = MAX_PIC_DOWN;
		if (MAX_PIC_DOWN > mAdapter.getCount()) {
			mProgressMax = mAdapter.getCount();
		}
		mLoadingBar.setMax(mProgressMax);
		showPicView(false);
	}

	/**
	 * true shows the index text only for sets of more than one picture; false shows the loading
	 * view and hides the index text.
	 */
	private void showPicView(boolean isShow) {
		if (isShow) {
			if (mAdapter.getCount() > 1) {
				mTitleBarText.setVisibility(View.VISIBLE);
			} else {
				mTitleBarText.setVisibility(View.GONE);
			}
		} else {
			mLoadingView.setVisibility(View.VISIBLE);
			mTitleBarText.setVisibility(View.GONE);
		}
	}

	/**
	 * Every toolbar action except "more" and the menu bar first hides an open more panel, so it
	 * does not stay over the next screen or dialog.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pic_content_back:// 点击返回按钮
		// Both back buttons close the screen with the back transition.
		case R.id.iv_back:
			if(mMoreView.getVisibility() == View.VISIBLE){
				mMoreView.setVisibility(View.GONE);
			}
			finish();
			overridePendingTransition(R.anim.activity_back_enter,
					R.anim.activity_back_exit);
			break;
		case R.id.iv_discuss:// 点击评论按钮
			if(mMoreView.getVisibility() == View.VISIBLE){
				mMoreView.setVisibility(View.GONE);
			}
			discuss();
			break;
		case R.id.iv_forward:// 点击转发按钮
			if(mMoreView.getVisibility() == View.VISIBLE){
				mMoreView.setVisibility(View.GONE);
			}
			// Offline, or a status with no type, only shows the no-connection toast. A weibo
			// status without an article, or a device lacking the package checked by
			// appIsInstalled, forwards directly; otherwise the share dialog lets the user choose.
			if (Util.isNetworkConnected(getApplicationContext())) {
				if (mStatus.getType() != null) {
					if ((mStatus.getType().equals("weibo") && !mHasArticleWithWeibo)
							|| !appIsInstalled("com.tencent.mm")) {
						forwardWeibo();
						
					} else {
						openDialog();
					}
				}else{
					Toast.makeText(getApplicationContext(),
							R.string.network_error_no_connection,
							Toast.LENGTH_SHORT).show();
				}

			} else {
				// 无网络时提示一个Toast
				Toast.makeText(getApplicationContext(),
						R.string.network_error_no_connection,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.iv_download:// 点击下载按钮
			if(mMoreView.getVisibility() == View.VISIBLE){
				mMoreView.setVisibility(View.GONE);
			}
			saveImage();
			break;
		case R.id.favourite_im:
			// Guests get the login popup with action 101, which onLoginSuccessFinished turns into
			// a state query. For users, isFullScreen stays true until a callback clears it one
			// second after the result.
			if (mLoginState.equals("guest")) {
				showLoginView(101, null);
				showMoreView();
			} else {
				if(mMoreView.getVisibility() == View.VISIBLE){
					mMoreView.setVisibility(View.GONE);
				}
				isFullScreen = true;
				if (isCollected) {
					cancelCollection();
				} else {
					collectArticle();
				}
			}
			break;
		case R.id.article_open_rl:
		case R.id.remove_note:
		// mLogState is set to LOG_REMOVE before sending, so LogArticleTask and the token 53
		// callback report the removal result.
		case R.id.iv_clear:
			if(mMoreView.getVisibility() == View.VISIBLE){
				mMoreView.setVisibility(View.GONE);
			}
			isFullScreen = true;
			mLogState = LOG_REMOVE;
			clear(LOG_REMOVE);
			break;
		// The article text screen opens only when there is a description.
		case R.id.ll_menu_bar:
			if (null != mDesc && mDesc.length() != 0) {
				getAllArticle();
			}
			break;
		case R.id.more:
			showMoreView();
			break;
		case R.id.bottom:
			if (menuDialog.isShowing()) {
				menuDialog.dismiss();
			}
			break;

		}

	}
	private View menuView;
	private Dialog menuDialog;
	private GridView mGridView;
	/**分享时使用的缩略图地址*/
	private String shareUrl;
	private View mBottom;
	/**
	 * Character limit for the shared description.
	 */
	private int descMax = 50;
	/**
	 * Share grid labels. Their order matches image_arr and the positions handled in openDialog: 0
	 * forwards, 1 shares to the timeline.
	 */
	private String[] name_arr = { "新浪微博" , "微信朋友圈" };
	// 微博和微信各使用一个图标
	private int[] image_arr = { R.drawable.share_weibo_button ,
			R.drawable.share_weixin_button};
	/**
	 * Set while scanning the timeline reply, so only the first picture's small URL becomes
	 * shareUrl.
	 */
	private boolean smallPic = false;
	//判断应用是否已安装
	public boolean appIsInstalled(String packageName){
		boolean isInstall = true;

		 try {
			getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
		  } catch (PackageManager.NameNotFoundException e) {
		  isInstall = false;
		  }
		 
		  return isInstall;
	}
	/**
	 * Builds one row map per label with keys "image" and "name", bound to share_image and
	 * share_text in vw_share_item. image_arr must be at least as long as name_arr.
	 */
	private ListAdapter getGridAdapter( String[] name_arr ,int[] image_arr ){
		ArrayList< HashMap<String,Object> > list = new ArrayList< HashMap<String,Object> >();
		
		for(int i = 0; i < name_arr.length ; i++){
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("name", name_arr[i]);
			map.put("image", image_arr[i]);
			list.add(map);
		}
		
		SimpleAdapter adapter = new SimpleAdapter(this,list,R.layout.vw_share_item,
													 new String[]{"image","name"},
													 new int[]{ R.id.share_image , R.id.share_text });
		
		return adapter;
	}
	/**
	 * Shows the share grid docked at the bottom at 90% of the display width; a 1080 px display
	 * gives 972 px. The grid adapter and click listener are set up again on every open.
	 */
	private void openDialog(){
		menuDialog.setContentView(menuView);
		menuDialog.setCancelable(true);
		menuDialog.setCanceledOnTouchOutside(true);   
        Window dialogWindow = menuDialog.getWindow();   
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.9); 
        menuDialog.onWindowAttributesChanged(lp);
        
        mGridView = (GridView)menuView.findViewById(R.id.gridview);
        mGridView.setAdapter(getGridAdapter(name_arr, image_arr));
        mGridView.requestFocus();
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int positon, long id) {
                switch ( positon ) {
                case 0:
                	forwardWeibo();
                    if ( menuDialog.isShowing() ){
                    	menuDialog.dismiss();
                    }
                    break;
                case 1:
                	forwardWeixin();
                	if ( menuDialog.isShowing() ){
                    	menuDialog.dismiss();
                    }
                	break;
                default:
                	if ( menuDialog.isShowing() ){
                    	menuDialog.dismiss();
                    }
                	break;
                }
            }
        });
        
        menuDialog.show();
	}
	
	/**
	 * Builds the timeline share request off the main thread, because getting the thumbnail may hit
	 * the disk or network, then sends it on the main thread. Any exception leaves the request
	 * null, so nothing is sent and only the loading dialog is closed.
	 */
	private void forwardWeixin() {
		if (null != mStatus) {
			mAsyncTask = new AsyncTask<Void, Integer, SendMessageToWX.Req>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showLoadingDialog();
				}

				@Override
				protected SendMessageToWX.Req doInBackground(Void... params) {
					SendMessageToWX.Req req = null;
					try {
						WXWebpageObject localWXWebpageObject = new WXWebpageObject();
						// Without an article, the web page URL stays unset.
						if (null != mStatus.getArticle()) {
							localWXWebpageObject.webpageUrl = mStatus
									.getArticle().getUrl();
						}
						WXMediaMessage localWXMediaMessage = new WXMediaMessage(
								localWXWebpageObject);
						if (mStatus.getTitle() != null) {
							localWXMediaMessage.title = mStatus.getTitle();
						} else {
							localWXMediaMessage.title = mStatus.getArticle()
									.getTitle();
						}
						String s = "";
						if (mStatus.getDesc() != null) {
							s = mStatus.getDesc();
						}
						// A 120-character description is sent as its first 50 characters; a
						// missing one is sent as "".
						if(s.length() > descMax){
							localWXMediaMessage.description = s.substring(0,
									descMax);
						}else{
							localWXMediaMessage.description = s;
						}
						
						Bitmap localBitmap = null;
						// Thumbnail order: the fetcher's local cache, then processBitmap on the
						// URL, then the bundled logo. With no shareUrl, the logo is used directly.
						String imgUrl = shareUrl;
						if(mImageFetcher == null)
							initImageFetcher();
						if (imgUrl != null) {
							localBitmap = mImageFetcher
									.loadImageFromLoc(imgUrl);
							if (localBitmap == null) {
								localBitmap = mImageFetcher
										.processBitmap(imgUrl);
								if(localBitmap == null)
									localBitmap = BitmapFactory
										.decodeResource(getResources(),
												R.drawable.logo);
							}
						} else
							localBitmap = BitmapFactory.decodeResource(
									getResources(), R.drawable.logo);

						// The thumbnail is recycled after it is encoded, so it cannot be drawn
						// afterwards.
						localWXMediaMessage.thumbData = bmpToByteArray(
								localBitmap, true);
						req = new SendMessageToWX.Req();
						// "webpage" followed by the current millisecond count keeps transaction
						// ids apart between sends.
						req.transaction = buildTransaction("webpage");
						req.message = localWXMediaMessage;
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
					} catch (Exception e) {
						e.printStackTrace();
					}
					return req;
				}

				@Override
				protected void onPostExecute(SendMessageToWX.Req result) {
					super.onPostExecute(result);
					if (null != result) {
						boolean ret = api.sendReq(result);
						if (!ret) {
							Toast.makeText(PictureContentActivity.this,
									R.string.errcode_unknown, Toast.LENGTH_SHORT)
									.show();
						}
					}
					hideLoadingDialog();
				}
			};
			mAsyncTask.execute();
		} else {
			Toast.makeText(PictureContentActivity.this,
					R.string.repost_no_article, Toast.LENGTH_SHORT).show();
		}
	}
	private View mArticleDesView;

	private WboardApplication mWboardApplication;

	/**
	 * Either "guest" or "user". Set in init, refreshed by showMoreView, and switched to "user"
	 * after a login with action 101.
	 */
	private String mLoginState;
	/**
	 * Fetcher with a 0.25 memory share and no placeholder; forwardWeixin builds one this way when
	 * none exists.
	 */
	private void initImageFetcher() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				PictureContentActivity.this, mSectionId + File.separator
						+ IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.25f);
		mImageFetcher = new ImageFetcher(PictureContentActivity.this, -1);
		mImageFetcher.addImageCache(cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}
	/**
	 * While it shows, the back key cancels the share task and closes the dialog, and the key is
	 * consumed.
	 */
	public void showLoadingDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PictureContentActivity.this);
		builder.setView(LayoutInflater.from(PictureContentActivity.this)
				.inflate(R.layout.vw_share_to_weixin_loading, null));
		mAlertDialog = builder.create();
		mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					mAsyncTask.cancel(true);
					mAlertDialog.dismiss();
					return true;
				}
				return false;
			}
		});
		mAlertDialog.show();
	}

	public void hideLoadingDialog() {
		if (null != mAlertDialog) {
			mAlertDialog.dismiss();
		}
	}
	
	/**
	 * Encodes the bitmap as PNG and returns the bytes. A needRecycle of true recycles the caller's
	 * bitmap, so the caller must not use it again. The bitmap must not be null.
	 */
	public static byte[] bmpToByteArray(Bitmap bm, boolean needRecycle) {
		ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, localByteArrayOutputStream);
		if (needRecycle) {
			bm.recycle();
		}
		byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
		try {
			localByteArrayOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayOfByte;
	}
	/**
	 * A null prefix gives only the millisecond count; otherwise the prefix comes first.
	 */
	private String buildTransaction(String paramString) {
		return paramString == null ? String.valueOf(System.currentTimeMillis())
				: paramString + System.currentTimeMillis();
	}
	/**
	 * Opens the login popup and stores the action code and data on the login processor; code 101
	 * is the only one onLoginSuccessFinished acts on.
	 */
	private void showLoginView(int requestFromCollection, Object object) {
		mLoginProcessor.showPopWindow();
		mLoginProcessor.setActionCode(requestFromCollection);
		mLoginProcessor.setActionData(object);
	}

	/**
	 * Both favourite views stay disabled until CollectionDeleteTask enables them again; on success
	 * that happens one second later.
	 */
	public void cancelCollection() {
		CollectionInfo params = new CollectionInfo();
		params.setArticle_id(mArticleId);
		params.setSection_id(mSectionId);
		mCollectionView.setEnabled(false);
		mCollection.setEnabled(false);
		mCollectionDeleteTask = new CollectionDeleteTask();
		mCollectionDeleteTask.execute(params);
	}

	/**
	 * Both favourite views stay disabled until CollectionAddTask finishes, which also blocks
	 * double taps.
	 */
	public void collectArticle() {
		CollectionInfo params = new CollectionInfo();
		params.setArticle_id(mArticleId);
		params.setSection_id(mSectionId);
		mCollectionView.setEnabled(false);
		mCollection.setEnabled(false);
		mCollectionAddTask = new CollectionAddTask();
		mCollectionAddTask.execute(params);

	}

	/**
	 * Derives the login state again from the stored user: a non-empty gsid means "user". Guests
	 * get the login popup instead. For users the trace entry is shown, but disabled when the
	 * privacy setting is "off". The more panel toggles, and it opens only while the bottom menu
	 * bar is visible.
	 */
	private void showMoreView() {
		LoginUser user = DataCenter.shareInstance().getUserLoginInfo();
		String userPrivacy = Util.getPrivacy(getApplicationContext());
		if (user != null
				&& user.getGsid() != null
				&& !user.getGsid().equals("")) {
			mLoginState = "user";
		}else{
			
			mLoginState = "guest";
		}
		
		if (mLoginState.equals("guest")) {
			showLoginView(101, null);
		} else {
			if("off".equals(userPrivacy)){
				mOpenView.setVisibility(View.VISIBLE);
				mClearView.setEnabled(false);
				mOpenView.setEnabled(false);
			}else{
				mOpenView.setVisibility(View.VISIBLE);
				mOpenView.setEnabled(true);
			}
			if (mMoreView.getVisibility() == View.GONE && mMenuBar.getVisibility() == View.VISIBLE)
				mMoreView.setVisibility(View.VISIBLE);
			else
				mMoreView.setVisibility(View.GONE);
		}
	}
	/**
	 * 为避免内存泄露，显示前对上次的imageView进行释放
	 */
	private void imageViewRecycled(){
		if(null != imageViews){
			BitmapDrawable bd = (BitmapDrawable) imageViews.getDrawable();  
			if(null != bd && null != bd.getBitmap() && bd.getBitmap().isRecycled()){
				bd.getBitmap().recycle();
				bd = null;
			}
		}
		
	}
	/**
	 * Needs mounted external storage. It shows a toast with the path of the selected picture's
	 * downloaded file and asks the media scanner to index that file.
	 */
	@SuppressWarnings("deprecation")
	private void saveImage() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			if (null != mStatus) {

				File tofile = new File(TaskController.getSaveDirectory(),
						com.sina.shiye.util.TextUtils.getTempFileName(mAdapter.getItem(mGallery
								.getSelectedItemPosition())));
				Toast.makeText(PictureContentActivity.this,
						getString(R.string.save_image_ok) + " 位于：" + tofile.getPath(),
						Toast.LENGTH_SHORT).show();
				Uri new_file_uri = Uri.fromFile(tofile);
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				intent.setData(new_file_uri);
				PictureContentActivity.this.sendBroadcast(intent);
			}
		} else {
			Toast.makeText(PictureContentActivity.this,
					R.string.no_sdcard_notify, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 转发微博
	 */
	private void forwardWeibo() {
		// Passes the current status and the selected gallery URL to ForwardActivity, and records
		// the intent on the application object through setTowhere.
		Intent intent = new Intent();
		intent.putExtra("section_name", mSectionName);
		intent.putExtra("title", mTitle);
		intent.putExtra("picture", (String) mGallery.getSelectedItem());
		intent.putExtra("url", mUrl);
		intent.putExtra("desc", mDesc);
		intent.putExtra("status_id", mStatus.getId_());
		intent.putExtra("display_type", mDisplayType);
		intent.setClass(this, ForwardActivity.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		WboardApplication app = (WboardApplication) getApplication();
		app.setTowhere(intent);
	}

	/**
	 * Opens CommentsActivity for the current status and records the intent on the application
	 * object.
	 */
	private void discuss() {
		Intent intent = new Intent();
		intent.putExtra("section_name", mSectionName);
		intent.putExtra("url", mUrl);
		intent.putExtra("title", mTitle);
		intent.putExtra("status_id", mStatus.getId_());
		intent.putExtra("displayType", mDisplayType);
		intent.setClass(this, CommentsActivity.class);
		startActivity(intent);
		WboardApplication app = (WboardApplication) getApplication();
		app.setTowhere(intent);
		overridePendingTransition(R.anim.activity_enter,
				R.anim.activity_exit_still);
	}

	/**
	 * Sends a log entry for the current article and section with the current time; only LOG_REMOVE
	 * adds typeid with that value. If a JSONException occurs, the request is still sent with the
	 * fields added before it.
	 */
	private void clear(String state) {
		JSONObject object = new JSONObject();
		try {
			object.put("section_id", mSectionId);
			object.put("id", mArticleId);
			object.put("time", Util.getCurrentTime());
			if (state.equals(LOG_REMOVE)) {
				object.put("typeid", state);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mLogArticleTask = new LogArticleTask();
		mLogArticleTask.execute(object);
	}

	/**
	 * Opens DetailPageActivity with the section, the current status and the id and title lists of
	 * every status from the intent, and marks the source as the picture page.
	 */
	private void getAllArticle() {
		Intent intent = new Intent();
		intent.putExtra("url", mDetailPageUrl);
		intent.putExtra("name", mSectionName);
		intent.putExtra("section_id", mSectionId);
		intent.putExtra("article_id", mArticleId);
		intent.putExtra("original", "pictureContent");
		intent.putExtra("display_type", mDisplayType);
		intent.putStringArrayListExtra("article_list", mArticleList);
		intent.putStringArrayListExtra("title_list", mTitleList);
		intent.putExtra("status", mStatus);
		intent.putExtra("from", "pic");
		intent.setClass(this, DetailPageActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
		WboardApplication app = (WboardApplication) getApplication();
		app.setTowhere(intent);
	}

	/**
	 * Dispatches results by token: the login tokens go to the login processor, 53 reports trace
	 * removal, 71 carries favourite state and 70 an add-favourite result.
	 */
	@Override
	public void onQueryComplete(int token, Object requestData, Object result) {
		switch (token) {
		case 14:
		case 19:
		case 35:
		case 36:// 登录相关
			mLoginProcessor.activityOnQueryComplete(token, result);
			break;
		case 53:
			// Acts only while a removal is pending. A status of "1" means success and locks the
			// clear control; either outcome clears isFullScreen one second later.
			if(mLogState.equals(LOG_REMOVE)) {
				if (result != null && result instanceof MessageInfo) {
					if(((MessageInfo)result).getStatus().equals(String.valueOf(1))){
						Toast.makeText(getApplicationContext(),
								R.string.article_trace_remove_success,
								Toast.LENGTH_SHORT).show();
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isFullScreen = false;
							}
						}, 1000);
						mClearView.setImageResource(R.drawable.icon_clear_nonclickable);
						mClearView.setEnabled(false);
						mRemoveNote.setText(R.string.removed_trace);
						mRemoveNote.setTextColor(Color.parseColor("#404040"));
						mOpenView.setClickable(false);
					}else{
						Toast.makeText(getApplicationContext(),
								R.string.article_trace_remove_failed,
								Toast.LENGTH_SHORT).show();
						mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								isFullScreen = false;
							}
						}, 1000);
					}
				}
			}
			break;
		case 71:
			// Any result that is not a string counts as not collected.
			boolean is_collected = false;
			if(result instanceof String){
				is_collected =((String)result).equals("true")?true:false;
			}
			if (is_collected) {
				isCollected = true;
				mCollection.setImageResource(R.drawable.pic_icon_already_collect);
			} else {
				isCollected = false;
				mCollection.setImageResource(R.drawable.pic_icon_nocollect);
			}
			mCollectionView.setEnabled(true);
			break;
		case 70:// 收藏结果
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isFullScreen = false;
				}
			}, 1000);
			if (result instanceof MessageInfo) {
				if (((MessageInfo) result).getStatus().equals("1")) {
					isCollected = true;
					mCollection
							.setImageResource(R.drawable.pic_icon_already_collect);
					Toast.makeText(this, R.string.article_collection_success,
							Toast.LENGTH_SHORT).show();
				} else {
					mCollection.setImageResource(R.drawable.pic_icon_nocollect);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onInsertComplete(int token, Object requestData, int result) {

	}

	@Override
	public void onUpdateComplete(int token, Object requestData, int result) {
		// Token 11 is a login update and is handed to the login processor.
		switch (token) {
		case 11:
			mLoginProcessor.activityOnUpdateComplete(token, requestData, result);
			break;
		}
	}

	/**
	 * Forwards activity results to the login processor's SSO handler, when one exists, to complete
	 * a login started from the popup.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mLoginProcessor != null && mLoginProcessor.getSsoHandler() != null) {
			mLoginProcessor.getSsoHandler().authorizeCallBack(requestCode,
					resultCode, data);
		}
	}

	/**
	 * Token 68 with result 1 means the favourite was removed. Any other value restores the
	 * collected icon and shows a toast; both paths clear isFullScreen one second later.
	 */
	@Override
	public void onDeleteComplete(int token, Object result) {
		switch (token) {
		case 68:
			if (((Integer) result) == 1) {
				isCollected = false;
				mCollection.setImageResource(R.drawable.pic_icon_nocollect);
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isFullScreen = false;
					}
				}, 1000);
			} else {
				mCollection.setImageResource(R.drawable.pic_icon_already_collect);
				Toast.makeText(this,
						R.string.article_collection_cancel_failed,
						Toast.LENGTH_SHORT).show();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isFullScreen = false;
					}
				}, 1000);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * TaskController tasks call this, possibly off the main thread, so the result is handled
	 * through mUIHandler. Only SaveImageTask matters: code 200 with a file scans the file and
	 * shows its path; 200 without a file, or any other code, shows a failure toast.
	 */
	@Override
	public void OnTaskFinished(final int stateCode, final ATask task,
			final Object result) {
		if (null != mUIHandler) {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (task instanceof GetImageTask) {
						// 获取图片任务无需处理
					} else if (task instanceof SaveImageTask) {
						if (200 == stateCode) {
							if (null != result) {
								Uri new_file_uri = Uri.fromFile((File) result);
								Intent intent = new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								intent.setData(new_file_uri);
								sendBroadcast(intent);
								Toast.makeText(
										PictureContentActivity.this,
										String.format(
												getString(R.string.save_image_ok),
												((File) result)
														.getAbsolutePath()),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(PictureContentActivity.this,
										R.string.save_image_fail,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(PictureContentActivity.this,
									R.string.save_image_again,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
		}
	}

	/**
	 * 切换标题栏状态;判断当前点击对应位置的滑入或滑出状态。
	 * 
	 * @param auto
	 *            自动切换
	 * @param show
	 *            非自动时是否显示
	 */
	public void changeTitleState(boolean auto, boolean show) {
		// Does nothing while isFullScreen is true, or when the bars already are in the requested
		// state. Hiding the bars also closes an open more panel with its slide-down animation.
		if ( !isFullScreen) {
			if ((auto && !mIsShowTitleBar)// 以前关闭状态没有显示
					|| (!auto && show && !mIsShowTitleBar)) {
				mPicInfoView.setVisibility(View.VISIBLE);
				mTitleBar.setVisibility(View.VISIBLE);
				mTitleBar.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.drop_down_channel));
				mMenuBar.setVisibility(View.VISIBLE);
				mMenuBar.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.drop_up_menu));
				mIsShowTitleBar = true;
			} else if ((auto && mIsShowTitleBar) || (!auto && !show && mIsShowTitleBar)) {
				mTitleBar.setVisibility(View.GONE);
				mTitleBar.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.drop_up_channel));
				mMenuBar.setVisibility(View.GONE);
				mPicInfoView.setVisibility(View.GONE);
				mMenuBar.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.drop_down_menu));
				mIsShowTitleBar = false;
				if(mMoreView.getVisibility() == View.VISIBLE){
					mMoreView.setVisibility(View.GONE);
					Animation moreViewAnimDown = AnimationUtils.loadAnimation(this,R.anim.moreview_down);
					mMoreView.startAnimation(moreViewAnimDown);
				}
			}
		}
	}

	/** 切换到上一篇或下一篇图集 */
	private synchronized void displayOtherPic() {
		// Moves mCurPosition one article in the mIsPrevious direction, unless the title overlay is
		// showing, a switch is already running, or the list end is reached. It resets the
		// favourite and clear-trace state, logs the new article, frees the old pictures' cached
		// bitmaps, shows one empty page under the title overlay for one second, and requests the
		// new picture list.
		if (View.VISIBLE != mArticleDesView.getVisibility() && !mIsLoadingPic) {
			mIsLoadingPic = true;
			if (null == mDataList) {
				mIsLoadingPic = false;
				return;
			}
			if (!mIsPrevious && mCurPosition < (mDataList.size() - 1)) {
				mCurPosition++;
			} else if (mIsPrevious && mCurPosition >= 1) {
				mCurPosition--;
			} else {
				mIsLoadingPic = false;
				return;
			}
			mTitleText.setText("");
			mDescText.setText("");
			mStatus = mDataList.get(mCurPosition);
			mUrl = mStatus.getArticle() != null ? mStatus.getArticle().getUrl() : null;
			mTitle = mStatus.getTitle();
			mDesc = mStatus.getDesc();
			mArticleId = mStatus.getId_();
			mLogState = LOG_REPORT;
			queryCollectionState();
			clear(mLogState);
			mClearView.setImageResource(R.drawable.pic_icon_clear);
			mClearView.setEnabled(true);
			mRemoveNote.setText(R.string.remove_trace);
			mRemoveNote.setTextColor(Color.parseColor("#919191"));
			mOpenView.setClickable(true);
			ArrayList<String> picList = new ArrayList<String>();
			picList.add("");
			Vector<String> vector = new Vector<String>();
			ArrayList<String> urlList = mAdapter.getData();
			// Cache keys are mActivityID plus URL, the same form the selection listener releases.
			for (int i = 0; i < urlList.size(); i++) {
				String targetUrl = mActivityID + urlList.get(i);
				vector.add(targetUrl);
			}
			mTaskController.releaseBitmapCache(vector);
			mDesTextView.setText(mStatus.getTitle());
			mArticleDesView.setVisibility(View.VISIBLE);
			mGallery.setVisibility(View.INVISIBLE);
			// A single empty entry keeps the gallery at one page until ArticleTimelineTask
			// supplies the real list.
			mAdapter.setData(picList);
			mIsLoadingPic = false;
			mGallery.setSelection(0);
			mAdapter.notifyDataSetChanged();
			getArticleContent();
			mUIHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mArticleDesView.setVisibility(View.GONE);
					mGallery.setVisibility(View.VISIBLE);
				}
			}, 1000);
		}
	}

	/**
	 * Sees each touch before the child views do, so the gallery's selection at finger-down is
	 * saved in mLastPos and the gesture detector can spot edge flings even when the gallery
	 * consumes the events.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (null != mGallery) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				mLastPos = mGallery.getSelectedItemPosition();
			}
		}
		if (mGestureDetector != null)
			mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Only action 101, from the favourite button, leads to a state query after login.
	 */
	@Override
	public void onLoginSuccessFinished(int actionCode, Object actionData) {
		switch (actionCode) {
		case 101:
			queryCollectionState();
			mLoginState = "user";
			break;
		default:
			break;
		}
	}

	/**
	 * Lets fetcher work stop early and writes its cache out while the screen is paused; onResume
	 * turns early exit off again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mImageFetcher.setUseARGB_8888(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	/**
	 * If the bars were hidden while away, an automatic toggle brings them back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
		mImageFetcher.setUseARGB_8888(true);
		if (mTitleBar.getVisibility() == View.GONE) {
			changeTitleState(true, false);
		}
	}

	/**
	 * Frees tracked bitmaps, drops mHandler so late task results return early, and closes and
	 * clears the fetcher cache.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseBitmapCache();
		mHandler = null;
		if (null != mImageFetcher) {
			mImageFetcher.closeCache();
			mImageFetcher.clearCache();
		}
	}

	/**
	 * 用于捕获滑动和单击事件，判断后进行响应。
	 */
	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * Picture count, kept current by PictureAdapter.setData.
		 */
		int mTotalCount = 0;

		public void setCurCount(int count) {
			mTotalCount = count;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		/**
		 * Next article needs the last page selected, a leftward speed past 500 px/s and the touch
		 * started on that page; previous needs the mirror case on page 0. With 4 pictures, a
		 * velocityX of -800 on page 3 moves forward.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean result = false;

			if (((mTotalCount - 1) == mGallery.getSelectedItemPosition())
					&& (velocityX < -500.0F)
					&& ((mLastPos == (mTotalCount - 1)))) {
				mIsPrevious = false;
				displayOtherPic();
				result = true;
			} else if ((mGallery.getSelectedItemPosition() == 0)
					&& (velocityX > 500.0F) && (mLastPos == 0)) {
				mIsPrevious = true;
				displayOtherPic();
				result = true;
			}
			return result;

		}

		/**
		 * Uses the tap's y position to tell whether it hit the picture area between the title bar
		 * and the lower toolbar. Without a description it toggles the bars or closes an open more
		 * panel; with one, a tap while the bars are hidden shows them. The return value is not
		 * used by dispatchTouchEvent.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			int[] location_top = new int[2];
			mTitleBar.getLocationOnScreen(location_top);

			int[] location_bom = new int[2];
			View view_bottom = findViewById(R.id.ll_pic_tool_bar);
			view_bottom.getLocationOnScreen(location_bom);
			if (mDesc == null || mDesc.length() == 0) {
				//文案为空时更多按钮的显隐控制
				if (mMoreView.getVisibility() == View.GONE) {
					if (e.getY() > (location_top[1] + mTitleBar.getBottom())
							&& e.getY() < location_bom[1])
						changeTitleState(true, false);
				} else {
					if (e.getY() > mTitleBar.getBottom()
							&& e.getY() < mMoreView.getTop()
							|| ((e.getY() > mMoreView.getTop()) && e.getY() < location_bom[1] && e.getX() < mMoreView.getLeft())) {
						if(mMoreView.getVisibility() == View.VISIBLE){
							mMoreView.setVisibility(View.GONE);
						}
						else
							changeTitleState(true, false);
					}
				}
			} else {
				if (mTitleBar.getVisibility() == View.GONE) {
					changeTitleState(true, false);
				} else if ((e.getY() > mTitleBar.getBottom())
						&& (e.getY() < mPicInfoView.getTop())) {
					if (mMoreView.getVisibility() == View.VISIBLE) {
						mMoreView.setVisibility(View.GONE);
					} else {
						changeTitleState(true, false);
					}
				}
			}

			return false;
		}

	}

	/**
	 * Fetcher used by the page: cache folder named after the section id, a 0.5 memory share and a
	 * default picture while loading. The parameter hides the field of the same name.
	 */
	private void initImageFetcher(String mSectionId) {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				mSectionId + File.separator + IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.5f);
		mImageFetcher = new ImageFetcher(this, -1);
		mImageFetcher.setLoadingImage(R.drawable.default_pic_for_picpage);
		mImageFetcher.addImageCache(cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}

	/**
	 * Reads the bounds first and decodes with a sample size only when the image is larger than the
	 * screen in either direction. Screens wider than 540 px target the full screen size, narrower
	 * ones three quarters of it: a 480x800 screen targets 360x600. A sample size of 0 is raised to
	 * 1. Decode errors and OutOfMemoryError return null; the stream is closed once it is open.
	 */
	private Bitmap loadimage(File file) throws IOException {// 生成bitmap
		Bitmap rs = null;
		FileInputStream fis = new FileInputStream(file);
		FileDescriptor fileDescriptor = fis.getFD();

		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
			int mImageWidth = options.outWidth;
			int mImageHeight = options.outHeight;
			System.out.println("mImageWidth = " + mImageWidth);
			System.out.println("mImageHeight = " + mImageHeight);
			// 计算实际显示尺寸
			if (mImageWidth > getResources().getDisplayMetrics().widthPixels
					|| mImageHeight > getResources().getDisplayMetrics().heightPixels) {
				if (getResources().getDisplayMetrics().widthPixels > 540)
					// 加载适合屏幕大小的bitmap
					options.inSampleSize = ImageFetcher.calculateInSampleSize(
							options,
							getResources().getDisplayMetrics().widthPixels,
							getResources().getDisplayMetrics().heightPixels);
				else
					// 加载3/4屏幕大小的bitmap
					options.inSampleSize = ImageFetcher.calculateInSampleSize(
							options,
							(getResources().getDisplayMetrics().widthPixels / 4) * 3,
							(getResources().getDisplayMetrics().heightPixels / 4) * 3);
				if (options.inSampleSize == 0)
					options.inSampleSize = 1;
				options.inDither = false;
			}
			System.out.println("options.inSampleSize = "
					+ options.inSampleSize);
			options.inJustDecodeBounds = false;
			rs = BitmapFactory.decodeFileDescriptor(fileDescriptor, null,
					options);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.gc();
			System.gc();
			System.gc();
			System.gc();
			e.printStackTrace();
		} finally {
			fis.close();
		}
		return rs;
	}

	private void userwebview(File file, WebView webview) {// 通过资源生成webview
		if (webview == null || file == null)
			return;
		StringBuilder html = new StringBuilder();
		try {
			BufferedInputStream bufin = new BufferedInputStream(getAssets()
					.open("index.html"));
			ByteArrayOutputStream bis = new ByteArrayOutputStream();
			bis.reset();
			OutputStream mOut = new BufferedOutputStream(bis);
			copyWithoutOutputClosing(bufin, mOut);
			String html_msg = new String(bis.toByteArray(), "UTF-8");
			html.append(html_msg);
			int index = html.indexOf("%url");
			html.replace(index, index + "%url".length(), "file://"
					+ file.getAbsolutePath());
			mOut.close();
			webview.setBackgroundColor(0);
			webview.loadDataWithBaseURL(null, html.toString(),
					"text/html", "UTF-8", null);
			webview.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 512-byte chunks, flushing after each one, and closes only the input, so the caller
	 * still owns the output and must close it. An IOException reaches the caller after the input
	 * is closed.
	 */
	public void copyWithoutOutputClosing(InputStream input, OutputStream out)
			throws IOException {
		byte[] buffer = new byte[512];
		try {
			while (true) {
				int temp = input.read(buffer);
				if (temp == -1) {
					break;
				}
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
	 * 异步执行下载任务，检测下载情况并更新进度。
	 * view为当前的view, position用于区分当前下载的图片位置
	 */
	private class LoadImageTask extends AsyncTask<Object, Integer, Object> {
		View view;
		String loadingUrl = "";
		/**
		 * Content-Length of the response; the percentage is computed by dividing by this value.
		 */
		int mFileSize = 0;
		File mPicFile = null;
		int mDownloadSize = 0;
		int position = 0;

		/**
		 * Works on a background thread, so it only writes the file and publishes progress; all
		 * view changes happen in onProgressUpdate and onPostExecute.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			loadingUrl = (String) params[0];
			view = (View) params[1];
			position = (Integer) params[2];
			mPicFile = new File(TaskController.getSaveDirectory(),
					com.sina.shiye.util.TextUtils.getTempFileName(loadingUrl));
			// A file left by an earlier download counts as done, and no request is made.
			if (mPicFile.exists()) {
				return DOWNLOAD_OK;
			}
			try {
				org.apache.http.client.methods.HttpGet get = new org.apache.http.client.methods.HttpGet(
						loadingUrl);
				org.apache.http.HttpResponse httpResponse = new org.apache.http.impl.client.DefaultHttpClient()
						.execute(get);
				InputStream is = httpResponse.getEntity().getContent();
				org.apache.http.Header[] hs = httpResponse.getAllHeaders();
				// Takes the first Content-Length header. A non-numeric value throws and is handled
				// as a failed download.
				for (Header h : hs) {
					if (h.getName().equalsIgnoreCase("Content-Length")) {
						mFileSize = Integer.parseInt(h.getValue());
						break;
					}
				}
				// An error status or a missing or zero Content-Length header counts as a failure,
				// and onPostExecute then shows a toast and closes the whole screen.
				if (httpResponse.getStatusLine().getStatusCode() == 200 && mFileSize >= 1 && null != is) {
					if (!mPicFile.exists()) {
						mPicFile.getParentFile().mkdirs();
						mPicFile.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(mPicFile);
					try {
						byte[] bytes = new byte[1024];
						int len = 0;
						while ((len = is.read(bytes)) != -1) {

							fos.write(bytes, 0, len);
							mDownloadSize += len;
							// For example, 51,200 of 204,800 bytes publishes 25.
							publishProgress((int)(mDownloadSize * 100 / mFileSize));
						}
					} finally {
						try {
							is.close();
						} finally {
							fos.close();
						}
					}
				} else {
					return DOWNLOAD_ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the partly written file, so the exists check above does not later treat
				// it as a complete download.
				mPicFile.delete();
				return DOWNLOAD_ERROR;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return DOWNLOAD_ERROR;
			}
			return DOWNLOAD_OK;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			switch ((Integer) result) {
			case DOWNLOAD_OK:// download OK
				if (null == view) {// selected before its page was made: the page made since
					view = imageViews;
				}
				if (mLoadingView.getVisibility() == View.VISIBLE) {
					// 图片下载好之后，隐藏进度条
					mLoadingView.setVisibility(View.GONE);
				}
				// Only file names ending in .jpg or .png are drawn; other downloads only hide the
				// loading view.
				if (com.sina.shiye.util.TextUtils.getTempFileName(loadingUrl).endsWith(".jpg")
						|| com.sina.shiye.util.TextUtils.getTempFileName(loadingUrl).endsWith(".png")) {
					try 
					{
						// Tries the fetcher's cache first and decodes the downloaded file only
						// when that gives nothing usable.
						Bitmap b = mImageFetcher.loadImageFromLoc(loadingUrl);
						if(b == null || b.isRecycled())
						{
							try {
								b = loadimage(mPicFile);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						((TouchImageView) view.findViewById(R.id.image)).setVisibility(View.VISIBLE);
						if(b != null)
							if(!b.isRecycled())
								((TouchImageView) view.findViewById(R.id.image)).setImageBitmapCustom(b, false);
					}catch (OutOfMemoryError e) {
						System.gc();
						System.gc();
						System.gc();
					}
					
				}
				break;
			case DOWNLOAD_ERROR:// 下载出现异常, 弹出提示并关闭页面
				Toast.makeText(PictureContentActivity.this, "下载出错", Toast.LENGTH_SHORT)
						.show();
				PictureContentActivity.this.finish();
				break;
			default:
				break;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Saves the percentage for this position so that returning to the page restores the
			// bar.
			progressList.put(position, values[0]);
			//仅当停留在此位置时更新进度条
			if (currentPosition == position) {
				mLoadingBar.setProgress(values[0]);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/**
	 * 收藏任务
	 */
	private class CollectionAddTask extends AsyncTask<Object, Object, Object> {
		private CollectionAddCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new CollectionAddCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		/**
		 * Returns without touching the UI once onDestroy has cleared mHandler. A Message result
		 * means success; anything else keeps the not-collected icon. In both cases the favourite
		 * views are enabled again and isFullScreen clears one second later.
		 */
		@Override
		protected void onPostExecute(Object obj) {
			if (null == mHandler) {
				return;
			}
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					isFullScreen = false;
				}
			}, 1000);
			result = ((TNF_Command) obj).getResult();
			if (result instanceof Message) {
				isCollected = true;
				mCollection.setImageResource(R.drawable.pic_icon_already_collect);
				Toast.makeText(PictureContentActivity.this,
						R.string.article_collection_success,
						Toast.LENGTH_SHORT).show();
			} else {
				mCollection.setImageResource(R.drawable.pic_icon_nocollect);
			}
			mCollectionView.setEnabled(true);
			mCollection.setEnabled(true);
		}
	}

	/**
	 * Runs LogArticleCommand with the JSON built by clear(). The outcome is shown only while
	 * mLogState is LOG_REMOVE, where a JSONObject result means success and locks the clear
	 * control.
	 */
	private class LogArticleTask extends AsyncTask<Object, Object, Object> {
		private LogArticleCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new LogArticleCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			result = ((TNF_Command) obj).getResult();
			if (mLogState.equals(LOG_REMOVE)) {
				if (result instanceof JSONObject) {
					Toast.makeText(getApplicationContext(),
							R.string.article_trace_remove_success,
							Toast.LENGTH_SHORT).show();
					if (null != mHandler) {
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								isFullScreen = false;
							}
						}, 1000);
					}
					mClearView.setImageResource(R.drawable.icon_clear_nonclickable);
					mClearView.setEnabled(false);
					mRemoveNote.setText(R.string.removed_trace);
					mRemoveNote.setTextColor(Color.parseColor("#404040"));
					mOpenView.setClickable(false);
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.article_trace_remove_failed,
							Toast.LENGTH_SHORT).show();
					if (null != mHandler) {
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								isFullScreen = false;
							}
						}, 1000);
					}
				}
			}
		}
	}

	/**
	 * One log entry that serialises only its non-empty fields; an entry with only id and time
	 * gives a two-key object.
	 */
	private static class ListElement {
		public String id;
		public String sectionId;
		public String time;
		public String url;
		public String typeId;

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				if (!TextUtils.isEmpty(sectionId)) {
					json.put("section_id", sectionId);
				}

				if (!TextUtils.isEmpty(id)) {
					json.put("id", id);
				}
				if (!TextUtils.isEmpty(time)) {
					json.put("time", time);
				}
				if (!TextUtils.isEmpty(url)) {
					json.put("url", url);
				}
				if (!TextUtils.isEmpty(typeId)) {
					json.put("typeid", typeId);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
	}

	/**
	 * 取消收藏任务
	 */
	private class CollectionDeleteTask extends
			AsyncTask<Object, Object, Object> {
		private CollectionDeleteCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new CollectionDeleteCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		/**
		 * On success the icon change, the re-enabling and the isFullScreen reset all wait one
		 * second. On failure the views are enabled at once with the collected icon and a toast.
		 */
		@Override
		protected void onPostExecute(Object obj) {
			if (null == mHandler) {
				return;
			}
			result = ((TNF_Command) obj).getResult();
			if (result instanceof Message) {
				isCollected = false;
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isFullScreen = false;
						mCollection.setImageResource(R.drawable.pic_icon_nocollect);
						mCollectionView.setEnabled(true);
						mCollection.setEnabled(true);
					}
				}, 1000);
			} else {
				mCollection.setImageResource(R.drawable.pic_icon_already_collect);
				mCollectionView.setEnabled(true);
				mCollection.setEnabled(true);
				Toast.makeText(PictureContentActivity.this,
						R.string.article_collection_cancel_failed,
						Toast.LENGTH_SHORT).show();
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						isFullScreen = false;
					}
				}, 1000);
			}
		}
	}

	/**
	 * Fetches the article's content and collects the origin URLs of its picture items (type 2) in
	 * order, taking the first picture's small URL as shareUrl. articleId records which article was
	 * requested, so a reply for an article already left behind does not replace the current
	 * pictures.
	 */
	private class ArticleTimelineTask extends AsyncTask<Object, Object, Object> {
		private ArticleTimelineCommand command;
		private Object result;
		private String articleId;

		@Override
		protected Object doInBackground(Object... params) {
			command = new ArticleTimelineCommand(getApplicationContext());
			GetSectionInfoMsg param = (GetSectionInfoMsg) params[0];
			articleId = param.getSectionMaxId();
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			// Reset so that each reply picks its own share thumbnail.
			smallPic = false;
			result = ((TNF_Command) obj).getResult();
			if (result instanceof com.sina.wboard.dataCenterDefine.Status) {
				com.sina.wboard.dataCenterDefine.Status status = (com.sina.wboard.dataCenterDefine.Status) result;
				Article article = status.getArticle();
				ArticleContentList content = new ArticleContentList(
						article.getContent());
				ArrayList<ArticleContent> list = new ArrayList<ArticleContent>();
				ArrayList<String> pic_list = new ArrayList<String>();
				if (null != content) {
					list = content.getList();
				}
				if (null != list && list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						ArticleContent message = list.get(i);
						// 类型2为图片
						if (message.getType() == 2) {
							if(!smallPic){
								shareUrl = message.getSmallUrl();
								smallPic = true;
							}
							pic_list.add(message.getOriginUrl());
						}
					}
				}
				if (articleId.equals(mArticleId)) {
					mAdapter.setData(pic_list);
					mAdapter.notifyDataSetChanged();
				}
				mCollectionView.setEnabled(true);
				mCollection.setEnabled(true);
			}
		}
	}

	/**
	 * A "true" string marks the article as collected and any other string as not collected. A
	 * result that is not a string leaves the views as they are, including disabled.
	 */
	private class CollectionStateTask extends AsyncTask<Object, Object, Object> {

		private CollectionStateCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new CollectionStateCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			result = ((TNF_Command) obj).getResult();
			if (result instanceof String) {
				String isCollectedStr = (String) result;
				if (isCollectedStr != null) {
					if(isCollectedStr.equals("true")){
						isCollected = true;
						mCollection.setImageResource(R.drawable.pic_icon_already_collect);
					} else {
						isCollected = false;
						mCollection.setImageResource(R.drawable.pic_icon_nocollect);
					}
				}
				mCollectionView.setEnabled(true);
				mCollection.setEnabled(true);
			}
		}
	}

	/**
	 * Backs the gallery with a list of picture URLs. Each page is a newly inflated TouchImageView,
	 * and the latest one becomes imageViews, which the selection listener and LoadImageTask draw
	 * into.
	 */
	private class PictureAdapter extends BaseAdapter {
		private ArrayList<String> mData;
		public PictureAdapter() {
		}

		/**
		 * Clears the old list before swapping it, so a caller must not keep using a list handed in
		 * earlier; displayOtherPic reads getData before calling this for that reason. Also updates
		 * the gesture listener's page count.
		 */
		public void setData(ArrayList<String> datas) {
			if (null != mData) {
				mData.clear();
				mData = null;
			}
			mData = datas;
			if (null != mData) {
				myGestureListener.setCurCount(mData.size());
			}

		}

		public ArrayList<String> getData() {
			return mData;
		}

		@Override
		public int getCount() {
			return null == mData ? 0 : mData.size();
		}

		/**
		 * Returns "" past the end; the cache release in the selection listener relies on this for
		 * position + 3.
		 */
		@Override
		public String getItem(int position) {
			return position < mData.size() ? mData.get(position) : "";
		}

		/**
		 * The id is the URL's hash code, or 0 past the end or when there is no list.
		 */
		@Override
		public long getItemId(int position) {
			return null == mData || position >= mData.size() ? 0 : mData.get(position).hashCode();
		}

		/**
		 * Ignores convertView and inflates a new page each time, marks the position as not
		 * downloading, and sets the shared title and description texts.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			initImageInfo();
			imageViewRecycled();
			imageViews = (TouchImageView) (mInflater.inflate(R.layout.vw_touch_image, null));
			downloadList.put(pos, false);
			return imageViews;
		}

		private void initImageInfo() {
			mTitleText.setText(mTitle);
			mDescText.setText(mDesc);
		}
	}

}
