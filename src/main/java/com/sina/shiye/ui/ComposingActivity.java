/*
 * Shows one content section as a scrolling list. An optional cover header sits above the rows, and
 * a footer loads more. The entry path picks the first data to show. A caller can pass in a list, a
 * shortcut or deep link forces a network refresh, and otherwise stored section data is read.
 * Background AsyncTasks run section commands and post their results back. showContent handles
 * first pages and appended pages. showUpdateBackContent merges pull-to-refresh results. Both feed
 * ComposingAdapter and share the paging and header fields (mCurPage, isMore, isUpdate, mHasHeader,
 * mHeaderStatus). Tapping a row or the header opens DetailPageActivity with the ids and titles of
 * every shown status.
 */
package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.ui.views.TextViewEllipseEndFixed;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache.ImageCacheParams;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.SectionLoadMoreCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.command.SectionLoadUpdateDynamicCommand;
import com.sina.wboard.command.SectionUpdateArticleIdCommand;
import com.sina.wboard.command.WeiboMediaCardCommand;
import com.sina.wboard.command.WeiboUserShowCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.MediaCardListData;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.User;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as the pull view's UpdateHandle, so a pull gesture ends in onUpdate. It is also the
 * listener of its own GestureDetector, which dispatchTouchEvent feeds with every touch.
 */
