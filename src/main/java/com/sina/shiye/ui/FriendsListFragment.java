/*
 * Displays the signed-in user's Weibo friends as a paged list (15 per request) with pull-down
 * refresh, a load-more footer and an invite view for when the list is empty. On creation,
 * checkUserState picks a guest or user state: a guest gets a login notice, and a user gets a first
 * fetch through FriendshipsBilateralWorkerTask. That task's processResult builds the request from
 * mPage, and its handResult merges the returned friends into friendList, shows or removes the
 * footer and refreshes FriendsListAdapter. A next page is requested by tapping the footer or by an
 * upward fling once the list has been scrolled to the bottom. isUpdateFriendListing keeps requests
 * from overlapping, and mPage is advanced before a request and stepped back when it fails. The
 * invite button posts a status through WeiboStatusUpdateWorkerTask and then switches the invite
 * view to its finished state.
 */
package com.sina.shiye.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.ui.views.KListView;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.Worker;
import com.sina.wboard.command.WeiboFriendshipsBilateralCommand;
import com.sina.wboard.command.WeiboStatusUpdateCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.WeiboFriendBilateralData;
import com.sina.wboard.dataCenterDefine.WeiboFriendShipsBilateral;
import com.sina.wboard.dataCenterDefine.WeiboUpdateParams;

import java.util.ArrayList;

/**
 * The class implements the async-handler, pull-down, task-listener and gesture callbacks itself;
 * only onUpdate, OnTaskFinished and onFling do work, and the rest are empty or return false.
 */
public class FriendsListFragment extends BaseFragment implements HomeAsyncHandler.AsyncHandlerListener, PullDownView.UpdateHandle, ITaskListener, GestureDetector.OnGestureListener {

	/**
	 * Sent as the string "1" for both the using_vision and total request parameters.
	 */
	private static final int FRIEND_ViSION = 1;
	private static final int FLING_MIN_DISTANCE = 160;
	private static final int FLING_MIN_VELOCITY = 300;
	private WboardApplication mWboardApplication;
	/**
	 * Page size, sent as the count parameter of each friend-list request.
	 */
	private static final int MAX_FRIENDS = 15;
	private static final String TAG = "friendListFragment";
	private Handler mUIHandler;
	private PullDownView mPullDownView;
	/**
	 * Shared row store: the adapter renders it, item clicks index into it and handResult clears or
	 * appends to it; the field is never reassigned.
	 */
	private ArrayList<LoginUser> friendList = new ArrayList<LoginUser>();
	private FriendsListAdapter mAdapter;
	private KListView mListView;
	/**
	 * SCROLLBAR_POSITION_DEFAULT and SCROLL_STATE_IDLE are both 0, so this starts as "idle", and
	 * OnTaskFinished's comparison with it means the list is not scrolling.
	 */
	private int mListViewState = FrameLayout.SCROLLBAR_POSITION_DEFAULT;
	private View mNoticeView;
	private Button mFriendLoginBtn;
	private View mFriendInviteView;
	private Button mInviteButton;
	private View mRootView;
	final DataCenter dataCenter = DataCenter.shareInstance();

	private TextView mInviteText1;
	private TextView mInviteText2;

	private FrameLayout mLoadingView;

	/**
	 * While true, the next successful page replaces friendList instead of being appended; onUpdate
	 * and resetUIView set it, and handResult clears it once a page is applied.
	 */
	private boolean isUpdate = true;

	/**
	 * One-based page number read when the request is built; a load-more raises it first and
	 * failure paths lower it again so a retry asks for the same page.
	 */
	private int mPage = 1;

