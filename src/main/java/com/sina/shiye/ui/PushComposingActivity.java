/*
 * Shows one news section as a scrolling list of statuses, with an optional cover item above the
 * list, pull-down refresh, a load-more footer, a subscribe button and an entry to the section's
 * media card page. onCreate wires the views and then init starts SectionInfoTask. From there a
 * dynamic section runs UpdateArticleIdTask and then PushDynamicStatusTask. Any other section runs
 * PushStatusTask, which falls back to LocalStatusTask. Each chain ends in showContent. Pull-down
 * refresh goes through onUpdate, UpdateStatusTask and showUpdateBackContent, and paging goes
 * through loadMore and one of the two more-status tasks. All of these share the adapter's live
 * list, the header fields, mCurPage and the isMore and isUpdate flags.
 */
package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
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
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.SectionInfoCommand;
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
import com.sina.wboard.dataCenterDefine.SectionInfoPostInfo;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.User;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Acts as both the gesture listener for its own GestureDetector, which dispatchTouchEvent feeds,
 * and the PullDownView update handle, so PullDownView calls onUpdate when the user pulls the list
 * down.
 */
public class PushComposingActivity extends BaseTitleActivity implements
		OnGestureListener, PullDownView.UpdateHandle {
	/**
	 * Of these four constants, only COLOR_BLUE is read, as the starting value of mColor, which
	 * onItemClick passes to the detail page as the "color" extra.
	 */
	private static final int COLOR_BLUE = 0;
	private static final int COLOR_RED = 1;
	private static final int COLOR_YELLOW = 2;
	private static final int COLOR_GREEN = 3;
	private int mColor = COLOR_BLUE;
	private static final String IMAGE_CACHE_DIR = "listthumbs"; //$NON-NLS-1$
	/**
	 * Limit on the number of subscribed sections. Once the stored list reaches it, both subscribe
	 * paths show a warning dialog instead of subscribing.
	 */
	private static final int MAX_SUB = 40;
	private DataCenter mDataCenter;
	private PullDownView mPullDownView;
	private ListView mListView;
	private View mProgressBar;
	private View mBackButton;
	private ComposingAdapter mAdapter;
	private View mHeaderView;
	private ImageView mHeaderImageView;
	private ImageView mComposeShadow;
	private String mHeaderImageUrl;
	private Boolean mHasHeader;
	/**
	 * Last scroll state reported to onScrollStateChanged. The value 0 is SCROLL_STATE_IDLE, which
	 * is the state where the shadow and bottom checks run.
	 */
	private int mListViewState = 0;
	private ImageFetcher mImageFetcher;
	private String mHeaderId;
	private String mHeaderUrl = "";

	private String mSectionId;
	private String mDisplayType;
	private String mSectionName;
	private LinkedList<String> mSectionList;
	/**
	 * Page number kept as a string. It is "1" after init, onUpdate or the refresh button, and each
	 * load-more raises it by one. showContent uses it to choose between first-page layout and
	 * appending.
	 */
	private String mCurPage;
	/**
	 * Set by the load-more paths and never cleared in this class. While it is true, showContent
	 * keeps the current header instead of resetting it.
	 */
	private boolean isMore;
	private boolean isRefresh;
	private String mArticleUrl;
	/**
	 * True once a refresh has started. showContent then clears the adapter before filling it
	 * instead of appending to the first page.
	 */
	private Boolean isUpdate;
	private Section mSection;
	private boolean isToSaveOrUpdate;
	/**
	 * True while the section is unsubscribed, which makes a right-title click subscribe instead of
	 * refresh.
	 */
	private boolean isToSubscribe;
	private TextView mComposeText;
	private ImageButton mAddButton;
	private TextView mHeaderTitle;
	private Status mHeaderStatus;
	/**
	 * No-picture setting read once in init. getBitMap also reads the setting fresh on every call.
	 */
	private Boolean isNoPic;

	// new net data
	private ArrayList<Status> mNetworkStatusList;
	// new local data
	private ArrayList<Status> mLocalStatusList;
	// new offline data
	private ArrayList<Status> mOfflineStatusList;

	private View mRefreshButton;
	private View mRefreshPb;
	private View mRefreshView;
	private View mComposeAddButton;
	private String mLoginState;

	private String maxId;
	private String maxArticleId;
	private String mLocalMaxId;

	private View mLoadMoreView;
	private View mLoadMoreViewLoad;
	private View mLoadMoreViewLoading;
	private TextView mLoadMoreText1;
	private TextView mLoadMoreText2;
	private TextView mLoadMoreTextView;
	private ImageButton mLoadMoreAddBtn;
	/**
	 * Size of a full page. A first load of exactly this many items is shown directly, and fewer
	 * items switch to the local command.
	 */
	private static final int PAGE_SIZE = 12;
	private ArrayList<String> mArticleList;
	private ArrayList<String> mTitleList;
	private ImageButton mMediaCardButton;
	private WboardApplication mWboardApplication;
	private MediaUserTask mMediaUserTask;
	private User mMediaUser;
	private AsyncTask mMediaCardUpdateTask;
	private ImageView mMediaCardUpdateShowImage;
	/**
	 * Set from the section info when its dynamic flag is "1". It selects the article-id chain on
	 * first load, the dynamic command for paging, and a refresh that fetches nothing.
	 */
	private boolean isDynamicSection = false;

	private DynamicSectionMoreStatusTask mDynamicSectionMoreStatusTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before init, because init sets the adapter on mListView and
		// addRightButton writes to mLoadMoreTextView. Both are looked up in findViews.
		super.onCreate(savedInstanceState);
		com.sina.shiye.util.Util.setWindowHardWareAccelerated(this);
		mWboardApplication = (WboardApplication) getApplication();
		findViews();
		init();

	}

	/**
	 * Looks up the views and attaches every listener. The footer and the cover header are added to
	 * the ListView here, before init sets the adapter.
	 */
	private void findViews() {
		mTitleBar.setVisibility(View.GONE);
		mTitleShadow.setVisibility(View.GONE);
		mComposeText = (TextView) findViewById(R.id.compose_title_text);
		mComposeAddButton = findViewById(R.id.compose_add_button);
		mComposeShadow = (ImageView) findViewById(R.id.compose_title_shadow_view);
		mProgressBar = findViewById(R.id.waitingLayout);
		mListView = (ListView) findViewById(R.id.compose_listview);
		mPullDownView = (PullDownView) findViewById(R.id.compose_pull_view);
		mLoadMoreView = mInflater.inflate(R.layout.vw_load_more_view_1, null);
		mLoadMoreViewLoading = mLoadMoreView.findViewById(R.id.loading_view);
		mLoadMoreViewLoad = mLoadMoreView.findViewById(R.id.load_more_view);
		mLoadMoreText1 = (TextView) mLoadMoreView
				.findViewById(R.id.load_more_text);
		mLoadMoreText2 = (TextView) mLoadMoreView.findViewById(R.id.addmore);

		// The load-more footer is the last row of the list. showContent removes it when the first
		// page shows the section has no more items.
		mListView.addFooterView(mLoadMoreView);
		mPullDownView.setUpdateHandle(this);
		mMediaCardButton = (ImageButton) findViewById(R.id.compose_card_button);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Maps a row to its Status. Any exception, for example a null type, is caught and
				// printed, so the click then does nothing.
				try {
					Status status = new Status();
					// While a header is in the list it takes position 0, so adapter items sit one
					// position lower. Example: a click on position 3 reads adapter item 2. An
					// out-of-range position returns null, and the click then opens an empty
					// Status.
					if (mHasHeader) {
						if (mAdapter.getItem(position - 1) != null) {
							status = (Status) mAdapter.getItem(position - 1);
							if (status.getType().equals("article") //$NON-NLS-1$
									&& status.getArticle() != null
									&& !mDataCenter.isStringNull(status
											.getArticle().getUrl())) {
								mArticleUrl = status.getArticle().getUrl();
							}
						}

					} else {
						if (mAdapter.getItem(position) != null) {
							status = (Status) mAdapter.getItem(position);
							if (status.getType().equals("article") //$NON-NLS-1$
									&& status.getArticle() != null
									&& !mDataCenter.isStringNull(status
											.getArticle().getUrl())) {
								mArticleUrl = status.getArticle().getUrl();
							}
						}
					}
					// The detail page receives the whole visible order, so it can page through it.
					// The header comes first, then every adapter item in list order.
					Intent intent = new Intent();
					intent.setClass(PushComposingActivity.this,
							DetailPageActivity.class);
					intent.putExtra("article_id", status.getId_()); //$NON-NLS-1$
					intent.putExtra("section_id", mSectionId); //$NON-NLS-1$
					intent.putExtra("name", mSectionName); //$NON-NLS-1$
					// The two lists are shared fields. They are cleared before each fill so that a
					// second click does not append to the first click's ids.
					mArticleList.clear();
					mTitleList.clear();
					if (mHasHeader) {
						mArticleList.add(mHeaderStatus.getId_());
						mTitleList.add(mHeaderStatus.getTitle());
					}
					for (Status statusitem : mAdapter.getList()) {
						mArticleList.add(statusitem.getId_());
						mTitleList.add(statusitem.getTitle());
					}
					intent.putStringArrayListExtra("article_list", mArticleList);
					intent.putStringArrayListExtra("title_list", mTitleList);
					intent.putExtra("original", "compose");
					if (!mDataCenter.isStringNull(mArticleUrl)) {
						intent.putExtra("url", mArticleUrl);
					}
					// requestCode 0 is what onActivityResult checks when it reads the detail
					// page's subscribe result.
					intent.putExtra("status", status);
					intent.putExtra("display_type", mDisplayType);
					intent.putExtra("poly_meric", mSection.getPolymeric());
					intent.putExtra("color", mColor);
					startActivityForResult(intent, 0);
					WboardApplication app = (WboardApplication) getApplication();
					app.setTowhere(intent);
					overridePendingTransition(R.anim.activity_enter,
							R.anim.activity_exit);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Pauses image loading during a fling and resumes it for any other state. An idle
				// state also rebinds the rows and decides whether the list has reached its bottom.
				mListViewState = scrollState;
				if (mImageFetcher != null) {
					if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
						mImageFetcher.setPauseWork(true);
					} else {
						mImageFetcher.setPauseWork(false);
					}
				}
				// mFirstVisiblePosition is kept by onScroll. The title shadow is hidden only while
				// the first row is at the top.
				if (mListViewState == 0) {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					if (mFirstVisiblePosition == 0) {
						mComposeShadow.setVisibility(View.INVISIBLE);
					} else {
						mComposeShadow.setVisibility(View.VISIBLE);
					}
					// The last row is visible. Its screen y and index are compared with those
					// saved from the previous idle event, and mScrollToBottom is raised in either
					// case below. onFling needs it set before it will load more.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						int x = location[0];
						int y = location[1];  
						Log.e("x" + x, "y" + y);
						// On a new position at a new height, the values are saved and the method
						// returns early, so the reset below is skipped and the next idle event can
						// compare against them.
						if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y  ) {
							mScrollToBottom = true;
							getLastVisiblePosition = view.getLastVisiblePosition();
							lastVisiblePositionY = y;
							return ;
						} else if (view.getLastVisiblePosition() == getLastVisiblePosition
								&& lastVisiblePositionY == y) {
							mScrollToBottom = true;
						} 
					} 
					// Reached when the bottom is not visible, or after the repeat check. The saved
					// values are cleared so the next arrival at the bottom counts as new.
					getLastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}
 
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Repeats the shadow rule on every scroll callback, so the shadow also follows
				// moves that never reach the idle state.
				mFirstVisiblePosition = firstVisibleItem;
				if (mFirstVisiblePosition == 0) {
					mComposeShadow.setVisibility(View.INVISIBLE);
				} else {
					mComposeShadow.setVisibility(View.VISIBLE);
				}
			}

		});

		// The cover view starts hidden. showContent shows it once a status with an article image
		// is found, and removes it from the list when none is found.
		mHeaderView = mInflater.inflate(R.layout.vw_compose_listview_header,
				null);
		mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.img);
		mHeaderTitle = (TextView) mHeaderView.findViewById(R.id.header_title);
		mHeaderView.setVisibility(View.GONE);
		mHeaderView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mHeaderId, mHeaderStatus and mHeaderUrl are filled together in showContent or
				// showUpdateBackContent whenever a cover is chosen. The url extra is added only
				// when it is not blank.
				String article_id = mHeaderId;
				Intent intent = new Intent();
				intent.setClass(PushComposingActivity.this,
						DetailPageActivity.class);
				intent.putExtra("article_id", article_id); //$NON-NLS-1$
				intent.putExtra("section_id", mSectionId); //$NON-NLS-1$
				intent.putExtra("name", mSectionName); //$NON-NLS-1$
				mArticleList.clear();
				mTitleList.clear();
				if (mHasHeader) {
					mArticleList.add(mHeaderStatus.getId_());
					mTitleList.add(mHeaderStatus.getTitle());
				}
				for (Status statusitem : mAdapter.getList()) {
					mArticleList.add(statusitem.getId_());
					mTitleList.add(statusitem.getTitle());
				}
				intent.putStringArrayListExtra("article_list", mArticleList);
				intent.putStringArrayListExtra("title_list", mTitleList);
				intent.putExtra("status", mHeaderStatus);
				if (!TextUtils.isEmptyOrBlank(mHeaderUrl)) {
					intent.putExtra("url", mHeaderUrl);
				}
				intent.putExtra("original", "compose");
				intent.putExtra("display_type", mDisplayType);
				intent.putExtra("poly_meric", mSection.getPolymeric());
				startActivityForResult(intent, 0);
				overridePendingTransition(R.anim.activity_enter,
						R.anim.activity_exit);
				WboardApplication app = (WboardApplication) getApplication();
				app.setTowhere(intent);
			}
		});
		// The header is added after the footer but still before setAdapter in init, so it sits
		// above the adapter rows.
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
		mLoadMoreAddBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer's add button acts only for guests, opening login with action code
				// 1013. onLoginSuccessFinished handles that code.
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

		mMediaCardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// go2MediaCard does nothing until MediaUserTask has stored mMediaUser, so an early
				// click by a logged-in user has no effect.
				if (DataCenter.shareInstance().isUserLogin()) {
					go2MediaCard(mSection, mMediaUser);
				} else {
					showLoginView(1013, null);
				}
			}
		});

	}

	/**
	 * The footer text doubles as a state. When it reads load_more, the next page is fetched. When
	 * it reads anything else, such as subscribe_section_for_more set by addRightButton, afterLogin
	 * runs instead.
	 */
	private void loadMore() {
		if (mLoadMoreTextView.getText().equals(
				getResources().getString(R.string.load_more))) {
			// When there is no network, only a toast is shown and the page counter is left
			// unchanged.
			if (!Util.isNetworkConnected(mWboardApplication)) {
				Toast.makeText(
						mWboardApplication,
						getResources().getString(
								R.string.network_connection_error),
						Toast.LENGTH_SHORT).show();
			} else if (mAdapter.getList().size() > 0) {

				mLoadMoreViewLoad.setVisibility(View.GONE);
				mLoadMoreViewLoading.setVisibility(View.VISIBLE);
				mScrollToBottom = false;
				isMore = true;
				// The next request is keyed by the id of the last adapter item, and the page
				// counter is raised first. Example: mCurPage "1" becomes "2", so showContent
				// appends the result instead of laying out a first page.
				if (mCurPage != null) {
					int page = Integer.parseInt(mCurPage);
					mCurPage = String.valueOf(page + 1);
					if (!isDynamicSection) {
						GetSectionInfoMsg params = new GetSectionInfoMsg();
						Section section = new Section();
						section.setId_(mSectionId);
						section.setDisplay_type(mDisplayType);
						params.setSection(section);
						// The dynamic branch builds the same request but attaches the section only
						// inside this size check. The two branches differ only in which task they
						// run.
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
				}
			}

		} else {
			// Subscribes the section and then fetches more.
			afterLogin();
		}
	}

	/**
	 * If HomeActivity has not finished initializing, it is started before this page finishes.
	 * Otherwise the page only finishes. Both paths play the back transition.
	 */
	private void close() {
		if (!HomeActivity.initComplete) {
			Intent intent = new Intent();
			intent.setClass(PushComposingActivity.this, HomeActivity.class);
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
			// The detail page returns RESULT_CANCELED with a "subResult" extra. "successful" means
			// the section was subscribed there, so the title switches to the refresh view and the
			// footer reads load_more again.
			if (requestCode == 0 && resultCode == RESULT_CANCELED) {
				if (data != null) {
					String subResult = data.getStringExtra("subResult");
					if (!TextUtils.isEmptyOrBlank(subResult)) {
						if (subResult.equals("successful")) {
							addRightButton(true);
							mLoadMoreTextView.setText(getResources().getString(
									R.string.load_more));
						}
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void init() {
		Intent intent = getIntent();
		// The intent's section is used until SectionInfoTask replaces it. mSectionId must be read
		// before initImageFetcher, because the image cache directory is named after it.
		mSection = (Section) (intent.getSerializableExtra("section")); //$NON-NLS-1$
		mSectionId = intent.getStringExtra("section_id"); //$NON-NLS-1$

		initImageFetcher();
		mDisplayType = intent.getStringExtra("display_type"); //$NON-NLS-1$
		mDataCenter = DataCenter.shareInstance();

		View leftView = mInflater.inflate(R.layout.vw_titlebar_left, null);
		setLeftView(leftView);
		mRefreshView = mInflater
				.inflate(R.layout.vw_compose_title_refresh, null);
		mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
		mRefreshPb = mRefreshView.findViewById(R.id.pb);

		mDetector = new GestureDetector(this);
		mMediaCardUpdateShowImage = (ImageView) findViewById(R.id.compose_card_show);
		isToSubscribe = false;
		isMore = false;
		isRefresh = false;
		isToSaveOrUpdate = false;
		mSectionList = new LinkedList<String>();
		mArticleList = new ArrayList<String>();
		mTitleList = new ArrayList<String>();
		// The login state selects which stored subscription list is read and written: "guest" or
		// "user".
		if (!mDataCenter.isUserLogin()) {
			mLoginState = "guest";
		} else {
			mLoginState = "user";
		}
		if (mLoginState != null) {
			mSectionList = Util.getSubscribedSectionList(
					getApplicationContext(), mLoginState);
		}

		// Sections "962" and "1556" are always treated as subscribed, so they never show the add
		// button.
		if (mSectionList.contains(mSectionId) == false
				&& !mSectionId.equals("962") && !mSectionId.equals("1556")) {
			addRightButton(false);
		} else {
			addRightButton(true);
		}

		mNetworkStatusList = new ArrayList<Status>();
		mLocalStatusList = new ArrayList<Status>();
		mOfflineStatusList = new ArrayList<Status>();
		mAdapter = new ComposingAdapter();
		mListView.setAdapter(mAdapter);
		// The list stays hidden until showContent makes it visible. The error paths of
		// LocalStatusTask also make it visible.
		mListView.setVisibility(View.GONE); // 隐藏listview直到loading完成
		mCurPage = "1";
		mHasHeader = false;
		isUpdate = false;
		isNoPic = Util.getNoPic(this);

		// First step of the load chain. The section id alone is sent, and the task's result
		// decides whether the dynamic or the normal chain follows.
		SectionInfoPostInfo params = new SectionInfoPostInfo();
		params.setSection_id(mSectionId);
		mSectionInfoTask = new SectionInfoTask();
		mSectionInfoTask.execute(params);

	}

	/**
	 * Subscribed sections get the refresh view on the right. Otherwise the add button is shown in
	 * its place, and isToSubscribe makes the next right click subscribe.
	 */
	public void addRightButton(boolean isSubscribed) {
		if (isSubscribed) {
			isToSubscribe = false;
			setRightView(mRefreshView);
			mComposeAddButton.setVisibility(View.GONE);
		} else {
			isToSubscribe = true;
			mAddButton = new ImageButton(this);
			mAddButton.setBackgroundResource(R.drawable.compose_title_right);
			mAddButton.setImageResource(R.drawable.icon_add);
			mAddButton.setPadding(0, -2, 0, 0);
			setRightView(mAddButton);
			mComposeAddButton.setVisibility(View.VISIBLE);
			mLoadMoreTextView.setText(R.string.subscribe_section_for_more);
		}
	}

	@Override
	public void onClickRight() {
		// Subscribe path. The stored list is reloaded first, so the size check and the save in
		// addSubscribeSection both work on the current stored list. When the section is already in
		// it, nothing happens.
		if (isToSubscribe) {
			if (mSection != null) {
				mSectionList = Util.getSubscribedSectionList(
						PushComposingActivity.this, mLoginState);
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
				} else if (mSectionList.contains(mSection.getId_()) == false) {
					addSubscribeSection(mSection.getId_(), mSection);
					isToSubscribe = false;

					Animation fadeOut = AnimationUtils.loadAnimation(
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

			// Refresh path. A new refresh view replaces the right view with its spinner showing.
			// The list jumps to the top, and onUpdate starts the same fetch as a pull-down. The
			// spinner is hidden again in UpdateStatusTask or in onUpdate's delayed runnable.
			mRefreshView = mInflater
					.inflate(R.layout.vw_compose_title_refresh, null);
			mRefreshButton = mRefreshView
					.findViewById(R.id.compose_refresh_view);
			mRefreshPb = mRefreshView.findViewById(R.id.pb);

			setRightView(mRefreshView);
			mRefreshButton.setVisibility(View.GONE);
			mRefreshPb.setVisibility(View.VISIBLE);
			mRefreshView.setBackgroundDrawable(null);

			mListView.setSelection(0);
			mCurPage = "1";
			isUpdate = true;
			onUpdate();
		}

	}

	public void showRefreshAnimation(View view) {
		// Spins the view around its centre: 360 × 100 degrees over 100000 ms is 100 turns at one
		// turn per second, linear, started at once.
		float pivotX = view.getWidth() / 2f;
		float pivotY = view.getHeight() / 2f;
		rotateAnimation = new RotateAnimation(0, 360 * 100, pivotX, pivotY);
		rotateAnimation.setDuration(100000);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setFillAfter(false);
		view.setAnimation(rotateAnimation);
		mRefreshView.setBackgroundDrawable(null);
		rotateAnimation.startNow();
	}

	private Animation rotateAnimation;

	/**
	 * Subscribes from the in-list add button. Unlike onClickRight, it clears isToSubscribe and
	 * fades the button even when the id is already stored, and the fade's end hides the button
	 * instead of swapping its icon.
	 */
	private void addSection() {
		if (mSection != null) {
			mSectionList = Util.getSubscribedSectionList(
					PushComposingActivity.this, mLoginState);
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
				if (mSectionList.contains(mSection.getId_()) == false) {
					addSubscribeSection(mSection.getId_(), mSection);
				}
				isToSubscribe = false;
				Animation fadeOut = AnimationUtils.loadAnimation(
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
	 * Order matters here: the section is subscribed first, and the fetch then runs with the footer
	 * already reading load_more.
	 */
	private void afterLogin() {
		addSection();
		loadMoreCompose();
	}

	private void loadMoreCompose() {
		// With nothing loaded there is no last id to page from, so only the footer text is reset.
		if (mAdapter.getList().isEmpty()) {
			mLoadMoreTextView.setText(R.string.load_more);
			return;
		}
		// Same request as loadMore, but without the network and footer-text checks. It is used
		// after a subscribe from the footer.
		mLoadMoreViewLoad.setVisibility(View.GONE);
		mLoadMoreViewLoading.setVisibility(View.VISIBLE);
		mLoadMoreTextView.setText(R.string.load_more);
		isMore = true;
		if (mCurPage != null) {
			int page = Integer.parseInt(mCurPage);
			mCurPage = String.valueOf(page + 1);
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
	}

	private SectionInfoTask mSectionInfoTask;
	private PushStatusTask mPushStatusTask;
	private PushDynamicStatusTask mPushDynamicStatusTask;

	private UpdateArticleIdTask mUpdateArticleIdTask;

	/**
	 * Callers reload mSectionList from storage just before this call, so the saved list is the
	 * stored list plus this id. The DataCenter is told about the new subscription as well.
	 */
	private void addSubscribeSection(String id, Section section) {
		mSectionList.add(id);
		Util.saveSubscribedSectionList(PushComposingActivity.this, mLoginState,
				mSectionList);
		mDataCenter.addSubcribedSection(section);
	}

	@Override
	public void OnTaskFinished(int stateCode, ATask task, Object result) {
	}

	private UpdateStatusTask mUpdateStatusTask;

	/**
	 * Pull-down or refresh-button fetch for non-dynamic sections. A list result goes to
	 * showUpdateBackContent, which ends the pull-down. An ErrorMsg ends it directly, with a toast
	 * only for "http_response_fail". Any other result leaves the pull-down and spinner as they
	 * are.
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
			// onPostExecute runs on the UI thread, so the views can be changed here.
			result = ((TNF_Command) obj).getResult();
			if (result instanceof List<?>) {
				@SuppressWarnings("unchecked")
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				mRefreshPb.setVisibility(View.GONE);
				mRefreshButton.setVisibility(View.VISIBLE);
				showUpdateBackContent(locList);
			} else if (result instanceof ErrorMsg) {
				ErrorMsg msg = (ErrorMsg) result;
				mRefreshPb.setVisibility(View.GONE);
				mRefreshButton.setVisibility(View.VISIBLE);
				if (msg.getErrMsg().equals("http_response_fail")) {
					mPullDownView.endUpdate();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.network_error_no_connection),
							Toast.LENGTH_SHORT).show();
				} else {
					mPullDownView.endUpdate();
				}
			}
		}
	}

	private MoreStatusTask mMoreStatusTask;
	private LocalStatusTask mLocalStatusTask;

	/**
	 * Raised by onScrollStateChanged when the last row is reached, and cleared by loadMore.
	 * onFling requires it before it starts a load.
	 */
	private boolean mScrollToBottom = false;

	/**
	 * Fetches the next page of a non-dynamic section. The footer spinner is swapped back on both
	 * outcomes. A list is passed to showContent, which appends it because mCurPage is no longer
	 * "1".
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
				@SuppressWarnings("unchecked")
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				mLoadMoreViewLoading.setVisibility(View.GONE);
				mLoadMoreViewLoad.setVisibility(View.VISIBLE);
				showContent(locList);
			} else if (result instanceof ErrorMsg) {
				ErrorMsg msg = (ErrorMsg) result;
				mLoadMoreViewLoading.setVisibility(View.GONE);
				mLoadMoreViewLoad.setVisibility(View.VISIBLE);
				if (msg.getErrMsg().equals("http_response_fail")) {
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
	 * Paging for dynamic sections. It handles its result exactly as MoreStatusTask does, with the
	 * dynamic command instead.
	 */
	private class DynamicSectionMoreStatusTask extends
			AsyncTask<Object, Object, Object> {

		private Object result;
		private SectionLoadUpdateDynamicCommand command;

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
				@SuppressWarnings("unchecked")
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				mLoadMoreViewLoading.setVisibility(View.GONE);
				mLoadMoreViewLoad.setVisibility(View.VISIBLE);
				showContent(locList);
			} else if (result instanceof ErrorMsg) {
				ErrorMsg msg = (ErrorMsg) result;
				mLoadMoreViewLoading.setVisibility(View.GONE);
				mLoadMoreViewLoad.setVisibility(View.VISIBLE);
				if (msg.getErrMsg().equals("http_response_fail")) {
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
	 * Fallback load for the first page, used by PushStatusTask when the network page is short or
	 * fails with any error other than "http_response_fail".
	 */
	@SuppressWarnings("unused")
	private class LocalStatusTask extends AsyncTask<Object, Object, Object> {

		private LocSectionUpdateCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new LocSectionUpdateCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object obj) {

			// A list ends the pull-down and shows the result. An ErrorMsg makes the empty list
			// visible and shows a short toast.
			result = ((TNF_Command) obj).getResult();
			if (result instanceof List<?>) {
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				mPullDownView.endUpdate();
				mPullDownView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				showContent(locList);
			} else if (result instanceof ErrorMsg) {
				mPullDownView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), "暂无内容",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * get update status
	 */
	@SuppressWarnings("unchecked")
	private void showUpdateBackContent(ArrayList<Status> aList) {
		// Merges a pull-down refresh into the list. A full page of 12 replaces the current items,
		// and a shorter result is put in front of them. If the new items contain a cover and the
		// header view is in the list, it takes the header and the previous header moves down into
		// the list. Example: header H, list
		// [b1, b2], new [a1, a2 with image, a3] gives header a2 and list [a1, a3, H, b1, b2].
		boolean isCover = false;
		Status Cover = null;
		mPullDownView.endUpdate();
		// bList is the adapter's live list, so clearing it on a full page also empties the adapter
		// before updateList is built.
		ArrayList<Status> bList = (ArrayList<Status>) mAdapter.getList();

		if (aList.size() == 12) {
			bList.clear();
		}

		ArrayList<Status> updateList = new ArrayList<Status>();
		for (Status status : aList) {
			// A cover is looked for only when pictures are on and the header view is still
			// attached. showContent removes the header on a first load without a cover, and after
			// that every refreshed item goes into the list.
			if (!isNoPic && mListView.getHeaderViewsCount() > 0) {
				if (status.getArticle() != null
						&& status.getArticle().getImage() != null) {
					isCover = true;
					Cover = status;
					// The loop breaks right after the removal, so the iterator is not advanced
					// again after the list has changed.
					aList.remove(status);
					break;
				}
			}
		}

		if (mHeaderStatus != null) {
			if (isCover) {
				Status statusTemp = mHeaderStatus;
				mHeaderStatus = Cover;
				mHeaderImageUrl = mHeaderStatus.getArticle().getImage()
						.getUrl();
				getBitMap(mHeaderImageUrl, mHeaderImageView, mSectionId);
				if (mHeaderStatus.getType().equals("weibo")) {
					mHeaderTitle.setText(Html.fromHtml(mHeaderStatus
							.getArticle().getTitle()));
				} else {
					mHeaderTitle.setText(Html.fromHtml(mHeaderStatus.getTitle()));
				}
				mHasHeader = true;
				mHeaderId = mHeaderStatus.getId_();
				mHeaderUrl = mHeaderStatus.getArticle().getUrl();
				for (Status aStatus : aList) {
					updateList.add(aStatus);
				}
				// The displaced header is placed after the new items and before the old list, so
				// it keeps its place in time order.
				updateList.add(statusTemp);
				updateList.addAll(bList);
				mAdapter.setList(updateList);
				mAdapter.notifyDataSetChanged();
			} else {
				for (Status aStatus : aList) {
					updateList.add(aStatus);
				}
				updateList.addAll(bList);
				mAdapter.setList(updateList);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			if (isCover) {
				mHeaderStatus = Cover;
				mHeaderImageUrl = mHeaderStatus.getArticle().getImage()
						.getUrl();
				getBitMap(mHeaderImageUrl, mHeaderImageView, mSectionId);
				if (mHeaderStatus.getType().equals("weibo")) {
					mHeaderTitle.setText(Html.fromHtml(mHeaderStatus
							.getArticle().getTitle()));
				} else {
					mHeaderTitle.setText(Html.fromHtml(mHeaderStatus.getTitle()));
				}
				mHasHeader = true;
				mHeaderId = mHeaderStatus.getId_();
				mHeaderUrl = mHeaderStatus.getArticle().getUrl();
				for (Status aStatus : aList) {
					updateList.add(aStatus);
				}
				updateList.addAll(bList);
				mAdapter.setList(updateList);
				mAdapter.notifyDataSetChanged();
			} else {
				for (Status aStatus : aList) {
					updateList.add(aStatus);
				}
				updateList.addAll(bList);
				mAdapter.setList(updateList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Lays out a fetched page. On the first page it picks the first status with an article image
	 * as the header and shows the rest. Later pages are appended. Example: [s1, s2 with image, s3]
	 * gives header s2 and list [s1, s3]. With no image, all three go into the list and the header
	 * view is removed.
	 */
	private void showContent(ArrayList<Status> locList) {
		// A fresh first load forgets the previous header. A load-more keeps it, because isMore
		// stays true.
		if (!isMore) {
			mHeaderImageUrl = "";
			mHasHeader = false;
		}
		mListView.setVisibility(View.VISIBLE);// 显示listview内容
		if (isRefresh) {// 隐藏进度条
			mProgressBar.setVisibility(View.GONE);
		}
		Status Cover = null;
		boolean isCover = false;
		ArrayList<Status> listscovers = new ArrayList<Status>();
		// The first-page branch runs while mCurPage is the "1" set by init, onUpdate or
		// onClickRight. After loadMore it holds String.valueOf(page + 1), and the else branch
		// appends.
		if (mCurPage == "1") { // listview显示第一页分页加载
			// An article section that returns fewer than 12 items has no further pages, so the
			// footer is removed. With exactly one item, it is shown as a plain row with neither
			// header nor footer.
			if (mDisplayType.equals("article")
					&& Integer.valueOf(PAGE_SIZE) > locList.size()) {
				if (locList.size() == 1) {
					mHeaderView.setVisibility(View.GONE);
					if (isUpdate) {
						mListView.removeHeaderView(mHeaderView);
						mAdapter.clearList();
						mAdapter.addItems(locList);
						mAdapter.notifyDataSetChanged();
					} else {
						mListView.removeHeaderView(mHeaderView);
						mAdapter.addItems(locList);
						mAdapter.notifyDataSetChanged();
					}
					mListView.removeFooterView(mLoadMoreView);
					return;

				} else {
					mListView.removeFooterView(mLoadMoreView);
				}
			}
			// In no-pic mode no cover is searched for, so mHasHeader stays false and the header
			// view is removed below.
			for (Status status : locList) {
				if (!isNoPic) {
					if (status.getArticle() != null
							&& status.getArticle().getImage() != null) {
						isCover = true;
						Cover = status;
						mHeaderStatus = status;
						mHeaderImageUrl = status.getArticle().getImage()
								.getUrl();
						getBitMap(mHeaderImageUrl, mHeaderImageView, mSectionId);

						if (status.getType().equals("weibo")) {
							mHeaderTitle.setText(Html.fromHtml(status
									.getArticle().getTitle()));
						} else {
							mHeaderTitle.setText(Html.fromHtml(status
									.getTitle()));
						}
						mHeaderView.setVisibility(View.VISIBLE);
						mHasHeader = true;
						mHeaderId = status.getId_();
						mHeaderUrl = status.getArticle().getUrl();
						// The loop breaks right after this removal, so the iterator is not used
						// after the list changes.
						locList.remove(status);
						break;
					}
				}
			}
			// The cover is put back at the front of locList, and a copy without it is what the
			// adapter receives. The header thus shows the cover, and the list holds the rest in
			// their original order.
			if (isCover) {
				locList.add(0, Cover);
				for (Status status : locList) {
					listscovers.add(status);
				}
				listscovers.remove(Cover);
				if (isUpdate) {
					mAdapter.clearList();
					mAdapter.addItems(listscovers);
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter.addItems(listscovers);
					mAdapter.notifyDataSetChanged();
				}
			}
			// Without a cover, the header view is removed from the ListView. Adapter positions
			// then equal list positions, which onItemClick depends on through mHasHeader.
			if (!mHasHeader) {
				mHeaderView.setVisibility(View.GONE);
				if (isUpdate) {
					mListView.removeHeaderView(mHeaderView);
					mAdapter.clearList();
					mAdapter.addItems(locList);
					mAdapter.notifyDataSetChanged();
				} else {
					mListView.removeHeaderView(mHeaderView);
					mAdapter.addItems(locList);
					mAdapter.notifyDataSetChanged();
				}
			}
		} else { // 分页加载在接下来的scroll内容
			// Appends a later page. Clearing the progress bar here covers loads that never passed
			// through the first-page path.
			mAdapter.addItems(locList);
			mAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.GONE);
		}
	}

	private int mFirstVisiblePosition = 0;
	/**
	 * Thresholds for onFling. The distance is in dp and converted to pixels there. The velocity is
	 * compared as given.
	 */
	private static final int FLING_MIN_DISTANCE = 160;
	private static final int FLING_MIN_VELOCITY = 300;
	private GestureDetector mDetector;

	@Override
	public void onUpdate() {
		// Each refresh restarts paging at "1" and marks the load as an update.
		mCurPage = "1";
		isUpdate = true;
		// A dynamic section fetches nothing on refresh. The pull-down and spinner are reset after
		// 1000 ms, so the list is left as it was.
		if (isDynamicSection) {
			mUIHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mPullDownView.endUpdate();
					mRefreshPb.setVisibility(View.GONE);
					mRefreshButton.setVisibility(View.VISIBLE);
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

		// Swiping to the right closes the page
		if (e2.getX() - e1.getX() > Util.dip2px(getApplicationContext(),
				FLING_MIN_DISTANCE)
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			close();
			return true;
		}
		// Swiping up at the end of the list loads the next page
		if (e1.getY() - e2.getY() > Util.dip2px(getApplicationContext(),
				FLING_MIN_DISTANCE)
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			// The fling loads only when the footer is the last visible row. Its index is the
			// adapter count, plus one for the header. Example: header and 12 items give a footer
			// index of 13.
			int firstPosition = mListView.getLastVisiblePosition();
			int nextPosition;
			if (mHasHeader) {
				nextPosition = mAdapter.getCount() + 1;
			} else {
				nextPosition = mAdapter.getCount();
			}
			if (mScrollToBottom && firstPosition == nextPosition) {
				if (!mLoadMoreTextView
						.getText()
						.equals(getResources().getString(
								R.string.subscribe_section_for_more))) {
					loadMore();
				}
			}
			return true;
		}

		return false;
	}

	/**
	 * Holds the rows below the cover. getList hands out the live list, which showUpdateBackContent
	 * clears and onResume edits in place. setList swaps in a new list object, and callers then
	 * call notifyDataSetChanged.
	 */
	private class ComposingAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions are caught and return null. onItemClick relies on this for
			// taps that do not map to an item.
			Object result = null;
			try {
				if (list != null) {
					result = list.get(position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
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

		public void setList(ArrayList<Status> list) {
			this.list = list;
		}

		private ArrayList<Status> list = new ArrayList<Status>();

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View convertView = view;
			// A recycled view is reused only if it carries a ComposeHolder tag. Any other view is
			// replaced by a fresh row.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(
						R.layout.vw_compose_listview_item, null);
			}
			updateView(convertView, position);
			return convertView;
		}

		private void updateView(View convertView, int position) {
			// The holder is built once per inflated row. Its position field records only the row
			// it was first built for and is not updated on reuse.
			ComposeHolder holder = (ComposeHolder) convertView.getTag();
			if (holder == null) {
				holder = new ComposeHolder();
				holder.img = (ImageView) convertView.findViewById(R.id.cover);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.main = (TextView) convertView.findViewById(R.id.main);
				holder.origin = (TextView) convertView.findViewById(R.id.origin);
				holder.right = convertView.findViewById(R.id.right);
				holder.gif = (ImageView) convertView.findViewById(R.id.gif);
				holder.position = position;
				convertView.setTag(holder);
			}

			long currentTime = Util.getCurrentTime();
			// The time comes from the status, or else from its article. Without either, "0" is
			// replaced by the current time, so the row shows an elapsed time of zero.
			String time = "0";
			if (!mDataCenter.isStringNull(list.get(position).getTime())) {
				time = list.get(position).getTime();
			} else if (list.get(position).getArticle() != null && !mDataCenter
					.isStringNull(list.get(position).getArticle().getTime())) {
				time = list.get(position).getArticle().getTime();
			}
			long originTime = Long.valueOf(time);
			if (time.equals("0")) {
				originTime = Util.getCurrentTime();
			}
			holder.origin.setText(Util.getArticleTimeLength(currentTime,
					originTime));

			// In section "962" the time text is overwritten with "@" plus the poster's name, when
			// one is present.
			if ("962".equals(mSectionId)) {
				if (list.get(position).getUser() != null) {
					if (!TextUtils.isEmptyOrBlank(list.get(position).getUser()
							.getUsername())) {
						holder.origin.setText("@"
								+ list.get(position).getUser().getUsername());
					}
				}
			}
			// A weibo with an attached article shows the article title and hides the body. A plain
			// weibo shows up to three lines of body text and hides the title.
			if (list.get(position).getType().equals("weibo")) {
				if (list.get(position).getArticle() != null) {
					if (list.get(position).getArticle().getTitle() != null) {
						holder.title.setVisibility(View.VISIBLE);
						holder.title.setText(Html.fromHtml(list.get(position)
								.getArticle().getTitle()));
					} else {
						holder.title.setVisibility(View.GONE);
					}
					holder.main.setVisibility(View.INVISIBLE);
				} else {
					holder.main.setVisibility(View.VISIBLE);
					holder.title.setVisibility(View.GONE);
					holder.main.setMaxLines(3);
					// Ellipsizing is set only from API level 14. Below that it is turned off.
					if (Build.VERSION.SDK_INT < 14) {
						holder.main.setEllipsize(null);
					} else {
						holder.main.setEllipsize(TruncateAt.END);
					}
					if (!TextUtils.isEmptyOrBlank(list.get(position).getText())) {
						// A repost is shown as "text//@name: reposted text", then rendered as
						// HTML.
						if (list.get(position).getRt() != null
								&& list.get(position).getRt().getText() != null
								&& list.get(position).getRt().getUser() != null) {
							holder.main.setText(Html.fromHtml(list.get(
									position).getText()
									+ "//@"
									+ list.get(position).getRt().getUser()
											.getUsername()
									+ ": "
									+ list.get(position).getRt().getText()));
						} else {
							holder.main.setText(Html.fromHtml(list.get(position)
									.getText()));
						}
					}
				}

				// The thumbnail slot appears only for a non-blank image url. A url ending in "gif"
				// also shows the gif badge.
				if (list.get(position).getImage() != null) {
					if (!TextUtils.isEmptyOrBlank(list.get(position).getImage()
							.getUrl())) {
						holder.right.setVisibility(View.VISIBLE);
						String url = list.get(position).getImage().getUrl();
						if (url.endsWith("gif")) {
							holder.gif.setVisibility(View.VISIBLE);
						} else {
							holder.gif.setVisibility(View.GONE);
						}
						// The url is stored on the ImageView before loading, so a recycled view is
						// labelled with the image it now shows.
						holder.img.setTag(url);
						getBitMap(url, holder.img, mSectionId);
					} else {
						holder.right.setVisibility(View.GONE);
						holder.gif.setVisibility(View.GONE);
					}
				} else {
					holder.right.setVisibility(View.GONE);
					holder.gif.setVisibility(View.GONE);
				}
			} else {
				// Other types show the description as the body, but the body is hidden again when
				// the article has pictures. The thumbnail uses only the first url in the picture
				// list.
				if (list.get(position).getDesc() != null) {
					holder.main.setVisibility(View.VISIBLE);
					holder.main.setText(Html
							.fromHtml(list.get(position).getDesc()));
				} else {
					holder.main.setVisibility(View.INVISIBLE);
				}
				if (list.get(position).getArticle() != null) {
					if (list.get(position).getArticle().getPic_list() != null
							&& list.get(position).getArticle().getPic_list().size() > 0) {
						holder.right.setVisibility(View.VISIBLE);
						holder.main.setVisibility(View.INVISIBLE);
						String url = (String) list.get(position).getArticle()
								.getPic_list().get(0);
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
				} else {
					holder.right.setVisibility(View.GONE);
					holder.gif.setVisibility(View.GONE);
					holder.main.setVisibility(View.VISIBLE);
				}
				if (list.get(position).getTitle() != null) {
					holder.title.setVisibility(View.VISIBLE);
					holder.title.setText(Html
							.fromHtml(list.get(position).getTitle()));
				} else {
					holder.title.setVisibility(View.GONE);
				}
			}

		}

		public void addItems(ArrayList<Status> listComposing) {
			list.addAll(listComposing);
		}

		public void deleteItems(ArrayList<Status> listComposing) {
			list.removeAll(listComposing);
		}

	}

	/**
	 * Index and screen y of the last row from the previous idle event. onScrollStateChanged
	 * compares them with the current values to detect the bottom.
	 */
	private int getLastVisiblePosition = 0;
	private int lastVisiblePositionY = 0;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back goes through close, so the HomeActivity check and the back transition also apply to
		// the hardware key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			close();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is fed to the GestureDetector before normal dispatch, so onFling sees swipes
		// made over the list while the list still scrolls.
		mDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected View initContentView() {
		// BaseTitleActivity takes this layout as the page body. findViews then looks up the
		// compose views in it.
		View view = mInflater.inflate(R.layout.activity_composing, null);
		return view;
	}

	@Override
	public void onLoginSuccessFinished(int actionCode, Object actionData) {
		// 1013 is the action code this page passes to showLoginView, from the footer add button
		// and from the media card button.
		switch (actionCode) {
		case 1013:
			Toast.makeText(getApplicationContext(), R.string.login_success,
					Toast.LENGTH_SHORT).show();
			mLoginState = "user";
			// After login the media user is fetched when the section names a media account that is
			// not "0". closeShowSub then rereads the user's subscriptions.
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
		// While paused, the fetcher stops loading early and flushes its cache. onResume turns
		// loading back on with ARGB_8888.
		mImageFetcher.setUseARGB_8888(false);
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onResume() {
		// In section "1556", a collection change made on the detail page removes that article from
		// the list. The flag is cleared, so the removal happens once.
		if (mSectionId.equals("1556") && DetailPageActivity.isChangeCollectionState) {
			DetailPageActivity.isChangeCollectionState = false;
			// The iterator's remove is used, so entries can be dropped while walking the list
			// without a concurrent-modification error.
			Iterator<Status> it = mAdapter.getList().iterator();
			while (it.hasNext()) {
				Status status = it.next();
				if (status.getId_().equals(DetailPageActivity.mArticleId)) {
					it.remove();
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		super.onResume();
		// Rechecked on every resume, because a subscribe or login on another page can change the
		// stored list.
		closeShowSub();
		mImageFetcher.setExitTasksEarly(false);
		mImageFetcher.setUseARGB_8888(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Each task is cancelled only while it is RUNNING. The image fetcher's cache is closed and
		// cleared afterwards.
		if (mUpdateStatusTask != null) {
			if (mUpdateStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
				mUpdateStatusTask.cancel(true);
			}
		}
		if (mLocalStatusTask != null) {
			if (mLocalStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
				mLocalStatusTask.cancel(true);
			}
		}
		if (mMoreStatusTask != null) {
			if (mMoreStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
				mMoreStatusTask.cancel(true);
			}
		}
		if (mDynamicSectionMoreStatusTask != null) {
			if (mDynamicSectionMoreStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
				mDynamicSectionMoreStatusTask.cancel(true);
			}
		}
		if (mMediaCardUpdateTask != null) {
			if (mMediaCardUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
				mMediaCardUpdateTask.cancel(true);
			}
		}

		if (mMediaUserTask != null) {
			if (mMediaUserTask.getStatus() == AsyncTask.Status.RUNNING) {
				mMediaUserTask.cancel(true);
			}
		}
		mImageFetcher.closeCache();
		mImageFetcher.clearCache();
	}

	/**
	 * Per-row view cache stored as the row's tag. ComposingAdapter.getView uses the tag's presence
	 * to decide whether a row can be reused.
	 */
	private class ComposeHolder {
		ImageView img;
		TextView title;
		TextView main;
		TextView origin;
		View right;
		ImageView gif;
		int position;
	}

	/**
	 * Loads the section's metadata and decides which load chain follows. Any result that is not a
	 * Section gives a network toast, and no list load starts.
	 */
	private class SectionInfoTask extends AsyncTask<Object, Object, Object> {
		private SectionInfoCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new SectionInfoCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@Override
		protected void onPostExecute(Object obj) {

			result = ((TNF_Command) obj).getResult();
			if (result instanceof Section) {
				mSection = (Section) result;
				// The dynamic flag is compared with "1". Any other value keeps the normal chain.
				if (mSection.getDynamic().equals("1")) {
					isDynamicSection = true;
				}
				mSectionName = mSection.getName();
				mComposeText.setText(mSectionName);
				// The media user is needed for the media card button and is queried only for a
				// logged-in user. onLoginSuccessFinished queries it after a later login.
				if (mDataCenter.isUserLogin()) {
					queryMediaUser();
				}
				if (isDynamicSection) {
					mUpdateArticleIdTask = new UpdateArticleIdTask();
					GetSectionArticleIdListMsg params = new GetSectionArticleIdListMsg();
					params.setSection_id(mSectionId);
					mUpdateArticleIdTask.execute(params);
				} else {
					mPushStatusTask = new PushStatusTask();
					GetSectionInfoMsg params = new GetSectionInfoMsg();
					Section section = new Section();
					section.setId_(mSectionId);
					section.setDisplay_type(mDisplayType);
					params.setSection(section);
					mPushStatusTask.execute(params);
				}
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.network_error_no_connection),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/**
	 * First network page for a normal section. Exactly 12 items are shown. Any other count goes to
	 * LocalStatusTask, and only that task's results reach showContent.
	 */
	private class PushStatusTask extends AsyncTask<Object, Object, Object> {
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
				@SuppressWarnings("unchecked")
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				if (locList.size() == PAGE_SIZE) {
					mPullDownView.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
					showContent(locList);
				} else {
					// The local request carries only the section id, without the display type.
					GetSectionInfoMsg params = new GetSectionInfoMsg();
					Section section = new Section();
					section.setId_(mSectionId);
					params.setSection(section);
					mLocalStatusTask = new LocalStatusTask();
					mLocalStatusTask.execute(params);
				}
			} else if (result instanceof ErrorMsg) {
				mPullDownView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				ErrorMsg msg = (ErrorMsg) result;
				// "http_response_fail" ends with a toast and the list stays empty. Any other error
				// falls back to local data.
				if (msg.getErrMsg().equals("http_response_fail")) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.network_error_no_connection),
							Toast.LENGTH_SHORT).show();
				} else {
					GetSectionInfoMsg params = new GetSectionInfoMsg();
					Section section = new Section();
					section.setId_(mSectionId);
					params.setSection(section);

					mLocalStatusTask = new LocalStatusTask();
					mLocalStatusTask.execute(params);
				}
			}
		}
	}

	/**
	 * Second step of the dynamic chain. It shows whatever list comes back, whatever its size, and
	 * on error shows a network toast.
	 */
	private class PushDynamicStatusTask extends
			AsyncTask<Object, Void, Object> {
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
				@SuppressWarnings("unchecked")
				ArrayList<com.sina.wboard.dataCenterDefine.Status> locList = (ArrayList<com.sina.wboard.dataCenterDefine.Status>) result;
				mPullDownView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				showContent(locList);
			} else if (result instanceof ErrorMsg) {
				mPullDownView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.network_error_no_connection),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * First step of the dynamic chain. It gets the section's article ids and passes them, joined
	 * into one string with their count, to PushDynamicStatusTask.
	 */
	private class UpdateArticleIdTask extends AsyncTask<Object, Void, Object> {
		private SectionUpdateArticleIdCommand command;
		private Object result;

		@Override
		protected Object doInBackground(Object... params) {
			command = new SectionUpdateArticleIdCommand(getApplicationContext());
			return command.initWithTarget(params[0]);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(Object obj) {

			result = ((TNF_Command) obj).getResult();
			if (result instanceof List<?>) {
				int count = ((List<Object>) result).size();
				GetSectionInfoMsg params = new GetSectionInfoMsg();
				Section section = new Section();
				section.setId_(mSectionId);
				section.setDisplay_type(mDisplayType);
				params.setSection(section);
				String idList = com.sina.wboard.util.Util
						.arraylistToString((ArrayList<String>) result);
				params.setId_list(idList);
				params.setSectionCount(String.valueOf(count));
				mPushDynamicStatusTask = new PushDynamicStatusTask();
				mPushDynamicStatusTask.execute(params);
			} else if (result instanceof ErrorMsg) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.network_error_no_connection),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Asks for page 1 with a count of 1 from the section's media account. MediaCardUpdateTask
	 * shows the card marker image when card data comes back and hides it on an error.
	 */
	private void queryMediaCardUpdateFromNetwork() {
		if (mSection != null) {
			String mediaId = mSection.getMediaweibo();
			String sectionId = mSection.getId_();

			WeiboMediaParams params = new WeiboMediaParams();
			params.setMedia_uid(mediaId);
			params.setPage(1);
			params.setSection_id(sectionId);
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
			TNF_Command command = (TNF_Command) result;
			Object task_result = command.getResult();

			if (task_result instanceof ErrorMsg) {
				mMediaCardUpdateShowImage.setVisibility(View.INVISIBLE);
			} else if (task_result instanceof MediaCardListData) {
				mMediaCardUpdateShowImage.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Skips sections whose media id is null or "0". Otherwise it fetches that user in the
	 * background.
	 */
	private void queryMediaUser() {
		if (mSection != null) {
			String mediaId = mSection.getMediaweibo();

			if ("0".equals(mediaId) || mediaId == null) {
				return;
			}

			mMediaUserTask = new MediaUserTask();

			mMediaUserTask.execute(mediaId);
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

			TNF_Command command = (TNF_Command) result;
			Object task_result = command.getResult();

			// Any result that is not a User leaves mMediaUser as it was, so the media card button
			// stays inactive.
			if (task_result instanceof User) {
				mMediaUser = (User) task_result;

			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Opens the media page only when both the section and the media user are present.
	 */
	private void go2MediaCard(Section section, User mediaUser) {
		if (section != null && mediaUser != null) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MediaMainActivity.class);
			intent.putExtra("section", section);
			intent.putExtra("media_user", mediaUser);
			startActivity(intent);
		}
	}

	/**
	 * Hides the in-list add button and resets the footer text once the stored list for the current
	 * login state contains this section.
	 */
	private void closeShowSub() {
		List<String> tmpList = Util.getSubscribedSectionList(
				getApplicationContext(), mLoginState);
		if (mSectionId != null && tmpList != null
				&& tmpList.contains(mSectionId)) {
			mComposeAddButton.setVisibility(View.GONE);
			mLoadMoreTextView.setText(R.string.load_more);
		}
	}

	/**
	 * Loads either the cover image or a row thumbnail. A url equal to mHeaderImageUrl is treated
	 * as the cover.
	 */
	private void getBitMap(String url, ImageView image, String sectionId) {
		// The no-picture setting is read fresh here. Rows get the placeholder and a transparent
		// parent background, while the cover is left untouched.
		if (Util.getNoPic(getApplicationContext())) {
			if (!url.equals(mHeaderImageUrl)) {
				image.setImageResource(R.drawable.pic_nopic);
				((ViewGroup) image.getParent()).setBackgroundColor(0x00FFFFFF);
			}
		} else {
			if (url.equals(mHeaderImageUrl)) {
				// The cover image is loaded first. The fetcher's other queue is cleared, and it is
				// sized with -1 and a height of 180 dp.
				ImageFetcher.mOtherQueue.clear();
				mImageFetcher.loadImage(url, mHeaderImageView, -1,
						Util.dip2px(PushComposingActivity.this, 180));
				mHeaderImageView.setVisibility(View.VISIBLE);
			} else {
				// isNoPic is the value cached in init, so a setting changed while the page is open
				// can still reach this branch.
				if (isNoPic) {
					image.setImageResource(R.drawable.pic_nopic);
				} else {
					// Thumbnails are requested at 72 × 54 dp. The image's parent must be a
					// RelativeLayout for the background cast that follows.
					mImageFetcher.setLoadingImage(R.drawable.pic_background);
					mImageFetcher.setImageSize(
							Util.dip2px(PushComposingActivity.this, 72),
							Util.dip2px(PushComposingActivity.this, 54));
					mImageFetcher.loadImage(url, image);
					((RelativeLayout) image.getParent())
							.setBackgroundResource(R.drawable.pic_background3);
				}
			}
		}
	}

	/**
	 * Builds the image fetcher. It must run after mSectionId is set, because the disk cache lives
	 * under "<section id>/listthumbs".
	 */
	private void initImageFetcher() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
				mSectionId + File.separator + IMAGE_CACHE_DIR);
		// Set memory cache to 25% of mem class
		cacheParams.setMemCacheSizePercent(this, (float) 0.25);

		// The fetcher is created before the cache parameters are attached and fade-in is turned
		// off, and only then used by getBitMap.
		mImageFetcher = new ImageFetcher(this, -1);

		mImageFetcher.addImageCache(cacheParams);
		mImageFetcher.setImageFadeIn(false);
	}

}
