/*
 * Searches sections, blogs or users by keyword, pages through the results in a list, and lets the
 * user subscribe to a section or open it. Searches run in SearchAsyncTask and return through
 * onSearchTaskFinished, which caches each type's results in mResultMap and points mResultList, the
 * field the adapter reads, at the current type's list. Tapping a row picks a network or local
 * refresh by comparing stored update times, then chains background tasks. The section opens only
 * if the user has not cancelled and it is still the last one clicked.
 */
package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.Score;
import com.sina.shiye.ui.views.KListView;
import com.sina.shiye.ui.views.MultiLineViewGroup;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.util.QueryParamsBuilder;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.command.SectionLoadUpdateDynamicCommand;
import com.sina.wboard.command.SectionSearchCommand;
import com.sina.wboard.command.SectionUpdateArticleIdCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.DynamicSectionStatus;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionSearchParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Implements ITaskListener to receive image task results and PullDownView.UpdateHandle for
 * pull-to-refresh; fields such as mRootView, mInflater, mTitleBar and mHandler are inherited,
 * since none is declared here.
 */
public class SearchFragment extends BaseTitleFragment implements ITaskListener, PullDownView.UpdateHandle {
	private static final String TAG = "SearchFragment";
	private static final int MAX_HOTWORD = 10;
	/**
	 * Page size: sent as the count of every search request and used to decide whether a result
	 * list may have further pages.
	 */
	private static final int MAX_ITEM = 20;
	
	private RadioGroup mSearchGroup;
	private RadioButton mSectionBtn;
	private RadioButton mBlogBtn;
	private RadioButton mUserBtn;
	private Button mSearchBtn;
	private EditText mSearchEditText;
	private KListView mListView;
	/**
	 * Current search type; one of the three strings below, also the key into mResultMap and the
	 * type sent with each request.
	 */
	private String mSearchType = SEARCH_SECTION;
	private static final String SEARCH_SECTION= "channel";
	private static final String SEARCH_BLOG= "blog";
	private static final String SEARCH_USER= "user";
	private View mRecommendView;
	//操作整个Applicaton
	private WboardApplication mWboardApplication;
	
	private List<String> mSubscribedSectionsIdList;
	/**
	 * Results per search type. A type's entry is reset to null before a fresh first-page search,
	 * so the next result replaces the list rather than being appended to it.
	 */
	private Map<String, List<Section>> mResultMap;
	private MultiLineViewGroup mSearchViewGroup;
	private View mLoadMoreView;
	private TextView mLoadMoreBtn;
	private View mLoadMoreViewProgress;
	private View mSearchResultView;
	/**
	 * The list the adapter shows, always read through this field, so after reassigning it the code
	 * must call notifyDataSetChanged.
	 */
	private List<Section> mResultList;
	private SearchListAdapter mAdapter;
	private View mLoadingView;
	
	private TaskController mTaskController;
	/**
	 * Written by every background task in doInBackground; handlers work on the value each task
	 * returns rather than on this field.
	 */
	private TNF_Command mCommand;
	private String mActivityId;
	private List<Score> mScoreList;
	private Handler mUIHandler;
	
	private ImageView mClearIcon;
	
	/**
	 * Set by pull-to-refresh so the next search result replaces the current list instead of being
	 * appended; cleared once a result is handled.
	 */
	private boolean isPullDown = false;
	private ImageView mLeftView;
	private ImageView mMiddleView;
	private ImageView mRightView;
	private static final String PHOTO = "photo";
	private static final String VIDEO = "video";
	/**
	 * Last scroll state reported by the list; list refreshes and image updates are skipped while
	 * the list is moving.
	 */
	private int mListViewScrollerState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Index of the last visible row, the load-more footer included, updated on every scroll event.
	 */
	private int mVisibleLastIndex = 0;

	private String mLoginState;
	private int oriHeight;
	/**
	 * Adapter count recorded when the list comes to rest with the footer on screen; load more
	 * derives the next page from it.
	 */
	private int mStartPosition = 1;
	private int mPage = 1;
	
