/*
 * Lists the sections a given user has joined, each with an icon, name, subscriber count and a
 * subscribe button. onCreate reads userId and name from the intent and starts query token 14
 * through HomeAsyncHandler; a non-empty list result fills the adapter, loads the local subscribed
 * ids from Util.getMySections and starts token 21 to fetch scores for those section ids. Subscribe
 * clicks send update token 11 with the full comma-separated id list, and onUpdateComplete applies
 * the change to mSubscribedSectionsIdList when the result is 1. Icons come from TaskController,
 * and OnTaskFinished redraws the list only when the scroll state is idle.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.model.Score;
import com.sina.shiye.model.ScoreList;
import com.sina.shiye.model.Section;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.util.QueryParamsBuilder;
import com.sina.shiye.util.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 微友收藏板块
 * 
 */
public class FriendSectionDetailActivity extends Activity implements HomeAsyncHandler.AsyncHandlerListener,
		ITaskListener {
	private static final String TAG = "FriendSectionDetailActivity";
	private LayoutInflater mInflater;
	private FriendSectionDetailAdapter mAdapter;
	private HomeAsyncHandler mHandler;
	/**
	 * 用户id
	 */
	private String mUserId;
	/**
	 * 用户名
	 */
	private TextView mTitle;
	/** 板块列表 */
	private List<Section> mSectionList;
	/** 存储 当前已订阅的fragment Id列表 */
	private List<String> mSubscribedSectionsIdList;
	private ListView mListView;
	/**
	 * 订阅数
	 */
	private List<Score> mScoreList;

	/**
	 * This instance's hashCode as a string, used to tag each GetImageTask created here.
	 */
	private String mActivityId;
	private TaskController mTaskController;
	/**
	 * handler 属性
	 */
	private Handler mUIHandler;
	/**
	 * listView滑动的标志
	 */
	private int mListViewScrollerState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_friend_section_detail);
		mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mHandler = new HomeAsyncHandler(this);
		mHandler.setAsyncHandlerListener(FriendSectionDetailActivity.this);

		mUIHandler = new Handler();
		mActivityId = String.valueOf(hashCode());
		mTaskController = TaskController.getInstance(FriendSectionDetailActivity.this);

		mAdapter = new FriendSectionDetailAdapter();
		mListView = (ListView) findViewById(R.id.friend_section_detail_list_view);
		mListView.setAdapter(mAdapter);
		// A starting list; case 14 replaces it with the one from Util.getMySections.
		mSubscribedSectionsIdList = new LinkedList<String>();
		mScoreList = new ArrayList<Score>();

		// findViews must run before initData, which writes into mTitle.
		findViews();
		initData();
		queryFriendSections();
	}

	/**
	 * 网络请求成功的操作
	 * 
	 * @param stateCode
	 * @param task
	 * @param result
	 */
	public void OnTaskFinished(int stateCode, ATask task, Object result) {
		// Posts to mUIHandler, created on the main thread in onCreate, so notifyDataSetChanged
		// runs on that thread.
		mUIHandler.post(new Runnable() {
			public void run() {
				if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onQueryComplete(int token, Object data, Object result) {
		switch (token) {
		// 获取用户id收藏对应的的板块信息
		case 14:
			// Results that are not lists are ignored, and an empty list leaves the previous rows
			// in place.
			if (!(result instanceof ArrayList)) {
				return;
			}
			if (result != null && !((ArrayList<?>) result).isEmpty()) {
				mSectionList = (ArrayList<Section>) result;
				mAdapter.setList(mSectionList);
				mSubscribedSectionsIdList.clear();
				mSubscribedSectionsIdList = Util.getMySections(getApplicationContext());
				// Scores are requested only after mSectionList is set, because the request is
				// built from its ids.
				querySubscribedSectionsNum();
				mAdapter.notifyDataSetChanged();
			}
			break;
		// 根据板块id获取板块的订阅数
		case 21:
			// A ScoreList replaces the scores; a MessageInfo or any other result leaves the old
			// ones.
			if (result instanceof ScoreList) {
				mScoreList = ((ScoreList) result).getScoreList();
				mAdapter.notifyDataSetChanged();
			} else {
				if (result instanceof MessageInfo) {
					return;
				}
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
		// Only result 1 is applied; data must be the Bundle built by add or delete, carrying the
		// Section under "data" and the action.
		if (result == 1) {
			if (!(data instanceof Bundle)) {
				return;
			}
			Section sData = (Section) ((Bundle) data).getSerializable("data");
			int action = ((Bundle) data).getInt("action");
			// 1: 订阅, 0: 退订
			if (action == 1) {
				// The contains checks keep each id in the list at most once.
				if (!(mSubscribedSectionsIdList.contains(sData.getId()))) {
					mSubscribedSectionsIdList.add(sData.getId());
				}
			} else if (action == 0) {
				if (mSubscribedSectionsIdList.contains(sData.getId())) {
					mSubscribedSectionsIdList.remove(sData.getId());
				}
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDeleteComplete(int token, Object result) {
	}

	/**
	 * 异步获取图片方法
	 * 
	 * @param url
	 * @param imageView
	 */
	private void getBitmap(String url, ImageView imageView) {
		// The task's listener is this activity, so OnTaskFinished redraws the rows; whatever
		// getBitmapResource returns now is set on the view at once.
		GetImageTask task = new GetImageTask(mActivityId, url, this);
		task.setListener(this);
		Bitmap b = mTaskController.getBitmapResource(task);
		imageView.setImageBitmap(b);
	}

	private void findViews() {
		mTitle = (TextView) findViewById(R.id.friend_section_title);
	}

	private void initData() {
		mUserId = getIntent().getStringExtra("userId");
		String name = getIntent().getStringExtra("name");
		// Java string concatenation turns a missing name extra into the text "null".
		mTitle.setText(name + getString(R.string.friend_section));
	}

	// 订阅板块操作
	private void addSubscribeSection(String id, Section section) {
		Bundle data = new Bundle();
		data.putSerializable("data", section);
		String[] sArray = new String[2];

		// The id is added only to build the params string and then removed, so the local list
		// changes once onUpdateComplete reports success; for example, subscribing c with [a, b]
		// sends "a,b,c," with action 1.
		if (!mSubscribedSectionsIdList.contains(id)) {
			mSubscribedSectionsIdList.add(id);
			sArray[0] = "list";
			StringBuilder build = new StringBuilder();
			for (int i = 0; i < mSubscribedSectionsIdList.size(); i++) {
				build.append(mSubscribedSectionsIdList.get(i));
				build.append(",");
			}
			mSubscribedSectionsIdList.remove(id);
			sArray[1] = build.toString();
			data.putStringArray("params", sArray);
			data.putInt("action", 1);
			mHandler.startUpdate(11, data);
		}
	}

	// 退订板块操作
	private void deleteSubscribeSection(String id, Section section) {
		Bundle data = new Bundle();
		data.putSerializable("data", section);
		String[] sArray = new String[2];
		// Mirrors the add path: removing b from [a, b] sends "a," with action 0, and b is added
		// back at the end until the update succeeds.
		if (mSubscribedSectionsIdList.contains(id)) {
			mSubscribedSectionsIdList.remove(id);
			sArray[0] = "list";
			StringBuilder build = new StringBuilder();
			for (int i = 0; i < mSubscribedSectionsIdList.size(); i++) {
				build.append(mSubscribedSectionsIdList.get(i));
				build.append(",");
			}
			mSubscribedSectionsIdList.add(id);
			sArray[1] = build.toString();
			data.putStringArray("params", sArray);
			data.putInt("action", 0);
			mHandler.startUpdate(11, data);
		}
	}

	/**
	 * 查询微友入驻的板块
	 */
	private void queryFriendSections() {
		// Asks for the sections of mUserId with force_init 1; the result arrives in
		// onQueryComplete under token 14.
		QueryParamsBuilder element = new QueryParamsBuilder();
		element.add("force_init", String.valueOf(1));
		element.add("target_id", mUserId);
		Bundle data = new Bundle();
		data.putStringArray("params", element.getParams());
		mHandler.startQuery(14, data);
	}

	/**
	 * 查询已订阅的板块
	 */
	private void querySubscribeSectionsFromNetwork() {
		// Uses the same token 14 with a null target_id, so its result is handled by the same
		// case-14 branch.
		QueryParamsBuilder element = new QueryParamsBuilder();
		element.add("force_init", String.valueOf(1));
		element.add("target_id", null);
		Bundle data = new Bundle();
		data.putStringArray("params", element.getParams());
		mHandler.startQuery(14, data);
	}

	/**
	 * 查询板块对应的订阅人的总数
	 */
	private void querySubscribedSectionsNum() {
		// Nothing is sent while mSectionList is null; ids follow the section list's order, which
		// updateView relies on when it reads scores by row position.
		ArrayList<String> sList = new ArrayList<String>();
		if (mSectionList != null) {
			for (Section s : mSectionList) {
				sList.add(s.getId());
			}
			String[] array = new String[sList.size()];
			String[] array1 = sList.toArray(array);
			Bundle bundle = new Bundle();
			bundle.putStringArray("params", array1);
			mHandler.startQuery(21, bundle);
		}
	}

	/**
	 * 继承baseAdapter 实现对listview的控制
	 * 
	 */
	private class FriendSectionDetailAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list reference as passed to setList.
		 */
		private List<Section> sectionList;

		public void setList(List<Section> aList) {
			sectionList = aList;
		}

		public int getCount() {
			return sectionList == null ? 0 : sectionList.size();
		}

		public Object getItem(int position) {
			return sectionList == null ? null : sectionList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returns null when there is no list or the position is out of range.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (sectionList != null) {
				if (position >= 0 && position < sectionList.size()) {
					// A recycled view without a holder tag is inflated again, so every bound view
					// carries a ViewHolder.
					if (convertView == null || convertView.getTag() == null) {
						convertView = mInflater.inflate(R.layout.vw_category_detail_list_item, null);
					}
					updateView((Section) getItem(position), convertView, position);
					view = convertView;
				}
			}
			return view;
		}

		private void updateView(final Section data, View convertView, int position) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new ViewHolder();
				initViewHolder(holder, convertView);
			}
			convertView.setTag(holder);

			if (holder.image != null) {
				getBitmap(data.getIcon(), holder.image);
			}

			if (holder.imgeBtn != null) {
				if (mSubscribedSectionsIdList.contains(data.getId())) {
					holder.imgeBtn.setVisibility(View.GONE);
				} else {
					holder.imgeBtn.setVisibility(View.VISIBLE);
				}

				// The listener is set on every bind so it captures this row's Section rather than
				// one from an earlier recycled row.
				holder.imgeBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mSubscribedSectionsIdList.contains(data.getId())) {
							deleteSubscribeSection(data.getId(), data);
						} else {
							addSubscribeSection(data.getId(), data);
						}
					}
				});
			}

			if (holder.text != null) {
				holder.text.setText(data.getName());
			}

			// 订阅人数

			if (holder.desc != null) {
				if (mScoreList != null && !mScoreList.isEmpty()) {
					// Scores are matched to rows by index, following the id order sent with token
					// 21.
					Score score = mScoreList.get(position);
					holder.desc.setText(getString(R.string.subscribe_num) + score.getScore());
				}
			}
		}

		private void initViewHolder(ViewHolder holder, View convertView) {
			holder.image = (ImageView) convertView.findViewById(R.id.category_detail_item_icon);
			holder.text = (TextView) convertView.findViewById(R.id.category_detail_item_title);
			holder.desc = (TextView) convertView.findViewById(R.id.category_detail_item_num);
			holder.imgeBtn = (ImageButton) convertView.findViewById(R.id.category_detail_item_btn);
		}

		class ViewHolder {
			ImageView image;
			ImageView flag;
			TextView text;
			TextView desc;
			ImageButton imgeBtn;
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
			onBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts HomeActivity with action "back_to_menu", raw flags 13, a "towhere" of "home" and the
	 * current time, without finishing this screen.
	 */
	private void onBack() {
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		intent.setAction("back_to_menu");
		intent.setFlags(13);
		Bundle bunde = new Bundle();
		bunde.putString("towhere", "home");
		bunde.putLong("times", System.currentTimeMillis());
		intent.putExtras(bunde);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
	}

}