	/**
	 * 用于判断是否滑动到底部
	 */
	private int getLastVisiblePosition = 0;
	/**
	 * Screen Y of the last child at the previous idle stop; together with getLastVisiblePosition
	 * it detects a second stop at the same bottom spot.
	 */
	private int lastVisiblePositionY = 0;
	/**
	 * Set by the scroll listener when an idle stop leaves the last row visible; onFling requires
	 * it before loading another page.
	 */
	private boolean mScrollToBottom = false;
	private TaskController mTaskController;
	private String mActivityID;
	private String mLoginState;
	/**
	 * True while a friend-list request is in flight; onUpdate, the footer click and onFling do
	 * nothing while it is set, and handResult clears it.
	 */
	private boolean isUpdateFriendListing = false;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mWboardApplication=(WboardApplication)getActivity().getApplication();
		mUIHandler = new Handler();
		mTaskController = TaskController.getInstance(getActivity());
		mActivityID = String.valueOf(getActivity().hashCode());
		// The fragment lifecycle runs onCreateView before onActivityCreated, so the views that
		// checkUserState toggles already exist here.
		checkUserState();
	}

	private LoginUser user;
	/**
	 * The login state is cached in the application; only when it is null is it derived, as "user"
	 * if the DataCenter login has a non-empty uid and "guest" otherwise. A state other than those
	 * two strings changes no views.
	 */
	private void checkUserState() {
		mLoginState = mWboardApplication.getLoginState();
		if (mLoginState == null) {
			user = dataCenter.getUserLoginInfo();
			if (user != null && user.getUid() != null && !user.getUid().equals("")) {
				mLoginState = "user";
			} else {
				mLoginState = "guest";
			}
			mWboardApplication.setLoginState(mLoginState);
		}
		// Guest: only the login notice shows. User: old rows are dropped, the loading view shows
		// and the first page is fetched.
		if ("guest".equals(mLoginState)) {
			mLoadingView.setVisibility(View.GONE);
			mNoticeView.setVisibility(View.VISIBLE);
			mFriendInviteView.setVisibility(View.GONE);
			mPullDownView.setVisibility(View.GONE);
		} else if ("user".equals(mLoginState)) {
			friendList.clear();
			mLoadingView.setVisibility(View.VISIBLE);
			mNoticeView.setVisibility(View.GONE);
			getFriendList();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private GestureDetector mDetector;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Touches come from the host HomeActivity through registerMyOnTouchListener, not from a
		// view in this layout, so onFling sees gestures that start anywhere the activity forwards;
		// the cast assumes the host is a HomeActivity.
		mDetector = new GestureDetector(this);
		((HomeActivity) getActivity()).registerMyOnTouchListener(new HomeActivity.MyOnTouchListener() {
			@Override
			public void onTouch(MotionEvent ev) {
				// distribute events to the GestureDetector
				mDetector.onTouchEvent(ev);
			}
		});
		mInflater = inflater;
		mRootView = inflater.inflate(R.layout.fragment_friends_list, null);
		mPullDownView = ((PullDownView) mRootView.findViewById(R.id.friend_list_pulldown_view));
		mPullDownView.setUpdateHandle(this);
		mListView = ((KListView) mRootView.findViewById(R.id.friend_read_list));
		mNoticeView = mRootView.findViewById(R.id.friend_list_notice_view);
		mFriendLoginBtn = (Button) mRootView.findViewById(R.id.friend_list_login_btn);
		// The footer is attached through showMorView before the adapter is set, then hidden until
		// a page reports more friends to load.
		mLoadMoreView = mInflater.inflate(R.layout.vw_load_more_friend_list, null);
		mLoadMoreView_loading = mLoadMoreView.findViewById(R.id.loading_view);
		mLoadMoreView_buttom = mLoadMoreView.findViewById(R.id.load_more_view);
		showMorView();
		mLoadMoreView.setVisibility(View.GONE);
		mAdapter = new FriendsListAdapter(getActivity());
		mListView.setAdapter(mAdapter);

		mAdapter.notifyDataSetChanged();

		mLoadingView = (FrameLayout) mRootView.findViewById(R.id.friend_list_loading_view);
		mFriendInviteView = mRootView.findViewById(R.id.friend_invite_view);
		mInviteText1 = (TextView) mRootView.findViewById(R.id.friend_empty_text1);
		mInviteText2 = (TextView) mRootView.findViewById(R.id.friend_empty_text2);
		mInviteButton = (Button) mRootView.findViewById(R.id.friend_invite_button);
		friend_invite_button_ll = (LinearLayout) mRootView.findViewById(R.id.friend_invite_button_ll);

		// The clicked position indexes friendList directly; an out-of-range position or a failing
		// cast throws inside the try and is only printed, so nothing opens.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent();
					intent.putExtra("friendId", friendList.get(position).getUid());
					intent.setClass(getActivity(), FriendReadActivity.class);
					startActivity(intent);
					WboardApplication  app=(WboardApplication)getActivity().getApplication();
					// After FriendReadActivity starts, the intent is also recorded on the
					// application and the host is flagged to refresh its notice.
					app.setTowhere(intent);
					HomeActivity mActivity=(HomeActivity)getActivity();
					mActivity.setNoticeRefresh(true);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Image loading is paused during a fling and resumed in any other state so fast
			// scrolling does not start downloads for rows that fly past.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滑动时，或根据情况状态改变时
				mListViewState = scrollState;
                /*
                 * 快速滑动时暂停图片加载，否则恢复
                 */
				if (((HomeActivity) getActivity()).mImageFetcher != null)
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						((HomeActivity) getActivity()).mImageFetcher.setPauseWork(true);
					} else {
						((HomeActivity) getActivity()).mImageFetcher.setPauseWork(false);
					}
				// On an idle stop the adapter is refreshed so visible rows request their avatars
				// again now that the fetcher has resumed.
				if (mListViewState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}

					// Example with 15 friends plus the footer: count is 16 and the last visible
					// position is 15. On the first stop there, the stored values (0, 0) differ, so
					// the flag is set, 15 and the Y are stored and the method returns without
					// resetting. A later stop at the same 15 and Y sets the flag again and then
					// falls through to the reset.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						View v = view.getChildAt(view.getChildCount() - 1);
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						int y = location[1];
						Log.e("x" + location[0], "y" + location[1]);
						//滑动到最底部
						if (view.getLastVisiblePosition() != getLastVisiblePosition && lastVisiblePositionY != y) {
							mScrollToBottom = true;
							getLastVisiblePosition = view.getLastVisiblePosition();
							lastVisiblePositionY = y;
							return;
						}
						if (view.getLastVisiblePosition() == getLastVisiblePosition && lastVisiblePositionY == y) {
							mScrollToBottom = true;
						}
					}
					// Any idle stop that did not return above clears the stored bottom position,
					// so the next stop at the bottom is treated as new.
					getLastVisiblePosition = 0;
					lastVisiblePositionY = 0;
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		mLoadMoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner check and the in-flight flag together keep repeated taps from
				// requesting the same page twice.
				if (mLoadMoreView_loading.getVisibility() != View.VISIBLE&&!isUpdateFriendListing) {
					isUpdateFriendListing=true;
					mLoadMoreView_loading.setVisibility(View.VISIBLE);

					mLoadMoreView_buttom.setVisibility(View.GONE);
					mPage++;
					updateFriendList();
				}
			}

		});

		mInviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendWeibo();
			}
		});

		mFriendLoginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				HomeActivity mActivity = (HomeActivity) getActivity();

				mActivity.showLoginView(102, null);

			}
		});


		mRootView.findViewById(R.id.list_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("FriendsListFragment.onClick v = [" + v + "]");
			}
		});


		return mRootView;
	}

	/**
	 * Task callbacks are posted through mUIHandler, which onActivityCreated created, so views are
	 * touched on the thread that made it; before then the result is dropped. Only a GetImageTask
	 * with status 200 that finishes while the list is idle is applied, and only to the ImageView
	 * whose tag still equals the task URL, so a recycled row that now shows another friend is not
	 * overwritten.
	 */
	@Override
	public void OnTaskFinished(final int stateCode, final ATask task, final Object result) {
		if (mUIHandler != null) {
			mUIHandler.post(new Runnable() {

				@Override
				public void run() {
					if (task instanceof GetImageTask) {
						//下载成功
						if (stateCode == 200 && mListViewState == FrameLayout.SCROLLBAR_POSITION_DEFAULT) {
							String urlString = task.getUrl();
							ImageView iView = (ImageView) mListView.findViewWithTag(urlString);
							if (iView != null)
								if (result != null)
									iView.setImageBitmap((Bitmap) result);
						}
					}
				}
			});
		}

	}


	/**
	 * Pull-down refresh starts again from page 1 and replaces the rows; while a request is running
	 * it is ignored, and that request's handResult ends the pull-down.
	 */
	@Override
	public void onUpdate() {
		if(!isUpdateFriendListing) {
			isUpdateFriendListing=true;
			isUpdate = true;
			mPage = 1;
			updateFriendList();
		}
	}

	@Override
	public void onQueryComplete(int token, Object requestData, Object result) {
	}

	/**
	 * The footer count check keeps the load-more view from being added twice; it assumes that view
	 * is the list's only footer.
	 */
	private void showMorView() {
		if (mListView.getFooterViewsCount() == 0)
			mListView.addFooterView(mLoadMoreView);
		mLoadMoreView.setVisibility(View.VISIBLE);
	}

	private void hideMoreView() {
		mLoadMoreView.setVisibility(View.GONE);
		mListView.removeFooterView(mLoadMoreView);
	}

	/**
	 * Acts only when no friends are loaded. HomeActivity.isInviteFriend chooses the state: false
	 * shows the "done" texts and hides and disables the button, true shows an enabled invite
	 * button.
	 */
	public void showFriendInviteView() {
		if (friendList == null || friendList.size() <= 0) {
			mFriendInviteView.setVisibility(View.VISIBLE);
			HomeActivity mActivity = (HomeActivity) getActivity();
			if (!mActivity.isInviteFriend) {
				mInviteText1.setText(R.string.frineds_none_text3);
				mInviteText2.setText(R.string.frineds_none_text4);
				mInviteButton.setBackgroundResource(R.drawable.button_green_disable);
				mInviteButton.setEnabled(false);
				mInviteButton.setText(R.string.invite_finish);
				mInviteButton.setVisibility(View.GONE);
				friend_invite_button_ll.setVisibility(View.GONE);
			} else {
				mInviteText1.setText(R.string.frineds_none_text1);
				mInviteText2.setText(R.string.frineds_none_text2);
				mInviteButton.setBackgroundResource(R.drawable.button_open_privacy);
				mInviteButton.setEnabled(true);
				mInviteButton.setVisibility(View.VISIBLE);
				mInviteButton.setText(R.string.invite_friends);
				friend_invite_button_ll.setVisibility(View.VISIBLE);
			}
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

	/**
	 * Returns a separate, unattached inflation of the same layout using mInflater; the views this
	 * class wires up belong to mRootView from onCreateView.
	 */
	@Override
	protected View init(ViewGroup container) {
		View view = mInflater.inflate(R.layout.fragment_friends_list, container, false);
		return view;
	}

	/**
	 * With no rows loaded this starts a fetch behind the loading view; otherwise it reattaches and
	 * shows the footer and redraws the existing rows.
	 */
	public void updateUIView() {
		mNoticeView.setVisibility(View.GONE);
		mPullDownView.setVisibility(View.VISIBLE);
		if (friendList == null || friendList.isEmpty()) {
			mLoadingView.setVisibility(View.VISIBLE);
			mFriendInviteView.setVisibility(View.GONE);
			getFriendList();
		} else {
			mListView.setVisibility(View.VISIBLE);
			showMorView();
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * checkUserState re-derives the login state only when the application's cached value is null,
	 * so a caller whose login has changed must update that value first.
	 */
	public void resetUIView(){
		friendList.clear();
		isUpdate = true;
		mPage = 1;
		checkUserState();

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * Unlike getFriendList this does not set isUpdateFriendListing; each caller sets it before
	 * calling.
	 */
	private void updateFriendList() {
		Logger.UI.debug("called updateFriendList()");
		new FriendshipsBilateralWorkerTask().startRunTask(null, mLoadingView);
	}

	private void getFriendList() {
		Logger.UI.debug("called getFriendList()");
		isUpdateFriendListing = true;
		new FriendshipsBilateralWorkerTask().startRunTask(null, mLoadingView);
	}

	/**
	 * Posts only while the host still allows inviting; the status text is two string resources
	 * around a fixed literal.
	 */
	private void sendWeibo() {
		if (((HomeActivity) getActivity()).isInviteFriend) {
			String status = getString(R.string.friend_invite_text1) + "1.1.0" + getString(R.string.friend_invite_text2);
			new WeiboStatusUpdateWorkerTask(status).startRunTask(null, mLoadingView);
		}
	}

	private class FriendshipsBilateralWorkerTask extends Worker {
		public FriendshipsBilateralWorkerTask() {
		}

		@Override
		protected Object processResult(Object data) {
			WeiboFriendshipsBilateralCommand mFriendshipsBilateralCommand = new WeiboFriendshipsBilateralCommand(getActivity());
			WeiboFriendShipsBilateral mFriendShipsBilateral = new WeiboFriendShipsBilateral();
			mFriendShipsBilateral.setCount(MAX_FRIENDS + "");
			mFriendShipsBilateral.setUsing_vision(FRIEND_ViSION + "");
			mFriendShipsBilateral.setTotal(FRIEND_ViSION + "");
			mFriendShipsBilateral.setPage(mPage + "");
			return mFriendshipsBilateralCommand.initWithTarget(mFriendShipsBilateral);
		}

		@Override
		protected void progressUpdate(Integer result) {

		}

		@Override
		protected void handResult(Object result) {
			// The pull-down is ended first, so it stops on every outcome, including a null result.
			mPullDownView.endUpdate();
			// With no result at all, the page is rolled back and the footer button restored; a
			// null result then matches none of the later branches.
			if (result == null){
				isUpdateFriendListing = false;
				mLoadingView.setVisibility(View.GONE);
				mLoadMoreView_loading.setVisibility(View.GONE);
				mLoadMoreView_buttom.setVisibility(View.VISIBLE);
				if (mPage > 1) mPage--;
			}
			if (result instanceof WeiboFriendshipsBilateralCommand) {
				try {
					WeiboFriendshipsBilateralCommand rs = (WeiboFriendshipsBilateralCommand) result;
					// For "no_friend_use_sinaView" the footer is removed and the invite view
					// shown; for "http_response_fail" the page is rolled back and the footer
					// button restored; any other error only reaches the finally block.
					if (rs.getResult() instanceof ErrorMsg) {
						ErrorMsg err = (ErrorMsg) rs.getResult();
						System.out.println("FriendsListFragment$FriendshipsBilateralWorkerTask.handResult   result = [" + err.getErrMsg() + "]");
						if (err.getErrMsg().equals("no_friend_use_sinaView")) {
							hideMoreView();
							showFriendInviteView();
						} else if (err.getErrMsg().equals("http_response_fail")) {
							if (mPage > 1) mPage--;
							mLoadMoreView_loading.setVisibility(View.GONE);
							mLoadMoreView_buttom.setVisibility(View.VISIBLE);
						}
					} else if (rs.getResult() instanceof WeiboFriendBilateralData) {
						WeiboFriendBilateralData data = (WeiboFriendBilateralData) rs.getResult();
						mPullDownView.endUpdate();
						mPullDownView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.VISIBLE);
						mNoticeView.setVisibility(View.GONE);
						mFriendInviteView.setVisibility(View.GONE);
						// An empty page shows the invite view only if nothing was loaded before;
						// otherwise the existing rows stay as they are.
						if (data == null || data.getFriend_list() == null || data.getFriend_list().isEmpty()) {
							if (friendList == null || friendList.isEmpty()) {
								showFriendInviteView();
							}
						} else {
							// Clearing happens only here, on a successful non-empty page, so a
							// failed refresh keeps the old rows.
							if (isUpdate) {
								friendList.clear();
								isUpdate = false;
							}
							friendList.addAll(data.getFriend_list());
							// Example: a total of "40" leaves the footer after pages of 15 and 30
							// rows and removes it once 40 are held; a non-numeric total makes
							// parseInt throw, which the finally block does not catch.
							if (friendList.size() < Integer.parseInt(data.getTotal())) {
								showMorView();
								mLoadMoreView_loading.setVisibility(View.GONE);
								mLoadMoreView_buttom.setVisibility(View.VISIBLE);
							} else
								hideMoreView();
							mAdapter.notifyDataSetChanged();
						}
					}
				}finally {
					// Runs for every command result, even when a branch throws, so the in-flight
					// flag cannot stay set after a command comes back.
					isUpdateFriendListing=false;
					mLoadingView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void handCancelled(Object result) {

		}
	}


	private LinearLayout friend_invite_button_ll;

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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Triggers on an upward drag longer than 160dp (converted to pixels) with |velocityY|
		// above 300 px/s. Returning true consumes the fling.
		if ((e1.getY() - e2.getY()) > Util.dip2px(getActivity(), FLING_MIN_DISTANCE)// 向上滑
				&& Math.abs(velocityY) > FLING_MIN_VELOCITY) {
			// Despite its name this holds the last visible position; it equals the adapter count
			// only when the footer row, which comes after the last friend, is on screen, for
			// example position 15 with 15 friends.
			int firstPosition = mListView.getLastVisiblePosition();
			int nextPosition = mAdapter.getCount();
			if (mScrollToBottom && firstPosition == nextPosition && mLoadMoreView_loading.getVisibility() != View.VISIBLE&&!isUpdateFriendListing) {
				isUpdateFriendListing=true;
				mLoadMoreView_loading.setVisibility(View.VISIBLE);
				mLoadMoreView_buttom.setVisibility(View.GONE);
				mPage++;
				updateFriendList();
			}
			// An upward fling past the thresholds is consumed even when no page load starts.
			return true;
		}
		return false;

	}
	private View mLoadMoreView;
	private View mLoadMoreView_loading, mLoadMoreView_buttom;

	/**
	 * Posts the invite status once; the text is fixed when the task is constructed.
	 */
	private class WeiboStatusUpdateWorkerTask extends Worker {
		private String state = null;

		public WeiboStatusUpdateWorkerTask(String status) {
			state = status;
		}

		@Override
		protected Object processResult(Object data) {
			WeiboStatusUpdateCommand cmd = new WeiboStatusUpdateCommand(getActivity());
			WeiboUpdateParams weiboUpdateParams = new WeiboUpdateParams();
			weiboUpdateParams.setStatus(state);
			return cmd.initWithTarget(weiboUpdateParams);
		}

		@Override
		protected void progressUpdate(Integer result) {

		}

		@Override
		protected void handResult(Object result) {
			// A null result hides the loading view and restores the invite view; it matches no
			// later branch.
			if (result == null) {
				mLoadingView.setVisibility(View.GONE);
				showFriendInviteView();
			}
			if (result instanceof WeiboStatusUpdateCommand) {
				WeiboStatusUpdateCommand rs = (WeiboStatusUpdateCommand) result;
				// On an ErrorMsg only a failure toast shows and the invite view is re-shown; the
				// button stays enabled.
				if (rs.getResult() instanceof ErrorMsg) {
					ErrorMsg result1 = (ErrorMsg) rs.getResult();
					Toast.makeText(getActivity(), getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
					showFriendInviteView();
				} else {
					Toast.makeText(getActivity(), getString(R.string.send_ok), Toast.LENGTH_SHORT).show();
					// Success switches the invite view to its finished state and clears the host's
					// invite flag, so later showFriendInviteView calls keep the button hidden.
					mInviteText1.setText(R.string.frineds_none_text3);
					mInviteText2.setText(R.string.frineds_none_text4);
					mInviteButton.setBackgroundResource(R.drawable.button_green_disable);
					mInviteButton.setEnabled(false);
					friend_invite_button_ll.setVisibility(View.GONE);
					mInviteButton.setText(R.string.invite_finish);
					((HomeActivity) getActivity()).isInviteFriend = false;
					try {
						// The host's mFriendsListFragment may be this instance or another, so its
						// invite view is refreshed too; a failure there is only printed.
						if (((HomeActivity) getActivity()).mFriendsListFragment != null) {
							((HomeActivity) getActivity()).mFriendsListFragment.showFriendInviteView();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				mLoadingView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void handCancelled(Object result) {

		}
	}

	/**
	 * 加载好友头像
	 *
	 * @param url
	 * @param imageView
	 */
	private void getBitMap(String url, ImageView imageView) {

		((HomeActivity) getActivity()).mImageFetcher.setLoadingImage(R.drawable.pic_default_for_friendslist);
		((HomeActivity) getActivity()).mImageFetcher.setImageSize(Util.dip2px(getActivity(), 33));
		((HomeActivity) getActivity()).mImageFetcher.setRound(8);
		((HomeActivity) getActivity()).mImageFetcher.loadImage(url, imageView);
	}


	/**
	 * Caches a row's avatar and name views; updateView stores it as the row view's tag.
	 */
	class ViewHolder {
		ImageView image;
		TextView text;
	}

	/**
	 * Reads friendList directly, so every change to that list must be followed by
	 * notifyDataSetChanged; the footer is not counted.
	 */
	private class FriendsListAdapter extends BaseAdapter {
		private Context context;

		public FriendsListAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return friendList == null ? 0 : friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated when nothing is recycled or the recycled view carries no
			// holder tag; a position outside the checked range yields null.
			if (friendList != null && position >= 0 && position <= friendList.size()) {
				if (convertView == null || convertView.getTag() == null) {
					convertView = mInflater.inflate(R.layout.vw_friend_list_item, null);
				}
				updateView((LoginUser) getItem(position), convertView, position);
				return convertView;
			}
			return null;
		}

		/**
		 * view缓存
		 *
		 * @param data
		 * @param convertView
		 * @param position
		 */
		public void updateView(LoginUser data, View convertView, final int position) {

			// The holder is built on first use and set as the tag again on every bind, so recycled
			// rows skip the findViewById calls.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				initViewHolder(holder, convertView);
			}
			convertView.setTag(holder);

			/**
			 * 更新好友头像
			 */
			if (holder.image != null && data.getAvator().getUrl() != null && !data.getAvator().getUrl().equals("")) {
				// Tagging the ImageView with its URL lets OnTaskFinished find the row that is
				// still waiting for that image.
				holder.image.setTag(data.getAvator().getUrl());
				/**
				 * 获得图片的bitmap
				 */
				getBitMap(data.getAvator().getUrl(), holder.image);
			}

			/**
			 * 更新好友名称
			 */
			if (holder.text != null) {
				String name = data.getUsername();
				holder.text.setText(name);
			}
		}

		public void initViewHolder(ViewHolder holder, View convertView) {
			holder.image = (ImageView) convertView.findViewById(R.id.friend_item_image);
			holder.text = (TextView) convertView.findViewById(R.id.friend_item_name);
		}
	}
}