	public static SearchFragment getInstance() {
		SearchFragment frag = new SearchFragment();
		return frag;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView must run before init, which attaches listeners to the found views, and init
		// must run before querySubscribeSectionsFromLocal, which clears mSubscribedSectionsIdList
		// and notifies the mAdapter that init creates.
		findView();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mWboardApplication = (WboardApplication) getActivity().getApplication();
        mLoginState = mWboardApplication.getLoginState();
		// The state read from the application is overridden by DataCenter's login check, so
		// mLoginState here is either user or guest.
		if (DataCenter.shareInstance().isUserLogin()) {
			mLoginState="user";
		}else {
			mLoginState = "guest";
		}
		// Created on the main thread; OnTaskFinished posts its image updates to it.
		mUIHandler = new Handler();
		mActivityId = String.valueOf(getActivity().hashCode());
		mTaskController = TaskController.getInstance(getActivity());
		init();
		querySubscribeSectionsFromLocal(mLoginState);
		showSearch();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		closeTitleBarShow();
		// Rereads the subscribed ids so rows reflect subscriptions made on other screens while
		// this fragment was not visible.
		mLoginState = mWboardApplication.getLoginState();
		mSubscribedSectionsIdList = Util.getSubscribedSectionList(getActivity(), mLoginState);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels whichever tracked tasks are still running. Each field holds only the most recent
		// task of its kind, so an earlier search of the same type is not reached here.
		if (mSectionSearchTask != null
				&& mSectionSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
				mSectionSearchTask.cancel(true);
		}
		if (mBlogSearchTask != null
				&& mBlogSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
			mBlogSearchTask.cancel(true);
		}
		if (mUserSearchTask != null
				&& mUserSearchTask.getStatus() == AsyncTask.Status.RUNNING) {
			mUserSearchTask.cancel(true);
		}
		if (mSectionUpdateDynamicTask != null
				&& mSectionUpdateDynamicTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSectionUpdateDynamicTask.cancel(true);
		}
		if (mSectionUpdateTask != null
				&& mSectionUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSectionUpdateTask.cancel(true);
		}
		if (mSectionUpdateLocalTask != null
				&& mSectionUpdateLocalTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSectionUpdateLocalTask.cancel(true);
		}
		if (mSectionArticleIdLoadTask != null
				&& mSectionArticleIdLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
			mSectionArticleIdLoadTask.cancel(true);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void onQueryComplete(int token, Object requestData, Object result) {
		// Tokens 7 and 14 are those passed to mHandler.startQuery by
		// queryDefaultSectionsFromNetwork and querySubscribeSectionsFromNetwork. An empty list
		// changes nothing; a null or non-list result shows a network error toast.
		switch (token) {
		case 7:
		case 14:
			if (result != null) {
				if (result instanceof ArrayList<?>) {
					ArrayList<Section> sectionList = (ArrayList<Section>) result;
					if (sectionList == null || sectionList.isEmpty()) {
						break;
					}
					// The returned sections are not shown directly: the subscribed ids are reread
					// from Util, and the rows are refreshed only if the list is idle.
					mSubscribedSectionsIdList.clear();
					mSubscribedSectionsIdList = Util.getSubscribedSectionList(getActivity(), mLoginState);
					if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						mAdapter.notifyDataSetChanged();
					}
				}else {
					Toast.makeText(getActivity(), R.string.network_connection_error, Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(getActivity(), R.string.network_connection_error, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onInsertComplete(int token, Object data, int result) {
		
	}

	@Override
	public void onUpdateComplete(int token, Object data, int result) {
		
	}

	@Override
	public void onDeleteComplete(int token, Object result) {
		
	}
	
	@Override
	public void OnTaskFinished(int stateCode, final ATask task, final Object result) {
		// Only GetImageTask results are handled. The update is posted to mUIHandler so the view is
		// touched on the main thread; the target ImageView is found by the URL tag that updateView
		// sets, and nothing happens while the list is moving or when no row carries that URL.
		if (task instanceof GetImageTask) {
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						String urlString = task.getUrl();
						ImageView iView = (ImageView) mListView.findViewWithTag(urlString);
						if (iView != null && result != null) {
							iView.setImageBitmap((Bitmap) result);
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onUpdate() {
		// Pull-to-refresh always reloads page 1 of the current type and keyword; isPullDown tells
		// onSearchTaskFinished to replace the list.
		mPage = 1;
		isPullDown = true;
		querySearchResultFromNetwork(mSearchEditText.getText().toString(), mPage, mSearchType);
	}
	
	/**
	 * 异步任务返回
	 * @param token	令牌
	 * @param data	请求的数据对象
	 * @param result	返回结果对象
	 */
	private void onSearchTaskFinished(int token, Object data, Object result) {
		// Whatever the outcome, the loading view is hidden and the footer is returned to its
		// button state before the result is examined.
		mLoadingView.setVisibility(View.GONE);
		mSearchResultView.setVisibility(View.VISIBLE);
		mLoadMoreView.setVisibility(View.VISIBLE);
		mLoadMoreViewProgress.setVisibility(View.GONE);
		mLoadMoreBtn.setVisibility(View.VISIBLE);
		// The token chosen in querySearchResultFromNetwork tells which type this result belongs
		// to, so mSearchType follows the finished search: 0x1801 gives channel, 0x1802 blog,
		// 0x1803 user.
		switch (token) {
		case 0x1801:
			mSearchType = SEARCH_SECTION;
			break;
		case 0x1802:
			mSearchType = SEARCH_BLOG;
			break;
		case 0x1803:
			mSearchType = SEARCH_USER;
			break;
		default:
			break;
		}
		Object commandResult = ((TNF_Command) result).getResult();
		// An ErrorMsg means no results on page 1 or no more on a later page; the footer is hidden
		// and the type's cached list, possibly null, is shown again.
		if (commandResult instanceof ErrorMsg) {
			if (mPage == 1) {
				Toast.makeText(getActivity(), R.string.search_result_null, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(getActivity(), R.string.search_result_no_more, Toast.LENGTH_SHORT).show();
			}
			mResultList = mResultMap.get(mSearchType);
			isPullDown = false;
			mAdapter.notifyDataSetChanged();
			mLoadMoreView.setVisibility(View.GONE);
		}else if(commandResult instanceof List){
			// No cached list for this type, as after a new search or a tab change: the result
			// becomes the list. A first page of exactly 21 items, MAX_ITEM + 1, loses its first
			// item, and since the same list object goes into mResultMap, the cache loses it too.
			mResultList = mResultMap.get(mSearchType);
			if (mResultList == null || mResultList.isEmpty()) {
				mResultList = (ArrayList<Section>) commandResult;
				if (mResultList.size() == MAX_ITEM + 1 && mPage == 1) {
					mResultList.remove(0);
				}
				mResultMap.put(mSearchType, (ArrayList<Section>)commandResult);
				isPullDown = false;
				mAdapter.notifyDataSetChanged();
			}else {
				// A cached list exists: a load-more result is appended to it in place, while a
				// pull-down result replaces it outright.
				if (!isPullDown) {
					mResultList.addAll((ArrayList<Section>) commandResult);
				}else if(isPullDown){
					mResultList.clear();
					mResultList = (ArrayList<Section>) commandResult;
					isPullDown = false;
				}
				mResultMap.put(mSearchType, mResultList);
				mAdapter.notifyDataSetChanged();
			}
			if (mListView.getFooterViewsCount() > 0) {
				mLoadMoreBtn.setText(R.string.load_more);
			}
			// Both branches apply the same test, keeping the footer only when the size is a
			// multiple of MAX_ITEM. For example 40 items keep the load-more button, 35 hide it,
			// and an empty list of size 0 keeps it.
			if (mSearchType.equals(SEARCH_USER)) {
				if (mResultList.size() % MAX_ITEM != 0) {
					mLoadMoreView.setVisibility(View.GONE);
				}
			}else {
				if (mResultList.size() % MAX_ITEM != 0) {
					mLoadMoreView.setVisibility(View.GONE);
				}
			}
		}
		
	}

	/**
	 * 返回是否显示搜索View
	 * @return
	 */
	public boolean isSeachingViewShow() {
		return mSearchGroup.getVisibility() == View.VISIBLE;
	}
	
	public void updateUIView(){
		// Forces the logged-in state regardless of the application's stored state, then reloads
		// the subscribed ids for that state.
		mLoginState = "user";
		mSubscribedSectionsIdList = Util.getSubscribedSectionList(getActivity(), mLoginState);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 返回推荐View
	 * @return
	 */
	public boolean backToRecommendView(){
		// Reverses showSearch: the recommend view returns, the search controls, list, loading view
		// and footer are hidden and the text is cleared. Focus is requested and then cleared on
		// the text box, and the method always returns true.
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBarShadow.setVisibility(View.VISIBLE);
		mRecommendView.setVisibility(View.VISIBLE);
		mClearIcon.setVisibility(View.GONE);
		mSearchEditText.setText(null);
		mSearchEditText.requestFocus();
		mSearchEditText.clearFocus();
		mSearchBtn.setVisibility(View.GONE);
		mSearchGroup.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mSearchResultView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		mLoadMoreView.setVisibility(View.GONE);
		return true;
	}
	
	/**
	 * 找到对应Vew控件
	 */
	private void findView() {
		addLeftButton();
		setTitleMiddle(getActivity().getString(R.string.fragment_search_title));
		closeTitleBarShow();
		// mRootView and mInflater must already be set when this runs from onActivityCreated.
		mSearchEditText = (EditText) mRootView.findViewById(R.id.search_text);
		mClearIcon = (ImageView) mRootView.findViewById(R.id.search_clear_icon);
		mSearchBtn = (Button) mRootView.findViewById(R.id.search_search_btn);
		mSearchGroup = (RadioGroup) mRootView.findViewById(R.id.search_radio_group);
		mSectionBtn = (RadioButton) mRootView.findViewById(R.id.search_section_btn);
		mUserBtn = (RadioButton) mRootView.findViewById(R.id.search_user_btn);
		mBlogBtn = (RadioButton) mRootView.findViewById(R.id.search_blog_btn);
		mLeftView = (ImageView) mRootView.findViewById(R.id.left);
		mMiddleView = (ImageView) mRootView.findViewById(R.id.middle);
		mRightView= (ImageView) mRootView.findViewById(R.id.right);
		
		mRecommendView = mRootView.findViewById(R.id.search_recommend_view);
		mLoadingView = mRootView.findViewById(R.id.search_loading_view);
		mSearchResultView = mRootView.findViewById(R.id.search_result_view);
		mSearchViewGroup = (MultiLineViewGroup) mRootView.findViewById(R.id.search_view_group);
		
		mListView = (KListView) mRootView.findViewById(R.id.search_list_view);
		// Inflated rather than looked up, because init adds it to mListView as a footer; it starts
		// hidden until a search result arrives.
		mLoadMoreView = mInflater.inflate(R.layout.vw_load_more_item, null);
		mLoadMoreView.setVisibility(View.GONE);
		mLoadMoreBtn = (TextView) mLoadMoreView.findViewById(R.id.load_more_btn);
		mLoadMoreViewProgress = mLoadMoreView.findViewById(R.id.item_load_more_load);
	}
	
	/**
	 * 用于显示搜索时的键盘
	 */
	public void showIMPan() {
		mSearchEditText.setFocusable(true);
		mSearchEditText.setFocusableInTouchMode(true);
		mSearchEditText.requestFocus();
		Context context = mSearchEditText.getContext();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mSearchEditText, 0);
		String searchText = mSearchEditText.getText().toString();

		// Only disables the button for empty text; the text watcher enables it again as soon as
		// the text changes.
		if (searchText == null || "".equals(searchText)) {
			mSearchBtn.setEnabled(false);
		}
		
	}
 
	/**
	 * 显示搜索页面View
	 */
	private void showSearch(){
		// Shows the search controls and result list and hides the recommend view; called from
		// onActivityCreated.
		mSearchEditText.setFocusable(true);
		mSearchEditText.setFocusableInTouchMode(true);
		mSearchEditText.requestFocus();
		mSearchBtn.setVisibility(View.VISIBLE);
		mSearchGroup.setVisibility(View.VISIBLE);
		mRecommendView.setVisibility(View.GONE); 
		
		mTitleBar.setVisibility(View.VISIBLE);
		mTitleBarShadow.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.VISIBLE);
	}
	
	private void init() {
		// Must be a LinkedList because addSubscribeSection casts it to one; every later assignment
		// comes from Util.getSubscribedSectionList, which returns a LinkedList.
		mSubscribedSectionsIdList = new LinkedList<String>();
		mResultMap = new HashMap<String, List<Section>>();
		mAdapter = new SearchListAdapter();
		mLoadMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mLoadMoreBtn.setVisibility(View.GONE);
				mLoadMoreViewProgress.setVisibility(View.VISIBLE);
				// Next page from the recorded position with divisor MAX_ITEM - 1, which is 19.
				// With 20 rows scrolled to the footer, mStartPosition is 20 and the page is 20 /
				// 19 + 1 = 2; with 40 rows it is 40 / 19 + 1 = 3. If the footer was never reached
				// at rest, mStartPosition is still 1 and the page is 1.
				mPage = mStartPosition / (MAX_ITEM - 1)+ 1;
				String keyword = mSearchEditText.getText().toString();
				querySearchResultFromNetwork(keyword, mPage, mSearchType);
			}
		});
		// The footer is added before setAdapter, as ListView requires on older platform versions
		// for the footer to appear.
		mListView.addFooterView(mLoadMoreView);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(0);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastItemIndex = mAdapter.getCount();
				mListViewScrollerState = scrollState;
				// HomeActivity's image fetcher pauses during a fling and resumes on any other
				// scroll state.
				if (((HomeActivity)getActivity()).mImageFetcher != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						((HomeActivity)getActivity()).mImageFetcher.setPauseWork(true);
					}else {
						((HomeActivity)getActivity()).mImageFetcher.setPauseWork(false);
					}

				}
					// On coming to rest the rows are rebound so images skipped while moving load.
					// A last visible index reaching the adapter count means the footer is on
					// screen: with 20 results the rows are 0 to 20, 20 >= 20, so mStartPosition
					// becomes 20.
					if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						mAdapter.notifyDataSetChanged();
						if (mVisibleLastIndex >= lastItemIndex) {
							mStartPosition = lastItemIndex;
						}
					}
				// Any scroll movement hides the soft keyboard.
				if (mListViewScrollerState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Context context = mSearchEditText.getContext();
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				}
			}
			@Override
			public void onScroll(AbsListView view, int visibleItem, int visibleItemCount, int totalItemCount) {
				mVisibleLastIndex = visibleItem + visibleItemCount -1;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> view, View current,
					int position, long id) {
				try {
					
					// Positions at or past mResultList.size() belong to the footer and are
					// ignored. Any exception here, including one from a null mResultList or a
					// non-numeric stored time in getSectionUpdate, is caught and printed.
					if (position < mResultList.size()) {
						Section section = (Section) mAdapter.getItem(position);
						if (section != null) {
							// Recorded before the refresh starts, so a completion handler opens
							// the section only if it is still the last one clicked.
							mSelectedSectionId = section.getId_();
							// In no-picture mode, photo and video sections show a toast instead of
							// being opened.
							if ("photo".equals(section.getDisplay_type()) && DataCenter.shareInstance().isNo_pic_mode()) {
								Toast.makeText(getActivity(), getResources().getText(R.string.no_permit_view_pic), 2000).show(); 
							}else if ("video".equals(section.getDisplay_type()) && DataCenter.shareInstance().isNo_pic_mode()) {
								Toast.makeText(getActivity(), getResources().getText(R.string.no_permit_view_pic), 2000).show(); 
							}else {
								showUpdateLoadingView();
								getSectionUpdate(section);
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mSectionBtn.setChecked(true);
		mSectionBtn.setTextColor(Color.rgb(51, 51, 5));
		mSearchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
				// Changing tab always restarts at page 1 and drops the new type's cached list, so
				// its next result is taken as a fresh list.
				mPage = 1;
				if (mUserBtn.getId() == checkId) {
					mSearchType = SEARCH_USER;
					mUserBtn.setTextColor(Color.rgb(51, 51, 5));
					mSectionBtn.setTextColor(Color.rgb(153, 153, 153));
					mBlogBtn.setTextColor(Color.rgb(153, 153, 153));
					mLeftView.setVisibility(View.INVISIBLE);
					mMiddleView.setVisibility(View.INVISIBLE);
					mRightView.setVisibility(View.VISIBLE);
				}else if (mSectionBtn.getId() == checkId) {
					mSearchType = SEARCH_SECTION;
					mUserBtn.setTextColor(Color.rgb(153, 153, 153));
					mSectionBtn.setTextColor(Color.rgb(51, 51, 5));
					mBlogBtn.setTextColor(Color.rgb(153, 153, 153));
					mLeftView.setVisibility(View.VISIBLE);
					mMiddleView.setVisibility(View.INVISIBLE);
					mRightView.setVisibility(View.INVISIBLE);
				}else if (mBlogBtn.getId() == checkId) {
					mSearchType = SEARCH_BLOG;
					mUserBtn.setTextColor(Color.rgb(153, 153, 153));
					mSectionBtn.setTextColor(Color.rgb(153, 153, 153));
					mBlogBtn.setTextColor(Color.rgb(51, 51, 5));
					mLeftView.setVisibility(View.INVISIBLE);
					mMiddleView.setVisibility(View.VISIBLE);
					mRightView.setVisibility(View.INVISIBLE);
				}
				WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
				Context context = mSearchEditText.getContext();
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				mSearchEditText.setFocusable(true);
				mSearchEditText.setFocusableInTouchMode(true);
				mSearchEditText.requestFocus();
				
				mResultMap.put(mSearchType, null);
				mSearchResultView.setVisibility(View.GONE);
				mLoadMoreView.setVisibility(View.GONE);
				mLoadingView.setVisibility(View.VISIBLE); 
				String searchText = mSearchEditText.getText().toString();
				// With empty text no request is sent and the loading view is hidden again;
				// otherwise the search runs and the keyboard is hidden.
				if (searchText == null || "".equals(searchText)) {
					mLoadingView.setVisibility(View.GONE); 
				}else {
					querySearchResultFromNetwork(mSearchEditText.getText().toString(), mPage, mSearchType);
					imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				}
				// The new adapter reads the same mResultList field, so its rows change only when
				// onSearchTaskFinished reassigns that field.
				if (mListView != null) {
					mAdapter = new SearchListAdapter();
					mListView.setAdapter(mAdapter);
					mListView.setSelection(0);
				}
			}
		});
		mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				return true;
			}
		});
 		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any change shows the clear icon and enables the button; afterTextChanged hides
				// and disables them again if the text ended up empty, so both follow the final
				// text.
				mClearIcon.setVisibility(View.VISIBLE);
				mSearchBtn.setEnabled(true);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0) {
					mClearIcon.setVisibility(View.GONE);
					mSearchBtn.setEnabled(false);
				}
			}
		});
		mClearIcon.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mSearchEditText.setText(null);
				return true;
			}
		});
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty keyword only shows a toast. Otherwise the type's cache is cleared and
				// the page reset to 1, so onSearchTaskFinished treats the result as a new list,
				// and the loading view covers the results until it arrives.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
				String keyword = mSearchEditText.getText().toString();
				if (keyword == null || keyword.equals("")) {
					Toast.makeText(getActivity(), getString(R.string.search_text_null), Toast.LENGTH_SHORT).show();
				}else {
					mResultMap.put(mSearchType, null);
					mPage = 1;
					querySearchResultFromNetwork(keyword, mPage, mSearchType);
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
					inputManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
					
					mRecommendView.setVisibility(View.GONE);
					mSearchResultView.setVisibility(View.GONE);
					mLoadMoreView.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					mListView.setSelection(0);
				}
				
			}
		});
		// Consuming clicks and long clicks on the root view keeps them from reaching views laid
		// out beneath this fragment.
		mRootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		mRootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				return true;
			}
		});
	}
	
	/**
	 * 向网络请求搜索结果
	 * @param keyWord	搜索关键字
	 * @param page		请求页面
	 * @param type		搜索类型
	 */
	private void querySearchResultFromNetwork(String keyWord, int page, String type) {
		// Builds the request from the keyword, the page and MAX_ITEM as count, then starts a new
		// SearchAsyncTask keyed by type. Any type other than channel or blog takes the user
		// branch, and each call replaces the task field for its type.
		SectionSearchParams params = new SectionSearchParams();
		params.setType(type);
		params.setPage(String.valueOf(page));
		params.setKeyword(keyWord);
		params.setCount(String.valueOf(MAX_ITEM));
		int questToken;
		if (type.equals(SEARCH_SECTION)) {
			questToken = 0x1801;
			mSectionSearchTask = new SearchAsyncTask();
			mSectionSearchTask.execute(questToken, params);
		}else if(type.equals(SEARCH_BLOG)) {
			questToken = 0x1802;
			mBlogSearchTask = new SearchAsyncTask();
			mBlogSearchTask.execute(questToken, params);
		}else {
			questToken = 0x1803;
			mUserSearchTask = new SearchAsyncTask();
			mUserSearchTask.execute(questToken, params);
		}
	}

	/**
	 * 保存一个订阅栏目进入
	 * @param id		栏目id
	 * @param section	栏目实体类
	 */
	private void addSubscribeSection(String id, Section section) {
		@SuppressWarnings("unused")
		Bundle data = new Bundle();
		// Duplicate ids are ignored. The id list is saved for the current login state before
		// DataCenter is given the new section.
		if (!mSubscribedSectionsIdList.contains(id)) {
			mSubscribedSectionsIdList.add(id);
			Util.saveSubscribedSectionList(getActivity(), mLoginState, (LinkedList<String>) mSubscribedSectionsIdList);
			DataCenter.shareInstance().addSubcribedSection(section);
		}
	}
	
	/**
	 * 从本地读取订阅了的栏目信息
	 */
	private void querySubscribeSectionsFromLocal(String mLoginState) {
		// 本地订阅
		LinkedList<String> idList = Util.getSubscribedSectionList(getActivity(), mLoginState);
		// A null or empty stored list leaves the current ids untouched; otherwise the stored list
		// replaces them and the rows refresh if the list is idle.
		if (idList == null || idList.isEmpty()) {
			return;
		}
		mSubscribedSectionsIdList.clear();
		mSubscribedSectionsIdList = idList;
		if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 从网络获取默认栏目信息
	 */
	private void queryDefaultSectionsFromNetwork() {
		// The query with token 7 is answered in onQueryComplete.
		if (!Util.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.network_error_without_network), Toast.LENGTH_SHORT).show();
		}else {
			mHandler.startQuery(7, null);
		}
	}
	
	/**
	 * 查询订阅栏目信息
	 */
	private void querySubscribeSectionsFromNetwork() {
		// The query with token 14 is answered in onQueryComplete; its parameters set force_init to
		// 1 and send a null target_id.
		QueryParamsBuilder builder = new QueryParamsBuilder();
		builder.add("force_init", String.valueOf(1));
		builder.add("target_id", null);
		Bundle data = new Bundle();
		data.putStringArray("params", builder.getParams());
		mHandler.startQuery(14, data);
	}
	
	/**
	 * 根据栏目，跳转到不同的页面 
	 */
	private void go2ComposeActivity(Section section, ArrayList<com.sina.wboard.dataCenterDefine.Status> list) {
		if (section != null) {
			Intent intent = new Intent();
			// The display type picks the screen: photo opens PictureListActivity, video opens
			// VideoListActivity, and anything else opens ComposingActivity.
			if (section.getDisplay_type().equals(PHOTO)) {
				intent.setClass(getActivity(), PictureListActivity.class);
			}else if (VIDEO.equals(section.getDisplay_type())) {
				intent.setClass(getActivity(), VideoListActivity.class);
			}else {
				intent.setClass(getActivity(), ComposingActivity.class);
			}
			intent.putExtra("section_id", section.getId_());
			intent.putExtra("section", section);
			intent.putExtra("list", list);
			intent.putExtra("name", section.getName());
			intent.putExtra("display_type", section.getDisplay_type());
			LoginUser user = Util.getUser(getActivity());
			// The state passed on is guest when there is no stored user or its uid is null or
			// empty, and user otherwise.
			if (user == null || user.getUid() == null || user.getUid().equals("")) {
				intent.putExtra("state", "guest");
			}else {
				intent.putExtra("state", "user");
			}
			// The intent is handed to the application through setTowhere before the activity is
			// started.
			WboardApplication app = (WboardApplication) getActivity().getApplication();
			app.setTowhere(intent);
			startActivity(intent);
		}
	}
	
	/**
	 * 检查栏目更新
	 * @param section
	 */
	private void getSectionUpdate(Section section) {
		if (section != null) {
			// updateTime stays 0 when no time is stored, so the current time is larger and the
			// network path runs; the local path runs only when the stored time is at or after now.
			// Dynamic sections, dynamic equal to 1, read their time from DynamicSectionStatus,
			// others from DataCenter's section update time.
			Long currentTime = System.currentTimeMillis();
			Long updateTime = 0L;
			if (section.getDynamic().equals("1")) {
				if (DataCenter.shareInstance().getOneDynamicSectionStatus(section.getId_()) != null) {
					DynamicSectionStatus dSectionStatus = DataCenter.shareInstance().getOneDynamicSectionStatus(section.getId_());
					if (dSectionStatus.getTime() != null && !dSectionStatus.getTime().equals("")) {
						updateTime = Long.valueOf(dSectionStatus.getTime());
					}
				}
			}else {
				String sTime = DataCenter.shareInstance().getSectionUpdateTime(section.getId_());
				if (sTime != null && !sTime.equals("")) {
					updateTime = Long.valueOf(DataCenter.shareInstance().getSectionUpdateTime(section.getId_()));
				}
			}
			if (currentTime > updateTime) {
				getSectionUpdateFromNetwork(section);
			}else {
				getSectionUpdateFromLocal(section);
			}
		}
	}
	
	private void getSectionUpdateFromNetwork(Section section) {
		if (section != null) {
			// Dynamic sections first fetch article ids through UpdateArticleIdTask with token 0,
			// continuing in onUpdateArticleIdFinished; other sections execute mSectionUpdateTask
			// with token 560, ending in onLoadSectionUpdateTaskFinished.
			mSectionUpdateTask = new LoadSectionUpdateTask();
			String dynamic = section.getDynamic();
			GetSectionInfoMsg param = new GetSectionInfoMsg();
			param.setSection(section);
			if (dynamic != null && dynamic.equals("1")) {
				mSectionArticleIdLoadTask = new UpdateArticleIdTask();
				GetSectionArticleIdListMsg aParam = new GetSectionArticleIdListMsg();
				aParam.setSection_id(section.getId_());
				((UpdateArticleIdTask)mSectionArticleIdLoadTask).setSection(section);
				mSectionArticleIdLoadTask.execute(0, aParam);
			}else {
				mSectionUpdateTask.execute(560, param);
			}
		}
	}
	
	private void getSectionUpdateFromLocal(Section section) {
		// Used when the stored time is current and as the fallback when a network step fails; its
		// result is handled in LocSectionUpdateTask.onPostExecute.
		if (section != null) {
			mSectionUpdateLocalTask = new LocSectionUpdateTask();
			GetSectionInfoMsg param = new GetSectionInfoMsg();
			param.setSection(section);
			mSectionUpdateLocalTask.execute(param);
		}
	}
	
	/**
	 * 获取资源
	 * @param url
	 * @param imageView
	 */
	private void getBitmap(String url, ImageView imageView) {
		((HomeActivity)getActivity()).mImageFetcher.setLoadingImage(R.drawable.image_default);
		((HomeActivity)getActivity()).mImageFetcher.setImageSize(Util.dip2px(getActivity(), 40.0F));
		((HomeActivity)getActivity()).mImageFetcher.setRound(8.0F);
		((HomeActivity)getActivity()).mImageFetcher.loadImage(url, imageView);
	}
	
	/**
	 * Latest task of each kind, kept so onDestroy can cancel whichever is still running.
	 */
	private AsyncTask mSectionSearchTask;
	private AsyncTask mBlogSearchTask;
	private AsyncTask mUserSearchTask;
	
	private AsyncTask mSectionUpdateTask;
	private AsyncTask mSectionArticleIdLoadTask;
	private AsyncTask mSectionUpdateDynamicTask;
	private AsyncTask mSectionUpdateLocalTask;
	
	private String mSelectedSectionId;
	
	/**
	 * Set when the section loading overlay is cancelled; the next completion handler that would
	 * open a section clears it instead of opening.
	 */
	private boolean mTaskCancelFlag = false;
	
	/**
	 * Reads a section's content locally off the main thread. An ErrorMsg closes the overlay and
	 * shows either the no-update string or the error text; a non-empty list opens the section
	 * after 400 ms if it is still selected and not cancelled. Either outcome clears the cancel
	 * flag.
	 */
	private class LocSectionUpdateTask extends AsyncTask<Object, Void, Object> {
		private Object data;
		@Override
		protected Object doInBackground(Object... params) {
			// Kept so onPostExecute can take the section out of the GetSectionInfoMsg.
			data = params[0];
			mCommand = new LocSectionUpdateCommand(getActivity().getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			Object commandResult = ((TNF_Command) result).getResult();
			super.onPostExecute(result);
			if (commandResult instanceof ErrorMsg) {
				closeUpdateLoadingViewDelay();
				if ("no_data_update".equals(((ErrorMsg)commandResult).getErrMsg())) {
					Toast.makeText(getActivity().getApplicationContext(), R.string.section_no_update_data, Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity().getApplicationContext(), ((ErrorMsg)commandResult).getErrMsg(), Toast.LENGTH_SHORT).show();
				}
				if (mTaskCancelFlag) {
					mTaskCancelFlag = false;
				}
			}else if(commandResult instanceof List && data instanceof GetSectionInfoMsg){
				closeUpdateLoadingViewDelay();
				if (mTaskCancelFlag) {
					mTaskCancelFlag = false;
				}else {
					if (((List<com.sina.wboard.dataCenterDefine.Status>)commandResult).size() > 0) {
						final Section section = ((GetSectionInfoMsg)data).getSection();
						if (section.getId_().equals(mSelectedSectionId)) {
							// The overlay close is scheduled at 300 ms and this open at 400 ms on
							// the same thread, so the overlay is gone about 100 ms before the next
							// activity starts.
							new Handler().postDelayed(new Runnable() {
							    @Override
							    public void run() {
								    go2ComposeActivity(section,(ArrayList<com.sina.wboard.dataCenterDefine.Status>)commandResult);
							    }
							}, 400);
						}
					}
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * Loads a non-dynamic section from the network; token and data are kept in fields so
	 * onPostExecute can pass them to onLoadSectionUpdateTaskFinished.
	 */
	private class LoadSectionUpdateTask extends AsyncTask<Object, Void, Object> {
		private int token;
		private Object data;
		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];
			mCommand = new SectionLoadUpdateCommand(getActivity().getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			onLoadSectionUpdateTaskFinished(token, data, result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	/**
	 * Loads a dynamic section's content for the ids fetched by UpdateArticleIdTask and finishes in
	 * onLoadSectionUpdateDynamicTaskFinished.
	 */
	private class LoadSectionUpdateDynamicTask extends AsyncTask<Object, Void, Object> {
		private int token;
		private Object data;
		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];
			mCommand = new SectionLoadUpdateDynamicCommand(getActivity().getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			onLoadSectionUpdateDynamicTaskFinished(token, data, result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * 动态栏目更新id任务
	 * 
	 */
	private class UpdateArticleIdTask extends AsyncTask<Object, Void, Object> {
		private int token;
		private Object data;
		/**
		 * Must be set with setSection before execute; it is not among the task parameters yet is
		 * needed to continue the chain.
		 */
		private Section section;
		
		public void setSection(Section section) {
			this.section = section;
		}
		
		public Section getSection() {
			return section;
		}

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];
			mCommand = new SectionUpdateArticleIdCommand(getActivity().getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A cancelled task stops the chain here.
			if (!isCancelled()) {
				onUpdateArticleIdFinished(token, data, result, section);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * 请求更新动态列表
	 * 
	 * @param result
	 * @param section
	 */
	private void onUpdateArticleIdFinished(int token, Object data, Object result, final Section section) {
		// An error falls back to the local copy. A list of ids becomes the next request: two ids
		// give an id_list built by arraylistToString and sectionCount 2, while an empty list sends
		// count 0 and no id_list. That request runs as LoadSectionUpdateDynamicTask with token
		// 561.
		Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
			getSectionUpdateFromLocal(section);
		}else if(commandResult instanceof List){
			int count = ((List<String>)commandResult).size();
			GetSectionInfoMsg param = new GetSectionInfoMsg();
			param.setSection(section);
			if (count > 0) {
				String idList = com.sina.wboard.util.Util.arraylistToString((ArrayList<String>) commandResult);
				param.setId_list(idList);
			}
			param.setSectionCount(String.valueOf(count));
			mSectionUpdateDynamicTask = new LoadSectionUpdateDynamicTask();
			mSectionUpdateDynamicTask.execute(561, param);
		}
	}
	
	private void onLoadSectionUpdateDynamicTaskFinished(int token, Object data, Object result) {
		// Handled as in onLoadSectionUpdateTaskFinished: an error falls back to the local copy,
		// whose completion closes the overlay and clears the flag, and a list closes the overlay
		// and opens the section under the same conditions.
		Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
			Section section = (((GetSectionInfoMsg)data).getSection());
			getSectionUpdateFromLocal(section);
		}else if(commandResult instanceof List){
			closeUpdateLoadingViewDelay();
			if (mTaskCancelFlag) {
				mTaskCancelFlag = false;
			}else {
				if (((List<com.sina.wboard.dataCenterDefine.Status>)commandResult).size() > 0) {
					final Section section = ((GetSectionInfoMsg)data).getSection();
					if (section.getId_().equals(mSelectedSectionId)) {
						new Handler().postDelayed(new Runnable() {
						    @Override
						    public void run() {
						    	 go2ComposeActivity(section,(ArrayList<com.sina.wboard.dataCenterDefine.Status>)commandResult);
						    }
						}, 400);
					}
				}
			}
		}
	}
	
	private void onLoadSectionUpdateTaskFinished(int token, Object data, Object result) {
		// An error does not close the overlay here; the local task's completion does. An empty
		// list closes the overlay without opening anything.
		Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
			Section section = ((GetSectionInfoMsg)data).getSection();
			getSectionUpdateFromLocal(section);
		}else if(commandResult instanceof List){
			closeUpdateLoadingViewDelay();
			if (mTaskCancelFlag) {
				mTaskCancelFlag = false;
			}else {
				if (((List<com.sina.wboard.dataCenterDefine.Status>)commandResult).size() > 0) {
					final Section section = ((GetSectionInfoMsg)data).getSection();
					if (section.getId_().equals(mSelectedSectionId)) {
						new Handler().postDelayed(new Runnable() {
						    @Override
						    public void run() {
						    	 go2ComposeActivity(section,(ArrayList<com.sina.wboard.dataCenterDefine.Status>)commandResult);
						    }
						}, 400);
					}
				}
			}
		}
	}
	
	/**
	 * The HomeActivity root view stays locked while the overlay shows and is unlocked in
	 * closeUpdateLoadingView. Cancel closes it at once and sets mTaskCancelFlag so the pending
	 * completion does not open the section.
	 */
	private void showUpdateLoadingView() {
		((HomeActivity)getActivity()).mRootView.lock();
		mSectionLoadView.setVisibility(View.VISIBLE);
		ImageView cancelImage = (ImageView) mSectionLoadView.findViewById(R.id.vw_section_load_cancel);
		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeUpdateLoadingView();
				mTaskCancelFlag = true;
			}
		});
	}
	
	private void closeUpdateLoadingViewDelay() {
		// Closes after 300 ms, which is 100 ms before the delayed open in the completion handlers.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				closeUpdateLoadingView();
			}
		}, 300);
	}
	
	private void closeUpdateLoadingView() {
		mSectionLoadView.setVisibility(View.GONE);
		((HomeActivity)getActivity()).mRootView.unlock();
	}
	
	public void endUpdateLoading() {
		// Lets the host close the overlay; like the cancel button, it sets the flag so a running
		// section load does not open its result.
		closeUpdateLoadingView();
		mTaskCancelFlag = true;
	}
	
	/**
	 * 异步任务--用于搜索
	 * 
	 * 
	 */
	private class SearchAsyncTask extends AsyncTask<Object, Void, Object> {
		/**
		 * The token carries the search type through to onSearchTaskFinished, and data holds the
		 * SectionSearchParams sent to SectionSearchCommand.
		 */
		private int token;
		private Object data;
		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];
			mCommand = new SectionSearchCommand(getActivity().getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			onSearchTaskFinished(token, data, result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	
	/**
	 * 搜索结果适配器
	 */
	private class SearchListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts and items come from whatever list mResultList currently points to; a null
			// list yields an empty adapter.
			return mResultList == null ? 0 : (mResultList.size());
		}
		
		@Override
		public Object getItem(int position) {
			return mResultList == null ? null : mResultList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mResultList == null || position < 0 || position >= mResultList.size()) {
				return null;
			}
			// A row is inflated only when there is nothing to reuse or the reused view carries no
			// ViewHolder tag; updateView then attaches the holder.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.vw_category_detail_list_item1, null);
			}
			updateView((Section)getItem(position), convertView, position);
			return convertView;
		}
		
		/**
		 * 更新列表对象视图
		 * @param data 更新的数据对象
		 * @param convertView view视图对象
		 * @param position 列表位置
		 */
		private void updateView(final Section data,
				View convertView, int position) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				initViewHolder(holder, convertView);
			}
			convertView.setTag(holder);
				
			if (holder.image != null && data.getIcon() != null && !data.getIcon().equals("")) {
				// The icon URL also becomes the ImageView's tag, which OnTaskFinished uses to find
				// the view for a finished image.
				holder.image.setTag(data.getIcon());
				getBitmap(data.getIcon(), holder.image);
			}
			if (holder.imgeBtn != null) {
				// Subscribed sections show the added icon on a disabled button; others show an
				// enabled add button with the sub text hidden.
				if (mSubscribedSectionsIdList.contains(data.getId_())) {
					holder.imgeBtn.setImageResource(R.drawable.icon_add_added);
					holder.imgeBtn.setEnabled(false);
				} else {
					holder.imgeBtn.setImageResource(R.drawable.button_section_add_blue);
					holder.imgeBtn.setEnabled(true);
					holder.imgeBtn.setVisibility(View.VISIBLE);
					holder.sub.setVisibility(View.GONE);
				}
				holder.imgeBtn.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(final View v) {
						// The ids are reread at tap time so the limit check sees subscriptions
						// saved elsewhere; at 40 or more a dialog is shown and nothing is added.
						mSubscribedSectionsIdList = Util.getSubscribedSectionList(getActivity(), mLoginState);
						if (mSubscribedSectionsIdList.size() >= 40) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					    	builder.setTitle(R.string.warnning);
					    	builder.setMessage(R.string.sub_too_much);
					    	builder.setNeutralButton(R.string.user_know, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
						         }
					    	});
					    	AlertDialog alert = builder.create();
							alert.show();
						}else {
							if (!mSubscribedSectionsIdList.contains(data.getId_())) {
								addSubscribeSection(data.getId_(), data);
								// After the subscribe is saved, the button fades out, switches to
								// the added icon and is disabled, then fades back in.
								Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
								fadeOut.setRepeatCount(0);
								fadeOut.setFillAfter(true);
								fadeOut.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									@Override
									public void onAnimationEnd(Animation animation) {
										Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
										((ImageButton) v).setImageResource(R.drawable.icon_add_added);
										v.setEnabled(false);
										v.startAnimation(fadeIn);
									}
								});
								v.startAnimation(fadeOut);
							}
						}
					}
				});
			}
			if (holder.text != null) {
				holder.text.setText(data.getName());
				// The title is centred vertically because the description line below it is always
				// hidden.
				RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) holder.text.getLayoutParams();
				tParams.addRule(RelativeLayout.CENTER_VERTICAL);
			}
			if (holder.desc != null) {
				holder.desc.setVisibility(View.GONE);
			}
		}
		
		/**
		 * 初始化ViewHolder
		 */
		private void initViewHolder(ViewHolder viewHolder, View convertView) {
			// Fields for ids missing from the row layout stay null; updateView checks image,
			// button, title and description for null before use.
			viewHolder.image = (ImageView) convertView.findViewById(R.id.category_detail_item_icon);
			viewHolder.text = (TextView) convertView.findViewById(R.id.category_detail_item_title);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.category_detail_item_num);
			viewHolder.sub = (TextView) convertView.findViewById(R.id.category_detail_item_sub_text);
			viewHolder.imgeBtn = (ImageButton) convertView.findViewById(R.id.category_detail_item_btn);
		}
		
		class ViewHolder {
			TextView text;
			TextView desc;
			TextView sub;
			ImageButton imgeBtn;
			ImageView image;
		}
	}
	@Override
	protected View initContentView() {
		return mInflater.inflate(R.layout.fragment_search, null);
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		handOnHiddenChanged(hidden);
	}
	private void handOnHiddenChanged(boolean hidden) {
		// When shown again, the host activity becomes the navigator button listener and the
		// subscribed ids are reread for the current login state; any failure during the reload is
		// caught and printed.
		if (!hidden) {
			setNavigatorButtonClickListener((NavigatorButtonClickListener) getActivity());
			try {
				mSubscribedSectionsIdList = Util.getSubscribedSectionList(getActivity(), mLoginState);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
