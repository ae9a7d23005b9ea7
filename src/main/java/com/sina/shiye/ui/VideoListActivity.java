package com.sina.shiye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.data.SettingVariables;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.SectionLoadMoreCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for pull-down refresh, the async handler, image tasks,
 * gestures, clicks and list scrolling, so every callback below runs on this one instance and
 * shares its fields.
 */
public class VideoListActivity extends Activity implements PullDownView.UpdateHandle,
		HomeAsyncHandler.AsyncHandlerListener, ITaskListener, GestureDetector.OnGestureListener,
		View.OnClickListener, AbsListView.OnScrollListener {
	private static final String TAG = "VideoListActivity";
	private static final String IMAGE_CACHE_DIR = "piclistthumbs";
	private static final int COLOR_BLUE = 0;
	private static final int COLOR_RED = 1;
	private static final int COLOR_YELLOW = 2;
	private static final int COLOR_GREEN = 3;
	/**
	 * Given in dip and converted with Util.dip2px in onFling, while FLING_MIN_VELOCITY is compared
	 * to the raw velocity with no conversion.
	 */
	private static final int FLING_MIN_DISTANCE = 160;// FlingGesture MinSize
	private static final int FLING_MIN_VELOCITY = 300;// FlingGesture
														// MinSpeedSize
	private static final int MAX_PIC = 12;
	/**
	 * Subscription cap: at MAX_SUB or more subscribed ids, addSection shows a dialog instead of
	 * subscribing, and initFootView stops offering load more.
	 */
	private static final int MAX_SUB = 40;

	/**
	 * Flat list of every loaded status, two per grid row. After setList the adapter holds this
	 * same reference, so showContent's clear and addAll change what the adapter shows.
	 */
	private List<Status> mStatusList;

	private String mDisplayType;
	private String mSectionId;
	/**
	 * The instance hash code as a string, passed as the owner id of each GetImageTask.
	 */
	private String mActivityID;
	/**
	 * Either "user" or "guest"; the key under which the subscribed-section list is read and saved.
	 */
	private String mLoginState;
	private String mName;
	/**
	 * Ids of subscribed sections, replaced with Util.getSubscribedSectionList's result.
	 * addSubscribeSection casts it to LinkedList, so that call must return one.
	 */
	private List<String> mSectionList;

	private View mLoadingView;
	private VideoListAdapter mAdapter;
	private PullDownView mVideoPullDownView;
	private ListView mVideoListView;
	private TextView mTitleText;
	private View mAddButton;
	private View mBackButton;
	private LayoutInflater mInflater;
	/**
	 * Set to null in onDestroy so OnTaskFinished stops posting work once the activity is gone.
	 */
	private Handler mUIHandler;
	private AsyncTask mLocLoadTask;
	private AsyncTask mNetLoadTask;
	private AsyncTask mLoadMoreTask;
	private HomeAsyncHandler mHandler;
	/**
	 * Receives every touch from dispatchTouchEvent; only onFling acts on them.
	 */
	private GestureDetector mGestureDetector;
	/** 底部加载更多显示View */
	private TextView mLoadMoreTextView;
	/**
	 * Footer row added under the grid; mFootViewBar inside it is hidden when there is nothing more
	 * to load.
	 */
	private View mFootView;
	private View mFootViewBar;
	private Intent intent;

	/**
	 * True while a refresh or load-more is in flight; initFootView shows the spinner and "loading"
	 * text while it is set.
	 */
	private boolean mIsAdding = false;// whether I`m loading

	/* 获取上一次拖动时，第一个可见项 */
	private int mFirstVisiblePosition = 0;
	/* 当前分页数 */
	private int mPage = 1;
	private boolean isSubscribed = false;
	private ImageView mTitleShadow;
	/**
	 * Set by showContent when a later page leaves the total not a multiple of MAX_PIC; hides the
	 * footer bar until onUpdate clears it.
	 */
	private boolean mNoMoreNews = false;

	/**
	 * Kept in step with mTitleList, one entry per loaded status in list order.
	 */
	private ArrayList<String> mArticleList;
	private ArrayList<String> mTitleList;
	/**
	 * Last visible position and its on-screen y from the previous idle stop at the bottom;
	 * onScrollStateChanged compares against them.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	/**
	 * Set when the list has come to rest at the footer; onFling needs it before an upward fling
	 * may start loadMore.
	 */
	private boolean mScrollToBottom = false;
	private WboardApplication mWboardApplication;
	/**
	 * Id of the last loaded status, sent as the section max id so load-more asks for items after
	 * it. Stays "" until something loads.
	 */
	private String max_id = "";
	/**
	 * Latest scroll state; OnTaskFinished applies bitmaps only while this is SCROLL_STATE_IDLE.
	 */
	private int mListViewState;
	private ImageFetcher mImageFetcher;
	/**
	 * True when the section came from a link; getVideoList then clears stored section data and
	 * fetches from the network.
	 */
	private boolean isFromShortCut;
	/**
	 * The section passed to every load command; a link whose section is not subscribed closes the
	 * page before any load starts.
	 */
	private Section mSection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWboardApplication = (WboardApplication) this.getApplication();
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.activity_video_list);
		mArticleList = new ArrayList<String>();
		mTitleList = new ArrayList<String>();
		findView();
		init();
	}

	private void findView() {
		mVideoListView = (ListView) findViewById(R.id.video_list_view);
		mLoadingView = findViewById(R.id.video_list_loading_view);
		mVideoPullDownView = (PullDownView) findViewById(R.id.video_pull_view);
		mVideoPullDownView.setmAdImageView(R.drawable.slogan_black);
		mVideoPullDownView.setUpdateHandle(this);
		mTitleText = (TextView) findViewById(R.id.video_list_head_text);
		mAddButton = findViewById(R.id.video_list_head_add);
		mBackButton = findViewById(R.id.video_back);
		mTitleShadow = (ImageView) findViewById(R.id.video_list_head_shadow);
	}

	private void init() {
		mActivityID = String.valueOf(this.hashCode());

		// Registers this activity for the async handler callbacks, whose bodies further down are
		// empty.
		mHandler = new HomeAsyncHandler(mWboardApplication);
		mHandler.setAsyncHandlerListener(this);
		mUIHandler = new Handler();

		mGestureDetector = new GestureDetector(this);

		mVideoListView.setOnScrollListener(this);
		mBackButton.setOnClickListener(this);
		mAddButton.setOnClickListener(this);
		// The adapter must exist before initFootView, which calls mAdapter.getCount(). The footer
		// is added here, before setAdapter at the end of init, which older ListView versions
		// require.
		mAdapter = new VideoListAdapter(this.getApplicationContext());
		initFootView();
		mVideoListView.addFooterView(mFootView);
		mFootView.setOnClickListener(this);

		intent = this.getIntent();
		Uri uri = intent.getData();
		if (uri != null
				&& uri.toString().startsWith("shiyesina://videolist?")) {
			// In no-picture mode a thumbnail grid has nothing to show, so the page closes at once.
			if (Util.getNoPic(VideoListActivity.this)) {
				Toast.makeText(this, "无图模式，此源不可查看",
						Toast.LENGTH_SHORT).show();
				this.close();
				return;
			}
			mSectionId = uri.getQueryParameter("section_id");
			mSection = DataCenter.shareInstance().getSubcribedSection(
					mSectionId);

			// Sections "962" and "1556" need a logged-in user; a guest gets a toast and the page
			// closes.
			if (!DataCenter.shareInstance().isUserLogin()
					&& "962".equals(mSectionId)) {
				Toast.makeText(this,
						"未登录用户，此源不可查看", Toast.LENGTH_SHORT).show();
				this.close();
				return;
			}
			else if (!DataCenter.shareInstance().isUserLogin()
					&& "1556".equals(mSectionId)) {
				Toast.makeText(this,
						"未登录用户，此源不可查看", Toast.LENGTH_SHORT).show();
				this.close();
				return;
			}
			// Defaults taken from the link; when the section is found they are overwritten with
			// its display type and name.
			mDisplayType = "video";
			mName = uri.getQueryParameter("name");
			mStatusList = new ArrayList<Status>();
			// Without a subscribed Section there is nothing to hand the load commands, so the page
			// closes.
			if (mSection == null) {
				Toast.makeText(this, "没订阅此源，此源不可查看",
						Toast.LENGTH_SHORT).show();
				this.close();
				return;
			} else {
				mDisplayType = mSection.getDisplay_type();
				mStatusList = new ArrayList<Status>();
				mName = mSection.getName();
			}
			isFromShortCut = true;
		} else {
			isFromShortCut = false;
			// Extras path: "list" may be absent, in which case an empty list is used, and
			// getVideoList then shows the "no status list" toast.
			mSection = (Section) intent
					.getSerializableExtra("section");
			mStatusList = (ArrayList<Status>) intent
					.getSerializableExtra("list");
			if (mStatusList == null) {
				mStatusList = new ArrayList<Status>();
			}

			mSectionId = intent.getStringExtra("section_id");
			mName = intent.getStringExtra("name");
			mDisplayType = intent
					.getStringExtra("display_type");
		}
		// Runs after mSectionId is known, because the image cache directory is per section:
		// section "123" caches under "123/piclistthumbs".
		initImageFetcher();
		mTitleText.setText(mName);
		mSectionList = new LinkedList<String>();
		if (DataCenter.shareInstance().isUserLogin()) {
			mLoginState = "user";// 已登录
		} else {
			mLoginState = "guest";// 未登录
		}
		if (mLoginState != null) {
			// Reload the stored subscriptions for the current login state; they drive the add
			// button and the footer text.
			mSectionList = Util.getSubscribedSectionList(
					this.getApplicationContext(), mLoginState);
		}

		// set Subscribe Style
		if (!mSectionList.contains(mSectionId)
				&& !mSectionId.equals("962")) {// 未订阅
			// Section "962" always counts as subscribed, so its add button stays hidden.
			this.setAddingView(false);
		} else { // 已订阅
			this.setAddingView(true);
		}
		// Loading starts before setAdapter. When the list is served right away, showContent has
		// already filled the adapter by the time it is attached.
		getVideoList();
		mVideoListView.setAdapter(mAdapter);
	}

	private void getVideoList() {
		if (!isFromShortCut) {
			// An extras intent can also ask for the shortcut path through the "shortcut" boolean.
			isFromShortCut = intent.getBooleanExtra("shortcut",
					false);
		}
		if (isFromShortCut) {

			// Clears stored data for the section before the network fetch, so the fresh result
			// replaces it.
			DataCenter.shareInstance().deleteAllSectionData(mSectionId, this);
			queryVideoListFromNetwork();
		} else {
			if (mStatusList == null || mStatusList.isEmpty()) {
				Toast.makeText(getApplicationContext(), "no status list ",
						Toast.LENGTH_SHORT).show();
			} else {
				// Exactly MAX_PIC items passed in count as a full first page and are shown at
				// once; any other count (say 7) reloads from local storage. The copy matters:
				// showContent clears mStatusList on page 1 and only then adds the list, so passing
				// mStatusList itself would empty it.
				if (mStatusList.size() == MAX_PIC) {
					mVideoPullDownView.endUpdate();
					ArrayList<Status> list = new ArrayList<Status>();
					list.addAll(mStatusList);
					this.showContent(list);
				} else {
					getVideoListFromLocal();
				}
			}
		}
	}

	/**
	 * Every successful load ends here. On page 1 it replaces the statuses and the id and title
	 * lists; on later pages it appends to them.
	 */
	private void showContent(List<Status> result) {
		// Ids and titles are kept in list order and handed to the detail page for paging between
		// articles; page 1 replaces them as it replaces the list.
		if (mPage == 1) {
			mArticleList.clear();
			mTitleList.clear();
		}
		for (Status status : result) {
			mArticleList.add(status.getId_());
			mTitleList.add(status.getTitle());
		}
		mIsAdding = false;
		mLoadingView.setVisibility(View.GONE);
		// The cast needs the commands to return an ArrayList, not just any List.
		ArrayList<Status> list = (ArrayList<Status>) result;
		if (mPage == 1) {
			mStatusList.clear();
		}
		mStatusList.addAll(list);
		// End-of-data test for later pages only. Page 2 bringing 12 more makes 24, which divides
		// by 12, so more may follow; bringing 5 makes 17 and sets mNoMoreNews. A short page 1
		// never sets it.
		if (mStatusList.size() % MAX_PIC != 0 && mPage != 1) {
			mNoMoreNews = true;
		}
		mAdapter.setList(mStatusList);
		if (!mStatusList.isEmpty()) {
			// The last status's id becomes the cursor that getVideoListMore sends.
			max_id = mStatusList.get(mStatusList.size() - 1).getId_();
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds a rounded (radius 3.0) image task owned by this activity and asks TaskController for
	 * the bitmap. A non-null bitmap is set on the view right away; task results also come back
	 * through OnTaskFinished, which finds the view by its URL tag.
	 */
	private Bitmap getBitmap(String imageUrl, ImageView image, String sectionId) {

		Util.getImageUrl(1, imageUrl, this);
		GetImageTask task = new GetImageTask(mActivityID, imageUrl, this);
		task.setSectionId(sectionId);
		task.setListener(this);
		task.setRound(true);
		task.setRound(3.0f);
		Bitmap b = TaskController.getInstance(this).getBitmapResource(task);
		if (b != null) {
			image.setImageBitmap(b);
		}
		return b;
	}

	// 从网络更新视频列表
	private void queryVideoListFromNetwork() {
		GetSectionInfoMsg params = new GetSectionInfoMsg();
		params.setSection(mSection);
		mNetLoadTask = new NetLoadStatusTask();
		// Token 0 and the params travel as params[0] and params[1]; doInBackground casts the first
		// one to Integer.
		mNetLoadTask.execute(0, params);
	}

	private void getVideoListMore(String id) {
		GetSectionInfoMsg params = new GetSectionInfoMsg();
		params.setSection(mSection);
		// Paging runs off max_id, the last loaded item, not off mPage or the id argument.
		params.setSectionMaxId(max_id);
		mLoadMoreTask = new LoadMoreStatusTask();
		mLoadMoreTask.execute(0, params);
	}

	private void getVideoListFromLocal() {
		GetSectionInfoMsg params = new GetSectionInfoMsg();
		params.setSection(mSection);
		// Local load through LocSectionUpdateCommand; its onPostExecute leaves mIsAdding
		// unchanged.
		mLocLoadTask = new LocLoadStatusTask();
		mLocLoadTask.execute(0, params);
	}

	private void setAddingView(boolean isSubscribed) {
		if (isSubscribed) {
			// Subscribed sections hide the add button; others show it.
			mAddButton.setVisibility(View.GONE);
		} else {
			mAddButton.setVisibility(View.VISIBLE);
		}
	}

	/* 显示加载更多 */
	private void initFootView() {
		// Inflated once; later calls only update visibility and text.
		if (mFootView == null) {
			mFootView = mInflater.inflate(R.layout.vw_generic_loading_pic, null);
			mLoadMoreTextView = ((TextView) mFootView.findViewById(R.id.loading));
			mFootViewBar = mFootView.findViewById(R.id.discuss_more);
		}
		if (mAdapter.getCount() == 0 || mNoMoreNews) {
			mFootViewBar.setVisibility(View.GONE);
		} else {
			mFootViewBar.setVisibility(View.VISIBLE);
			View progressView = mFootView
					.findViewById(R.id.tv_loading_progressBar);
			// At the cap, a subscribed section keeps whatever text the footer already had.
			if (mSectionList.size() >= MAX_SUB) { // 超过订阅数
				progressView.setVisibility(View.GONE);
				if (!mSectionList.contains(mSectionId)
						&& !mSectionId.equals("962")) { // 提示订阅
					mLoadMoreTextView
							.setText(getString(R.string.subscribe_section_for_more));
				}
			} else if (mIsAdding) { // 加载中
				progressView.setVisibility(View.VISIBLE);
				mLoadMoreTextView.setText(getString(R.string.loading_load));
			} else { // "加载更多..."
				progressView.setVisibility(View.GONE);
				if (!mSectionList.contains(mSectionId)
						&& !mSectionId.equals("962")) {
					mLoadMoreTextView
							.setText(getString(R.string.subscribe_section_for_more));
				} else {
					mLoadMoreTextView.setText(getString(R.string.load_more));
				}
			}
		}
	}

	/**
	 * The footer's current text picks the action, so the strings set in initFootView and
	 * addSection are the only states it knows; any other text, such as "loading", makes a tap do
	 * nothing.
	 */
	private void loadMore() {
		// loadMore if clicked
		if (mLoadMoreTextView.getText().equals(
				getResources().getString(R.string.load_more))) { // 加载更多
			mIsAdding = true;
			this.initFootView();
			// Rows times two approximates the item count: 12 items are 6 rows, so 6*2/12+1 = 2; 13
			// items are 7 rows, so 14/12+1 is also 2. A page above 1 keeps showContent appending.
			mPage = mAdapter.getCount() * 2 / MAX_PIC + 1;
			// With no connection the flag is cleared and the footer redrawn, so it goes back to
			// "load more" instead of staying on "loading".
			if (!Util.isNetworkConnected(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						R.string.network_error_no_connection,
						Toast.LENGTH_SHORT).show();
				mIsAdding = false;
				this.initFootView();
				return;
			} else {
				this.getVideoListMore(mSectionId);
			}
		} else if (mLoadMoreTextView.getText().equals(
				getResources().getString(
						R.string.subscribe_section_for_more))) {
			// 订阅更多
			mIsAdding = true;
			this.initFootView();
			mPage = mAdapter.getCount() * 2 / MAX_PIC + 1;
			this.addSection();
			// Checked again because addSection reloads mSectionList from storage and may have
			// refused at the cap.
			if (mSectionList.size() >= MAX_SUB) {
				mFootView.findViewById(R.id.tv_loading_progressBar)
						.setVisibility(View.GONE);
				if (!mSectionList.contains(mSectionId)
						&& !mSectionId.equals("962")) {
					mLoadMoreTextView
							.setText(getString(R.string.subscribe_section_for_more));
				}
			} else {
				this.getVideoListMore(mSectionId);
			}
		}

	}

	private void addSection() {
		if (mSection == null) {
			return;
		} else {
			// Reloaded before the cap check so the count includes subscriptions made on other
			// pages.
			mSectionList = Util.getSubscribedSectionList(this, mLoginState);
			// 若mSectionList达到40则无法订阅，提示并返回
			if (mSectionList.size() >= MAX_SUB) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.warnning);
				builder.setMessage(R.string.sub_too_much);
				builder.setNeutralButton(R.string.user_know,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}

						});
				AlertDialog alert = builder.create();
				alert.show();
				return;
			}
			// A section already in the list is left as it is; the button animation and footer
			// change happen only on a real add.
			if (!mSectionList.contains(mSection.getId_())) {
				this.addSubscribeSection(mSection.getId_(), mSection);
				isSubscribed = true;

				// The button fades out and is set GONE only when the animation ends, so it stays
				// laid out during the fade.
				Animation fadeOut = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_out);
				mAddButton.startAnimation(fadeOut);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						mAddButton.setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation animation) {
					}
				});
				// The footer's next tap now loads more instead of asking to subscribe.
				if (mLoadMoreTextView.getText().equals(
						getString(R.string.subscribe_section_for_more))) {
					mLoadMoreTextView.setText(getString(R.string.load_more));
				}
			}
		}
	}

	/**
	 * Saves the grown list under the current login state and registers the section with
	 * DataCenter. Duplicate ids are skipped.
	 */
	private void addSubscribeSection(String id, Section section) {
		Bundle data = new Bundle();
		if (!mSectionList.contains(id)) {
			mSectionList.add(id);
			Util.saveSubscribedSectionList(this, mLoginState,
					(LinkedList<String>) mSectionList);
			DataCenter.shareInstance().addSubcribedSection(section);
		}
	}

	/**
	 * The id and title lists go along so the detail page can move between this section's articles
	 * in grid order.
	 */
	private void go2DetailPage(String articleId, Status status) {
		Intent intent = new Intent();
		intent.setClass(VideoListActivity.this, DetailPageActivity.class);
		intent.putExtra("name", mName);
		intent.putExtra("section_id", mSectionId);
		intent.putExtra("article_id", articleId);
		intent.putExtra("display_type", mDisplayType);
		intent.putExtra("status", status);
		intent.putStringArrayListExtra("article_list", mArticleList);
		intent.putStringArrayListExtra("title_list", mTitleList);
		VideoListActivity.this.startActivity(intent);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// 滑动（左右滑动）
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e2.getX() - e1.getX() > Util.dip2px(this.getApplicationContext(),
				FLING_MIN_DISTANCE)
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			this.close();
			return true;
		} else if (e1.getY() - e2.getY() > Util.dip2px(
				this.getApplicationContext(), FLING_MIN_DISTANCE)
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			// 向上滑动
			int firstPosition = mVideoListView.getLastVisiblePosition();
			int nextPosition = mAdapter.getCount();
			if (mScrollToBottom
					&& firstPosition == nextPosition
					&& !mLoadMoreTextView
							.getText()
							.equals(getResources()
									.getString(
											R.string.subscribe_section_for_more))) {
				this.loadMore();
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up through close(), so the HomeActivity check and the exit
		// animation apply to it too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.close();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	// 关闭页面
	private void close() {
		// When HomeActivity.initComplete is false, for example when the page was opened from a
		// link, HomeActivity is started before finishing so the user does not leave the app.
		if (HomeActivity.initComplete == false) { // 进入home页
			Intent intent = new Intent();
			intent.setClass(VideoListActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
		overridePendingTransition(R.anim.activity_back_enter,
				R.anim.activity_back_exit);
	}

	/* 将触摸事件交给手势识别 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch first, but the event is always passed on, so the list
		// still scrolls and rows still get clicks.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onUpdate() {
		mNoMoreNews = false;
		mIsAdding = true;
		mVideoListView.setFocusableInTouchMode(true);
		mVideoListView.setSelection(0);
		mPage = 1;
		queryVideoListFromNetwork();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.video_back:
			close();
			break;
		case R.id.video_list_head_add:
			addSection();
			break;
		// The footer's clicks reach loadMore through this case.
		case R.id.generic_loading_bar:
			loadMore();
			break;
		default:
			break;
		}
	}

	/**
	 * Groups the flat status list into rows of two for the grid layout.
	 */
	private class VideoListAdapter extends BaseAdapter {
		private List<Status> mItems = new ArrayList<Status>();
		private Context mContext;
		private int extra;

		public VideoListAdapter(Context context) {
			mContext = context;
		}

		public void setList(List<Status> list) {
			this.mItems = list;
		}

		@Override
		public int getCount() {
			if (mItems == null || mItems.size() == 0) {
				return 0;
			}
			// Rows round up: 5 items give 5/2 + 1 = 3 rows, the last holding one item.
			extra = mItems.size() % 2;
			return mItems.size() / 2 + extra;
		}

		@Override
		public Object getItem(int position) {
			// Row n holds items 2n and 2n+1 when they exist. For row 2 of 5 items, only index 4 is
			// present, so the list has one element.
			ArrayList<Status> curRow = new ArrayList<Status>();
			if (position * 2 < mItems.size()) {
				curRow.add(mItems.get(position * 2));
			}
			if (position * 2 + 1 < mItems.size()) {
				curRow.add(mItems.get(position * 2 + 1));
			}
			return curRow;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Redraws the footer each time a row binds, which keeps its text in step with loading
			// and subscription state.
			VideoListActivity.this.initFootView();
			if (position >= 0 && position <= mItems.size()) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.vw_pic_list_item1,
							null);
				}
				ArrayList<Status> item = (ArrayList<Status>) getItem(position);
				updateConvertView(item, convertView, position);
				view = convertView;
			}
			return view;
		}

		/**
		 * The ViewHolder is stored in the recycled view's tag. Click listeners are set again on
		 * each bind because the view may now show different statuses.
		 */
		private void updateConvertView(final ArrayList<Status> item,
				View convertView, int position) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.item1 = (RelativeLayout) convertView
						.findViewById(R.id.rl_pic_item1);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.iv_pciture_item_bmp1);
				holder.titleTextView1 = (TextView) convertView
						.findViewById(R.id.iv_pciture_item_titleText1);
				holder.video_play1 = (ImageView) convertView
						.findViewById(R.id.iv_picture_item_play1);
				holder.video_play1.setVisibility(View.VISIBLE);

				holder.item2 = (RelativeLayout) convertView
						.findViewById(R.id.rl_pic_item2);
				holder.imageView2 = (ImageView) convertView
						.findViewById(R.id.iv_pciture_item_bmp2);
				holder.titleTextView2 = (TextView) convertView
						.findViewById(R.id.iv_pciture_item_titleText2);
				holder.video_play2 = (ImageView) convertView
						.findViewById(R.id.iv_picture_item_play2);
				holder.video_play2.setVisibility(View.VISIBLE);
				convertView.setTag(holder);
			}
			try {
				if (item.size() > 0) {
					holder.titleTextView1.setText(item.get(0).getTitle());
					// A null pic_list clears the image. With images disabled the view stays
					// visible but nothing is loaded into it.
					if (null != item.get(0).getArticle().getPic_list()) {
						holder.imageView1.setVisibility(View.VISIBLE);
						if (!SettingVariables.mode_disable_image) {
							List<String> list = item.get(0).getArticle()
									.getPic_list();
							if (list != null && !list.isEmpty()) {
								mImageFetcher.setRound(3.0f);
								mImageFetcher.loadImage(list.get(0),
										holder.imageView1);
							}
						}
					} else {
						holder.imageView1.setImageDrawable(null);
					}
					holder.item1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String articleId = item.get(0).getId_();
							if (articleId != null && !articleId.equals("")) {
								go2DetailPage(articleId, item.get(0));
							}
						}

					});
					holder.item1.setVisibility(View.VISIBLE);
				} else {
					// INVISIBLE rather than GONE keeps the empty right cell's space, so a lone
					// last item keeps its column width.
					holder.item1.setVisibility(View.INVISIBLE);
				}

				if (item.size() > 1) {
					holder.titleTextView2.setText(item.get(1).getTitle());
					if (null != item.get(1).getArticle().getPic_list()) {
						holder.imageView2.setVisibility(View.VISIBLE);
						if (!SettingVariables.mode_disable_image) {
							List<String> list = item.get(1).getArticle()
									.getPic_list();
							if (list != null && !list.isEmpty()) {
								mImageFetcher.loadImage(list.get(0),
										holder.imageView2);
							}
						}
					} else {
						holder.imageView2.setImageDrawable(null);
					}
					holder.item2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String articleId = item.get(1).getId_();
							go2DetailPage(articleId, item.get(1));
						}

					});
					holder.item2.setVisibility(View.VISIBLE);
				} else {
					holder.item2.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		class ViewHolder {
			RelativeLayout item1;
			ImageView imageView1;
			TextView titleTextView1;
			ImageView video_play1;

			RelativeLayout item2;
			ImageView imageView2;
			TextView titleTextView2;
			ImageView video_play2;
		}

	}

	/*
	 * For loading articles from network
	 */
	private class NetLoadStatusTask extends AsyncTask<Object, Void, Object> {
		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			// token is read but not used further; the command's target is params[1].
			token = (Integer) params[0];
			data = params[1];
			TNF_Command mCommand = null;
			mCommand = new SectionLoadUpdateCommand(getApplicationContext());
			// Returns the command itself; onPostExecute reads its result back with getResult().
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Object commandResult = ((TNF_Command) result).getResult();
			// Cleared before the result is checked, so an error also ends the loading state.
			// endUpdate closes the pull-down header.
			mIsAdding = false;
			mVideoPullDownView.endUpdate();
			if (commandResult instanceof ErrorMsg) {
				ErrorMsg msg = (ErrorMsg) commandResult;
				// A "no_data_update" error gets its own toast. The old list stays and is only
				// redrawn.
				if (msg.getErrMsg().equals("no_data_update")) {
					Toast.makeText(getApplicationContext(),
							R.string.section_no_update_data,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.load_failed, Toast.LENGTH_SHORT).show();
				}

				mAdapter.notifyDataSetChanged();
			} else if (commandResult instanceof List) {
				showContent((ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	private class LoadMoreStatusTask extends AsyncTask<Object, Void, Object> {
		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];
			TNF_Command mCommand = null;
			mCommand = new SectionLoadMoreCommand(getApplicationContext());
			// Same flow as the refresh task, but SectionLoadMoreCommand takes the section max id
			// set in getVideoListMore.
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Object commandResult = ((TNF_Command) result).getResult();
			mIsAdding = false;
			mVideoPullDownView.endUpdate();
			if (commandResult instanceof ErrorMsg) {
				Toast.makeText(getApplicationContext(), R.string.load_failed,
						Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
			} else if (commandResult instanceof List) {
				// mPage was set above 1 in loadMore, so these results are appended.
				showContent((ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	private class LocLoadStatusTask extends AsyncTask<Object, Void, Object> {
		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];
			TNF_Command mCommand = null;
			mCommand = new LocSectionUpdateCommand(getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		@SuppressWarnings("unchecked")
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Unlike the network tasks, this one leaves mIsAdding unchanged.
			mVideoPullDownView.endUpdate();
			Object commandResult = ((TNF_Command) result).getResult();
			if (commandResult instanceof ErrorMsg) {
				Toast.makeText(getApplicationContext(), R.string.load_failed,
						Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
			} else if (commandResult instanceof List) {
				showContent((ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

	}

	/*
	 * AsyncHandlerListener
	 */
	@Override
	public void onQueryComplete(int token, Object cookie, Object result) {
	}

	/**
	 * Required by HomeAsyncHandler.AsyncHandlerListener; this page does nothing on these
	 * callbacks.
	 */
	@Override
	public void onInsertComplete(int token, Object cookie, int result) {
	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {
	}

	@Override
	public void onDeleteComplete(int token, Object result) {
	}

	/*
	 * ImageTask Listener
	 */
	@Override
	public void OnTaskFinished(final int stateCode, final ATask task, final Object result) {
		// Image tasks may finish off the UI thread, so the update is posted to mUIHandler. After
		// onDestroy it is null and results are dropped.
		if (mUIHandler != null) {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only successful (200) image results are applied, and only while the list is
					// idle. The target is the view tagged with the task's URL; if no view has that
					// tag, nothing changes.
					if (task instanceof GetImageTask && stateCode == 200
							&& mListViewState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						String urlString = task.getUrl();
						ImageView iView = (ImageView) mVideoListView
								.findViewWithTag(urlString);
						if (iView != null && result != null) {
							iView.setImageBitmap((Bitmap) result);
						}
					}
				}
			});
		}

	}

	// 获取上次ListView滑动状态
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Saved so OnTaskFinished can hold off image updates while the list is moving.
		mListViewState = scrollState;
		if (mListViewState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (mFirstVisiblePosition == 0) {
				mTitleShadow.setVisibility(View.INVISIBLE);
			} else {
				mTitleShadow.setVisibility(View.VISIBLE);
			}
			// Bottom check runs when the footer is the last visible row. The first stop there at a
			// new position and height records both and returns early; a later stop at the same
			// position and height also sets the flag and falls through to the reset below.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				View v = view.getChildAt(view.getChildCount() - 1);
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int y = location[1];
				Log.e("x" + location[0], "y" + location[1]);
				if (view.getLastVisiblePosition() != getLastVisiblePosition
						&& lastVisiblePositionY != y) {
					mScrollToBottom = true;
					getLastVisiblePosition = view.getLastVisiblePosition();
					lastVisiblePositionY = y;
					return;
				} else if (view.getLastVisiblePosition() == getLastVisiblePosition
						&& lastVisiblePositionY == y) {
					mScrollToBottom = true;
				}
			}
			getLastVisiblePosition = 0;
			lastVisiblePositionY = 0;
			// The pause switch is reached only inside the idle branch.
			if (mImageFetcher != null) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					mImageFetcher.setPauseWork(true);
				} else {
					mImageFetcher.setPauseWork(false);
				}
			}
		}

	}

	/* 获取第一个显示的view */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The title shadow shows only once the first row has scrolled off the top.
		mFirstVisiblePosition = firstVisibleItem;
		if (mFirstVisiblePosition == 0) {
			mTitleShadow.setVisibility(View.INVISIBLE);
		} else {
			mTitleShadow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending image work and writes the cache to storage while the page is in the
		// background.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets image loading run again after onPause.
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared first so image results that arrive during teardown are not posted.
		mUIHandler = null;
		if (null != mImageFetcher) {
			mImageFetcher.closeCache();
			mImageFetcher.clearCache();
		}
		// Only tasks still RUNNING are cancelled; finished ones are left alone.
		if (mLocLoadTask != null
				&& mLocLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLocLoadTask.cancel(true);
		}
		if (mNetLoadTask != null
				&& mNetLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			mNetLoadTask.cancel(true);
		}
		if (mLoadMoreTask != null
				&& mLoadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadMoreTask.cancel(true);
		}
	}

	private void initImageFetcher() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				mSectionId + File.separator + IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.5f);
		mImageFetcher = new ImageFetcher(this, -1);
		mImageFetcher.addImageCache(cacheParams);

	}

	/**
	 * Holds request fields as strings. toJson writes only the non-empty ones and never writes
	 * imageSize or picList.
	 */
	private static class UpdateListElement {
		public String sectionId;
		public String count;
		public String maxId;
		public String sinceId;
		public String imageSize;
		public String page;
		public String idList;
		public String picList;

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
				// Each key is added only when its field is non-empty: sectionId "5" with an empty
				// count gives {"section_id":"5"}. A JSONException is printed and the object built
				// so far is returned.
				if (!TextUtils.isEmpty(sectionId)) {
					json.put("section_id", sectionId);
				}

				if (!TextUtils.isEmpty(maxId)) {
					json.put("max_id", maxId);
				}

				if (!TextUtils.isEmpty(sinceId)) {
					json.put("since_id", sinceId);
				}

				if (!TextUtils.isEmpty(count)) {
					json.put("count", count);
				}

				if (!TextUtils.isEmpty(page)) {
					json.put("page", page);
				}

				if (!TextUtils.isEmpty(idList)) {
					json.put("id_list", idList);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}

	}
}
