/*
 * Shows the subscribed sections as a checklist for offline download and lets the user start or
 * cancel one download run. initData rebuilds the rows (mList) and the queue of checked sections
 * (mDownloadQueue) from the saved subscription list, keeping existing DownloadItem objects so
 * their state survives a rebuild. The right title button goes through onClickRight, canDown and
 * startDown to runDownService, which copies the queue into NavigatorNewFragment's static fields
 * and starts OfflineService. OfflineBroadcastReceiver then turns the service's broadcasts into row
 * states and progress. mServiceState is shared by every step and decides the button text and how
 * progress broadcasts are applied.
 */
package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.DownloadItem;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.Util;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Also receives image task results (ITaskListener), which put section icons into visible rows. The
 * HomeAsyncHandler callbacks are all empty.
 */
public class OfflineDownloadFragment extends BaseTitleFragment implements
		HomeAsyncHandler.AsyncHandlerListener, ITaskListener {
	/**
	 * 下载服务
	 */
	public static final String SERVICE_OFF = "service_off";
	public static final String SERVICE_ON = "service_on";
	/**
	 * Becomes SERVICE_ON only in runDownService, and goes back to SERVICE_OFF in stopAll, on the
	 * ALL_COMPLETE broadcast, or when Cancel is pressed in onClickRight.
	 */
	public String mServiceState = SERVICE_OFF;

	/**
	 * 下载状态
	 */
	public static final int STATE_WAIT = 0;
	/**
	 * STATE_CANCEL is the queued state: runDownService and checking a row set it, and the row is
	 * labelled as waiting to download. STATE_WAIT is an unchecked row with an empty label.
	 */
	public static final int STATE_CANCEL = 1;
	public static final int STATE_DOWNING = 2;
	public static final int STATE_COMPLETE = 3;
	public static final int STATE_FAIL = 4;

	private ListView mListView;

	/**
	 * Single shared instance handed out by getInstance; SectionDelNotify also reaches the queue
	 * through it.
	 */
	private static OfflineDownloadFragment mFragmentInstance = null;

	private WboardApplication mWboardApplication = null;

	/**
	 * Rows shown by OfflineAdapter, in display order. After a rebuild it holds the same
	 * DownloadItem objects as mDownloadQueue for the sections that are queued.
	 */
	public Vector<DownloadItem> mList;

	private OfflineAdapter mAdapter;

	private HomeAsyncHandler mAsyncHandler;

	/**
	 * item 图标异步获取
	 */
	private Handler mUIHandler;

	/**
	 * The fragment's hash code as a string, passed with every GetImageTask as its owner id.
	 */
	private String mActivityId;

	private TaskController mTaskController;

	private List<String> mSectionIds = new ArrayList<String>();

	// 下载队列
	public Map<String, DownloadItem> mDownloadQueue = new HashMap<String, DownloadItem>();

	private String mLoginState;// 登陆状态

	private boolean mListDataChange = false;// 订阅的版块列表改变

	final DataCenter dataCenter = DataCenter.shareInstance();

	private static final String TAG = "OfflineDownloadFragment";

	private OfflineBroadcastReceiver mReceiver;

	/**
	 * Creates the instance lazily on the first call and returns the same object after that.
	 * Calling it from SectionDelNotify before any page exists also creates one.
	 */
	public static OfflineDownloadFragment getInstance() {
		if (mFragmentInstance == null) {
			mFragmentInstance = new OfflineDownloadFragment();
		}
		return mFragmentInstance;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findViews();
		addLeftButton();
		addRightView();
		setTitleMiddle(getString(R.string.fragment_download_title));

		mWboardApplication = (WboardApplication) getActivity()
				.getApplication();
		mList = new Vector<DownloadItem>();
		mActivityId = String.valueOf(hashCode());
		mTaskController = TaskController.getInstance(getActivity());
		mAsyncHandler = new HomeAsyncHandler(getActivity());
		mAsyncHandler.setAsyncHandlerListener(this);
		mUIHandler = new Handler();
		mLoginState = "guest";
		if (DataCenter.shareInstance().isUserLogin()) {
			mLoginState = "user";
		} else {
			mLoginState = "guest";
		}
		// A fragment restored hidden gets initData from handOnHiddenChanged when it is shown again.
		if (savedInstanceState == null || !isHidden()) {
			initData();
		}

	}



	private void findViews() {
		mListView = (ListView) mRootView.findViewById(R.id.offline_listview);
        // Pauses the activity's image fetcher during a fling, so icon loading does not compete
        // with scrolling, and resumes it for any other scroll state.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (((HomeActivity) getActivity()).mImageFetcher != null) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
						((HomeActivity) getActivity()).mImageFetcher.setPauseWork(true);
					} else {
						((HomeActivity) getActivity()).mImageFetcher.setPauseWork(false);
					}
				}

				// Redraws rows once scrolling stops, so progress that arrived during a fling shows
				// up.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapter.notifyDataSetChanged();
				}
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
		// The empty click handler and the long-click handler that returns true consume both
		// gestures on the root view.
		mRootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		mRootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}

	@Override
	protected View initContentView() {
		return mInflater.inflate(R.layout.fragment_offline, null);
	}

	/**
	 * The adapter is created only once. The list is rebuilt only when getSectionIds reports a
	 * changed subscription list; otherwise the existing rows are only re-sorted and redrawn.
	 */
	public void initData() {
		if (mAdapter == null) {
			mAdapter = new OfflineAdapter();

		}
		getSectionIds();

		// A change stops the running download first, because the rebuilt queue may no longer
		// contain the sections being fetched.
		if (mListDataChange) {
			/**
			 * 删除添加版块后，就停止下载
			 */
			try {
				stopAll();
			} catch (Exception e) {
			}
			/**
			 * 根据订阅的版块情况重新构建 mList 对象
			 */
			mList = new Vector<DownloadItem>();
			mListView.setAdapter(mAdapter);
			ArrayList<Section> temp = new ArrayList<Section>();
			for (int i = 0; i < mSectionIds.size(); i++) {
				Section ss = dataCenter.getSubcribedSection(mSectionIds.get(i));
				if (ss != null) {
					// Sections 962 and 1556 and any section shown as video or photo never get a
					// row.
					if (!ss.getId_().equals("962") && !ss.getId_().equals("1556")) {
						if (!ss.getDisplay_type().equals("video")
								&& !ss.getDisplay_type().equals("photo")) {
							temp.add(ss);
						}
					}
				}
			}
			mList = new Vector<DownloadItem>();
			Map<String, DownloadItem> tempQueue = new HashMap<String, DownloadItem>();
			for (Section data : temp) {

				// An existing queued item is reused rather than replaced, so its state, progress
				// and checked flag carry over.
				DownloadItem downloadItem = mDownloadQueue
						.get(data.getId_());
				if (downloadItem != null) {
					tempQueue.put(data.getId_(), downloadItem);
					mList.add(downloadItem);
				} else {
					DownloadItem item = new DownloadItem();
					item.progress = 0;
					item.setCancel(false);
					item.section = data;
					item.sectionid = data.getId_();
					mList.add(item);
					// A new row starts checked, so it is queued like a checked row.
					tempQueue.put(data.getId_(), item);
				}

			}
			// The queue is replaced by tempQueue, which drops queued sections that are no longer
			// subscribed. For example, a queue of {A, B} with only A still subscribed becomes {A}.
			mDownloadQueue.clear();
			mDownloadQueue.putAll(tempQueue);
			// Collections.sort is stable, so checked rows move to the top without changing the
			// order among themselves. For example, [A unchecked, B checked, C unchecked] becomes
			// [B, A, C].
			Collections.sort(mList, new OfflineSortByChecked());
			mAdapter.notifyDataSetChanged();
		} else {
			mListView.setAdapter(mAdapter);
			Collections.sort(mList, new OfflineSortByChecked());
			mAdapter.notifyDataSetChanged();
		}
		resetButtonText();
	}

	/**
	 * Keeps a copy of the previous ids so the new list can be compared with them. Because
	 * List.equals compares elements in order, the same ids in a new order also count as a change.
	 */
	private void getSectionIds() {
		ArrayList<String> tempsections = new ArrayList<String>();
		if (mSectionIds != null) {
			tempsections.addAll(mSectionIds);
		}
		mLoginState = "guest";
		if (DataCenter.shareInstance().isUserLogin()) {
			mLoginState = "user";
		} else {
			mLoginState = "guest";
		}
		// The list is read per login state ("user" or "guest"), so logging in or out can change
		// which sections are offered.
		mSectionIds = Util.getSubscribedSectionList(getActivity(), mLoginState);
		mSectionIds.remove("962");
		mSectionIds.remove("1556");
		// On the first call the previous list is empty, so any non-empty subscription list
		// triggers a rebuild. An empty list returned from storage leaves the flag false.
		if (mSectionIds.equals(tempsections)) {
			mListDataChange = false;
		} else {
			mListDataChange = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// The ids are saved under "guest" unless the page was in the user state and a logged-in
		// user with a uid is available.
		String userid = "guest";
		if (mLoginState != null
				&& !mLoginState.equals("guest")) {
			LoginUser user = dataCenter.getUserLoginInfo();
			if (user != null) {
				userid = user.getUid();
			}
		}
		Util.saveUserOfflineSections(getActivity(), mSectionIds, userid);
		// 注销广播
		getActivity().unregisterReceiver(mReceiver);
		mReceiver = null;
		// The login state is cleared only when no download is running.
		if (mServiceState.equals(SERVICE_OFF)) {
			mLoginState = null;
		}

		mSectionIds = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SAVE_ONE_SECTION");
		intentFilter.addAction("INTERRUPT_OFFLINEDOWNLOAD");
		intentFilter.addAction("WAIT_DOWNLOAD");
		intentFilter.addAction("ALL_COMPLETE");
		intentFilter.addAction("DOWNLOAD_ERROR");
		// One receiver from the first start until onDestroy unregisters it.
		if (mReceiver == null) {
			mReceiver = new OfflineBroadcastReceiver();
			try {
				getActivity().registerReceiver(mReceiver, intentFilter);// 注册广播
			} catch (Exception e) {
			}
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}



	/**
	 * Returns true for a null list, an empty list, or a list whose elements are all null, and
	 * false as soon as one non-null element is found.
	 */
	private boolean containsAllNulls(ArrayList arrList) {
		if (arrList != null) {
			for (Object obj : arrList) {
				if (obj != null) {
					return false;
				}
			}

		} else {
			return true;
		}
		return true;
	}

	@Override
	public void onQueryComplete(int token, Object requestData, Object result) {
	}

	


	/**
	 * Runs only when canDown passes. It resets every queued item and every checked row to
	 * STATE_CANCEL with progress 0, so sections that were completed, failed or half done are
	 * downloaded again from the start.
	 */
	private void runDownService() {
		if (canDown()) {
			Iterator<Map.Entry<String, DownloadItem>> iter = mDownloadQueue
					.entrySet().iterator();
			// Walks the queue entries; only items in one of the four listed states are reset.
			while (iter.hasNext()) {
				Map.Entry<String, DownloadItem> entry = iter.next();
				DownloadItem item = entry.getValue();
				/**
				 * 状态有下载中、完成和失败也会重新下载
				 */
				if (item.state == STATE_CANCEL || item.state == STATE_FAIL
						|| item.state == STATE_DOWNING
						|| item.state == STATE_COMPLETE) {
					item.setCancel(false);
					item.progress = 0;
					item.state = STATE_CANCEL;
				}
			}
			// Checked rows are reset even when they are not in the queue.
			for (DownloadItem item : mList) {
				if (item.checked) {
					item.setCancel(false);
					item.progress = 0;
					item.state = STATE_CANCEL;
				}
			}

			mAdapter.notifyDataSetChanged();
			// The service state is set before OfflineService starts, so progress broadcasts that
			// arrive early are applied instead of being treated as cancelled.
			mServiceState = SERVICE_ON;
			// OfflineService downloads the manual (auto 1) queue, NavigatorNewFragment's: it gets
			// this page's queued sections.
			NavigatorNewFragment.mList.clear();
			NavigatorNewFragment.mList.addAll(mDownloadQueue.values());
			NavigatorNewFragment.mDownloadQueue.clear();
			NavigatorNewFragment.mDownloadQueue.putAll(mDownloadQueue);
			NavigatorNewFragment.mServiceState = SERVICE_ON;
			// totalSize is the number of queued sections, for example 5 when five sections are
			// checked.
			OfflineService.totalSize = mDownloadQueue.size();
			OfflineService.auto = 1;
			Intent articleIntent = new Intent(getActivity(), OfflineService.class);
			getActivity().startService(articleIntent);
			resetButtonText();
		}
	}

	/**
	 * Returns true only when no run is active, the queue is non-empty and the network is
	 * connected. With no network it shows a toast, stops OfflineService and returns false.
	 */
	private boolean canDown() {
		boolean flag = false;

		// 服务未运行且下载队列不为空时才检查网络
		if (!mServiceState.equals(SERVICE_ON) && mDownloadQueue != null
				&& !mDownloadQueue.isEmpty()) {
			if (!Util.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(), getString(R.string.network_error_without_network), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(getActivity().getApplication(), OfflineService.class);
				getActivity().stopService(intent);
			} else {
				boolean isAllComplete = true;
				if (!mDownloadQueue.isEmpty()) {
					isAllComplete = false;
				}
				if (!isAllComplete) {
					flag = true;
				}
			}
		}
		return flag;

	}
	
	/**
	 * Starts at once on Wi-Fi. On 2G or 3G it first asks for confirmation, and only when no run is
	 * active. With no connection it stops everything and shows a toast.
	 */
	private void startDown() {
		if (Util.isWifi(getActivity())) {// 在wifi下可以缓存
			runDownService();
		} else if (Util.is2gOr3g(getActivity())) {
			if (mServiceState.equals(SERVICE_OFF)) {

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.warnning)).setMessage(
						getActivity().getResources().getString(R.string.netnotice));
				builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						runDownService();
					}
				});

				builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Declining the mobile-data dialog stops everything, the same as having no
						// connection.
						stopAll();
						resetButtonText();
					}

				});
				builder.create().show();
			}
		} else {
			try {
				Toast.makeText(getActivity(),
						R.string.network_error_no_connection,
						Toast.LENGTH_SHORT).show();
				stopAll();
				resetButtonText();
			} catch (Exception e) {
				e.printStackTrace();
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

	@Override
	public void OnTaskFinished(final int stateCode, final ATask task,
			final Object result) {
		// Listeners may call back off the UI thread, so the image is set through the main-thread
		// handler. The handler is null until onActivityCreated, and callbacks before then are
		// dropped.
		if (mUIHandler != null) {
			mUIHandler.post(new Runnable() {

				@Override
				public void run() {
					// Icons are matched by the URL tag set in getView; a row that has scrolled
					// away is no longer found, and its result is ignored.
					if (task instanceof GetImageTask && stateCode == 200) {
						ImageView iView = (ImageView) mListView
								.findViewWithTag(task.getUrl());
						if (iView != null && result != null) {
							iView.setImageBitmap((Bitmap) result);
						}
					}

				}
			});
		}
	}

	/**
	 * 重置下载按钮文字
	 * 
	 */
	public void resetButtonText() {
		// While idle the button shows "start download" and is enabled only when the queue has at
		// least one section. While a run is active it always shows "cancel download".
		if (mServiceState.equals(SERVICE_OFF)) {
			mRefreshButton.setText(("开始下载"));
			mRefreshButton.setTextColor(Color.rgb(98, 185, 218));
			mRefreshButton.setShadowLayer(0.0f, 0, 0, 0xffffffff);
			mRefreshButton.setEnabled(false);
			if (!mDownloadQueue.isEmpty()) {
				mRefreshButton.setEnabled(true);
				mRefreshButton.setTextColor(0xffffffff);
				mRefreshButton.setShadowLayer(0.0f, 0, 2, Color.argb(75, 14,
						106, 160));
			}

		} else {
			mRefreshButton.setEnabled(true);
			mRefreshButton.setTextColor(0xffffffff);
			mRefreshButton.setShadowLayer(0.0f, 0, 2, Color.argb(75, 14, 106,
					160));
			mRefreshButton.setText(("取消下载"));

		}

	}

	/**
	 * Sets the icon at once when the controller already returns a bitmap. Otherwise the row waits
	 * for OnTaskFinished, since this fragment is the task's listener.
	 */
	private void getBitmap(String url, ImageView imageView) {
		GetImageTask task = new GetImageTask(mActivityId, url, getActivity(),"icon");
		task.setListener(this);
		Bitmap b = mTaskController.getBitmapResource(task);
		if (b != null) {
			imageView.setImageBitmap(b);
		}
	}

	@Override
	public void onClickRight() {
		// The same button starts a run when one can start and cancels it when one is running. When
		// idle with an empty queue or no network, nothing else happens.
		if(canDown()){
			startDown();
		}else{
			if (mServiceState.equals(SERVICE_ON)) {
				// Ends the run Start handed to OfflineService through NavigatorNewFragment.
				getActivity().stopService(new Intent(getActivity(), OfflineService.class));
				NavigatorNewFragment.mServiceState = SERVICE_OFF;
				stopAll();
				resetButtonText();
			}
		}
	}
	/**
	 * Stops everything and refreshes the button in one call.
	 */
	public void stopAll_NoNet_NoSDCard(){
		stopAll();
		resetButtonText();
	}
	/**
	 * 停止下载
	 * */
	public synchronized  void stopAll() {
		// The cancel flag is set on OfflineService so the service can see it; queued and
		// downloading items are also flagged individually.
		OfflineService.isCancel = true;
		Iterator<Map.Entry<String, DownloadItem>> iter = mDownloadQueue.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, DownloadItem> entry = iter.next();
			DownloadItem item = entry.getValue();
			// Completed and failed items keep their state and progress; only queued or downloading
			// ones are cancelled and reset to 0.
			if (item.state == STATE_CANCEL || item.state == STATE_DOWNING) {
				item.setCancel(true);
				item.progress = 0;
			}
		}
		mServiceState = OfflineDownloadFragment.SERVICE_OFF;
		mAdapter.notifyDataSetChanged();
		Logger.TEST.debug(System.currentTimeMillis()+"停止所有的时间");
	}

	/**
	 * Picks the width from the screen density: 1.0 gives 76, 1.5 gives 114, and any other density,
	 * such as 2.0 or 0.75, gives 156.
	 */
	private void initAllPauseButton() {
		int buttonWidth = 0;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		if (density == 1) {
			buttonWidth = 76;
		} else if (density == 1.5) {
			buttonWidth = 114;
		} else {
			buttonWidth = 156;
		}
		mRefreshButton = new Button(getActivity());
		mRefreshButton.setWidth(buttonWidth);

		mRefreshButton.setBackgroundResource(R.drawable.title_button_bg);
		mRefreshButton.setTextSize(14);
		mRefreshButton.setTextColor(0xffffffff);
		resetButtonText();
	}

	@Override
	public void addRightView() {
		initAllPauseButton();
	   setFriendView(mRefreshButton);
	}

	class OfflineAdapter extends BaseAdapter {



		final class ViewHolder {
			ImageView sectionIcon;

			TextView sectionName;

			TextView downloadState;
			
			CheckBox item_check;
			
			ProgressBar progressBar;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}
		
		/**
		 * Finds a row by section id with a linear search. It returns null for a null id, an empty
		 * list or an unknown section, and the receiver relies on that null check.
		 */
		public DownloadItem getItem(String sectionid) {
			if (sectionid == null || mList == null || mList.isEmpty()) {
				return null;
			}
			for (DownloadItem item : mList) {
				if (item.sectionid != null && item.sectionid.equals(sectionid)) {
					return item;
				}
			}
			return null;
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < mList.size()) {
				return mList.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			try {
				// Returns null for positions outside the list, and also when anything inside
				// throws.
				if (mList == null || pos < 0 || pos >= mList.size()) {
					return null;
				}
				final DownloadItem downloadItem = mList.get(pos);
				// A fresh view is inflated on every call and convertView is not reused, so each
				// row gets a new holder and a new checkbox listener.
				convertView = mInflater.inflate(
						R.layout.vw_offline_download_item_new, null);
				ViewHolder viewHolder = new ViewHolder();
				initHolder(viewHolder, convertView);
				if (viewHolder != null) {

					/** 设置sectionIcon */
					if (viewHolder.sectionIcon != null) {
						String iconUrl = downloadItem.section.getIcon();
						// The tag is what OnTaskFinished uses to find this ImageView when the icon
						// arrives later.
						viewHolder.sectionIcon.setTag(iconUrl);
						/**
						 * 设置sectionIcon
						 */
						getBitmap(iconUrl, viewHolder.sectionIcon);
					}

					/** 设置sectionName */
					if (viewHolder.sectionName != null) {
						String mName = downloadItem.section.getName();
						viewHolder.sectionName.setText(mName);
					}

					/** 设置下载状态downloadState */
					if (viewHolder.downloadState != null) {
						// A downloading row shows its percentage and bar only while the service is
						// on. For example, progress 40 shows "40%" with the bar at 40; with the
						// service off the row is labelled as waiting.
						switch (downloadItem.state) {
						case STATE_WAIT:
							viewHolder.downloadState.setText("");
							viewHolder.downloadState.setTextColor(Color.rgb(141, 137, 34));
							viewHolder.progressBar.setVisibility(View.GONE);
							break;
						case STATE_CANCEL:
							viewHolder.downloadState.setText("等待下载");
							viewHolder.downloadState.setTextColor(Color.rgb(141, 137, 34));
							viewHolder.progressBar.setVisibility(View.GONE);
							break;
						case STATE_DOWNING:
							if (mServiceState.equals(SERVICE_ON)) {
								viewHolder.downloadState.setText(downloadItem.progress+ "%");
								viewHolder.downloadState.setTextColor(Color.rgb(141, 137, 34));
								viewHolder.progressBar.setVisibility(View.VISIBLE);
								viewHolder.progressBar.setProgress(downloadItem.progress);
							} else {
								viewHolder.downloadState.setText("等待下载");
								viewHolder.downloadState.setTextColor(Color.rgb(141, 137, 34));
								viewHolder.progressBar.setVisibility(View.GONE);
							}
							break;
						case STATE_COMPLETE:
							viewHolder.downloadState.setText(getString(R.string.section_download_completed));
							viewHolder.downloadState.setTextColor(Color.rgb(141, 137, 34));
							viewHolder.progressBar.setVisibility(View.GONE);
							break;
						case STATE_FAIL:
							viewHolder.downloadState.setTextColor(Color.rgb(188, 116, 107));
							viewHolder.downloadState.setText("下载失败");
							viewHolder.progressBar.setVisibility(View.GONE);
							break;
						}
					}

					/** 设置多选复选框 */
					if (viewHolder.item_check != null) {
						// The checked state is set before the listener is attached, so filling the
						// row does not fire it.
						viewHolder.item_check.setChecked(downloadItem.checked);
						viewHolder.item_check
								.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(
											CompoundButton buttonView,
											boolean isChecked) {
										// 勾选时加入下载队列，取消勾选时移出队列
										if (isChecked) {
											// Checking a row queues it under its section id; the
											// same id replaces any earlier entry.
											downloadItem.checked = true;
											downloadItem.state = STATE_CANCEL;
											downloadItem.setCancel(false);
											// insertTime records the row position at the moment
											// the box was checked.
											downloadItem.insertTime = pos;
											mDownloadQueue.put(
													downloadItem.sectionid,
													downloadItem);
										} else {
											// Unchecking a queued row cancels it and removes it
											// from the queue; a row that is not queued is only
											// reset.
											if (mDownloadQueue
													.containsKey(downloadItem.sectionid)) {
												downloadItem.setCancel(true);
												downloadItem.progress = 0;
												downloadItem.checked = false;
												downloadItem.state = STATE_WAIT;
												mDownloadQueue
														.remove(downloadItem.sectionid);
											} else {
												downloadItem.checked = false;
												downloadItem.state = STATE_WAIT;
												downloadItem.progress = 0;
											}

										}
										resetButtonText();
										notifyDataSetChanged();
									}
								});
					}
					return convertView;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}


		public void initHolder(ViewHolder viewHolder, View convertView) {
			viewHolder.sectionIcon = (ImageView) convertView.findViewById(R.id.offline_download_section_icon);

			viewHolder.sectionName = (TextView) convertView.findViewById(R.id.offline_download_section_title);

			viewHolder.downloadState = (TextView) convertView.findViewById(R.id.offline_download_state);

			viewHolder.item_check = (CheckBox) convertView.findViewById(R.id.item_check);
			viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_offline);
			convertView.setTag(viewHolder);
		}
	}

	/**
	 * Orders checked items before unchecked ones and treats items with the same flag as equal,
	 * which leaves their order to the stable sort.
	 */
	final class OfflineSortByChecked implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			DownloadItem sec1 = (DownloadItem) arg0;
			DownloadItem sec2 = (DownloadItem) arg1;
			if (sec1.checked && !sec2.checked) {
				return -1;
			} else if (!sec1.checked && sec2.checked) {
				return 1;
			} else {
				return 0;
			}
		}
	}



	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		handOnHiddenChanged(hidden);
	}

	private void handOnHiddenChanged(boolean hidden) {
		// When the page is shown again, the activity is reattached as the navigator listener (it
		// must implement that interface, or the cast fails) and the rows are reloaded.
		if (!hidden) {
			setNavigatorButtonClickListener((BaseTitleFragment.NavigatorButtonClickListener) getActivity());
			initData();
		}
	}



	public final class OfflineBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			// Any action other than the four named ones, which here means SAVE_ONE_SECTION, is
			// handled as a progress update in the last branch.
			if (action.equals("ALL_COMPLETE")) {
				// ALL_COMPLETE only switches the page back to idle; the rows keep their final
				// states.
				mServiceState = OfflineDownloadFragment.SERVICE_OFF;
				resetButtonText();
			} else if (action.equals("DOWNLOAD_ERROR")) {
				// The item is marked failed with progress 0. The finally block redraws the list
				// even when reading the bundle throws and the early return is taken.
				try {
					String id = bundle.getString("section_id");
					DownloadItem downitem = mAdapter.getItem(id);
					if (downitem != null) {
						downitem.state = STATE_FAIL;
						downitem.progress = 0;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					mAdapter.notifyDataSetChanged();
				}
			} else if (action
					.equals("INTERRUPT_OFFLINEDOWNLOAD")) {
				// Interrupt and wait broadcasts read the id but change no item; they only redraw.
				bundle.getString("section_id");
				mAdapter.notifyDataSetChanged();
			} else if (action.equals("WAIT_DOWNLOAD")) {
				bundle.getString("section_id");
				mAdapter.notifyDataSetChanged();
			} else {
				// The bundle is read without a null check, and getInt returns 0 when "progress" is
				// missing.
				String id = bundle.getString("section_id");
				int progress = bundle.getInt("progress");
				DownloadItem downitem = mAdapter.getItem(id);
				if (mServiceState.equals(SERVICE_ON)) {
					if (downitem != null) {
						if (downitem.checked) {
							downitem.progress = progress;
							// Exactly 100 marks the section complete; any other value, for example
							// 99, leaves it downloading.
							if (progress == 100) {
								downitem.state = STATE_COMPLETE;
							} else {
								downitem.state = STATE_DOWNING;
							}
						} else {
							downitem.state = STATE_WAIT;
							downitem.progress = 0;
						}
					}
				} else if (downitem != null) {
					// A progress broadcast that arrives after the run was stopped puts the row
					// back to queued with progress 0.
					downitem.state = STATE_CANCEL;
					downitem.progress = 0;
				}
				mAdapter.notifyDataSetChanged();
			}
		}

	}
	
	
	/**
	 * Called when a section is removed elsewhere. It cancels the queued item, unchecks it and
	 * removes it from the queue, but it does not remove its row from mList.
	 */
	public static void SectionDelNotify(String sectionid){
		if (getInstance().mDownloadQueue != null && getInstance().mDownloadQueue.containsKey(sectionid)) {
			DownloadItem downloadItem = (DownloadItem) getInstance().mDownloadQueue.get(sectionid);
			downloadItem.setCancel(true);
			downloadItem.progress = 0;
			downloadItem.checked = false;
			downloadItem.state = STATE_WAIT;
			getInstance().mDownloadQueue.remove(downloadItem.sectionid);
		}
	}
	
}