public class ComposingActivity extends BaseTitleActivity implements
		PullDownView.UpdateHandle, OnGestureListener {
	/**
	 * One full page of statuses. showContent uses it to spot a short first page in "article"
	 * display sections. The same count appears as a literal 12 in init and showUpdateBackContent,
	 * so changing this constant does not change those checks.
	 */
	private static final int PAGE_SIZE = 12;
	/**
	 * Subscription cap checked in onClickRight and addSection: with 40 or more saved section ids a
	 * warning dialog appears and nothing is added.
	 */
	private static final int MAX_SUB = 40;
	/**
	 * Joined under the section id with File.separator in initImageFetcher, so each section gets
	 * its own thumbnail cache folder.
	 */
	private static final String IMAGE_CACHE_DIR = "listthumbs";
	private TextView mComposeText;
	private ImageView mComposeShadow;
	private ImageButton mMediaCardButton;
	private View mProgressBar;
	private ListView mListView;
	private ComposingAdapter mAdapter;
	private View mBackButton;

	private View mRefreshButton;
	private View mRefreshPb;
	private View mRefreshView;

	private ImageButton mAddButton;

	private View mComposeAddButton;
	private View mLoadMoreView;
	private View mLoadMoreViewLoading;
	private View mLoadMoreViewLoad;
	private TextView mLoadMoreTextView;
	private TextView mLoadMoreText1, mLoadMoreText2;
	private ImageButton mLoadMoreAddBtn;

	/**
	 * Filled only by MediaUserTask when the command returns a User. go2MediaCard does nothing
	 * while this is null.
	 */
	private User mMediaUser;

	/**
	 * Either "guest" or "user". It is the key under which Util stores and reads the subscribed id
	 * list, and it becomes "user" after the 1013 login succeeds.
	 */
	private String mLoginState;
	private WboardApplication mWboardApplication;
	private DataCenter mDataCenter;
	private PullDownView mPullDownView;

	private ImageView mMediaCardUpdateShowImage;
	/**
	 * Task references kept so onDestroy can cancel any that are still running.
	 */
	private AsyncTask mMediaCardUpdateTask;
	private MediaUserTask mMediaUserTask;
	private LocalStatusTask mLocalStatusTask;
	private UpdateStatusTask mUpdateStatusTask;
	private UpdateAsyncTask mAsyncTask;
	private UpdateArticleIdTask mArticleIdTask;
	private DynamicSectionMoreStatusTask mDynamicSectionMoreStatusTask;
	private MoreStatusTask mMoreStatusTask;

	private Section mSection;
	private String mArticleUrl;
	private String mDisplayType;
	/**
	 * Page counter held as a string. It is "1" after init, onUpdate or a title refresh, and
	 * loadMore and loadMoreCompose parse and advance it by one before sending a request.
	 */
	private String mCurPage;
	private String mSectionName;
	private String mSectionId;
	private String mHeaderUrl = "";

	/**
	 * False from init and set true whenever a next-page request starts. showContent clears the
	 * header fields only while it is still false.
	 */
	private boolean isMore;
	private boolean isRefresh;
	/**
	 * True while the title's right view is the add button, so onClickRight subscribes instead of
	 * refreshing.
	 */
	private boolean isToSubscribe;
	private LinkedList<String> mSectionList;
	/**
	 * Rebuilt on every tap in the same order as mTitleList: header status first, if any, then
	 * adapter rows. Index i in both lists therefore refers to the same status.
	 */
	private ArrayList<String> mArticleList;
	private ArrayList<String> mTitleList;
	private boolean isToSaveOrUpdate;

	private View mHeaderView;
	private ImageView mHeaderImageView;
	private TextView mHeaderTitle;
	/**
	 * When true, the header view is list position 0, so adapter rows sit one position later than
	 * ListView positions.
	 */
	private Boolean mHasHeader;
	private String mHeaderId;
	/**
	 * The cover status shown in the header. It is kept out of the adapter list, so tap handlers
	 * add it to the id list separately.
	 */
	private Status mHeaderStatus;
	/**
	 * Set by onUpdate and a title refresh. When true, showContent clears the adapter before adding
	 * the new rows instead of appending.
	 */
	private Boolean isUpdate;
	/**
	 * Snapshot of the no-picture setting taken in init. getBitMap also rereads the live setting on
	 * every call.
	 */
	private Boolean isNoPic;
	private String mLocalMaxId;
	private String maxArticleId;
	/**
	 * getBitMap compares each URL against this one to tell the header image from row thumbnails.
	 * It must therefore be set before getBitMap is called for the header.
	 */
	private String mHeaderImageUrl;
	private int mColor = 0;

	/**
	 * Distance is in dp and converted through Util.dip2px in onFling. The velocity is compared
	 * directly against GestureDetector's pixels-per-second values.
	 */
	private static final int FLING_MIN_DISTANCE = 160;
	private static final int FLING_MIN_VELOCITY = 300;
	private static final int COLOR_BLUE = 0;
	private static final int COLOR_RED = 1;
	private static final int COLOR_YELLOW = 2;
	private static final int COLOR_GREEN = 3;
	private GestureDetector mDetector;
	private int mListViewState = 0;
	private int mFirstVisiblePosition = 0;
	private String maxId;
	private ArrayList<Status> intentList = new ArrayList<Status>();
	private Animation rotateAnimation;
	private ImageFetcher mImageFetcher;
	private boolean isDynamicSection = false;
	private boolean isOffline = false;
	private boolean isFromShortCut = false;

	/**
	 * Last position and screen y of the bottom row, remembered between idle scroll stops. The
	 * scroll listener and onFling use them together to decide when an upward fling may load more.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;
	/**
	 * Cleared by loadMore, so a new page needs a fresh stop at the bottom before a fling can
	 * trigger another.
	 */
	private boolean mScrollToBottom = false;
	private ArrayList<Status> mNetworkStatusList;
	private ArrayList<Status> mLocalStatusList;
	private ArrayList<Status> mOfflineStatusList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.setWindowHardWareAccelerated(this);
		mWboardApplication = (WboardApplication) getApplication();
		// findViews must run before init, because init touches mLoadMoreTextView (through
		// addRightButton), mComposeText and mListView.
		findViews();
		init();
	}

	private void findViews() {
		// The base class's title bar is hidden because this layout draws its own title row, shadow
		// and buttons.
		mTitleBar.setVisibility(View.GONE);
		mTitleShadow.setVisibility(View.GONE);
		mComposeText = (TextView) findViewById(R.id.compose_title_text);
		mComposeAddButton = findViewById(R.id.compose_add_button);
		mComposeShadow = (ImageView) findViewById(R.id.compose_title_shadow_view);
		mMediaCardUpdateShowImage = (ImageView) findViewById(R.id.compose_card_show);
		mMediaCardButton = (ImageButton) findViewById(R.id.compose_card_button);
		mProgressBar = findViewById(R.id.waitingLayout);
		mListView = (ListView) findViewById(R.id.compose_listview);
		mPullDownView = (PullDownView) findViewById(R.id.compose_pull_view);
		// The footer, and the header below, are added here, before init calls setAdapter. Older
		// platform versions require list headers and footers to be added first.
		mLoadMoreView = mInflater.inflate(R.layout.vw_load_more_view_1, null);
		mLoadMoreViewLoading = mLoadMoreView.findViewById(R.id.loading_view);
		mLoadMoreViewLoad = mLoadMoreView.findViewById(R.id.load_more_view);
		mLoadMoreText1 = (TextView) mLoadMoreView
				.findViewById(R.id.load_more_text);
		mLoadMoreText2 = (TextView) mLoadMoreView.findViewById(R.id.addmore);
		mListView.addFooterView(mLoadMoreView);

		mPullDownView.setUpdateHandle(this);

		// With a header, ListView position 0 is the header, so row taps read adapter index
		// position - 1. getItem returns null for an index past the end, and status then stays a
		// blank Status.
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					Status status = new Status();
					if (mHasHeader) {
						if (mAdapter.getItem(position - 1) != null) {
							status = (Status) mAdapter.getItem(position - 1);
							// mArticleUrl is overwritten only for "article" statuses that have a
							// non-empty URL. For other rows the field keeps whatever it held
							// before.
							if (status.getType().equals("article")
									&& status.getArticle() != null
									&& !mDataCenter.isStringNull(status
											.getArticle().getUrl())) {
								mArticleUrl = status.getArticle().getUrl();
							}
						}
					} else {
						if (mAdapter.getItem(position) != null) {
							status = (Status) mAdapter.getItem(position);
							if (status.getType().equals("article")
									&& status.getArticle() != null
									&& !mDataCenter.isStringNull(status
											.getArticle().getUrl())) {
								mArticleUrl = status.getArticle().getUrl();
							}
						}
					}

					Intent intent = new Intent();
					intent.setClass(ComposingActivity.this,
							DetailPageActivity.class);
					intent.putExtra("article_id", status.getId_());
					intent.putExtra("section_id", mSectionId);
					intent.putExtra("name", mSectionName);
					// Both lists are cleared and refilled so the detail page receives every shown
					// id and title in list order, header first.
					mArticleList.clear();
					mTitleList.clear();
					if (mHasHeader) {
						mArticleList.add(mHeaderStatus.getId_());
						mTitleList.add(mHeaderStatus.getTitle());
					}
					for (Status news : mAdapter.getList()) {
						mArticleList.add(news.getId_());
						mTitleList.add(news.getTitle());
					}
					intent.putStringArrayListExtra("article_list", mArticleList);
					intent.putStringArrayListExtra("title_list", mTitleList);
					intent.putExtra("original", "compose");
					if (!mDataCenter.isStringNull(mArticleUrl)) {
						intent.putExtra("url", mArticleUrl);
					}
					intent.putExtra("status", status);
					intent.putExtra("display_type", mDisplayType);
					if (mSection != null) {
						intent.putExtra("poly_meric", mSection.getPolymeric());
					}
					intent.putExtra("color", mColor);
					// Uses request code 0, which onActivityResult checks for a subscription result
					// from the detail page.
					ComposingActivity.this
							.startActivityForResult(intent, 0);
					final WboardApplication app = (WboardApplication) getApplication();
					app.setTowhere(intent);
					overridePendingTransition(R.anim.activity_enter,
							R.anim.activity_exit);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Image work pauses during a fling so decoding does not compete with fast scrolling. It
		// resumes on touch-scroll or idle.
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
					if (mAdapter != null) {
						// The rows are rebound when scrolling stops. getView calls getBitMap
						// again, so thumbnails skipped while work was paused are requested once
						// more.
						mAdapter.notifyDataSetChanged();
					}
					if (mFirstVisiblePosition == 0) {
						mComposeShadow.setVisibility(View.INVISIBLE);
					} else {
						mComposeShadow.setVisibility(View.VISIBLE);
					}
					// Remember where the list last stopped at the bottom so a later upward fling can load more
					if(view.getLastVisiblePosition() == (view.getCount()-1)){
						// The bottom row's on-screen y tells apart two idle stops at the same
						// position. Suppose the first stop at the bottom has position 20 and y 900
						// against the saved 0 and 0. The flag is set, both values are stored, and
						// the return skips the reset.
						View v=(View)view.getChildAt(view.getChildCount()-1);
						int[] loc = new int[2];
						v.getLocationOnScreen(loc);
						int y1=loc[1];
						Log.e("x"+loc[0], "y"+loc[1]);
						// A second stop at the same position 20 and y 900 matches both saved
						// values. The flag is set again, and the values then fall through to the
						// reset below. A mix, such as the same position at a different y, only
						// resets.
						if(view.getLastVisiblePosition()!=getLastVisiblePosition&&lastVisiblePositionY!=y1){
							mScrollToBottom = true;
							getLastVisiblePosition = view.getLastVisiblePosition();
							lastVisiblePositionY = y1;
							return;
						}else if(view.getLastVisiblePosition()==getLastVisiblePosition&&lastVisiblePositionY==y1){
							mScrollToBottom = true;
						}
					}
					// Reached when the list is not at the bottom, or after the repeat stop. The
					// next bottom stop then counts as a first stop again.
					getLastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The title shadow is hidden only while the first list row, header or item, is the
				// top visible row.
				mFirstVisiblePosition = firstVisibleItem;
				if (mFirstVisiblePosition == 0) {
					mComposeShadow.setVisibility(View.INVISIBLE);
				} else {
					mComposeShadow.setVisibility(View.VISIBLE);
				}
			}
		});

		// Inflated once and kept hidden until a cover status is chosen. The refresh and first-page
		// code add or remove it from the list as covers come and go.
		mHeaderView = mInflater.inflate(R.layout.vw_compose_listview_header,
				null);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.img);
		mHeaderTitle = (TextView) mHeaderView.findViewById(R.id.header_title);
		mHeaderView.setVisibility(View.GONE);
		// Opens the header status with the same id and title lists as a row tap. The URL is added
		// only when the header's URL is not blank, and no "color" extra is sent from here.
		mHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String article_id = mHeaderId;
				Intent intent = new Intent();
				intent.setClass(ComposingActivity.this,
						DetailPageActivity.class);
				intent.putExtra("article_id", article_id);
				intent.putExtra("section_id", mSectionId);
				intent.putExtra("name", mSectionName);
				mArticleList.clear();
				mTitleList.clear();
				if (mHasHeader) {
					mArticleList.add(mHeaderStatus.getId_());
					mTitleList.add(mHeaderStatus.getTitle());
				}
				for (Status news : mAdapter.getList()) {
					mArticleList.add(news.getId_());
					mTitleList.add(news.getTitle());
				}
				intent.putStringArrayListExtra("article_list", mArticleList);
				intent.putStringArrayListExtra("title_list", mTitleList);
				intent.putExtra("status", mHeaderStatus);
				if (!TextUtils.isEmptyOrBlank(mHeaderUrl)) {
					intent.putExtra("url", mHeaderUrl);
				}
				intent.putExtra("original", "compose");
				intent.putExtra("display_type", mDisplayType);
				if (mSection != null) {
					intent.putExtra("poly_meric", mSection.getPolymeric());
				}
				ComposingActivity.this.startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.activity_enter,
						R.anim.activity_exit);
				final WboardApplication app = (WboardApplication) getApplication();
				app.setTowhere(intent);

			}
		});
		mListView.addHeaderView(mHeaderView);
		mLoadMoreView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		mLoadMoreTextView = (TextView) mLoadMoreView
				.findViewById(R.id.load_more_text);
		mLoadMoreAddBtn = (ImageButton) mLoadMoreView
				.findViewById(R.id.load_more_sub_btn);
		// Reacts only for guests. Login uses request code 1013, which onLoginSuccessFinished
		// handles.
		mLoadMoreAddBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("guest".equals(mLoginState)) {
					showLoginView(1013, null);
				}
			}
		});

		mBackButton = findViewById(R.id.compose_back);
		mBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		mComposeAddButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addSection();
			}
		});

		// Logged-in users open the media card screen. Guests get the same 1013 login prompt as the
		// footer button.
		mMediaCardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (DataCenter.shareInstance().isUserLogin()) {
					go2MediaCard(mSection, mMediaUser);
				} else {
					showLoginView(1013, null);
				}

			}
		});
	}

	/**
	 * The footer text picks the branch. The load_more text fetches the next page. Any other text,
	 * the subscribe prompt, calls afterLogin, which subscribes and then loads.
	 */
	private void loadMore() {
		if (mLoadMoreTextView.getText().equals(
				getResources().getString(R.string.load_more))) {
			if (!Util.isNetworkConnected(mWboardApplication)) {
				Toast.makeText(mWboardApplication,
						getResources()
								.getString(R.string.network_connection_error),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// An empty list gives no last id to page from, so nothing is sent.
			if (mAdapter.getList().isEmpty()) {
				return;
			}
			
			mLoadMoreViewLoad.setVisibility(View.GONE);
			mLoadMoreViewLoading.setVisibility(View.VISIBLE);
			
			// The page number advances before the request goes out, for example "1" becomes "2".
			// The task results then reach the append branch of showContent.
			mScrollToBottom = false;
			isMore = true;
			if (mCurPage != null) {
				int page = Integer.parseInt(mCurPage);
				mCurPage = String.valueOf(page + 1);
			} else {
				return;
			}
			// Both branches send the id of the last adapter row as the max id. Only the command
			// differs: dynamic sections use the dynamic update command, others
			// SectionLoadMoreCommand.
			if (!isDynamicSection) {

				
				GetSectionInfoMsg params = new GetSectionInfoMsg();
				Section section = new Section();
				section.setId_(mSectionId);
				section.setDisplay_type(mDisplayType);
				params.setSection(section);
				int size = mAdapter.getList().size();
				if (size > 0) {
					String max_id = mAdapter.getList().get(size - 1)
							.getId_();
					params.setSectionMaxId(max_id);
					mMoreStatusTask = new MoreStatusTask();
					mMoreStatusTask.execute(params);
				}
				
			} else {
				GetSectionInfoMsg params = new GetSectionInfoMsg();
				Section section = new Section();
				section.setId_(mSectionId);
				section.setDisplay_type(mDisplayType);
				int size = mAdapter.getList().size();
				if (size > 0) {
					String max_id = mAdapter.getList().get(size - 1)
							.getId_();
					params.setSectionMaxId(max_id);
					params.setSection(section);
					mDynamicSectionMoreStatusTask = new DynamicSectionMoreStatusTask();
					mDynamicSectionMoreStatusTask.execute(params);
					
				}
				
			}
		} else {
			afterLogin();
		}

	}


	/**
	 * If HomeActivity has not finished its setup, it is started first, so finishing here still
	 * leaves it on the back stack. Both paths use the back animation.
	 */
	private void close() {
		if (!HomeActivity.initComplete) {
			Intent intent = new Intent();
			intent.setClass(ComposingActivity.this, HomeActivity.class);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
		overridePendingTransition(R.anim.activity_back_enter,
				R.anim.activity_back_exit);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only request 0, result code 0 and a "subResult" of "successful" switch the screen to
			// its subscribed state. Any exception in here is printed and dropped.
			if (requestCode == 0 && resultCode == 0 && data != null) {
				String subResult = data.getStringExtra("subResult");
				if (!(TextUtils.isEmptyOrBlank(subResult))) {
					if (subResult.equals("successful")) {
						addRightButton(true);
						mLoadMoreTextView.setText(getResources().getString(
								R.string.load_more));
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * There are two entry paths. A deep link URI supplies section_id and name, and the section is
	 * looked up among subscribed sections, so it may be null. Otherwise the "section" extra must
	 * be present, because its id is read at once.
	 */
	private void init() {
		Intent intent = getIntent();
		Uri uri = intent.getData();
		mDataCenter = DataCenter.shareInstance();
		if (uri != null
				&& uri.toString().startsWith("shiyesina://list?")) {
			mSectionId = uri.getQueryParameter("section_id");
			mSection = mDataCenter.getSubcribedSection(mSectionId);
			// Two fixed section ids are refused to guests with a toast. close() then finishes the
			// screen, and the return skips the rest of setup.
			if (!mDataCenter.isUserLogin() && "962".equals(mSectionId)) {
				Toast.makeText(ComposingActivity.this, "未登录用户，此源不可查看",
						Toast.LENGTH_SHORT).show();
				close();
				return;
			}
			if (!mDataCenter.isUserLogin() && "1556".equals(mSectionId)) {
				Toast.makeText(ComposingActivity.this, "未登录用户，此源不可查看",
						Toast.LENGTH_SHORT).show();
				close();
				return;
			}
			mDisplayType = "default";
			mSectionName = uri.getQueryParameter("name");
			intentList = new ArrayList<Status>();
			// Without a subscribed Section the deep link keeps display type "default" and the name
			// from the URI, and the section is treated as not dynamic.
			if (mSection != null) {
				mSectionName = mSection.getName();
				mDisplayType = mSection.getDisplay_type();
				String dynamic = mSection.getDynamic();
				// A dynamic value of exactly "1" marks a dynamic section. Such sections refresh in
				// two steps: an article id list first, then the statuses for those ids.
				if (!android.text.TextUtils.isEmpty(dynamic) && dynamic.equals("1")) {
					isDynamicSection = true;
				}
			}
			isFromShortCut = true;
		} else {
			isFromShortCut = false;
			mSection = (Section) intent.getSerializableExtra("section");
			mSectionId = mSection.getId_();
			isOffline = intent.getBooleanExtra("isOffline", false);
			mSectionName = mSection.getName();
			mDisplayType = mSection.getDisplay_type();
			// A missing "list" extra becomes an empty list, so the later size checks see 0.
			intentList = (ArrayList<Status>) intent.getSerializableExtra("list");
			if (intentList == null) {
				intentList = new ArrayList<Status>();
			}
			String dynamic = mSection.getDynamic();
			if (!android.text.TextUtils.isEmpty(dynamic) && dynamic.equals("1")) {
				isDynamicSection = true;
			}
		}

		// The image cache path uses mSectionId, so this call must come after the id is set on both
		// paths.
		initImageFetcher();
		mComposeText.setText(mSectionName);
		View leftView = mInflater.inflate(R.layout.vw_titlebar_left, null);
		setLeftView(leftView);

		mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh,
				null);
		mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
		mRefreshPb = mRefreshView.findViewById(R.id.pb);
		mDetector = new GestureDetector(this);
		isToSubscribe = false;
		isMore = false;
		isRefresh = false;
		isToSaveOrUpdate = false;
		mSectionList = new LinkedList<String>();
		mArticleList = new ArrayList<String>();
		mTitleList = new ArrayList<String>();

		if (!mDataCenter.isUserLogin()) {
			mLoginState = "guest";
		} else {
			mLoginState = "user";
		}
		if (mLoginState != null) {
			mSectionList = Util.getSubscribedSectionList(
					getApplicationContext(), mLoginState);
		}

		// The refresh button shows when the id is in the saved list or is one of the two fixed
		// ids. Otherwise the add button and subscribe prompt show. A true "subscribed" extra
		// switches to the refresh button afterwards regardless.
		if (mSectionList.contains(mSectionId)|| mSectionId.equals("962") || mSectionId.equals("1556")) {
			addRightButton(true);
		} else {
			addRightButton(false);
		}
		boolean isSubscribed = intent.getBooleanExtra("subscribed", false);
		if (isSubscribed) {
			addRightButton(true);
		}

		mNetworkStatusList = new ArrayList<Status>();
		mLocalStatusList = new ArrayList<Status>();
		mOfflineStatusList = new ArrayList<Status>();

		mAdapter = new ComposingAdapter();
		mListView.setAdapter(mAdapter);
		// The list stays hidden until the first result reaches showContent or a task makes it
		// visible.
		mListView.setVisibility(View.GONE);

		
		mCurPage = "1";
		mHasHeader = false;
		isUpdate = false;
		isNoPic = Util.getNoPic(this);

		// The "shortcut" extra makes an intent-path launch behave like a deep link.
		if (!isFromShortCut) {
			isFromShortCut = intent.getBooleanExtra("shortcut", false);
		}

		// Shortcut launches always fetch from the network. Without one, exactly 12 passed statuses
		// (section not 1556) are shown directly, and section 1556 shows any non-empty passed list.
		// Otherwise stored data is read, unless offline, in which case nothing loads and the list
		// stays hidden.
		if (isFromShortCut) { 
			if (isDynamicSection) {
				GetSectionArticleIdListMsg paraMsg = new GetSectionArticleIdListMsg();
				paraMsg.setSection_id(mSectionId);
				mArticleIdTask = new UpdateArticleIdTask();
				mArticleIdTask.execute(paraMsg);
			} else {
				// Stored data for this section is deleted before the network refresh.
				mDataCenter.deleteAllSectionData(mSectionId, this);
				GetSectionInfoMsg params = new GetSectionInfoMsg();
				Section section = new Section();
				section.setId_(mSectionId);
				section.setDisplay_type(mDisplayType);
				params.setSection(section);
				mUpdateStatusTask = new UpdateStatusTask();
				mUpdateStatusTask.execute(params);
			}
		} else if (intentList != null && intentList.size() == 12 && !"1556".equals(mSectionId)) {
			mPullDownView.endUpdate();
			mPullDownView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			showContent(intentList);
		} else if (intentList != null && intentList.size() > 0 && "1556".equals(mSectionId)) {
			mPullDownView.endUpdate();
			mPullDownView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			showContent(intentList);
		} else if (!isOffline) {
			GetSectionInfoMsg params = new GetSectionInfoMsg();
			Section section = new Section();
			section.setId_(mSectionId);
			params.setSection(section);
			mLocalStatusTask = new LocalStatusTask();
			mLocalStatusTask.execute(params);
		}
		// The media card button needs the section's media user; the dot shows new cards.
		if (mSection != null && mSection.getMediaweibo() != null
				&& !mSection.getMediaweibo().equals("0")) {
			// Both calls return at once when mSection is null. Here the guard already ensures a
			// media id other than "0".
			queryMediaUser();
			queryMediaCardUpdateFromNetwork();
		}

		Logger.UI.debug("current thread: " + Thread.currentThread().toString());
	}

	/**
	 * With true, the refresh view goes on the right and the footer offers loading. With false, a
	 * new ImageButton becomes both mAddButton and mRefreshView, and the footer asks the user to
	 * subscribe.
	 */
	public void addRightButton(boolean isSubscribed) {
		if (isSubscribed) {
			setRightView(mRefreshView);
			mComposeAddButton.setVisibility(View.GONE);
			mLoadMoreTextView.setText(R.string.load_more);
		} else {
			isToSubscribe = true;
			// mRefreshPb and mRefreshButton still point into the earlier inflated refresh view,
			// not into this button.
			mRefreshView = mAddButton = new ImageButton(this);
			mAddButton.setBackgroundResource(R.drawable.compose_title_right);
			mAddButton.setImageResource(R.drawable.icon_add);
			mAddButton.setPadding(0, -2, 0, 0);
			setRightView(mAddButton);
			mComposeAddButton.setVisibility(View.VISIBLE);
			mLoadMoreTextView.setText(R.string.subscribe_section_for_more);
		}
	}

	/**
	 * In subscribe mode the saved list is reread and capped at MAX_SUB. A section not yet saved is
	 * then added and the add button fades out. Otherwise the tap starts a refresh from a newly
	 * inflated refresh view.
	 */
	@Override
	public void onClickRight() {
		if (isToSubscribe) {
			if (mSection != null) {
				// Reread from storage so subscriptions saved by other screens count toward the
				// cap.
				mSectionList = Util.getSubscribedSectionList(this, mLoginState);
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
				} else if (!mSectionList.contains(mSection.getId_())) {
					// isToSubscribe clears at once, so the next tap on the same button takes the
					// refresh branch. When the fade ends, the button's icon and the footer text
					// change.
					addSubscribeSection(mSection.getId_(), mSection);

					isToSubscribe = false;
					final Animation fadeOut = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.fade_out);
					fadeOut.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mAddButton.setImageResource(R.drawable.icon_refresh);
							mLoadMoreTextView.setText(R.string.load_more);
						}
					});
					mAddButton.startAnimation(fadeOut);
				}
			}
		} else {

			// A fresh refresh view is inflated each time, with its spinner shown. stopTitleRefresh
			// then acts on these newest views.
			mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh,
					null);
			mRefreshButton = mRefreshView
					.findViewById(R.id.compose_refresh_view);
			mRefreshPb = mRefreshView.findViewById(R.id.pb);
			setRightView(mRefreshView);
			mRefreshButton.setVisibility(View.GONE);
			mRefreshPb.setVisibility(View.VISIBLE);
			mRefreshView.setBackgroundDrawable(null);

			// Scrolls to the top before asking the pull view to update, then resets paging so the
			// result replaces the first page.
			mListView.setSelection(0);
			mPullDownView.update();
			mCurPage = "1";
			isUpdate = true;
		}
	}

	/**
	 * Reverses the title refresh state by hiding the spinner and showing the refresh icon again.
	 */
	private void stopTitleRefresh() {
		mRefreshPb.setVisibility(View.GONE);
		mRefreshButton.setVisibility(View.VISIBLE);
	}

	public void showRefreshAnimation(View view) {
		float pivotX = view.getWidth() / 2.0f;
		float pivogY = view.getHeight() / 2.0f;
		float fromDegrees = 0f;
		// 100 full turns over 100,000 ms is one turn per second at linear speed. The pivot is the
		// view's centre, which is 0,0 if the view has no size yet.
		float toDegrees = 100 * 360.0f;
		rotateAnimation = new RotateAnimation(fromDegrees, toDegrees, pivotX,
				pivogY);
		rotateAnimation.setDuration(100000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillAfter(false);
		view.setAnimation(rotateAnimation);
		mRefreshView.setBackgroundDrawable(null);
		rotateAnimation.startNow();
	}

	/**
	 * Works like the subscribe branch of onClickRight, but fades the inline add button. An already
	 * saved id is not added again, yet isToSubscribe still clears and the fade still runs.
	 */
	private void addSection() {
		if (mSection != null) {
			mSectionList = Util.getSubscribedSectionList(this, mLoginState);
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
			} else {
				// Both callers check contains first, because addSubscribeSection appends without
				// checking for duplicates.
				if (!mSectionList.contains(mSection.getId_())) {
					addSubscribeSection(mSection.getId_(), mSection);
				}

				isToSubscribe = false;
				final Animation fadeOut = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_out);
				fadeOut.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mComposeAddButton.setVisibility(View.GONE);
						mLoadMoreTextView.setText(R.string.load_more);
					}
				});
				mComposeAddButton.startAnimation(fadeOut);
			}
		}
	}

	/**
	 * Called from loadMore when the footer shows the subscribe prompt. It subscribes first, so the
	 * footer text is the load_more text again before the page request.
	 */
	private void afterLogin() {
		addSection();
		loadMoreCompose();
	}

	/**
	 * Sends the next page request with the command for the section's type.
	 */
	private void loadMoreCompose() {
		// With no rows there is no last id to page from, so only the footer text is reset.
		if (mAdapter.getList().isEmpty()) {
			mLoadMoreTextView.setText(R.string.load_more);
			return;
		}
		mLoadMoreViewLoad.setVisibility(View.GONE);
		mLoadMoreViewLoading.setVisibility(View.VISIBLE);
		mLoadMoreTextView.setText(R.string.load_more);
		isMore = true;
		if (mCurPage != null) {
			int page = Integer.parseInt(mCurPage);
			mCurPage = String.valueOf(page + 1);
		} else {
			return;
		}
		GetSectionInfoMsg params = new GetSectionInfoMsg();
		Section section = new Section();
		section.setId_(mSectionId);
		section.setDisplay_type(mDisplayType);
		params.setSection(section);
		// The list is not empty here: the next page follows its last row.
		params.setSectionMaxId(mAdapter.getList().get(mAdapter.getList().size() - 1).getId_());
		if (!isDynamicSection) {
			mMoreStatusTask = new MoreStatusTask();
			mMoreStatusTask.execute(params);
		} else {
			mDynamicSectionMoreStatusTask = new DynamicSectionMoreStatusTask();
			mDynamicSectionMoreStatusTask.execute(params);
		}

	}

	/**
	 * Appends to the in-memory list, saves it under the current login state, then registers the
	 * section with DataCenter. Callers must prevent duplicate ids.
	 */
	private void addSubscribeSection(String id, Section section) {
		mSectionList.add(id);
		Util.saveSubscribedSectionList(this, mLoginState, mSectionList);
		mDataCenter.addSubcribedSection(section);
	}

	/**
	 * Second step of a dynamic refresh, started by UpdateArticleIdTask. Its result is merged by
	 * showUpdateBackContent. Unlike UpdateStatusTask, it does not remove the header view when no
	 * cover is chosen.
	 */
	private class UpdateAsyncTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			TNF_Command command = new SectionLoadUpdateDynamicCommand(
					getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The command result is either a status list or an ErrorMsg. Both error cases end the
			// pull and show the same toast, and any other type only reaches the cleanup below.
			Object object = ((TNF_Command) result).getResult();
			if (object instanceof List<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) object;
				if (mPullDownView.getVisibility() == View.GONE) {
					mPullDownView.setVisibility(View.VISIBLE);
				}
				if (mListView.getVisibility() == View.GONE) {
					mListView.setVisibility(View.VISIBLE);
				}
				if (mProgressBar.getVisibility() == View.VISIBLE) {
					mProgressBar.setVisibility(View.GONE);
				}
				showUpdateBackContent(locList);
				if (mHasHeader) {
					if (mHeaderView.getVisibility() == View.GONE) {
						mHeaderView.setVisibility(View.VISIBLE);
					}
					if (mHeaderImageView.getVisibility() == View.GONE) {
						mHeaderImageView.setVisibility(View.VISIBLE);
					}
				}
			} else if (object instanceof ErrorMsg) {
				ErrorMsg msg = (ErrorMsg) object;
				if (msg.getErrMsg().equals("http_response_fail")) {
					mPullDownView.endUpdate();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.network_error_no_connection),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.network_error_no_connection),
							Toast.LENGTH_SHORT).show();
					mPullDownView.endUpdate();
				}
			}
			// Ends the pull gesture and the title spinner on every outcome.
			mPullDownView.endUpdate();
			stopTitleRefresh();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * First step of a dynamic refresh: fetches the section's article id list, then starts
	 * UpdateAsyncTask with the full section and those ids.
	 */
	private class UpdateArticleIdTask extends AsyncTask<Object, Void, Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			TNF_Command command = new SectionUpdateArticleIdCommand(
					getApplicationContext());
			System.out.println(params[0]);
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				Object object = ((TNF_Command) result).getResult();
				if (object instanceof List<?>) {
					@SuppressWarnings("unchecked")
					ArrayList<String> list = (ArrayList<String>) object;
					// The count is always sent, even 0, but the id list string is set only when
					// there is at least one id.
					int count = list.size();
					GetSectionInfoMsg param = new GetSectionInfoMsg();
					param.setSection(mSection);
					if (count > 0) {

						String idList = com.sina.wboard.util.Util.arraylistToString(list);
						System.out.println(idList);
						param.setId_list(idList);
					}
					param.setSectionCount(String.valueOf(count));

					mAsyncTask = new UpdateAsyncTask();
					mAsyncTask.execute(param);
				} else if (object instanceof ErrorMsg) {
					// On failure the chain stops here, so the spinners are stopped in this branch.
					Toast.makeText(
							mWboardApplication,
							getResources().getString(
									R.string.network_connection_error),
							Toast.LENGTH_SHORT).show();
					if (mProgressBar.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.GONE);
					}
					mPullDownView.endUpdate();
					stopTitleRefresh();
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Merges a refresh result into the rows already shown. A result of exactly 12 (one full page)
	 * replaces the old rows, and so does any non-empty result for section 1556. Otherwise new rows
	 * go in front of the old ones. The first status with an image, unless pictures are off, is
	 * taken out of the result and becomes the cover header. With no such status the current header
	 * stays, and a replaced header goes back into the list before the old rows. Example: with 12
	 * rows shown and 5 arriving with one cover, the cover goes to the header and the list holds
	 * 4 + 1 + 12 = 17 rows.
	 */
	private void showUpdateBackContent(ArrayList<Status> list) {
		// The pull and title spinners stop before merging, whatever the result size.
		mPullDownView.endUpdate();
		stopTitleRefresh();
		// This is the adapter's own list object, so clear() empties the shown rows at once.
		// setList later swaps newList in.
		ArrayList<Status> showList = (ArrayList<Status>) mAdapter.getList();
		int size = list.size();
		if (size == 12) {
			showList.clear();
		}
		if (size > 0) {
			if ("1556".equals(mSectionId)) {
				showList.clear();
			}
		}
		boolean isHeaderSwitch = false;
		ArrayList<Status> newList = new ArrayList<Status>();
		Status Cover = null;

		// Removing from the list inside a for-each is tolerated only because break follows at
		// once. Continuing the loop would throw ConcurrentModificationException.
		for (Status status : list) {
			if (!isNoPic && status.getArticle() != null
					&& status.getArticle().getImage() != null) {
				isHeaderSwitch = true;
				Cover = status;
				list.remove(status);
				break;
			}
		}

		// There are four cases: with or without an old header, and with or without a new cover.
		// Only a switch from an old header puts the old header back into the rows.
		if (mHeaderStatus != null) {
			if (isHeaderSwitch) {
				Status temp = mHeaderStatus;
				// The header view may have been removed by showContent or UpdateStatusTask when no
				// cover existed, so it is added back first.
				if (mListView.getHeaderViewsCount() == 0) {
					mListView.addHeaderView(mHeaderView);
				}
				mHeaderStatus = Cover;
				mHeaderImageUrl = Cover.getArticle().getImage().getUrl();
				getBitMap(mHeaderImageUrl, mHeaderImageView, mSectionId);
				if (Cover.getType().equals("weibo")) {
					mHeaderTitle.setText(Html.fromHtml(Cover.getArticle().getTitle()));
				} else {
					mHeaderTitle.setText(Html.fromHtml(Cover.getTitle()));
				}
				mHasHeader = true;
				mHeaderId = Cover.getId_();
				mHeaderUrl = Cover.getArticle().getUrl();
				for (Status Microblog : list) {
					newList.add(Microblog);
				}
				// The old header lands after the new rows and before the old ones. For example, 3
				// new rows, 1 old header and 10 shown rows make 14.
				newList.add(temp);
				newList.addAll(showList);
				mAdapter.setList(newList);
				mAdapter.notifyDataSetChanged();
			} else {
				for (Status Microblog : list) {
					newList.add(Microblog);
				}
				newList.addAll(showList);
				mAdapter.setList(newList);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// With no earlier header, a new cover only fills the header. The rows are the new
			// statuses followed by the old ones.
			if (isHeaderSwitch) {
				if (mListView.getHeaderViewsCount() == 0) {
					mListView.addHeaderView(mHeaderView);
				}
				mHeaderStatus = Cover;
				mHeaderImageUrl = Cover.getArticle().getImage().getUrl();
				getBitMap(mHeaderImageUrl, mHeaderImageView, mSectionId);
				if (Cover.getType().equals("weibo")) {
					mHeaderTitle.setText(Html.fromHtml(Cover.getArticle().getTitle()));
				} else {
					mHeaderTitle.setText(Html.fromHtml(Cover.getTitle()));
				}
				mHasHeader = true;
				mHeaderId = Cover.getId_();
				mHeaderUrl = Cover.getArticle().getUrl();
				for (Status Microblog : list) {
					newList.add(Microblog);
				}
				newList.addAll(showList);
				mAdapter.setList(newList);
				mAdapter.notifyDataSetChanged();
			} else {
				for (Status Microblog : list) {
					newList.add(Microblog);
				}
				newList.addAll(showList);
				mAdapter.setList(newList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Used for stored data, passed-in lists and next pages. While mCurPage is "1" it builds the
	 * first page and picks a cover. For later pages it only appends.
	 */
	private void showContent(ArrayList<Status> list) {
		// A first load that is not paging drops any earlier header before a cover is chosen.
		if (!isMore) {
			mHeaderImageUrl = "";
			mHasHeader = false;
		}

		mListView.setVisibility(View.VISIBLE);
		if (isRefresh) {
			mProgressBar.setVisibility(View.GONE);
		}
		ArrayList<Status> statusList = new ArrayList<Status>();

		if (mCurPage == "1") {
			if (mDisplayType.equals("article")
					&& list.size() < PAGE_SIZE) {
				// In "article" display, a first page shorter than 12 has no footer. A single
				// status is shown as a plain row with no header.
				if (list.size() == 1) {

					mHeaderView.setVisibility(View.GONE);
					if (isUpdate) {
						mListView.removeHeaderView(mHeaderView);
						mAdapter.clearList();
						mAdapter.addItems(list);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.removeHeaderView(mHeaderView);
						mAdapter.addItems(list);
						mAdapter.notifyDataSetChanged();
					}
					mListView.removeFooterView(mLoadMoreView);
					return;
				} else {
					mListView.removeFooterView(mLoadMoreView);
				}
			}

			// The first status with an article image wins, unless pictures are off. For example,
			// with 12 statuses and the first image at index 3, that status becomes the header and
			// 11 rows stay in their order.
			for (Status status : list) {
				if (!isNoPic && status.getArticle() != null
						&& status.getArticle().getImage() != null) {
					Status Cover = status;
					mHeaderStatus = Cover;
					mHeaderImageUrl = Cover.getArticle().getImage().getUrl();
					getBitMap(mHeaderImageUrl, mHeaderImageView, mSectionId);
					if (Cover.getType().equals("weibo")) {
						mHeaderTitle.setText(Html.fromHtml(Cover.getArticle()
								.getTitle()));
					} else {
						mHeaderTitle.setText(Html.fromHtml(Cover.getTitle()));
					}
					mHeaderView.setVisibility(View.VISIBLE);
					mHasHeader = true;
					mHeaderId = Cover.getId_();
					mHeaderUrl = Cover.getArticle().getUrl();

					// The cover moves to index 0 of the caller's list, which is intentList on the
					// init path. The copy in statusList then drops it, so the adapter never holds
					// the cover.
					list.remove(Cover);
					list.add(0, Cover);

					for (Status Microblog : list) {
						statusList.add(Microblog);
					}

					statusList.remove(Cover);
					// During a refresh the old rows are dropped. Otherwise the first page is
					// appended to whatever is already there.
					if (isUpdate) {
						mAdapter.clearList();
						mAdapter.addItems(statusList);
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter.addItems(statusList);
						mAdapter.notifyDataSetChanged();
					}

					break;
				}
			}
			// Without a cover, the header view is hidden and detached, and every status becomes a
			// row.
			if (!mHasHeader) {
				mHeaderView.setVisibility(View.GONE);

				if (isUpdate) {
					mListView.removeHeaderView(mHeaderView);
					mAdapter.clearList();
					mAdapter.addItems(list);
					mAdapter.notifyDataSetChanged();
				} else {
					mListView.removeHeaderView(mHeaderView);
					mAdapter.addItems(list);
					mAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// Later pages are appended after the existing rows, and the full-screen progress is
			// hidden.
			mAdapter.addItems(list);
			mAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads the section's stored statuses with LocSectionUpdateCommand and shows them through
	 * showContent as the first page.
	 */
	private class LocalStatusTask extends AsyncTask<Object, Object, Object> {
		private LocSectionUpdateCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new LocSectionUpdateCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			result = ((TNF_Command) obj).getResult();
			if (result instanceof List<?>) {
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				mPullDownView.endUpdate();
				mPullDownView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				showContent(locList);
			} else if (result instanceof ErrorMsg) {
				
				// On error only a fixed toast appears. The progress layout stays and the list
				// stays hidden.
				Toast.makeText(getApplicationContext(),
						"暂无内容", Toast.LENGTH_SHORT).show();
				
			}
		}
	}

	/**
	 * Network refresh for non-dynamic sections. It runs on shortcut launch and on pull, and its
	 * list is merged by showUpdateBackContent.
	 */
	private class UpdateStatusTask extends AsyncTask<Object, Object, Object> {
		private SectionLoadUpdateCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new SectionLoadUpdateCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			result = ((TNF_Command) obj).getResult();
			if (result instanceof List<?>) {
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				if (mPullDownView.getVisibility() == View.GONE) {
					mPullDownView.setVisibility(View.VISIBLE);
				}
				if (mListView.getVisibility() == View.GONE) {
					mListView.setVisibility(View.VISIBLE);
				}
				if (mProgressBar.getVisibility() == View.VISIBLE) {
					mProgressBar.setVisibility(View.GONE);
				}
				showUpdateBackContent(locList);
				if (mHasHeader) {
					if (mHeaderView.getVisibility() == View.GONE) {
						mHeaderView.setVisibility(View.VISIBLE);
					}
					if (mHeaderImageView.getVisibility() == View.GONE) {
						mHeaderImageView.setVisibility(View.VISIBLE);
					}
				} else {
					// Without a cover, the header view is detached so no empty header row shows
					// above the list.
					mListView.removeHeaderView(mHeaderView);
				}
			} else if (result instanceof ErrorMsg) {
				// Any error ends the title spinner. Only "http_response_fail" shows a toast; other
				// errors end the pull and redraw existing rows.
				stopTitleRefresh();
				ErrorMsg msg = (ErrorMsg) result;
				if (msg.getErrMsg().equals("http_response_fail")) {
					mPullDownView.endUpdate();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.network_error_no_connection),
							Toast.LENGTH_SHORT).show();
				} else {
					mPullDownView.endUpdate();
					try {
						if (mAdapter.getCount() > 0) {
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Next page for dynamic sections, sent with the last row's id. Because mCurPage is past "1",
	 * showContent appends the result.
	 */
	private class DynamicSectionMoreStatusTask extends
			AsyncTask<Object, Object, Object> {
		private SectionLoadUpdateDynamicCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new SectionLoadUpdateDynamicCommand(
					getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			result = ((TNF_Command) obj).getResult();
			if (result instanceof List<?>) {
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				mLoadMoreViewLoading.setVisibility(View.GONE);
				mLoadMoreViewLoad.setVisibility(View.VISIBLE);
				showContent(locList);
			} else if (result instanceof ErrorMsg) {
				ErrorMsg msg = (ErrorMsg) result;
				mLoadMoreViewLoading.setVisibility(View.GONE);
				mLoadMoreViewLoad.setVisibility(View.VISIBLE);
				String errorMsg = msg.getErrMsg();
				if (errorMsg.equals("http_response_fail")) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.network_error_no_connection),
							Toast.LENGTH_SHORT).show();
				} else if (errorMsg.equals("no_data_update")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.no_data_update),
							Toast.LENGTH_SHORT).show();
					// "no_data_update" means there are no further pages, so the footer is removed
					// and cannot start more loads.
					mListView.removeFooterView(mLoadMoreView);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.network_error_no_connection),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Next page for non-dynamic sections through SectionLoadMoreCommand. Results and errors are
	 * handled like the dynamic variant.
	 */
	private class MoreStatusTask extends AsyncTask<Object, Object, Object> {
		private SectionLoadMoreCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new SectionLoadMoreCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {
			result = ((TNF_Command) obj).getResult();
			if (result instanceof List<?>) {
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				mLoadMoreViewLoading.setVisibility(View.GONE);
				mLoadMoreViewLoad.setVisibility(View.VISIBLE);
				showContent(locList);
			} else if (result instanceof ErrorMsg) {
				ErrorMsg msg = (ErrorMsg) result;
				mLoadMoreViewLoading.setVisibility(View.GONE);
				mLoadMoreViewLoad.setVisibility(View.VISIBLE);
				String errorMsg = msg.getErrMsg();
				if (errorMsg.equals("http_response_fail")) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.network_error_no_connection),
							Toast.LENGTH_SHORT).show();
				} else if (errorMsg.equals("no_data_update")) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.no_data_update),
							Toast.LENGTH_SHORT).show();
					mListView.removeFooterView(mLoadMoreView);
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.network_error_no_connection),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private void queryMediaCardUpdateFromNetwork() {
		if (mSection != null) {
			String mediaId = mSection.getMediaweibo();
			String sectionId = mSection.getId_();
			WeiboMediaParams params = new WeiboMediaParams();
			params.setMedia_uid(mediaId);
			params.setPage(1);
			params.setSection_id(sectionId);
			// Asks for only the first page with one card. One card is enough to decide whether the
			// update marker shows.
			params.setCount(1);
			mMediaCardUpdateTask = new MediaCardUpdateTask();
			mMediaCardUpdateTask.execute(params);
		}
	}

	private class MediaCardUpdateTask extends AsyncTask<Object, Void, Object> {
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			data = params[0];
			TNF_Command command = new WeiboMediaCardCommand(
					getApplicationContext());
			return command.initWithTarget(data);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Object obj = ((TNF_Command) result).getResult();
			// An ErrorMsg hides the marker and a MediaCardListData shows it. Any other result
			// leaves it unchanged.
			if (obj instanceof ErrorMsg) {
				mMediaCardUpdateShowImage.setVisibility(View.INVISIBLE);
			} else if (obj instanceof MediaCardListData) {
				mMediaCardUpdateShowImage.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	private void queryMediaUser() {
		if (mSection != null) {
			final String mediaId = mSection.getMediaweibo();
			// A media id of null or "0" means the section has no media account, so no request is
			// sent.
			if (!"0".equals(mediaId) && mediaId != null) {
				mMediaUserTask = new MediaUserTask();
				mMediaUserTask.execute(mediaId);
			}
		}
	}

	private class MediaUserTask extends AsyncTask<Object, Void, Object> {
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			data = params[0];
			TNF_Command command = new WeiboUserShowCommand(
					getApplicationContext());
			return command.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Object obj = ((TNF_Command) result).getResult();
			// Results that are not a User are ignored, and the media card button then stays inert.
			if (obj instanceof User) {
				mMediaUser = (User) obj;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Opens the media screen only when both the section and its media user are known.
	 */
	private void go2MediaCard(Section section, User user) {
		if (section != null && user != null) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MediaMainActivity.class);
			intent.putExtra("section", section);
			intent.putExtra("media_user", user);
			startActivity(intent);
		}
	}

	/**
	 * Holds the rows below the header, never the header status itself. The tap handlers and paging
	 * code read the live list through getList.
	 */
	private class ComposingAdapter extends BaseAdapter {

		private ArrayList<Status> list = new ArrayList<Status>();

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * An out-of-range index is caught and yields null, for example a footer position.
		 */
		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				if (list != null) {
					obj = list.get(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void clearList() {
			list.clear();
		}

		public List<Status> getList() {
			return list;
		}

		/**
		 * Replaces the reference. A list obtained earlier from getList no longer reflects the
		 * rows.
		 */
		public void setList(ArrayList<Status> list) {
			this.list = list;
		}

		/**
		 * Recycled views without a holder tag are inflated again. updateView attaches the tag on
		 * first bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.vw_compose_listview_item,
						null);
			}
			updateView(convertView, position);
			return convertView;
		}

		private void updateView(View convertView, int position) {
			ComposeHolder holder = (ComposeHolder) convertView.getTag();
			if (holder == null) {
				holder = new ComposeHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.cover);
				holder.title = (TextViewEllipseEndFixed) convertView.findViewById(R.id.title);
				holder.main = (TextView) convertView.findViewById(R.id.main);
				holder.origin = (TextView) convertView.findViewById(R.id.origin);
				holder.right = convertView.findViewById(R.id.right);
				holder.gif = (ImageView) convertView.findViewById(R.id.gif);
				holder.position = position;
				convertView.setTag(holder);

			}
			long currentTime = Util.getCurrentTime();
			String time = "";

			// The age is taken from the status time, or else from the article time. An empty or
			// "0" value means now, so the age shown is zero.
			if (!mDataCenter.isStringNull(list.get(position).getTime())) {
				time = list.get(position).getTime();
			} else if (list.get(position).getArticle() != null
					&& !mDataCenter.isStringNull(list.get(position).getArticle()
					.getTime())) {
				time = list.get(position).getArticle().getTime();
			}
			// A non-numeric time string makes Long.valueOf throw NumberFormatException.
			long originTime = time.length() > 0 ? Long.valueOf(time) : Util.getCurrentTime();
			if (time.equals("0")) {
				originTime = Util.getCurrentTime();
			}

			// Statuses of type "weibo" with an article show its title and age. The body is made
			// INVISIBLE, which keeps its space. Without an article they show "@username" and up to
			// three lines of text.
			if (list.get(position).getType().equals("weibo")) {
				if (list.get(position).getArticle() != null) {
					holder.origin.setText(Util.getArticleTimeLength(currentTime,
							originTime));
					if (list.get(position).getArticle().getTitle() != null) {
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(Html
								.fromHtml(list.get(position).getArticle()
										.getTitle()));
					} else {
						holder.title.setVisibility(View.GONE);
					}
					holder.main.setVisibility(View.INVISIBLE);

				} else {
					if (list.get(position).getUser() != null
							&& !TextUtils.isEmptyOrBlank(list.get(position)
									.getUser().getUsername())) {
						holder.origin.setText("@"
								+ list.get(position).getUser().getUsername());
					}
					holder.main.setVisibility(View.VISIBLE);
					holder.title.setVisibility(View.GONE);
					holder.main.setMaxLines(3);
					// Below API level 14 the body gets no ellipsis, only the three-line cap.
					if (Build.VERSION.SDK_INT < 14) {
						holder.main.setEllipsize(null);
					} else {
						holder.main.setEllipsize(android.text.TextUtils.TruncateAt.END);
					}

					if (!TextUtils.isEmptyOrBlank(list.get(position).getText())) {
						// A repost with text and a user is appended after the status text as
						// "//@name: text" before HTML parsing.
						if (list.get(position).getRt() != null
								&& list.get(position).getRt().getText() != null
								&& list.get(position).getRt().getUser() != null) {
							
							holder.main
									.setText(Html.fromHtml(list.get(position)
											.getText()
											+ "//@"
											+ list.get(position).getRt()
													.getUser().getUsername()
											+ ": "
											+ list.get(position).getRt()
													.getText()));
						} else {
							
							holder.main.setText(Html.fromHtml(list.get(position)
									.getText()));
						}

					}

				}

				// The thumbnail comes from the status's own image. A URL ending in "gif" also
				// shows the gif badge.
				if (list.get(position).getImage() != null
						&& !TextUtils.isEmptyOrBlank(list.get(position)
								.getImage().getUrl())) {
					holder.right.setVisibility(View.VISIBLE);
					String url = list.get(position).getImage().getUrl();

					if (url.endsWith("gif")) {
						holder.gif.setVisibility(View.VISIBLE);
					} else {
						holder.gif.setVisibility(View.GONE);
					}
					holder.img.setTag(url);
					getBitMap(url, holder.img, mSectionId);

				} else {
					holder.right.setVisibility(View.GONE);
					holder.gif.setVisibility(View.GONE);
				}
			} else {
				// Article rows show their age and description. When the article's pic_list has
				// entries, its first URL becomes the thumbnail and the description is hidden.
				holder.origin.setText(Util.getArticleTimeLength(currentTime,
						originTime));
				if (list.get(position).getDesc() != null) {
					holder.main.setVisibility(View.VISIBLE);
					holder.main.setText(Html.fromHtml(list.get(position)
							.getDesc()));

				} else {
					holder.main.setVisibility(View.INVISIBLE);
				}
				if (list.get(position).getArticle() != null
						&& list.get(position).getArticle().getPic_list() != null
						&& list.get(position).getArticle().getPic_list().size() > 0) {
					holder.right.setVisibility(View.VISIBLE);
					holder.main.setVisibility(View.INVISIBLE);
					String url = (String) list.get(position).getArticle().getPic_list()
							.get(0);
					if (url.endsWith("gif")) {
						holder.gif.setVisibility(View.VISIBLE);
					} else {
						holder.gif.setVisibility(View.GONE);
					}
					holder.img.setTag(url);
					getBitMap(url, holder.img, mSectionId);
				} else {
					holder.right.setVisibility(View.GONE);
					holder.gif.setVisibility(View.GONE);
					holder.main.setVisibility(View.VISIBLE);
				}
				if (list.get(position).getTitle() != null) {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(Html.fromHtml(list.get(position)
							.getTitle()));
				} else {
					holder.title.setVisibility(View.GONE);
				}
			}

		}

		public void addItems(ArrayList<Status> statusList) {
			list.addAll(statusList);

		}

		public void deleteItems(ArrayList<Status> statusList) {
			list.removeAll(statusList);
		}

	}

	/**
	 * Per-row view holder stored as the row view's tag, so findViewById runs once per inflated
	 * row.
	 */
	private class ComposeHolder {
		TextViewEllipseEndFixed title;
		TextView main, origin;
		View right;
		ImageView img, gif;
		int position;
	}

	/**
	 * These callbacks do nothing and return false. Only onFling acts on gestures.
	 */
	public boolean onDown(MotionEvent e) {

		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	/**
	 * A drag to the right of more than 160 dp with horizontal speed over 300 closes the screen. An
	 * upward drag of more than 160 dp, also gated on velocityY over 300, may load the next page.
	 * Every other fling returns false.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean isHandled = true;
		if ((e2.getX() - e1.getX()) > Util.dip2px(getApplicationContext(),
				FLING_MIN_DISTANCE)
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			close();
		} else if ((e1.getY() - e2.getY()) > Util.dip2px(getApplicationContext(),
				FLING_MIN_DISTANCE)
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {

			// Despite its name, this is the last visible position. The footer sits at the row
			// count, plus one when a header exists. For example, 20 rows and a header put the
			// footer at 21.
			int firstPosition = mListView.getLastVisiblePosition();
			int nextPosition;
			if (mHasHeader) {
				nextPosition = mAdapter.getCount() + 1;
			} else {
				nextPosition = mAdapter.getCount();
			}

			// A load needs a prior stop at the bottom with the footer visible. It is skipped while
			// the footer shows the subscribe prompt.
			if (mScrollToBottom && firstPosition == nextPosition) {
				if (!mLoadMoreTextView.getText().equals(
						getResources().getString(
								R.string.subscribe_section_for_more))) {
					loadMore();
				}
			}
		} else {
			isHandled = false;
		}

		return isHandled;
	}

	/**
	 * Back is consumed here so close() can bring up HomeActivity when needed and play the back
	 * animation.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isSuccess = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			isSuccess = true;
		} else {
			isSuccess = super.onKeyUp(keyCode, event);
		}
		return isSuccess;
	}

	/**
	 * The detector sees each event before the views do. The super result is returned, so list
	 * scrolling and taps still work.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Task callback from the base class; it only logs here.
	 */
	@Override
	public void OnTaskFinished(int state, ATask task, Object obj) {
		Logger.UI.debug("onTaskFinished completed ::::");
	}

	/**
	 * Supplies the activity_composing layout that findViews searches.
	 */
	@Override
	protected View initContentView() {
		View contentView = mInflater.inflate(R.layout.activity_composing, null);
		return contentView;
	}

	/**
	 * Called by the pull view. It resets paging and marks a refresh. Dynamic sections start the
	 * id-list chain after a 1000 ms delay on the UI handler, and others start UpdateStatusTask at
	 * once.
	 */
	@Override
	public void onUpdate() {
		mCurPage = "1";
		isUpdate = true;
		if (isDynamicSection) {
			mUIHandler.postDelayed(new Runnable() {
				public void run() {
					GetSectionArticleIdListMsg paraMsg = new GetSectionArticleIdListMsg();
					paraMsg.setSection_id(mSectionId);
					mArticleIdTask = new UpdateArticleIdTask();
					mArticleIdTask.execute(paraMsg);
				}
			}, 1000);
		} else {
			GetSectionInfoMsg params = new GetSectionInfoMsg();
			Section section = new Section();
			section.setId_(mSectionId);
			section.setDisplay_type(mDisplayType);
			params.setSection(section);
			mUpdateStatusTask = new UpdateStatusTask();
			mUpdateStatusTask.execute(params);
		}
	}

	@Override
	public void onLoginSuccessFinished(int requestCode, Object data) {
		switch (requestCode) {
		case 1013:
			Toast.makeText(getApplicationContext(), R.string.login_success,
					Toast.LENGTH_SHORT).show();
			// After login the subscribe list is read under the "user" key. The media user is
			// fetched again, and the add button hides if this section is saved there.
			mLoginState = "user";
			if (mSection != null && mSection.getMediaweibo() != null
					&& !mSection.getMediaweibo().equals("0")) {
				queryMediaUser();
			}
			closeShowSub();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Early exit stops pending image work while paused, and the cache is flushed.
		mImageFetcher.setUseARGB_8888(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
			
	}

	@Override
	protected void onResume() {
		// For section 1556, a change made on the detail page removes the matching row and clears
		// the flag. The iterator's remove avoids ConcurrentModificationException.
		if (mSectionId.equals("1556")) {
			if (DetailPageActivity.isChangeCollectionState) {
				DetailPageActivity.isChangeCollectionState = false;
				Iterator<Status> it = mAdapter.getList().iterator();
				while (it.hasNext()) {
					Status status = it.next();
					if (status.getId_().equals(
							DetailPageActivity.mArticleId)) {
						it.remove();
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		}
		// The subscribe controls are checked again on each resume, since another screen may have
		// saved this section.
		super.onResume();
		closeShowSub();
		
		mImageFetcher.setUseARGB_8888(true);
		mImageFetcher.setExitTasksEarly(false);

	}

	/**
	 * Only hides the add button and restores the footer text. It never shows them, even when the
	 * section is not saved.
	 */
	private void closeShowSub() {
		List<String> tmpList = Util.getSubscribedSectionList(getApplicationContext(), mLoginState);
		if (mSectionId != null && tmpList!=null && tmpList.contains(mSectionId)) {
			mComposeAddButton.setVisibility(View.GONE);
			mLoadMoreTextView.setText(R.string.load_more);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each task that is still running is cancelled with interruption. Tasks that already
		// finished are left alone.
		if (mUpdateStatusTask != null
				&& mUpdateStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
			mUpdateStatusTask.cancel(true);
		}
		if (mLocalStatusTask != null
				&& mLocalStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLocalStatusTask.cancel(true);
		}
		if (mMoreStatusTask != null
				&& mMoreStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMoreStatusTask.cancel(true);
		}
		if (mDynamicSectionMoreStatusTask != null
				&& mDynamicSectionMoreStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
			mDynamicSectionMoreStatusTask.cancel(true);
		}
		if (mMediaCardUpdateTask != null
				&& mMediaCardUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMediaCardUpdateTask.cancel(true);
		}
		if (mMediaUserTask != null
				&& mMediaUserTask.getStatus() == AsyncTask.Status.RUNNING) {
			mMediaUserTask.cancel(true);
		}
		// Closes and clears the per-section image cache opened in initImageFetcher.
		if (mImageFetcher != null) {
			mImageFetcher.closeCache();
			mImageFetcher.clearCache();
		}
	}

	/**
	 * The cache lives under the section id joined with "listthumbs" and uses a 0.5 memory
	 * fraction. Fade-in is off so reused rows do not flash.
	 */
	private void initImageFetcher() {
		ImageCacheParams cacheParams = new ImageCacheParams(this, mSectionId
				+ File.separator + IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.5f);
		mImageFetcher = new ImageFetcher(this, -1);
		mImageFetcher.addImageCache(cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}

	private void getBitMap(String contentUrl, ImageView image, String id) {
		if (TextUtils.isEmpty(contentUrl)) {
			return;
		}
		// The live no-picture setting wins. Row thumbnails get the placeholder and the header is
		// left untouched.
		if (Util.getNoPic(getApplicationContext())) {
			if (!contentUrl.equals(mHeaderImageUrl)) {
				image.setImageResource(R.drawable.pic_nopic);
				((ViewGroup) image.getParent()).setBackgroundColor(0x00ffffff);
			}
			return;
		}

		// List thumbnails; the header image is loaded separately below
		if (!contentUrl.equals(mHeaderImageUrl)) {
			// A URL that differs from mHeaderImageUrl counts as a row thumbnail. A row whose URL
			// equals the header's is loaded into the header view instead.
			if (isNoPic) {
				image.setImageResource(R.drawable.pic_nopic);
			} else {
				File file = new File(TaskController.getOffLineDirectory(),
						TextUtils.getTempFileName(contentUrl));
				// The offline copy is used only when there is no network. A file that fails to
				// decode falls back to the fetcher at 72 by 54 dp.
				if (file.exists()
						&& !Util.isNetworkConnected(getApplicationContext())) {
					Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bm != null) {
						image.setImageBitmap(bm);
					} else {
						mImageFetcher.setLoadingImage(R.drawable.pic_background);
						mImageFetcher.setImageSize(Util.dip2px(this, 72),
								Util.dip2px(this, 54));
						mImageFetcher.loadImage(contentUrl, image);
						((RelativeLayout) image.getParent())
								.setBackgroundResource(R.drawable.pic_background3);
					}
				} else {
					mImageFetcher.setLoadingImage(R.drawable.pic_background);
					mImageFetcher.setImageSize(Util.dip2px(this, 72),
							Util.dip2px(this, 54));
					mImageFetcher.loadImage(contentUrl, image);
					((RelativeLayout) image.getParent())
							.setBackgroundResource(R.drawable.pic_background3);
				}
			}
		} else {
			// The header image follows the same offline rule. Otherwise the shared mOtherQueue is
			// cleared and the image loads at 180 dp height.
			File file = new File(TaskController.getOffLineDirectory(),
					TextUtils.getTempFileName(contentUrl));
			if (file.exists()
					&& !Util.isNetworkConnected(getApplicationContext())) {
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bm != null) {
					mHeaderImageView.setImageBitmap(bm);
					mHeaderImageView.setVisibility(View.VISIBLE);
				} else {
					ImageFetcher.mOtherQueue.clear();
					mImageFetcher.loadImage(
							contentUrl,
							mHeaderImageView, -1, Util.dip2px(this, 180));
					mHeaderImageView.setVisibility(View.VISIBLE);
				}
			} else {
				ImageFetcher.mOtherQueue.clear();
				mImageFetcher.loadImage(
						contentUrl,
						mHeaderImageView, -1, Util.dip2px(this, 180));
				mHeaderImageView.setVisibility(View.VISIBLE);
			}
		}
	}
}
