/*
 * Shows a section's pictures as a two-column list: the adapter pairs consecutive Status items into
 * rows, loads each thumbnail through an image cache kept per section, and opens the picture viewer
 * when one is tapped. Content arrives either from a shortcut URI, whose section is looked up in
 * DataCenter after picture-mode, login and subscription checks, or from intent extras. getPicList
 * then chooses the cached list, a local load or a network load. Three AsyncTask subclasses run
 * data-layer commands off the UI thread and pass list results to showContent, which rebuilds the
 * shared mStatusList, updates paging state and refreshes the adapter. Pull-down, the title-bar
 * button, the footer and an upward fling at the bottom drive refresh, subscribe and load-more.
 */
package com.sina.shiye.ui;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.data.SettingVariables;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.util.QueryParamsBuilder;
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

public class PictureListActivity extends BaseTitleActivity implements
		PullDownView.UpdateHandle, GestureDetector.OnGestureListener {
	/**
	 * Subfolder joined under the section id in initImageFetcher, so each section gets its own
	 * thumbnail cache directory.
	 */
	private static final String IMAGE_CACHE_DIR = "piclistthumbs";
	/**
	 * Page size. It is sent as the request count, showContent treats a total that is not a
	 * multiple of it as the last page, and loadMore derives the page number from it. With 12,
	 * MAX_PIC / 6 in onScroll is 2 rows.
	 */
	private static int MAX_PIC = 12;
	private PullDownView mPullDownView;
	private ListView mListView;
	private ImageButton mAddButton;
	private TextView mPicText;
	private ImageView mPicShadow;

	private Intent intent;
	private ImageFetcher mImageFetcher;

	private PictureListAdapter mAdapter;
	private View mRefreshView;

	/**
	 * All loaded statuses in display order. The adapter receives a copy of its items through
	 * setList, and go2ContentActivity hands this list to the viewer along with an index into it.
	 */
	private ArrayList<Status> mStatusList;

	/**
	 * Subscription cap. Once the stored list reaches this size, addSection and onClickRight show a
	 * warning instead of subscribing, and the footer hides its progress bar.
	 */
	private static final int MAX_SUB = 40;
	/**
	 * Minimum fling travel in dp, converted to pixels through Util.dip2px in onFling. The velocity
	 * limit below is compared as given, without conversion.
	 */
	private static final int FLING_MIN_DISTANCE = 160;
	private static final int FLING_MIN_VELOCITY = 300;

	/**
	 * Key for the stored subscription list, either "user" or "guest", set in init from the
	 * DataCenter login state.
	 */
	private String mLoginState;

	private GestureDetector mDetector;

	protected View mFooterView;
	/**
	 * True while a page request is running. initFooterSkin then shows the spinner and the loading
	 * text. showContent and the task callbacks clear it.
	 */
	private boolean mIsAdding = false;
	/**
	 * Set by showContent when a later page comes back short. While it is set, initFooterSkin hides
	 * the footer bar; only onUpdate resets it.
	 */
	private boolean mNoMoreNews = false;
	/**
	 * One-based page of the next fetch. A value of 1 makes showContent replace the list instead of
	 * appending to it.
	 */
	private int mPage = 1;
	/**
	 * Last scroll state reported by the list. OnTaskFinished only redraws the list while this is
	 * idle.
	 */
	private int mListViewState;
	private TextView mLoadMoreTextView;
	private View mLoadingView;
	/**
	 * Identifies this activity's image tasks, built from hashCode in init.
	 */
	private String mActivityID;
	private WboardApplication mWboardApplication;
	private View mBackButton;
	/**
	 * First visible row, kept in step by onScroll and used to show or hide the title shadow.
	 */
	private int mFirstVisiblePosition = 0;
	/**
	 * Last visible position recorded the first time the list settles at its bottom, paired with
	 * that row's screen y below. A second stop with the same pair counts as a repeated arrival.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	/**
	 * Subscribed section ids for mLoginState. The list is read from and saved back through Util.
	 */
	private LinkedList<String> mSectionList;
	/**
	 * Set when an idle stop shows the list's final position. onFling requires it before an upward
	 * fling loads more.
	 */
	private boolean mScrollToBottom = false;
	private View mRefreshPb;
	private View mRefreshButton;
	/**
	 * Task handles are kept so onDestroy can cancel any that are still running.
	 */
	private AsyncTask mLocLoadTask;
	private AsyncTask mNetLoadTask;
	private Animation rotateAnimation;
	private AsyncTask mLoadMoreTask;
	private String mSectionId;
	private Section mSection;
	private Handler mUIHandler;
	/**
	 * True while the section is not subscribed. A title-bar click then subscribes instead of
	 * refreshing, and showContent re-adds the add button.
	 */
	private boolean isToSubscribe;
	/**
	 * Id of the last loaded status. getPicListMore sends it as the section max id to request the
	 * following page.
	 */
	private String max_id = "";
	private String mDisplayType;
	private String mName;
	private View mPicAddButton;
	protected View mFooterBar;
	/**
	 * True for the shortcut URI or a "shortcut" extra. getPicList then discards the cached section
	 * data and loads from the network.
	 */
	private boolean isFromShortCut;

	@SuppressWarnings("rawtypes")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setWindowHardWareAccelerated(PictureListActivity.this);
		mWboardApplication = (WboardApplication) getApplication();
		// findViews must run first, because init reads mPicText, mListView, mPullDownView and
		// mBackButton.
		findViews();
		init();
	}

	@Override
	protected View initContentView() {

		// The inflated layout becomes the base class's content area, and findViews looks up its
		// children.
		View view = mInflater.inflate(R.layout.activity_pic_list, null);
		return view;
	}

	private void findViews() {

		mTitleBar.setVisibility(View.GONE);// 隐藏自带标题栏
		mTitleShadow.setVisibility(View.GONE);
		mPicText = (TextView) findViewById(R.id.pic_list_head_text);
		mPicAddButton = findViewById(R.id.pic_list_head_add);

		mPicShadow = (ImageView) findViewById(R.id.pic_list_head_shadow);
		mListView = (ListView) findViewById(R.id.lv_news_pic);
		mLoadingView = findViewById(R.id.pic_list_loading_view);
		mPullDownView = (PullDownView) findViewById(R.id.picture_pull_view);
		// Registers this activity, so a pull-down gesture calls onUpdate.
		mPullDownView.setUpdateHandle(this);
		mPullDownView.setmAdImageView(R.drawable.slogan_black);
		mBackButton = findViewById(R.id.pic_back);
	}

	private void init() {

		mActivityID = String.valueOf(hashCode());
		mUIHandler = new Handler();
		mAdapter = new PictureListAdapter(this);
		mDetector = new GestureDetector(this);
		// The footer is built before addFooterView, and addFooterView is called before setAdapter,
		// because older ListView versions accept footers only before an adapter is set.
		// initFooterSkin also creates mLoadMoreTextView, which addRightButton writes to.
		initFooterSkin();
		mListView.addFooterView(mFooterView);
		mListView.setAdapter(mAdapter);
		intent = getIntent();
		Uri uri = intent.getData();

		// Shortcut path: the section id and name come from the URI query. The screen closes with a
		// toast in no-picture mode, for a guest opening either of two listed section ids, or when
		// DataCenter has no subscribed section with this id.
		if (uri != null && uri.toString().startsWith("shiyesina://photolist?")) {
			if (Util.getNoPic(PictureListActivity.this)) {
				Toast.makeText(this, "无图模式，此源不可查看", Toast.LENGTH_SHORT).show();
				close();
				return;
			}
			this.mSectionId = uri.getQueryParameter("section_id");
			mSection = DataCenter.shareInstance().getSubcribedSection(
					this.mSectionId);

			if (!DataCenter.shareInstance().isUserLogin()
					&& "962".equals(this.mSectionId)) {
				Toast.makeText(this, "未登录用户，此源不可查看", Toast.LENGTH_SHORT)
						.show();
				close();
				return;
			} else if (!DataCenter.shareInstance().isUserLogin()
					&& "1556".equals(this.mSectionId)) {
				Toast.makeText(this, "未登录用户，此源不可查看", Toast.LENGTH_SHORT)
						.show();
				close();
				return;
			}

			mDisplayType = "photo";
			this.mName = uri.getQueryParameter("name");
			mStatusList = new ArrayList<Status>();
			if (mSection == null) {
				Toast.makeText(this, "没订阅此源，此源不可查看", Toast.LENGTH_SHORT)
						.show();
				close();
				return;
			}

			// Once the subscribed section is found, its own display type and name replace the
			// values set above.
			mDisplayType = mSection.getDisplay_type();
			mStatusList = new ArrayList<Status>();
			this.mName = mSection.getName();

			isFromShortCut = true;
		} else {

			isFromShortCut = false;

			// Extras path: the caller passes the list it already loaded, the Section and the
			// display metadata. A missing list becomes an empty one.
			mStatusList = (ArrayList<Status>) intent
					.getSerializableExtra("list");
			if (mStatusList == null)
				mStatusList = new ArrayList<Status>();

			mSection = (Section) intent.getSerializableExtra("section");
			this.mSectionId = intent.getStringExtra("section_id");
			this.mName = intent.getStringExtra("name");
			mDisplayType = intent.getStringExtra("display_type");

		}

		// Must follow the branches above, because the cache directory is built from mSectionId.
		initImageFetcher();
		mPicText.setText(mName);

		View leftView = mInflater.inflate(R.layout.vw_titlebar_left, null);
		setLeftView(leftView);

		isToSubscribe = false;


		mSectionList = new LinkedList<String>();

		if (DataCenter.shareInstance().isUserLogin()) {
			mLoginState = "user";
		} else {
			mLoginState = "guest";
		}
		
		if (mLoginState != null){
			// Replaces the empty list with the stored subscriptions for the current login kind.
			mSectionList = Util.getSubscribedSectionList(
					getApplicationContext(), mLoginState);
		}

		// A section counts as subscribed when its id is stored or is "962". An unsubscribed
		// section gets the add button and the subscribe prompt in the footer.
		if (!mSectionList.contains(mSectionId) && !mSectionId.equals("962")) {

			addRightButton(false);
		} else {
			addRightButton(true);
		}

		getPicList();

		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Pauses image loading during a fling, toggles the title shadow, detects arrival at the
		// bottom for onFling, and releases cached bitmaps around the visible rows.
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mListViewState = scrollState;
				if (mImageFetcher != null) {
					if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
						mImageFetcher.setPauseWork(true);
					} else {
						mImageFetcher.setPauseWork(false);
					}
				}
				if (mListViewState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (mFirstVisiblePosition == 0) {
						mTitleShadow.setVisibility(View.INVISIBLE);
					} else {
						mTitleShadow.setVisibility(View.VISIBLE);
					}

					// ListView counts the footer in getCount, so this holds when the footer is the
					// last visible position.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {

						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);// 获取在整个屏幕内的绝对坐标，这点也不是很重要
						int x = location[0];
						int y = location[1];

						Log.e("x" + x, "y" + y);

						// On the first stop at the bottom, the position and y are recorded and the
						// method returns before the reset below erases them. A later stop at the
						// same position and y sets the flag again. Any other idle stop falls
						// through to the reset.
						if (view.getLastVisiblePosition() != getLastVisiblePosition
								&& lastVisiblePositionY != y) {// 第一次拖到底部
							mScrollToBottom = true;
							getLastVisiblePosition = view
									.getLastVisiblePosition();
							lastVisiblePositionY = y;
							return;

						} else if (view.getLastVisiblePosition() == getLastVisiblePosition
								&& lastVisiblePositionY == y) {// 第二次滚动到底部
							mScrollToBottom = true;
						}
					}
					getLastVisiblePosition = 0;// 滚动到其他位置则重置
					lastVisiblePositionY = 0;// 滚动到其他位置则重置
				}// end scroll state idle
			}// end onScrollStateChanged

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstVisiblePosition = firstVisibleItem;

				if (mFirstVisiblePosition == 0) {
					mTitleShadow.setVisibility(View.INVISIBLE);
				} else {
					mTitleShadow.setVisibility(View.VISIBLE);
				}
				// With MAX_PIC at 12, the release row is two rows above the first visible row, and
				// the prepare row is the first row below the visible ones. For example,
				// firstVisibleItem 5 with 3 visible gives release row 3 and prepare row 8.
				int releaseIndex = firstVisibleItem - MAX_PIC / 6;// topOfList
				int prepareIndex = firstVisibleItem + visibleItemCount;// botOfList

				// Applies only after scrolling past row 2, so releaseIndex is at least 1. getItem
				// returns an empty list for rows past the data, and those are skipped.
				if (firstVisibleItem > MAX_PIC / 6) {
					List<Status> urllist1 = (ArrayList<Status>) mAdapter
							.getItem(releaseIndex);

					List<Status> urllist2 = (ArrayList<Status>) mAdapter
							.getItem(prepareIndex);

					// Each URL release is posted to the UI handler instead of running inside the
					// scroll callback.
					if (urllist1 != null && !urllist1.isEmpty()) {
						for (int i = 0; i < urllist1.size(); i++) {

							Status status = urllist1.get(i);

							if (status.getArticle() != null) {
								if (status.getArticle().getImage() != null) {
									final String url = status.getArticle()
											.getImage().getUrl();
									mUIHandler.post(new Runnable() {

										@Override
										public void run() {
											TaskController.getInstance(
													getApplicationContext())
													.releaseBitmapCache(url);

										}

									});

								}
							}
						}
					}
					if (urllist2 != null && !urllist2.isEmpty()) {
						for (int i = 0; i < urllist2.size(); i++) {
							Status status = urllist2.get(i);
							if (status.getArticle() != null) {
								if (status.getArticle().getImage() != null) {
									final String url = status.getArticle()
											.getImage().getUrl();

									mUIHandler.post(new Runnable() {

										@Override
										public void run() {
											TaskController.getInstance(
													getApplicationContext())
													.releaseBitmapCache(url);

										}

									});
								}
							}
						}
					}
				}
			}
		});

		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}

		});

		mPicAddButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addSection();

			}

		});

	}

	public void loadMore() {

		// A fresh refresh layout replaces the title bar's right view and shows its spinner while
		// the page loads.
		mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh,
				null);

		mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
		mRefreshPb = mRefreshView.findViewById(R.id.pb);
		setRightView(mRefreshView);
		mRefreshButton.setVisibility(View.GONE);
		mRefreshPb.setVisibility(View.VISIBLE);
		mRefreshView.setBackgroundDrawable(null);

		// The footer text selects the action. "Load more" fetches the next page; "subscribe for
		// more" subscribes first and then fetches if still under the cap. Any other text, such as
		// the loading text set by initFooterSkin, starts no request.
		if (mLoadMoreTextView.getText().equals(
				getResources().getString(R.string.load_more))) {
			// mIsAdding is set before initFooterSkin, so the footer switches to the spinner and
			// loading text.
			mIsAdding = true;
			initFooterSkin();
			// Each row holds two items, so the loaded count is about rows * 2. For example, 6 rows
			// give 12 / 12 + 1 = page 2; 7 rows (13 items) give 14 / 12 + 1, which is also 2.
			mPage = mAdapter.getCount() * 2 / MAX_PIC + 1;
			if (!Util.isNetworkConnected(getApplicationContext())) {
				Toast.makeText(getApplicationContext(),
						R.string.network_error_no_connection,
						Toast.LENGTH_SHORT).show();
				// When offline, clearing the flag and redrawing the footer puts back its previous
				// prompt.
				mIsAdding = false;
				initFooterSkin();
			} else {
				getPicListMore();
			}
		} else if (mLoadMoreTextView.getText().equals(
				getResources().getString(R.string.subscribe_section_for_more))) {

			mIsAdding = true;
			initFooterSkin();
			mPage = mAdapter.getCount() * 2 / MAX_PIC + 1;
			addSection();
			// addSection has just refreshed mSectionList, so this re-checks the cap. At the cap,
			// no request is made and the subscribe prompt stays.
			if (mSectionList.size() >= MAX_SUB) {
				View progressView = mFooterView
						.findViewById(R.id.tv_loading_progressBar);
				progressView.setVisibility(View.GONE);

				if (!mSectionList.contains(mSectionId)
						&& !mSectionId.equals("962")) {
					mLoadMoreTextView
							.setText(getString(R.string.subscribe_section_for_more));
				}
			} else {
				getPicListMore();
			}
		}
	}


	/**
	 * When subscribed, the right view is the refresh layout and the header add button is hidden.
	 * When not subscribed, a new add ImageButton becomes mRefreshView, the header add button and
	 * the footer subscribe prompt are shown, and isToSubscribe routes the next title-bar click to
	 * subscribing.
	 */
	public void addRightButton(boolean isSubscribed) {
		if (isSubscribed) {

			mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh,
					null);

			mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
			mRefreshPb = mRefreshView.findViewById(R.id.pb);
			setRightView(mRefreshView);
			mPicAddButton.setVisibility(View.GONE);
			
		} else {
			isToSubscribe = true;
			mAddButton = new ImageButton(this);
			mRefreshView = mAddButton;
			mAddButton.setBackgroundResource(R.drawable.compose_title_right);
			mAddButton.setImageResource(R.drawable.icon_add);
			mAddButton.setPadding(0, -2, 0, 0);
			setRightView(mAddButton);
			mPicAddButton.setVisibility(View.VISIBLE);
			mLoadMoreTextView.setText(R.string.subscribe_section_for_more);

		}
	}


	/**
	 * Builds a single-page request for one section. The JSON element is wrapped in a list string,
	 * so update_list looks like [{"section_id":"7","count":"12","page":"1"}]. It is sent online
	 * with token 1. Offline, token 55 carries the section id, page "1" and count 12, whatever
	 * mPage is.
	 */
	private void updatePictures(String id) {
		ArrayList<String> list = new ArrayList<String>();

		UpdateListElement element = new UpdateListElement();
		element.sectionId = id;

		element.page = String.valueOf(mPage);
		element.count = String.valueOf(MAX_PIC);

		JSONObject obj = element.toJson();
		list.add(obj.toString());
		QueryParamsBuilder builder = new QueryParamsBuilder();
		builder.add("update_list", list.toString());
		builder.add("pic_list", "1");
		builder.add("img_size", "1");
		builder.add("del_text", "1");

		Bundle data = new Bundle();
		data.putStringArray("params", builder.getParams());

		if (Util.isNetworkConnected(getApplicationContext())) {

			mHandler.startQuery(1, data);
		} else {
			Bundle tempData = new Bundle();
			tempData.putString("section_id", id);
			tempData.putString("page", "1");
			tempData.putInt("count", 12);
			mHandler.startQuery(55, tempData);
		}
	}

	/**
	 * Request element whose toJson writes only the section, max, since, count, page and id-list
	 * fields that are non-empty. Fields left unset are omitted from the object.
	 */
	private static class UpdateListElement {
		public String sectionId;
		public String maxId;
		public String sinceId;
		public String count;
		public String page;
		public String imageSize;
		@SuppressWarnings("unused")
		public String idList;
		@SuppressWarnings("unused")
		public String picList;

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			try {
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

	/**
	 * Builds a rounded GetImageTask tagged with this activity and the section, with this activity
	 * as listener so completion reaches OnTaskFinished. The bitmap is applied only when the
	 * controller returns one at once; otherwise null is returned and the image is left as it is.
	 */
	private Bitmap getBitmap(String imageUrl, ImageView image, String sectionId) {
		Util.getImageUrl(1, imageUrl, this);
		GetImageTask task = new GetImageTask(mActivityID, imageUrl, this);
		task.setSectionId(sectionId);
		task.setListener(this);
		task.setRound(true);
		task.setRound(3.0f);
		Bitmap b = mTaskController.getBitmapResource(task);
		if (b != null) {
			image.setImageBitmap(b);
		}
		return b;
	}

	/**
	 * OK turns the mobile switch setting off and opens the viewer at index. Cancel only dismisses
	 * the dialog.
	 */
	private void showMobileSwitchDialog(final int index) {

		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
				PictureListActivity.this);
		alertbBuilder.setTitle(getString(R.string.notice_warnning)).setMessage(
				getString(R.string.mobile_switch_warnning));

		alertbBuilder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Util.setMobileSwitch(getApplicationContext(), false);
						go2ContentActivity(index);
						dialog.cancel();
					}
				});

		alertbBuilder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alertbBuilder.create();
		alertbBuilder.show();

	}

	/**
	 * OK turns off the mobile-network warning and opens the viewer. Cancel turns the warning back
	 * on and stays on the list.
	 */
	private void showMobileNetDialog(final int index) {

		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(
				PictureListActivity.this);
		alertbBuilder.setTitle(getString(R.string.notice_warnning))
				.setMessage(getString(R.string.mobile_network_warnning));

		alertbBuilder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Util.setShowPicOrVideoNetControl(
								getApplicationContext(), false);
						go2ContentActivity(index);
						dialog.cancel();
					}
				});

		alertbBuilder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Util.setShowPicOrVideoNetControl(
								getApplicationContext(), true);
						dialog.cancel();
					}
				});

		alertbBuilder.create();
		alertbBuilder.show();

	}

	/**
	 * The whole list is passed with a flat item index (row * 2 for the left item, row * 2 + 1 for
	 * the right), so the viewer can page through every loaded picture. The intent is also stored
	 * on the application through setTowhere.
	 */
	private void go2ContentActivity(int index) {
		Intent intent = new Intent();
		intent.setClass(PictureListActivity.this, PictureContentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("list", mStatusList);
		intent.putExtras(bundle);
		intent.putExtra("index", index);
		intent.putExtra("section_id", this.mSectionId);
		intent.putExtra("name", this.mName);
		intent.putExtra("display_type", this.mDisplayType);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
		WboardApplication app = (WboardApplication) getApplication();
		app.setTowhere(intent);
	}

	@Override
	public void onQueryComplete(int token, Object requestData, Object result) {
		super.onQueryComplete(token, requestData, result);
	}

	/**
	 * Inflates the footer once, then derives its state. It is hidden when there are no rows or no
	 * more pages. At the cap the spinner is hidden. While loading it shows the spinner and loading
	 * text; otherwise it shows the subscribe prompt or load more. loadMore and onFling read this
	 * text as state. At the cap with a subscribed section, the text is left unchanged.
	 */
	@SuppressWarnings("deprecation")
	private void initFooterSkin() {

		if (mFooterView == null) {
			mFooterView = mInflater.inflate(R.layout.vw_generic_loading_pic,
					null);
			mLoadMoreTextView = (TextView) mFooterView.findViewById(R.id.loading);
			mFooterBar = mFooterView.findViewById(R.id.discuss_more);
		}

		// getCount here returns rows, not items.
		if (mAdapter.getCount() == 0 || mNoMoreNews) {
			mFooterBar.setVisibility(View.GONE);
		} else {
			mFooterBar.setVisibility(View.VISIBLE);
			View progressView = mFooterView
					.findViewById(R.id.tv_loading_progressBar);

			if (this.mSectionList.size() >= MAX_SUB) {
				progressView.setVisibility(View.GONE);

				if (!mSectionList.contains(mSectionId)
						&& !mSectionId.equals("962")) {
					mLoadMoreTextView
							.setText(getString(R.string.subscribe_section_for_more));
				}

			} else {

				if (mIsAdding) {
					progressView.setVisibility(View.VISIBLE);
					mLoadMoreTextView.setText(getString(R.string.loading_load));
				} else {
					progressView.setVisibility(View.GONE);
					if (!mSectionList.contains(mSectionId)
							&& !mSectionId.equals("962")) {
						mLoadMoreTextView
								.setText(getString(R.string.subscribe_section_for_more));
					} else {
						mLoadMoreTextView
								.setText(getString(R.string.load_more));
					}
				}
			}
		}
	}

	@Override
	public void onInsertComplete(int token, Object cookie, int result) {

	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {

	}

	@Override
	public void onDeleteComplete(int token, Object cookie) {

	}

	/**
	 * Work is posted to the handler created on the main thread in init, so the adapter is only
	 * touched there. A successful image load (code 200) redraws the list only while scrolling is
	 * idle.
	 */
	@Override
	public void OnTaskFinished(final int stateCode, final ATask task,
			final Object result) {

		if (mUIHandler != null) {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {

					if (task instanceof GetImageTask) {

						if (stateCode == 200
								&& mListViewState == OnScrollListener.SCROLL_STATE_IDLE) {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}

	@Override
	public void onLoginSuccessFinished(int actionCode, Object actionData) {

	}

	/**
	 * Re-reads the stored list so the cap check uses current data. At the cap, a warning dialog is
	 * shown. For a new section, it subscribes, fades out the header add button and switches the
	 * footer prompt to load more once the fade ends. An already subscribed or null section changes
	 * nothing.
	 */
	private void addSection() {
		if (mSection != null) {

			mSectionList = Util.getSubscribedSectionList(
					PictureListActivity.this, mLoginState);
			if (mSectionList.size() >= MAX_SUB) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						PictureListActivity.this);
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

			} else if (!mSectionList.contains(mSection.getId_())) {

				addSubscribeSection(mSection.getId_(), mSection);
				isToSubscribe = false;
				Animation fadeOut = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_out);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {

					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationEnd(Animation animation) {
						mPicAddButton.setVisibility(View.GONE);
						if (mLoadMoreTextView
								.getText()
								.equals(getString(R.string.subscribe_section_for_more))) {
							mLoadMoreTextView
									.setText(getString(R.string.load_more));
						}
					}

				});
				mPicAddButton.startAnimation(fadeOut);
			}
		}
	}

	/**
	 * In subscribe mode, this uses the same cap check and subscribe steps as addSection, but fades
	 * the title-bar add button and swaps its icon to refresh. Clearing isToSubscribe makes the
	 * next click refresh. Outside subscribe mode, it shows the spinner, jumps to the top, starts
	 * the pull-down update display and reloads page 1 from the network.
	 */
	@Override
	public void onClickRight() {

		if (isToSubscribe) {

			if (mSection != null) {

				mSectionList = Util.getSubscribedSectionList(
						PictureListActivity.this, mLoginState);
				if (mSectionList.size() >= MAX_SUB) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							PictureListActivity.this);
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

				} else if (!mSectionList.contains(mSection.getId_())) {

					addSubscribeSection(mSection.getId_(), mSection);
					isToSubscribe = false;
					Animation fadeOut = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_out);
					fadeOut.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {

						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							mAddButton.setImageResource(R.drawable.compose_refresh);

						}

					});
					mAddButton.startAnimation(fadeOut);

					if (mLoadMoreTextView.getText().equals(
							getString(R.string.subscribe_section_for_more))) {
						mLoadMoreTextView.setText(getString(R.string.load_more));
					}
				}
			}

			// Subscribe mode ends here even when nothing was subscribed because the section is
			// null or the cap was reached.
			return;
		} else {
			mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh,
					null);

			mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
			mRefreshPb = mRefreshView.findViewById(R.id.pb);
			setRightView(mRefreshView);
			mRefreshButton.setVisibility(View.GONE);
			mRefreshPb.setVisibility(View.VISIBLE);
			mRefreshView.setBackgroundDrawable(null);
			mListView.setSelection(0);
			mLoadingView.setVisibility(View.GONE);

			mIsAdding = false;
			mListView.setSelection(0);
			mPullDownView.update();
			mPage = 1;
			getPicListFromNetwork();
		}
	}

	public void showRefreshAnimation(View view) {
		// 设置旋转中心点为自定义
		float centerX = view.getWidth() / 2.0f;
		float centerY = view.getHeight() / 2.0f;

		// 36000 degrees over 100000 ms is 0.36 degrees per millisecond, one full turn per second,
		// for 100 turns in all at constant speed.
		rotateAnimation = new RotateAnimation(0, 36000, centerX, centerY);
		// 动画持续时间
		rotateAnimation.setDuration(100000);
		// 设置动画插入器
		rotateAnimation.setInterpolator(new LinearInterpolator());
		// 动画结束时, 动画效果是否保持最后的状态
		rotateAnimation.setFillAfter(false);

		view.setAnimation(rotateAnimation);
		mRefreshView.setBackgroundDrawable(null);
		rotateAnimation.startNow();// 开始执行动画
	}

	/**
	 * Appends the id, saves the list under mLoginState and registers the section with DataCenter.
	 * An id already present changes nothing.
	 */
	private void addSubscribeSection(String id, Section section) {
		
		Bundle bundle = new Bundle();
			//添加到本地缓存
			if (!mSectionList.contains(id)) {
				mSectionList.add(id);
				Util.saveSubscribedSectionList(this, mLoginState, mSectionList);

				DataCenter.shareInstance().addSubcribedSection(section);
				
			}

	}

	/**
	 * Shortcut launches discard cached section data and load from the network. A passed list of
	 * exactly MAX_PIC items is shown as it is. A non-empty list of any other size triggers a local
	 * load. An empty list only shows a toast and loads nothing.
	 */
	private void getPicList() {

		if (!isFromShortCut) {
			// A "shortcut" extra also selects the network path for the extras route.
			isFromShortCut = intent.getBooleanExtra("shortcut", false);
		}

		if (isFromShortCut){
			DataCenter.shareInstance().deleteAllSectionData(mSectionId,
					PictureListActivity.this);
			getPicListFromNetwork();
			return;
		}
		
		if (mStatusList != null && !mStatusList.isEmpty()) {
			if (mStatusList.size() == MAX_PIC) {
				mPullDownView.endUpdate();
				// A copy is needed: on page 1, showContent clears mStatusList before addAll, so
				// passing mStatusList itself would leave it empty.
				ArrayList<Status> list = new ArrayList<Status>();
				list.addAll(mStatusList);

				showContent(list);
			} else {
			getPicListFromLocal();
			}
		} else {
			Toast.makeText(this.getApplicationContext(), "no status list ", Toast.LENGTH_SHORT).show();
			return;
		}
	}

	/**
	 * Each loader wraps mSection in a GetSectionInfoMsg and starts a task with token 0. The
	 * load-more variant also carries max_id.
	 */
	private void getPicListFromLocal() {

		GetSectionInfoMsg params = new GetSectionInfoMsg();
		params.setSection(mSection);
		mLocLoadTask = new LocLoadStatusTask();
		mLocLoadTask.execute(Integer.valueOf(0), params);
	}

	private void getPicListFromNetwork() {
		GetSectionInfoMsg params = new GetSectionInfoMsg();
		params.setSection(mSection);
		mNetLoadTask = new NetLoadStatusTask();
		mNetLoadTask.execute(Integer.valueOf(0), params);
	}

	private void getPicListMore() {
		GetSectionInfoMsg params = new GetSectionInfoMsg();
		params.setSection(mSection);
		params.setSectionMaxId(max_id);

		mLoadMoreTask = new LoadMoreStatusTask();
		mLoadMoreTask.execute(Integer.valueOf(0), params);
	}

	private void showContent(List<Status> result) {

		mPullDownView.endUpdate();

		// A subscribed section gets its refresh button back. An unsubscribed one has its spinner
		// hidden and the add button put back.
		if (!isToSubscribe) {
			showRefreshButton();
		} else {
			if (mRefreshPb != null
					&& mRefreshPb.getVisibility() == View.VISIBLE) {
				mRefreshPb.setVisibility(View.GONE);
			}
			addRightButton(false);
		}

		if (mPage == 1) {
			mStatusList.clear();
			mAdapter.clearList();
		}

		mStatusList.addAll(result);

		// Only a short later page ends paging. For example, page 2 returning 7 items gives 19 % 12
		// = 7, which sets the flag. A short first page does not set it.
		if (mStatusList.size() % MAX_PIC != 0 && mPage != 1) {
			mNoMoreNews = true;
		}
		// The adapter is emptied and refilled from the full list, because setList appends.
		mAdapter.clearList();
		mAdapter.setList(mStatusList);

		if (!mStatusList.isEmpty()) {
			// The last item's id becomes the cursor for the next getPicListMore.
			max_id = mStatusList.get(mStatusList.size() - 1).getId_();
		}

		mIsAdding = false;
		// After the redraw, getView's call to initFooterSkin updates the footer for the cleared
		// mIsAdding.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Presents items in rows of two. getCount rounds up, so 5 items give 2 + 1 = 3 rows.
	 * getItem(p) returns a new list holding items 2p and 2p+1 where they exist.
	 */
	public class PictureListAdapter extends BaseAdapter {

		private List<Status> mItems = new ArrayList<Status>();
		private Context mContext;
		/**
		 * Remainder from the latest getCount, 0 or 1.
		 */
		private int extra;

		public PictureListAdapter(Context context) {

			this.mContext = context;
		}

		public void setList(List<Status> list) {
			mItems.addAll(list);
		}

		public void clearList() {
			mItems.clear();
		}

		@Override
		public int getCount() {

			if (mItems != null && mItems.size() != 0) {

				extra = mItems.size() % 2;
				return mItems.size() / 2 + extra;
			}

			else
				return 0;

		}

		@Override
		public Object getItem(int position) {
			ArrayList<Status> curRow = new ArrayList<Status>();
			if (position * 2 < mItems.size())
				curRow.add(mItems.get(position * 2));
			if (position * 2 + 1 < mItems.size())
				curRow.add(mItems.get(position * 2 + 1));

			return curRow;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Runs for each bound row, so the footer follows changes in count, paging and
			// subscription.
			initFooterSkin();

			if (position < 0 || position > mItems.size()) {
				return null;
			}

			View view = convertView;
			if (convertView == null) {

				view = mInflater.inflate(R.layout.vw_pic_list_item1, null);
			}

			updateConvertView((ArrayList<Status>) getItem(position), view,
					position);

			return view;
		}

		/**
		 * Child views of one two-slot row layout, cached as the view's tag so a reused view skips
		 * findViewById.
		 */
		class ViewHolder {
			RelativeLayout item1;
			RelativeLayout item2;
			ImageView imageView1;
			ImageView imageView2;
			TextView titleTextView1;
			TextView titleTextView2;
			ImageView picture_list_num1;
			ImageView picture_list_num2;
		}

		/**
		 * Binds each slot: title, thumbnail from the first pic_list URL unless images are globally
		 * disabled, and a click handler. A missing second item makes the right slot invisible,
		 * keeping its space. Any exception, such as a null article, is printed and leaves the row
		 * partly bound.
		 */
		private void updateConvertView(final ArrayList<Status> item,
				View convertView, final int position) {

			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				holder.item1 = (RelativeLayout) convertView
						.findViewById(R.id.rl_pic_item1);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.iv_pciture_item_bmp1);
				holder.titleTextView1 = (TextView) convertView
						.findViewById(R.id.iv_pciture_item_titleText1);
				holder.item2 = (RelativeLayout) convertView
						.findViewById(R.id.rl_pic_item2);
				holder.imageView2 = (ImageView) convertView
						.findViewById(R.id.iv_pciture_item_bmp2);
				holder.titleTextView2 = (TextView) convertView
						.findViewById(R.id.iv_pciture_item_titleText2);

				convertView.setTag(holder);
			}

			try {
				if (item.size() > 0) {
					holder.titleTextView1.setText(item.get(0).getTitle());
					if (item.get(0).getArticle().getPic_list() != null) {
						holder.imageView1.setVisibility(View.VISIBLE);
						if (!SettingVariables.mode_disable_image) {
							List<String> list = item.get(0).getArticle() 
									.getPic_list();
							if (list != null && !list.isEmpty()) {
								mImageFetcher.loadImage(list.get(0),
										holder.imageView1);
							}
						}
					} else {
						// Clearing the image stops a reused row view from showing the previous
						// row's picture.
						holder.imageView1.setImageDrawable(null);
					}

					holder.item1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// For example, row 3's left item is index 6 in mStatusList. On 2G or
							// 3G with the warning enabled, the dialog opens first.
							int index = position * 2;

							boolean flag = Util
									.is2gOr3g(getApplicationContext());
							if (flag) {
								if (Util.isShowPicOrVideoNetControl(getApplicationContext())) {
									showMobileNetDialog(index);
								}else{
									go2ContentActivity(index);
								}
							} else {
								go2ContentActivity(index);
							}
						}
					});

					holder.item1.setVisibility(View.VISIBLE);

				} else {
					holder.item1.setVisibility(View.INVISIBLE);
				}

				if (item.size() > 1) {
					holder.titleTextView2.setText(item.get(1).getTitle());
					if (item.get(1).getArticle().getPic_list() != null) {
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
					holder.item2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Row 3's right item is index 7.
							int index = position * 2 + 1;
							boolean flag = Util
									.is2gOr3g(getApplicationContext());
							if (flag) {
								if (Util.isShowPicOrVideoNetControl(getApplicationContext())) {

									showMobileNetDialog(index);
								}else{
									go2ContentActivity(index);
								}
							} else {

								go2ContentActivity(index);
							}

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

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A right swipe longer than 160 dp with horizontal speed over 300 closes the screen. The
		// upward branch tests vertical speed.
		if (e2.getX() - e1.getX() > Util.dip2px(getApplicationContext(),
				FLING_MIN_DISTANCE)
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {

			close();
			return true;
		} else if (e1.getY() - e2.getY() > Util.dip2px(getApplicationContext(),
				FLING_MIN_DISTANCE) && Math.abs(velocityY) > FLING_MIN_VELOCITY) {

			// Despite its name, firstPosition holds the last visible position. The footer sits at
			// the position equal to the row count (for example position 6 after 6 rows), so this
			// loads more only when the footer is showing, the bottom flag is set and the footer is
			// not the subscribe prompt. Any qualifying upward fling is consumed, whether or not a
			// load starts.
			int firstPosition = mListView.getLastVisiblePosition();
			int nextPosition = mAdapter.getCount();

			if (mScrollToBottom && firstPosition == nextPosition
					&& !mLoadMoreTextView
					.getText()
					.equals(getResources().getString(
							R.string.subscribe_section_for_more))) {// 第二次判断是否到底部
				loadMore();
			}

			return true;
		}

		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch reaches the detector before normal dispatch, so swipes are seen over list
		// rows while the list still scrolls.
		this.mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled on key-up through close, so the HomeActivity fallback and the back
			// animation apply.
			close();
			isConsumed = true;
			break;
		default:
			isConsumed = super.onKeyUp(keyCode, event);
			break;
		}
		return isConsumed;
	}

	/** The refresh button back from its spinner. */
	private void showRefreshButton() {
		// mRefreshButton stays null until a refresh layout has been inflated, as when the section
		// opened unsubscribed and nothing has loaded yet.
		if (mRefreshButton != null) {
			mRefreshButton.setVisibility(View.VISIBLE);
			mRefreshPb.setVisibility(View.GONE);
			mRefreshView
					.setBackgroundResource(R.drawable.compose_title_right);
		}
	}

	private void close() {
		// If HomeActivity has not completed its setup, it is started before finishing so the user
		// lands on it. The back animation applies on both paths.
		if (!HomeActivity.initComplete) {
			Intent intent = new Intent();
			intent.setClass(PictureListActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
		overridePendingTransition(R.anim.activity_back_enter,
				R.anim.activity_back_exit);
	}

	/**
	 * Pull-down callback. It does the same as the title-bar refresh, but also clears mNoMoreNews
	 * so the footer can reappear.
	 */
	@Override
	public void onUpdate() {
		mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh,
				null);

		mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
		mRefreshPb = mRefreshView.findViewById(R.id.pb);
		setRightView(mRefreshView);
		mRefreshButton.setVisibility(View.GONE);
		mRefreshPb.setVisibility(View.VISIBLE);
		mRefreshView.setBackgroundDrawable(null);
		mListView.setSelection(0);
		mLoadingView.setVisibility(View.GONE);

		this.mNoMoreNews = false;
		mIsAdding = false;
		mListView.setSelection(0);
		mPage = 1;
		getPicListFromNetwork();

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pending image work stops early while the screen is hidden, and the cache is flushed.
		// onResume clears the flag.
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mImageFetcher.setExitTasksEarly(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling a running task makes AsyncTask call onCancelled instead of onPostExecute, so
		// no results reach the destroyed views.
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
		
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();//关闭
			mImageFetcher.clearCache();
		}
	}

	/**
	 * Runs LocSectionUpdateCommand on the message in the background. On the UI thread, an ErrorMsg
	 * result shows a toast and a List result goes to showContent. Any other result type changes
	 * nothing.
	 */
	private class LocLoadStatusTask extends AsyncTask<Object, Void, Object> {

		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];

			TNF_Command mCommand = new LocSectionUpdateCommand(
					getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The object returned by initWithTarget is treated as the command, and its result
			// holds either an error or the status list.
			Object commandResult = ((TNF_Command) result).getResult();

			if (commandResult instanceof ErrorMsg) {

				Toast.makeText(getApplicationContext(), R.string.load_failed,
						Toast.LENGTH_SHORT).show();
				mAdapter.notifyDataSetChanged();
			} else if (commandResult instanceof List<?>) {
				showContent((ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult);

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Network counterpart using SectionLoadUpdateCommand. On an error, showContent is not called,
	 * so this path itself ends the pull-down display and puts the refresh button back. The
	 * "no_data_update" message gets its own toast.
	 */
	private class NetLoadStatusTask extends AsyncTask<Object, Void, Object> {

		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];

			TNF_Command mCommand = new SectionLoadUpdateCommand(
					getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Object commandResult = ((TNF_Command) result).getResult();
			mIsAdding = false;
			if (commandResult instanceof ErrorMsg) {
				ErrorMsg msg = (ErrorMsg) commandResult;
				if (msg.getErrMsg().equals("no_data_update")) {
					Toast.makeText(getApplicationContext(),
							R.string.section_no_update_data, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getApplicationContext(),
							R.string.load_failed, Toast.LENGTH_SHORT).show();
				}
				mPullDownView.endUpdate();
				showRefreshButton();
				mAdapter.notifyDataSetChanged();
			} else if (commandResult instanceof List<?>) {
				showContent((ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult);

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Loads the page after max_id with SectionLoadMoreCommand. mIsAdding is cleared first, so the
	 * footer leaves its loading state on the next redraw even after a failure.
	 */
	private class LoadMoreStatusTask extends AsyncTask<Object, Void, Object> {

		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];

			TNF_Command mCommand = new SectionLoadMoreCommand(
					getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Object commandResult = ((TNF_Command) result).getResult();

			mIsAdding = false;
			if (commandResult instanceof ErrorMsg) {

				Toast.makeText(getApplicationContext(), R.string.load_failed,
						Toast.LENGTH_SHORT).show();
				showRefreshButton();
				mAdapter.notifyDataSetChanged();
			} else if (commandResult instanceof List<?>) {
				showContent((ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult);

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * The cache directory is "<sectionId>/piclistthumbs" under the path chosen by
	 * ImageCacheParams, so sections do not share thumbnails.
	 */
	private void initImageFetcher() {
		// 实例化离线缓存路径
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, this.mSectionId + File.separator + IMAGE_CACHE_DIR);
		// 占运行时内存开支的50%
		cacheParams.setMemCacheSizePercent(this, 0.5f);
		// 实例化加载者
		mImageFetcher = new ImageFetcher(this, -1);
		// 给加载者添加缓存
		mImageFetcher.addImageCache(cacheParams);
		// ARGB_8888 keeps full color and alpha, at four bytes per pixel.
		mImageFetcher.setUseARGB_8888(true);
	}

}
