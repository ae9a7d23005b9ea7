/*
 * Shows a paged list of celebrities, loading 20 per request through an AsyncTask and opening a
 * detail screen when a row is tapped. Showing the fragment (onResume, or onHiddenChanged with
 * false) requests mPage until loadok is set. Later pages come from the footer button, or from an
 * upward fling once the list has been stopped at the bottom. Scroll callbacks keep mStartPosition,
 * mVisibleLastIndex and mScrollToBottom current, and both load paths turn mStartPosition into a
 * page number. Results land in mCelebrityList, which the inner adapter reads directly, and avatars
 * load through the activity's shared image fetcher.
 */
package com.sina.shiye.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.ui.views.KListView;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.SectionCelebrityCommand;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionCelebrity;
import com.sina.wboard.dataCenterDefine.SectionCelebrityPostInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 名人列表 fragment
 * 
 */
public class CelebrityFragment extends BaseTitleFragment implements
		ITaskListener, PullDownView.UpdateHandle,
		GestureDetector.OnGestureListener {
	private static final String TAG = "CelebrityFragment";
	/**
	 * Page size: sent as the request count and used to turn mStartPosition into a page number.
	 */
	private static final int MAX_ITEM = 20;// 一页最大论数
	private static final int MAX_NUM = 50;// 最大条数
	/**
	 * Minimum upward travel for a load-more fling, passed through Util.dip2px before it is
	 * compared with touch coordinates.
	 */
	private static final int FLING_MIN_DISTANCE = 160;
	/**
	 * Minimum vertical fling speed; GestureDetector reports velocity in pixels per second.
	 */
	private static final int FLING_MIN_VELOCITY = 300;
	private static long ONE_DAY_SECOND = 24 * 60 * 60;
	private ImageButton mBackBtn;
	private KListView mCelebrityListView;// 名人列表
	private CelebrityListAdapter mAdapter;// 列表适配器
	private Handler mUIHandler;// UI线程
	private View mLoadingView;
	private List<SectionCelebrity> mCelebrityList;// 名人列表
	private TaskController mTaskController;
	private String mActivityID = null;
	private int token;
	private int mPage = 1;// 第几页
	private boolean mCacheState = false;
	/**
	 * Last scroll state. Adapter refreshes and bitmap delivery in OnTaskFinished happen only while
	 * it is idle.
	 */
	private int mListViewScrollerState = OnScrollListener.SCROLL_STATE_IDLE;// 是否连续滑动
	/**
	 * Index of the last visible row, footer included, so it reaches the adapter count when the
	 * footer shows.
	 */
	private int mVisibleLastIndex = 0; // listView最后页显示的个数
	/**
	 * Set to the item count whenever scrolling stops with the footer in view; while it is still 0,
	 * the next request is page 1.
	 */
	private int mStartPosition = 0;// 加载更多开始的位置
	private View mLoadMoreView;// 加载更多界面
	private TextView mLoadMoreBtn;// 加载更多按钮
	private View mLoadMoreViewProgress;// 加载更多栏目的刷新小图标
    /**
     * Together with lastVisiblePositionY, remembers the bottom row seen at the previous idle stop;
     * both are cleared unless the bottom check returns early.
     */
    private int getLastVisiblePosition =0; //上一次显示底部的位置
    private int lastVisiblePositionY=0; //上一次显示底部的y
	/**
	 * Set once an idle stop lands on the footer row, and onFling requires it before requesting
	 * another page; no code in this class sets it back to false.
	 */
	private boolean mScrollToBottom = false;	
	/**
	 * Set after a page list arrives, or after an error other than a server failure; while false,
	 * each showing of the fragment requests mPage again.
	 */
	public boolean loadok = false;
	/**
	 * 手势检测器
	 */
	private GestureDetector mDetector;

	/**
	 * 静态方法
	 * 
	 * @return 实例化类
	 */
	public static CelebrityFragment getInstance() {
		CelebrityFragment frag = new CelebrityFragment();
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findView relies on mRootView and mInflater from the base class and creates
		// mLoadMoreView, so it must run before the footer is added below.
		findView();
		mUIHandler = new Handler();
		mActivityID = String.valueOf(getActivity().hashCode());
		mTaskController = TaskController.getInstance(getActivity());
		// Created after findView; the listeners set there read mAdapter only when events arrive.
		mAdapter = new CelebrityListAdapter();
		// The footer is added before setAdapter, as older ListView versions require, and sits at
		// position getCount() of the adapter.
		mCelebrityListView.addFooterView(mLoadMoreView);
		mCelebrityListView.setAdapter(mAdapter);
		// AbsListView keeps a single scroll listener, so this one replaces the listener installed
		// in findView and adds image-fetcher pausing and bottom detection.
		mCelebrityListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter count excludes the footer, so the footer's row index equals this
				// value.
				int lastItemIndex = mAdapter.getCount();
				mListViewScrollerState = scrollState;
				// Image loading pauses during a fling and resumes for touch scrolling or idle.
				if (((HomeActivity) getActivity()).mImageFetcher != null) {
					if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
						((HomeActivity) getActivity()).mImageFetcher.setPauseWork(true);
					} else {
						((HomeActivity) getActivity()).mImageFetcher.setPauseWork(false);
					}
				}
				if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapter.notifyDataSetChanged();
					// Footer in view: record the item count as the next load start. E.g. with 40
					// items and the footer visible, mVisibleLastIndex is 40, so mStartPosition
					// becomes 40.
					if (mVisibleLastIndex >= lastItemIndex) {
						mStartPosition = lastItemIndex;
					}
					// view.getCount() includes the footer, so this holds when the footer is the
					// last visible row; its screen y tells one stop from the next.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						int x = location[0]; // 获取控件x位置
						int y = location[1]; // 获取控件y位置
						Log.e("x" + x, "y" + y);
						// A new bottom position and a new y mark the bottom and are kept for the
						// next stop, returning before the reset; the same position and the same y
						// as last time also mark the bottom.
						if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY!=y) { 
							mScrollToBottom = true; // 处于最底下了
							getLastVisiblePosition = view.getLastVisiblePosition();
							lastVisiblePositionY=y;
							return;
						} else if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY==y) { 
							mScrollToBottom = true; // 处于最底下了
						}
					}
					// Reached unless the first branch returned, so the remembered bottom is
					// forgotten.
					getLastVisiblePosition = 0;
					lastVisiblePositionY=0;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The detector reports to this fragment's OnGestureListener methods; it receives touches
	    // through the listener registered in findView.
	    mDetector = new GestureDetector(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Being resumed counts as shown: this installs the navigator listener and loads if loadok
		// is still false.
		handOnHiddenChanged(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Passing true makes handOnHiddenChanged do nothing, so loading waits for onResume.
		handOnHiddenChanged(true);
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only a running request; a cancelled AsyncTask skips onPostExecute, so it does
		// not touch this fragment's views.
		if (mCelebrityAsyncTask != null
				&& (mCelebrityAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
			mCelebrityAsyncTask.cancel(true);
		}
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void OnTaskFinished(final int stateCode, final ATask task,
			final Object result) {
		// Posts to mUIHandler, which was created on the main thread in onActivityCreated, so the
		// ImageView is updated there.
		mUIHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
					String urlString = task.getUrl();
					// updateView tags each row's ImageView with its image URL, so this finds the
					// row that still shows that URL; a recycled row with another URL is not found.
					ImageView iView = (ImageView) mCelebrityListView.findViewWithTag(urlString);
					if (iView != null) {
						iView.setImageBitmap((Bitmap) result);
					}
				}
			}
		});
	}

	@Override
	public void onQueryComplete(int token, Object data, Object result) {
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
	public void onUpdate() {
	}

	private void findView() {
		addLeftButton();
		setTitleMiddle(getActivity().getString(R.string.fragment_famous_title));
		mLoadingView = mRootView.findViewById(R.id.celebrity_loading_view);
		((HomeActivity)getActivity())
			.registerMyOnTouchListener(new HomeActivity.MyOnTouchListener() {
				@Override
				public void onTouch(MotionEvent ev) {
					// Every touch that HomeActivity forwards reaches the gesture detector, which
					// is how onFling sees swipes over the list.
					mDetector.onTouchEvent(ev);
				}
			});
		mCelebrityListView = (KListView)mRootView.findViewById(R.id.celebrity_list_view);
		mCelebrityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The footer sits at position getCount(), so taps on it are ignored.
				if (position < mAdapter.getCount()) {
					Intent intent = new Intent(getActivity(),CelebrityDetailActivity.class);
					SectionCelebrity data = (SectionCelebrity) mAdapter.getItem(position);
					if (null != data.getSectionList() ) {
						ArrayList<Section> aList = data.getSectionList().getSections();
						if (aList != null) {
							// Drops sections whose id is 1006 or 962 before the item is passed on;
							// after each removal i goes back to 0 and the scan starts over.
							for (int i = 0; i < aList.size(); ) {
								Section s = aList.get(i);
								if (s.getId_().equals("1006") ||  s.getId_().equals("962") ) {
									aList.remove(i);
									i = 0;
								} else {
									++i;
								}
							}
						}
					}
					intent.putExtra("params", data);
					startActivity(intent);
					//  纪录传递过程
					WboardApplication app = (WboardApplication)getActivity().getApplication();
					// The application keeps the intent that was just started.
					app.setTowhere(intent);
					getActivity().overridePendingTransition(R.anim.activity_enter,R.anim.activity_exit);
				}
			}
		});
		
		mCelebrityListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int lastItemIndex = mAdapter.getCount();
				mListViewScrollerState = scrollState;
				if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapter.notifyDataSetChanged();
					if (mVisibleLastIndex >= lastItemIndex) {
						mStartPosition =  lastItemIndex;
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mVisibleLastIndex = firstVisibleItem + visibleItemCount - 1;
			}
		});
		
		// The footer starts hidden; onPostExecute shows it once a non-null result arrives.
		mLoadMoreView  = mInflater.inflate(R.layout.vw_load_more_item, null);
		mLoadMoreView.setVisibility(View.GONE);
		mLoadMoreBtn = (TextView) mLoadMoreView.findViewById(R.id.load_more_btn);
		mLoadMoreViewProgress = mLoadMoreView.findViewById(R.id.item_load_more_load);
		mLoadMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadMoreBtn.setVisibility(View.GONE);
				mLoadMoreViewProgress.setVisibility(View.VISIBLE);
				// Next page from the item count: 40 items give 40/20+1 = 3; 45 items also give 3,
				// then the remainder bumps it to 4.
				mPage = mStartPosition / MAX_ITEM + 1;
				if (mStartPosition % MAX_ITEM != 0) {
					++mPage;
				}
				queryCelebrityListFromNetwork(mPage);
			}
		});
	}
	/**
	 * 加载图片
	 * @param url 图片url
	 * @param imageView 填充图片
	 */
	private void getBitmap(String url, ImageView imageView) {
		((HomeActivity) getActivity()).mImageFetcher.setLoadingImage(R.drawable.face_small_reading);
		((HomeActivity) getActivity()).mImageFetcher.setImageSize(Util.dip2px(getActivity(), 40));
		((HomeActivity) getActivity()).mImageFetcher.setRound(8.0f);
		((HomeActivity) getActivity()).mImageFetcher.loadImage(url, imageView);
	}

	/**
	 * Holds only the latest request; onFling and onDestroy check its status, and each query
	 * replaces it.
	 */
	private CelebrityAsyncTask mCelebrityAsyncTask;
	/**
	 * 任务分离
	 * @param page 每一页面
	 */
	private void queryCelebrityListFromNetwork(int page) {
		try {
			// Asks for MAX_ITEM entries of the given page, with descriptions included.
			SectionCelebrityPostInfo scpi = new SectionCelebrityPostInfo();
			scpi.setCount(String.valueOf(MAX_ITEM));
			scpi.setPage(String.valueOf(page));
			scpi.setWith_desc("1");
			// A new task for each request, because an AsyncTask instance can run only once.
			mCelebrityAsyncTask = new CelebrityAsyncTask(scpi);
			// 23: 名人列表任务
			mCelebrityAsyncTask.execute(23);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加除了标题之外的内容 ui
	 * 
	 * @return 添加的 ui
	 */
	protected View initContentView() {

		View ret = mInflater.inflate(R.layout.fragment_celebrity, null);

		return ret;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		handOnHiddenChanged(hidden);
	}

	private void handOnHiddenChanged(boolean hidden) {
		// The activity must implement NavigatorButtonClickListener, or this cast throws.
		if (!hidden) {
			setNavigatorButtonClickListener((NavigatorButtonClickListener) getActivity());
			// Once loadok is set, showing the fragment does not reload; otherwise mPage, the last
			// page tried, is requested again.
			if (!loadok) {
				queryCelebrityListFromNetwork(mPage);
			}
		}
	}
	
	/**
	 * Runs one request in the background and merges its result on the main thread; doInBackground
	 * stores the token that onPostExecute switches on.
	 */
	public class CelebrityAsyncTask extends AsyncTask<Object, Object, Object> {
		private SectionCelebrityPostInfo inputData;
		private int token;

		public CelebrityAsyncTask(SectionCelebrityPostInfo data) {
			super();
			this.inputData = data;
		}

		@Override
		protected Object doInBackground(Object... params) {
			Object result = null;
			// params[0] must be an Integer; any token other than 23 yields null, and onPostExecute
			// then does nothing.
			token = (Integer) params[0];
			switch (token) {
			case 23:
				// Its result is handled in onPostExecute as either a List of SectionCelebrity or
				// an ErrorMsg.
				SectionCelebrityCommand scc = new SectionCelebrityCommand(
						getActivity());
				scc.initWithTarget(inputData);
				result = scc.getResult();
				break;
			default:
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// A null result leaves the loading view and the footer as they were.
			if (null != result) {
				switch (token) {
				case 23:
					// Any non-null result swaps the loading view for the footer button before its
					// type is checked.
					mLoadingView.setVisibility(View.GONE);
					mLoadMoreView.setVisibility(View.VISIBLE);
					mLoadMoreViewProgress.setVisibility(View.GONE);
					mLoadMoreBtn.setVisibility(View.VISIBLE);
					if (null != result) {
						if (result instanceof List) {
							if (null != mCelebrityList
									&& !mCelebrityList.isEmpty()) {
								// mPage is read when the result arrives: page 1 replaces the list,
								// later pages are appended. E.g. 20 items plus a page-2 result of
								// 20 gives 40.
								if (mPage == 1) {
									mCelebrityList.clear();
									mCelebrityList = (List<SectionCelebrity>) result;
								} else {
									mCelebrityList
											.addAll((List<SectionCelebrity>) result);
								}
							} else {
								// A null or empty list is replaced by the result.
								mCelebrityList = (List<SectionCelebrity>) result;
							}
							mLoadMoreBtn.setText(R.string.load_more);
							// Mid-scroll, the refresh is left to the idle callback, which calls
							// notifyDataSetChanged.
							if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
								mAdapter.notifyDataSetChanged();
							}
							loadok = true;
						} else if (result instanceof ErrorMsg) {
							// A server failure whose index matches the no_data string means no
							// more pages, so the footer is removed; any other server failure shows
							// a network error and leaves loadok false, so the next showing
							// retries.
							if ("server_response_fail"
									.equals(((ErrorMsg) result).getErrMsg())) {
								String errorIndex = ((ErrorMsg) result)
										.getErrIndex();
								if (!TextUtils.isEmpty(errorIndex)
										&& getResources().getString(
												R.string.no_data).equals(
												errorIndex)) {
									// 没有数据
									Toast.makeText(getActivity(),
											R.string.no_more_data,
											Toast.LENGTH_SHORT).show();
									mCelebrityListView
											.removeFooterView(mLoadMoreView);
								} else {
									Toast.makeText(
											getActivity(),
											R.string.network_error_no_connection,
											Toast.LENGTH_SHORT).show();
								}
							} else {
								// Any other error also sets loadok and removes the footer.
								loadok = true;
								Toast.makeText(getActivity(),
										R.string.celebrity_no_data,
										Toast.LENGTH_SHORT).show();
								mCelebrityListView.removeFooterView(mLoadMoreView);
							}
							if (null == mCelebrityList || mCelebrityList.isEmpty()) {
								mLoadMoreView.setVisibility(View.GONE);
							}
						}
					}
					// With nothing in the list, the footer stays hidden.
					if (null == mCelebrityList || mCelebrityList.isEmpty()) {
						mLoadMoreView.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	}

	/**
	 * 适配器 提供 listView 需要的数据的适配器
	 * 
	 */
	private class CelebrityListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads the fragment's list directly; the footer row is not counted.
			return null == mCelebrityList ? 0 : mCelebrityList.size();
		}

		@Override
		public Object getItem(int position) {
			return null == mCelebrityList ? null : mCelebrityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = null;

			if (null != mCelebrityList && position >= 0
					&& position < mCelebrityList.size()) {
				// A row is reused only if it already carries a ViewHolder tag.
				if (null == convertView || null == convertView.getTag()) {
					convertView = mInflater.inflate(
							R.layout.vw_celebrity_list_item, null);
				}

				updateView(((SectionCelebrity) getItem(position)), convertView,
						position);

				view = convertView;
			}
			return view;
		}

		private void updateView(SectionCelebrity data, View convertView,
				int position) {

			// The tag stays a ViewHolder, so getView can reuse this row later.
			ViewHolder holder = (ViewHolder) convertView.getTag();

			if (null == holder) {
				holder = new ViewHolder();

				initViewHolder(holder, convertView);
			}

			convertView.setTag(holder);

			if (null != holder.image) {
				
				// The URL tag is what OnTaskFinished looks up to deliver a bitmap to this
				// ImageView.
				holder.image.setTag(data.getImgUrl());

				getBitmap(data.getImgUrl(), holder.image);
			}

			if (null != holder.flag) {
				// The flag icon is shown on every row.
				holder.flag.setVisibility(View.VISIBLE);

			}

			if (null != holder.text) {
				holder.text.setText(data.getName());
			}

			if (null != holder.desc) {
				holder.desc.setText(data.getDescription());
			}
		}

		private void initViewHolder(ViewHolder holder, View convertView) {
			holder.image = (ImageView) convertView
					.findViewById(R.id.celebrity_item_icon);
			holder.text = (TextView) convertView
					.findViewById(R.id.celebrity_item_title);
			holder.desc = (TextView) convertView
					.findViewById(R.id.celebrity_item_subscribe);
			holder.flag = (ImageView) convertView
					.findViewById(R.id.celebrity_item_flag);
		}

		class ViewHolder {
			ImageView image;
			TextView desc;
			TextView text;
			ImageView flag;
		}
	}
	
	/**
	 * Returning false does not stop onFling: forwarded events go straight into the detector, which
	 * reports flings on ACTION_UP regardless.
	 */
	public boolean onDown(MotionEvent arg0) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean ret = false;
		// Finger moved up: the start y exceeds the end y by more than the converted 160, and the
		// vertical speed is over 300.
		if (e1.getY() - e2.getY() > Util.dip2px(getActivity(),
				FLING_MIN_DISTANCE)
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			// 向上滑动
			int firstPosition = mCelebrityListView.getLastVisiblePosition();
			int nextPosition = mAdapter.getCount();
			// getLastVisiblePosition() equals getCount() only when the footer row is the last
			// visible row. This check and mScrollToBottom must hold, and no request may be running,
			// before the next page is requested.
			if (mScrollToBottom && firstPosition == nextPosition
					&& (mCelebrityAsyncTask == null
					|| mCelebrityAsyncTask.getStatus() != AsyncTask.Status.RUNNING)) {
				mLoadMoreBtn.setVisibility(View.GONE);
				mLoadMoreViewProgress.setVisibility(View.VISIBLE);
				// Same page arithmetic as the footer button.
				mPage = mStartPosition / MAX_ITEM + 1;
				if (mStartPosition % MAX_ITEM != 0) {
					++mPage;
				}
				queryCelebrityListFromNetwork(mPage);
			}
			// Any qualifying upward fling returns true, even when no request is made.
			ret = true;
		}
		return ret;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
