/*
 * Lets the user browse subscribable sections by category, subscribe to them, and open one to read.
 * The category list is loaded from local storage first, with the network as a fallback. Only
 * top-level categories are kept, and each becomes a tab. The selected tab's sections appear either
 * in a flat list headed by ad images or, when the category has child categories, in an expandable
 * list. Tapping a section shows a cancellable loading overlay and picks a network or local refresh
 * from the stored update time. Dynamic sections fetch their article ids first, and each result
 * handler closes the overlay, honours mTaskCancelFlag and opens a list activity only for
 * mSelectedSectionId. Subscriptions are kept per login state, capped at MAX_SUBSCRIBE_NUM, and
 * snapshotted on hide so the rows are redrawn when the saved set or login state changed.
 */
package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.Advertise;
import com.sina.shiye.model.Category;
import com.sina.shiye.model.CategoryAd;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.MixedCategoryList;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.ui.views.CImageView;
import com.sina.shiye.ui.views.KExpandableListView;
import com.sina.shiye.ui.views.KListView;
import com.sina.shiye.ui.views.TabView;
import com.sina.shiye.util.Configure;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.SectionInfoCommand;
import com.sina.wboard.command.SectionListCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.command.SectionLoadUpdateDynamicCommand;
import com.sina.wboard.command.SectionNumsCommand;
import com.sina.wboard.command.SectionUpdateArticleIdCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.DynamicSectionStatus;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionInfoPostInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Of the listener methods this class implements, only OnTaskFinished does work; the
 * AsyncHandlerListener callbacks, onClick and onItemClick are empty, and list clicks go through
 * the listeners installed in setSectionView and setExpandableSectionView.
 */
public class SubscribeFragment2 extends BaseTitleFragment implements HomeAsyncHandler.AsyncHandlerListener,
		ITaskListener, AdapterView.OnItemClickListener, OnClickListener {

	public final static String TAG = "SubscribeFragment2";

	/**
	 * Upper bound checked in the row's add button: once mSubscribedSections holds 40 ids, a
	 * warning dialog is shown instead of adding.
	 */
	public static final int MAX_SUBSCRIBE_NUM = 40;
	public static final String BLOG = "blog";
	/**
	 * Rows whose display type equals this string get the newspaper placeholder icon instead of the
	 * generic default image.
	 */
	public static final String NEWSPAPER = "newspaper";
	/**
	 * A section with this display type opens PictureListActivity, and it is refused with a toast
	 * while DataCenter reports no-picture mode.
	 */
	public static final String PHOTO = "photo";
	/**
	 * A section with this display type opens VideoListActivity, and like PHOTO it is refused in
	 * no-picture mode.
	 */
	private static final String VIDEO = "video";

	/**
	 * Ids subscribed under mLoginState, reloaded from Util storage in onActivityCreated, onResume,
	 * updateUIView and handOnHiddenChanged. addSubscribeSection appends to it and writes the whole
	 * list back, and updateView reads it to choose each row's button state.
	 */
	private LinkedList<String> mSubscribedSections;

	private KListView mCategoryDetailListView;
	private KExpandableListView mCategoryExpandListView;
	private ViewGroup mListHeadView;
	private View mContentView;
	private ViewGroup mSecondCategoryView;
	private ViewGroup mSecondSubView;
	private View mListLoadingView;
	/**
	 * True after setExpandableSectionView and false after setSectionView; it decides which adapter
	 * is notified and which list OnTaskFinished searches for image tags.
	 */
	private boolean isExpandList = false;
	/**
	 * Set to the group position each time a group of the expandable list is expanded.
	 */
	private int mCurrentGroupPosition = -1;

	/**
	 * Handles of the latest task of each kind, kept so onDestroy can cancel any still in RUNNING
	 * state; starting a new task overwrites the handle without touching the previous one.
	 */
	private AsyncTask mSectionListLoadTask;
	private AsyncTask mSectionNumLoadTask;
	private AsyncTask mSectionInfoLoadTask;
	private AsyncTask mSectionUpdateTask;
	private AsyncTask mSectionUpdateDynamicTask;
	private AsyncTask mSectionUpdateLocalTask;
	private AsyncTask mSectionArticleIdLoadTask;

	private ExpandListAdapter mExpandListAdapter;
	private CategoryDetailListAdapter mCategoryDetailListAdapter;
	private TaskController mTaskController;
	private View mLoadingView;
	private Handler mUIHandler;
	/**
	 * Category of the selected tab: the first top-level category after each load, then whichever
	 * tab was clicked. generateSectionsWithCategoryFromLocal finds it again by name, and
	 * setSectionView reads its ad block.
	 */
	private Category mParentCategory;
	/**
	 * The hosting activity's hash code as a string, passed to every GetImageTask created for ad
	 * images.
	 */
	private String mActivityID;
	/**
	 * Ad block of the category last shown in the flat list; notifyListHead walks its ads to refill
	 * the header images.
	 */
	private CategoryAd mCategoryAd;

	/**
	 * Sent as the "with_ad" entry of both category-list request bundles.
	 */
	private static final String WITH_AD = "1";
	/**
	 * Type set on ad-image tasks, so OnTaskFinished knows to rebuild the ad header when such a
	 * task completes.
	 */
	private static final int AD_IMG_TYPE = 2;

	/**
	 * Raw category list from the last successful load, replaced right away by modifyCategoryList's
	 * filtered copy of top-level categories.
	 */
	private ArrayList<Category> mCategory2List;
	private ImageView mAdFirstView;
	private ImageView mAdSecondView;
	private String mAdurl;
	private List<View> mGroupViewList;
	private Button mBackBtn;

	// list status
	private int mListViewScrollerState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Index of the last visible item of the expandable list, updated on every scroll; for example,
	 * first visible 3 with 5 visible gives 7.
	 */
	private int mVisibleLastIndex = 0;

	/**
	 * Either "user" or "guest"; selects which stored subscription list Util reads and writes.
	 */
	private String mLoginState;
	/**
	 * Id of the section the user last tapped (or an ad's section id); a finished update for any
	 * other section does not open an activity.
	 */
	private String mSelectedSectionId;
	private WboardApplication mWboardApplication;

	/**
	 * When true, the title bar's left slot becomes a back button that slides to the section
	 * fragment instead of the base class behaviour; read each time addLeftButton or onClickLeft
	 * runs.
	 */
	private boolean mLeftViewState = false;

	/**
	 * Set by the overlay's cancel button or endUpdateLoading; the next result handler that checks
	 * it clears it and returns before opening an activity.
	 */
	private boolean mTaskCancelFlag = false;

	/**
	 * Time of the last accepted or ignored back click, used for the one-second debounce in
	 * onClickLeft.
	 */
	long lastchicktime = 0;
	/**
	 * Snapshot of the saved section ids taken when the fragment is hidden; compared with the
	 * current ids when it is shown again.
	 */
	public String sectionids = "";
	/**
	 * Login state captured together with sectionids; a difference on show also triggers a redraw.
	 */
	public String loginstate = "";
	/**
	 * True once a category load has produced at least one top-level category; while false, every
	 * show starts a new local load.
	 */
	public boolean loadok = false;

	/**
	 * Creates a bare instance with no arguments; all state is built later in onActivityCreated.
	 */
	public static SubscribeFragment2 getInstance() {
		SubscribeFragment2 frag = new SubscribeFragment2();
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}

	/**
	 * Runs after the base class has built mRootView, which findView needs. The category load is
	 * not started here but in handOnHiddenChanged(false), which onResume calls.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		findView();
		mWboardApplication = (WboardApplication) getActivity()
				.getApplication();
		mLoginState = mWboardApplication.getLoginState();

		// The login state just read from the application is overwritten here by DataCenter's own
		// login flag.
		if (DataCenter.shareInstance().isUserLogin()) {
			mLoginState = "user";
		} else {
			mLoginState = "guest";
		}
		mSubscribedSections = Util.getSubscribedSectionList(getActivity(),
				mLoginState);

		mUIHandler = new Handler();
		mTaskController = TaskController.getInstance(getActivity());
		// Only the hash code is kept, not the activity itself.
		mActivityID = String.valueOf(getActivity().hashCode());
		mGroupViewList = new ArrayList<View>();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the stored subscription list on every resume, so rows reflect what is saved
		// now.
		mSubscribedSections = Util.getSubscribedSectionList(getActivity(),
				mLoginState);
		if (mCategoryDetailListAdapter != null) {
			mCategoryDetailListAdapter.notifyDataSetChanged();
		}

		if (mExpandListAdapter != null) {
			mExpandListAdapter.notifyDataSetChanged();
		}
		// Resuming is treated like becoming visible: this restores the title buttons and, on the
		// first resume, starts the local category load.
		handOnHiddenChanged(false);

	}

	/**
	 * Looks up views in mRootView, so it only works after the base fragment has inflated its
	 * content.
	 */
	private void findView() {
		addLeftButton();
		setTitleMiddle(getString(R.string.fragment_sub_title));
		mSecondCategoryView = (ViewGroup) mRootView
				.findViewById(R.id.subscribe2_catory_view);
		mSecondSubView = (ViewGroup) mRootView
				.findViewById(R.id.subscribe2_sub_list_view);
		mLoadingView = mRootView.findViewById(R.id.sub2_loading_view);
		mListLoadingView = mRootView.findViewById(R.id.sub2_list_loading_view);
	}

	/**
	 * @see com.sina.shiye.ui.BaseTitleFragment#addLeftButton()
	 */
	@Override
	public void addLeftButton() {
		// The back button's horizontal padding is 15dp rounded to pixels; at density 2.0 that is
		// 15 * 2.0 + 0.5 = 30.5, truncated to 30 px.
		if (!mLeftViewState) {
			super.addLeftButton();
		} else {
			DisplayMetrics dm = getActivity().getResources()
					.getDisplayMetrics();
			float density = dm.density;

			Button button = new Button(getActivity());
			button.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			button.setBackgroundResource(R.drawable.back_button);
			button.setPadding((int) (15 * density + 0.5f), 0,
					(int) (15 * density + 0.5f), 0);
			setNavigatorView(button);
		}

	}

	/**
	 * @see com.sina.shiye.ui.BaseTitleFragment#onClickLeft()
	 */
	@Override
	public void onClickLeft() {
		// The base behaviour is used unless mLeftViewState was set; otherwise the click slides
		// back to the section fragment.
		if (!mLeftViewState) {
			super.onClickLeft();
		} else {
			// ignore repeated clicks within one second
			if (System.currentTimeMillis() - lastchicktime < 1000) {
				// The timestamp is refreshed even for an ignored click, so taps that keep coming
				// less than a second apart stay ignored.
				lastchicktime = System.currentTimeMillis();
				return;
			}
			lastchicktime = System.currentTimeMillis();
			// Posted with no delay so the slide runs after the current click has been handled. Any
			// exception, such as a cast failure when the host is not a HomeActivity, is printed
			// and swallowed.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						((HomeActivity) getActivity())
								.slidIntoSectionFragment();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}, 0);

		}

	}

	/**
	 * Cancels only tasks still in RUNNING state; pending or finished ones are left alone.
	 * Cancelled AsyncTasks do not reach onPostExecute, so their result handlers do not run.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSectionListLoadTask != null
				&& AsyncTask.Status.RUNNING == mSectionListLoadTask.getStatus()) {
			mSectionListLoadTask.cancel(true);
		}

		if (mSectionUpdateDynamicTask != null
				&& AsyncTask.Status.RUNNING == mSectionUpdateDynamicTask.getStatus()) {
			mSectionUpdateDynamicTask.cancel(true);
		}

		if (mSectionUpdateTask != null
				&& AsyncTask.Status.RUNNING == mSectionUpdateTask.getStatus()) {
			mSectionUpdateTask.cancel(true);
		}

		if (mSectionUpdateLocalTask != null
				&& AsyncTask.Status.RUNNING == mSectionUpdateLocalTask.getStatus()) {
			mSectionUpdateLocalTask.cancel(true);
		}

		if (mSectionNumLoadTask != null
				&& AsyncTask.Status.RUNNING == mSectionNumLoadTask.getStatus()) {
			mSectionNumLoadTask.cancel(true);
		}

		if (mSectionArticleIdLoadTask != null
				&& AsyncTask.Status.RUNNING == mSectionArticleIdLoadTask.getStatus()) {
			mSectionArticleIdLoadTask.cancel(true);
		}

		if (mSectionInfoLoadTask != null
				&& AsyncTask.Status.RUNNING == mSectionInfoLoadTask.getStatus()) {
			mSectionInfoLoadTask.cancel(true);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping is treated as hiding, so the subscription snapshot is taken here as well.
		handOnHiddenChanged(true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Forces the "user" subscription list and redraws only the adapter of the list that is
	 * showing.
	 */
	public void updateUIView() {
		mLoginState = "user";
		mSubscribedSections = Util.getSubscribedSectionList(getActivity(),
				mLoginState);

		if (mCategoryDetailListAdapter != null && !isExpandList) {
			mCategoryDetailListAdapter.notifyDataSetChanged();
		} else if (mExpandListAdapter != null && isExpandList) {
			mExpandListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Runs each completion through mUIHandler, created on the UI thread in onActivityCreated, so
	 * view changes happen on that thread; before that handler exists, results are dropped. Only
	 * state 200 is handled. Ad-image tasks rebuild the header. Any bitmap is then applied to the
	 * ImageView tagged with the task URL in whichever list is visible. While the list is scrolling
	 * the bitmap is not applied here, and the redraw on the return to idle rebinds the rows.
	 */
	@Override
	public void OnTaskFinished(final int stateCode, final ATask task,
			final Object result) {
		if (mUIHandler != null) {
			mUIHandler.post(new Runnable() {

				@Override
				public void run() {
					if (stateCode == 200) {
						if (task.getType() == AD_IMG_TYPE) {
							notifyListHead();
						}
						if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
								String urlString = task.getUrl();
								if (mCategoryDetailListAdapter != null
										&& !isExpandList) {

									ImageView iView = (ImageView) mCategoryDetailListView
											.findViewWithTag(urlString);

									if (iView != null) {
										iView.setImageBitmap((Bitmap) result);
									}
									
								} else if (mExpandListAdapter != null
										&& isExpandList) {
									ImageView iView = (ImageView) mCategoryExpandListView
											.findViewWithTag(urlString);
									if (iView != null) {
										iView.setImageBitmap((Bitmap) result);
									}
								}
						}
					}
				}
			});

		}
	}

	@Override
	public void onQueryComplete(int token, Object requestData, Object result) {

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
	protected View initContentView() {
		return mInflater.inflate(R.layout.fragment_sub2, null);
	}

	private void onSectionListLoadAsyncTaskFinished(int token, Object data,
			Object result) {

		// The result is always a TNF_Command whose payload is either an ErrorMsg or the expected
		// data.
		Object commandResult = ((TNF_Command) result).getResult();
		switch (token) {
		// Token 8 is the local load. If it fails, the network load (token 136) is started and the
		// loading view stays up until that finishes.
		case 8: {
			if (commandResult instanceof ErrorMsg) {
				queryCategoryFromNetwork();
				return;
			} else if (commandResult instanceof MixedCategoryList) {
				mLoadingView.setVisibility(View.GONE);
				mCategory2List = ((MixedCategoryList) commandResult)
						.getCategories();
				// modifyCategoryList reads mCategory2List, so the raw list must be stored on the
				// previous line first. If the filtered list is empty, nothing is shown and loadok
				// stays false, so the next show loads again.
				mCategory2List = modifyCategoryList();
				if (mCategory2List != null && !mCategory2List.isEmpty()) {
					// The first category becomes the selection, matching the tab that
					// generateTabView draws as selected at index 0.
					mParentCategory = mCategory2List.get(0);
					generateTabView(mCategory2List);
					generateSectionsWithCategoryFromLocal();
					loadok = true;
					
				}
			}
			break;
		}
		// On error this path hides the loading view, resets loadok and shows a network-error
		// toast; on success it builds the same views as the other tokens.
		case 9: {
			mLoadingView.setVisibility(View.GONE);
			if (commandResult instanceof ErrorMsg) {
				loadok = false;
				Toast.makeText(getActivity(),
						getString(R.string.network_connection_error),
						Toast.LENGTH_SHORT).show();
				return;
			} else if (commandResult instanceof MixedCategoryList) {
				mCategory2List = ((MixedCategoryList) commandResult)
						.getCategories();
				mCategory2List = modifyCategoryList();
				if (mCategory2List != null && !mCategory2List.isEmpty()) {
					mParentCategory = mCategory2List.get(0);
					generateTabView(mCategory2List);
					generateSectionsWithCategoryFromLocal();
					loadok = true;
					
					
				}
			}
			break;
		}
		// Token 136 is the network load. On error, loadok keeps its value and the user sees a
		// network-error toast.
		case 136: {
			if (commandResult instanceof ErrorMsg) {
				if (mLoadingView.getVisibility() == View.VISIBLE) {
					mLoadingView.setVisibility(View.GONE);
				}
				Toast.makeText(
						getActivity(),
						getResources().getString(
								R.string.network_connection_error),
						Toast.LENGTH_SHORT).show();
			} else if (commandResult instanceof MixedCategoryList) {
				mLoadingView.setVisibility(View.GONE);
				mCategory2List = ((MixedCategoryList) commandResult)
						.getCategories();
				mCategory2List = modifyCategoryList();
				if (mCategory2List != null && !mCategory2List.isEmpty()) {
					mParentCategory = mCategory2List.get(0);
					generateTabView(mCategory2List);
					generateSectionsWithCategoryFromLocal();
					loadok = true;
					
				}

			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Handles the section-info lookup started by an ad click. On success it goes straight to the
	 * network update path without the update-time check. On error it closes the overlay after 300
	 * ms and clears a pending cancel flag.
	 */
	private void onSectionInfoLoadAsyncTaskFinsihed(int token, Object data,
			Object result) {
		Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
			closeUpdateLoadingViewDelay();
			if (mTaskCancelFlag) {
				mTaskCancelFlag = false;
				return;
			}
		} else {
			Section section = (Section) commandResult;
			getSectionUpdate(section);
		}

	}

	/**
	 * An error is ignored. A HashMap result only triggers a redraw of the visible adapter, and
	 * each row then reads its count through DataCenter.getSectionNums.
	 */
	private void onSectionNumLoadAsyncTaskFinished(int token, Object data,
			Object result) {
		Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
			return;
		} else if (commandResult instanceof HashMap) {
			if (!isExpandList) {
				mCategoryDetailListAdapter.notifyDataSetChanged();
			} else {
				mExpandListAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Second step for dynamic sections. If fetching article ids fails, the section falls back to a
	 * local update. Otherwise the ids and their count go into a dynamic update request with token
	 * 561.
	 */
	private void onUpdateArticleIdFinished(int token, Object data,
			Object result, Section section) {
		Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
			getSectionUpdateLocal(section);
		} else if (commandResult instanceof List) {
			int count = ((List) commandResult).size();
			GetSectionInfoMsg param = new GetSectionInfoMsg();
			param.setSection(section);
			// With no ids, no id list is set and the count is sent as "0".
			if (count > 0) {
				String idList = com.sina.wboard.util.Util
						.arraylistToString((ArrayList<String>) commandResult);
				param.setId_list(idList);
			}
			param.setSectionCount(String.valueOf(count));
			mSectionUpdateDynamicTask = new LoadSectionUpdateDynamicTask();
			mSectionUpdateDynamicTask.execute(
					Integer.valueOf(561), param);
		}
	}

	/**
	 * On error the same section falls back to a local update, which closes the overlay itself. On
	 * a list result the overlay closes after 300 ms and a cancel stops here. An empty list opens
	 * nothing.
	 */
	private void onLoadSectionUpdateDynamicTaskFinished(int token, Object data,
			Object result) {

		final Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
			Section section = ((GetSectionInfoMsg) data).getSection();
			getSectionUpdateLocal(section);
		} else if (commandResult instanceof List) {
			closeUpdateLoadingViewDelay();
			if (mTaskCancelFlag) {
				mTaskCancelFlag = false;
				return;
			}
			if (((List) commandResult).size() > 0) {
				final Section section = ((GetSectionInfoMsg) data).getSection();
				// Only the section still selected opens, 400 ms later, so a slow reply for a
				// section the user has since left does not launch.
				if (section.getId_().equals(mSelectedSectionId)) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							go2ComposeActivity(section,
									(ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult);
						}
					}, 400);

				}
			}
		}
	}

	/**
	 * Same flow as the dynamic handler, for sections whose update needs no article ids: error
	 * falls back to local, cancel stops, and a non-empty list for the selected section opens after
	 * 400 ms.
	 */
	private void onLoadSectionUpdateTaskFinished(int token, Object data,
			Object result) {

		final Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
			Section section = ((GetSectionInfoMsg) data).getSection();
			getSectionUpdateLocal(section);
		} else if (commandResult instanceof List) {
			closeUpdateLoadingViewDelay();
			if (mTaskCancelFlag) {
				mTaskCancelFlag = false;
				return;
			}
			if (((List) commandResult).size() > 0) {
				final Section section = ((GetSectionInfoMsg) data).getSection();
				if (section.getId_().equals(mSelectedSectionId)) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							go2ComposeActivity(section,
									(ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult);
						}
					}, 400);
				}

			}
		}
	}

	/**
	 * Loads row icons through the hosting HomeActivity's image fetcher, setting the placeholder
	 * and ARGB_8888 decoding before each load; the host must be a HomeActivity.
	 */
	private void getBitmap(String url, ImageView imageView) {
		((HomeActivity) getActivity()).mImageFetcher
				.setLoadingImage(R.drawable.image_default);
		((HomeActivity) getActivity()).mImageFetcher.setUseARGB_8888(true);

		((HomeActivity) getActivity()).mImageFetcher.loadImage(url, imageView);
	}

	/**
	 * Ad images go through TaskController rather than the image fetcher. On a cache miss the
	 * default picture is shown, and a later OnTaskFinished for this task type calls
	 * notifyListHead, which calls this again.
	 */
	private void getBitmapAd(String url, ImageView imageView) {
		GetImageTask task = new GetImageTask(mActivityID, url, getActivity());
		task.setType(AD_IMG_TYPE);
		task.setListener(this);
		Bitmap b = mTaskController.getBitmapResource(task);
		if (b == null) {
			imageView.setImageResource(R.drawable.default_pic);
		} else {
			imageView.setImageBitmap(b);
		}

	}

	/**
	 * Returns false and changes nothing when the id is already subscribed. Otherwise it appends
	 * the id, saves the whole list under the current login state, and registers a copy with
	 * DataCenter.
	 */
	private boolean addSubscribeSection(com.sina.shiye.model.Section section) {

		boolean addSuc = false;
		LinkedList<String> subedSections = mSubscribedSections;
		String sectionId = section.getId();

		if (subedSections.contains(sectionId)) {
			addSuc = false;
		} else {

			subedSections.add(sectionId);
			Util.saveSubscribedSectionList(getActivity(), mLoginState,
					subedSections);
			// Copies six fields into the DataCenter section type; unlike exchangeSection it does
			// not set mediaweibo or polymeric.
			Section aSection = new Section();
			aSection.setDesc(section.getDesc());
			aSection.setDisplay_type(section.getDisplay_type());
			aSection.setDynamic(section.getDynamic());
			aSection.setIcon(section.getIcon());
			aSection.setId_(section.getId());
			aSection.setName(section.getName());

			DataCenter.shareInstance().addSubcribedSection(aSection);
			addSuc = true;
		}
		return addSuc;
	}

	/**
	 * Token 8 with isFromLocal true; its result goes to onSectionListLoadAsyncTaskFinished, which
	 * falls back to the network on error.
	 */
	private void queryCategoryFromLocal() {
		Bundle data = new Bundle();
		data.putString("with_ad", WITH_AD);
		data.putBoolean("isFromLocal", true);
		mSectionListLoadTask = new SectionListLoadAsyncTask();
		mSectionListLoadTask.execute(
				Integer.valueOf(8), data);

	}

	/**
	 * Token 136 with isFromLocal false; reached only after a failed local load.
	 */
	private void queryCategoryFromNetwork() {
		Bundle data = new Bundle();
		data.putString("with_ad", WITH_AD);
		data.putBoolean("isFromLocal", false);
		mSectionListLoadTask = new SectionListLoadAsyncTask();
		mSectionListLoadTask.execute(Integer
				.valueOf(136), data);

	}

	/**
	 * Looks up one section by id for an ad click; the result goes to
	 * onSectionInfoLoadAsyncTaskFinsihed.
	 */
	private void getSectionInfo(String id) {
		SectionInfoPostInfo param = new SectionInfoPostInfo();
		param.setSection_id(id);
		mSectionInfoLoadTask = new SectionInfoLoadAsyncTask();
		mSectionInfoLoadTask.execute(Integer.valueOf(12),
				param);
	}

	// keeps only the top-level categories
	private ArrayList<Category> modifyCategoryList() {
		// The parent name is compared with the literal text "NULL", so a category whose parent
		// name is a real null reference is dropped too. A new list is always returned, empty when
		// nothing matches.
		ArrayList<Category> list = new ArrayList<Category>();
		for (Category data : mCategory2List) {
			if ("NULL".equals(data.getParentName())) {
				list.add(data);
			}
		}
		return list;
	}

	/**
	 * Chooses network or local refresh by comparing now with a stored update time. Dynamic
	 * sections ("1") use their DynamicSectionStatus time; others use DataCenter's section update
	 * time. Either string is parsed as a long, and a missing or empty value leaves 0.
	 */
	private void getSectionUpdateWithTime(com.sina.shiye.model.Section section) {
		if (section != null) {
			Long currentTime = System.currentTimeMillis();
			Long updateTime = 0l;
			if (section.getDynamic().equals("1")) {
				if (DataCenter.shareInstance().getOneDynamicSectionStatus(section.getId()) != null) {
					DynamicSectionStatus dSectionStatus = DataCenter.shareInstance()
							.getOneDynamicSectionStatus(section.getId());
					if (dSectionStatus.getTime() != null
							&& !dSectionStatus.getTime().equals("")) {
						updateTime = Long.valueOf(dSectionStatus.getTime());
					}
				}
			} else {
				String sTime = DataCenter.shareInstance().getSectionUpdateTime(section.getId());
				if (sTime != null && !sTime.equals("")) {
					updateTime = Long.valueOf(DataCenter.shareInstance().getSectionUpdateTime(section
							.getId()));
				}
			}
			// With no stored time, 0 makes any current time larger, so the network is used; only a
			// stored time at or after now gives the local path.
			if (currentTime > updateTime) {
				getSectionUpdateFromNetwork(section);
			} else {
				getSectionUpdateFromLocal(section);
			}
		}

	}

	/**
	 * Converts the list model section into the DataCenter type before the network update.
	 */
	private void getSectionUpdateFromNetwork(
			com.sina.shiye.model.Section section) {
		if (section != null) {
			Section aSection = exchangeSection(section);
			getSectionUpdate(aSection);
		}
	}

	/**
	 * Dynamic sections ("1") first fetch their article ids with token 0. The section is attached
	 * to that task because the id request carries only the id and the next step needs the whole
	 * section. Other sections run the update task with token 560 directly.
	 */
	private void getSectionUpdate(Section section) {
		if (section != null) {
			mSectionUpdateTask = new LoadSectionUpdateTask();
			String dynamic = section.getDynamic();
			GetSectionInfoMsg param = new GetSectionInfoMsg();
			param.setSection(section);
			if (dynamic != null && dynamic.equals("1")) {
				// dynamic sections load their article ids first
				mSectionArticleIdLoadTask = new UpdateArticleIdTask();

				GetSectionArticleIdListMsg aParam = new GetSectionArticleIdListMsg();
				aParam.setSection_id(section.getId_());
				((UpdateArticleIdTask) mSectionArticleIdLoadTask)
						.setSection(section);
				mSectionArticleIdLoadTask.execute(
						Integer.valueOf(0), aParam);

			} else {
				mSectionUpdateTask.execute(
						Integer.valueOf(560), param);
			}
		}
	}

	private void getSectionUpdateFromLocal(
			com.sina.shiye.model.Section section) {
		if (section != null) {
			Section aSection = exchangeSection(section);
			getSectionUpdateLocal(aSection);
		}
	}

	/**
	 * The local update carries no token; LocSectionUpdateTask handles its own result.
	 */
	private void getSectionUpdateLocal(Section section) {
		mSectionUpdateLocalTask = new LocSectionUpdateTask();
		GetSectionInfoMsg param = new GetSectionInfoMsg();
		param.setSection(section);
		mSectionUpdateLocalTask.execute(param);
	}

	/**
	 * Copies the eight fields the update commands and list activities use into a new DataCenter
	 * section.
	 */
	private Section exchangeSection(com.sina.shiye.model.Section section) {
		Section aSection = new Section();
		aSection.setDesc(section.getDesc());
		aSection.setDisplay_type(section.getDisplay_type());
		aSection.setDynamic(section.getDynamic());
		aSection.setIcon(section.getIcon());
		aSection.setId_(section.getId());
		aSection.setName(section.getName());
		aSection.setMediaweibo(section.getMediaweibo());
		aSection.setPolymeric(section.getPolymeric());

		return aSection;
	}

	/**
	 * Picks the target activity from the display type, passes the section, its items and
	 * identifiers, and sets "state" from the stored user's uid rather than from mLoginState. The
	 * intent is also stored on the application through setTowhere.
	 */
	private void go2ComposeActivity(Section section,
			ArrayList<com.sina.wboard.dataCenterDefine.Status> list) {

		if (section != null) {
			Intent intent = new Intent();
			if (section.getDisplay_type().equals(PHOTO)) {
				intent.setClass(getActivity(), PictureListActivity.class);
			} else if (VIDEO.equals(section.getDisplay_type())) {
				intent.setClass(getActivity(), VideoListActivity.class);
			} else {
				intent.setClass(getActivity(), ComposingActivity.class);
			}
			intent.putExtra("section", section);
			intent.putExtra("list", list);
			intent.putExtra("section_id", section.getId_());
			intent.putExtra("name", section.getName());
			intent.putExtra("display_type", section.getDisplay_type());
			LoginUser user = Util.getUser(getActivity());
			if (user != null && user.getUid() != null
					&& !user.getUid().equals("")) {
				intent.putExtra("state", "user");
			} else {
				intent.putExtra("state", "guest");
			}
			startActivity(intent);

			WboardApplication app = (WboardApplication) getActivity()
					.getApplication();
			app.setTowhere(intent);

			getActivity().overridePendingTransition(R.anim.activity_enter,
					R.anim.activity_exit);
		}

	}

	/**
	 * Rebuilds the list for the category whose name equals mParentCategory's. Categories with
	 * children get the expandable view, with counts queried per group on expand. Others get the
	 * flat list and an immediate count query. setSectionView must run before the query because it
	 * resets isExpandList, and the query reads the flat adapter only when that flag is false.
	 */
	private void generateSectionsWithCategoryFromLocal() {

		if (mCategory2List != null && !mCategory2List.isEmpty()) {
			for (Category cate : mCategory2List) {
				if (mParentCategory.getName().equals(cate.getName())) {
					if (cate.getChildCategory() != null
							&& !cate.getChildCategory().isEmpty()) {
						setExpandableSectionView(cate.getChildCategory());
					} else {
						setSectionView(cate.getSections());
						querySubscibersNumFromNetwork(-1);
					}
				}
			}
		}
	}

	private void generateTabView(List<Category> aList) {
		if (aList != null && !aList.isEmpty()) {
			// Old tabs are removed so a reload does not stack duplicates.
			mSecondCategoryView.removeAllViews();
			for (int i = 0; i < aList.size(); i++) {
				final Category cag = aList.get(i);
				final TabView tab = new TabView(getActivity());
				tab.setText(cag.getName());
				String str = cag.getName();
				// Two category names are shown with shorter or alternative labels from resources;
				// all others show the category name.
				if (getString(R.string.sub_recommend_special).equals(str)) {
					tab.setText(R.string.sub_recommend);
				} else if (getString(R.string.sub_HD_image).equals(str)) {
					tab.setText(R.string.sub_HD_image_short);
				}
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// The first tab starts selected: 66dp tall, dark text, no divider or shadow, and a
				// -7dp top margin. At density 1.5 that is 99 px tall and a -10 px margin.
				if (i == 0) {
					tab.setSelected(true);

					View layout = (View) tab
							.findViewById(R.id.tab_view_layout);
					int height = (int) (66 * Configure.screenDensity);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layout
							.getLayoutParams();
					param.height = height;
					layout.setLayoutParams(param);
					((TextView) tab.findViewById(R.id.tab_view_text))
							.setTextColor(Color.parseColor("#333333"));
					((ImageView) tab.findViewById(R.id.tab_view_divide))
							.setVisibility(View.GONE);
					((ImageView) tab.findViewById(R.id.tab_view_shadow))
							.setVisibility(View.GONE);
					layoutParam.topMargin = (int) (-7 * Configure.screenDensity);
				}
				mSecondCategoryView.addView(tab, layoutParam);

				tab.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The category is reassigned even when the clicked tab is already
						// selected; in that case nothing else changes.
						mParentCategory = cag;

						if (!((TabView) v).getSelected()) {
							generateSectionsWithCategoryFromLocal();

							// reset every tab to the unselected look
							if (mSecondCategoryView != null) {
								// Resets every tab to 52dp, grey text, visible divider and shadow,
								// and zero margins before the clicked tab is restyled.
								for (int i = 0; i < mSecondCategoryView
										.getChildCount(); i++) {
									((TabView) mSecondCategoryView
											.getChildAt(i)).setSelected(false);

									LinearLayout.LayoutParams layoutParam = (android.widget.LinearLayout.LayoutParams) ((TabView) mSecondCategoryView
											.getChildAt(i)).getLayoutParams();
									layoutParam.topMargin = 0;
									layoutParam.bottomMargin = 0;

									View layout = (View) mSecondCategoryView
											.getChildAt(i).findViewById(
													R.id.tab_view_layout);
									int height = (int) (52 * Configure.screenDensity);
									RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layout
											.getLayoutParams();
									param.height = height;
									layout.setLayoutParams(param);
									((TextView) mSecondCategoryView.getChildAt(
											i).findViewById(R.id.tab_view_text))
											.setTextColor(Color
													.parseColor("#999999"));
									((ImageView) mSecondCategoryView
											.getChildAt(i).findViewById(
													R.id.tab_view_divide))
											.setVisibility(View.VISIBLE);
									((ImageView) mSecondCategoryView
											.getChildAt(i).findViewById(
													R.id.tab_view_shadow))
											.setVisibility(View.VISIBLE);
								}
							}
							((TabView) v).setSelected(true);

							LinearLayout.LayoutParams lParam = (android.widget.LinearLayout.LayoutParams) ((TabView) v)
									.getLayoutParams();
							// The selected tab gets a -7dp top and -4dp bottom margin and 66dp
							// height, the same look the first tab starts with.
							lParam.topMargin = (int) (-7 * Configure.screenDensity);
							lParam.bottomMargin = (int) (-4 * Configure.screenDensity);
							View layout = (View) v
									.findViewById(R.id.tab_view_layout);
							int height = (int) (66 * Configure.screenDensity);
							RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) layout
									.getLayoutParams();
							param.height = height;
							layout.setLayoutParams(param);
							((TextView) v.findViewById(R.id.tab_view_text))
									.setTextColor(Color.parseColor("#333333"));
							((ImageView) v.findViewById(R.id.tab_view_divide))
									.setVisibility(View.GONE);
							((ImageView) v.findViewById(R.id.tab_view_shadow))
									.setVisibility(View.GONE);

							int index = mSecondCategoryView.indexOfChild(v);
							// The divider of the tab just before the selected one is hidden as
							// well, so no divider shows next to the selection.
							if (index > 0) {
								((ImageView) mSecondCategoryView
										.getChildAt(index - 1).findViewById(
												R.id.tab_view_divide))
										.setVisibility(View.GONE);
							}

						}
					}

				});
			}
		}
	}

	/**
	 * groupPosition is only used for the expandable list; flat-list callers pass -1. All section
	 * ids of the chosen list are sent with token 21, even if the list is empty.
	 */
	private void querySubscibersNumFromNetwork(int groupPosition) {
		ArrayList<com.sina.shiye.model.Section> sections;
		ArrayList<String> sectionIds = new ArrayList<String>();
		if (!isExpandList) {
			sections = mCategoryDetailListAdapter.getSections();
		} else {
			Category category = (Category) mExpandListAdapter
					.getGroup(groupPosition);
			sections = category.getSections();
		}
		if (sections != null) {
			StringBuilder builder = new StringBuilder();
			for (com.sina.shiye.model.Section s : sections) {
				sectionIds.add(s.getId());
			}
			mSectionNumLoadTask = new SectionNumLoadAsyncTask();
			mSectionNumLoadTask.execute(Integer.valueOf(21),
					sectionIds);
		}

	}

	/**
	 * Header children follow, in order, the ads of the current category that have a picture URL.
	 * The images are reloaded through getBitmapAd, which now finds the finished bitmap in the
	 * controller's cache.
	 */
	private void notifyListHead() {
		// Nothing to refill when the current category has no ads.
		if (mCategoryAd == null || mCategoryAd.getDataList() == null) {
			return;
		}
		int count = mListHeadView.getChildCount();
		List<Advertise> adList = mCategoryAd.getDataList();
		int child = 0;
		// The child index advances only for ads with a picture URL, the same ads setSectionView
		// turned into header images. Header child n therefore pairs with the n-th such ad, and the
		// loop stops at the header's child count.
		for (int i = 0; i < adList.size() && child < count; i++) {
			Advertise ad = adList.get(i);
			if (ad != null && ad.getPic_url() != null) {
				ImageView adImage = (ImageView) mListHeadView.getChildAt(child++);
				getBitmapAd(ad.getPic_url(), adImage);
			}
		}
	}

	/**
	 * Locks the HomeActivity root view and shows the loading overlay. The cancel image closes it
	 * at once and sets mTaskCancelFlag, so the next result handler that checks the flag stops
	 * without opening an activity.
	 */
	private void showUpdateLoadingView() {
		((HomeActivity) getActivity()).mRootView.lock();
		mSectionLoadView.setVisibility(View.VISIBLE);
		ImageView cancelImage = (ImageView) mSectionLoadView
				.findViewById(R.id.vw_section_load_cancel);
		cancelImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeUpdateLoadingView();
				mTaskCancelFlag = true;
			}
		});
	}

	/**
	 * Closes the overlay 300 ms later; callers reach this from onPostExecute, so the Handler is
	 * bound to the UI thread.
	 */
	private void closeUpdateLoadingViewDelay() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				closeUpdateLoadingView();
			}
		}, 300);

	}

	/**
	 * Must pair with showUpdateLoadingView, since this is where the root view is unlocked again.
	 */
	private void closeUpdateLoadingView() {
		mSectionLoadView.setVisibility(View.GONE);
		((HomeActivity) getActivity()).mRootView.unlock();
	}

	/**
	 * Public version of the overlay's cancel button: closes it and flags the next result to be
	 * dropped.
	 */
	public void endUpdateLoading() {
		closeUpdateLoadingView();
		mTaskCancelFlag = true;
	}

	private void setSectionView(ArrayList<com.sina.shiye.model.Section> list) {

		// The list and its header are looked up and attached once, on first use; later calls only
		// refill the header and swap the adapter.
		if (mCategoryDetailListView == null) {
			mCategoryDetailListView = (KListView) mRootView
					.findViewById(R.id.subscribe2_category_detail_list_view);
			mListHeadView = (ViewGroup) mInflater.inflate(
					R.layout.vw_sub_list_head, null);
			mCategoryDetailListView.addHeaderView(mListHeadView);
		}

		mListHeadView.removeAllViews();
		mCategoryAd = mParentCategory.getCategory_ad();
		if (mCategoryAd != null) {
			List<Advertise> adList = mCategoryAd.getDataList();
			if (adList != null && !adList.isEmpty()) {
				// Header padding is 10dp left, 6dp right, 8dp bottom; at density 2 that is 20, 12
				// and 16 px.
				int left = (int) (10 * Configure.screenDensity);
				int bottom = (int) (8 * Configure.screenDensity);
				int right = (int) (6 * Configure.screenDensity);
				mListHeadView.setPadding(left, 0, right, bottom);

				for (int i = 0; i < adList.size(); i++) {
					final Advertise ad = adList.get(i);
					if (ad != null && ad.getPic_url() != null) {
						String picUrl = ad.getPic_url();
						ImageView adImage = new ImageView(getActivity());
						// Each ad image is full width and 48dp tall with an 8dp top margin, for
						// example 96 px and 16 px at density 2.
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								(int) (48 * Configure.screenDensity));
						param.topMargin = (int) (8 * Configure.screenDensity);
						adImage.setScaleType(ImageView.ScaleType.FIT_XY);
						getBitmapAd(picUrl, adImage);
						mListHeadView.addView(adImage, param);

						// ads either open a link or jump to a section
						adImage.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// An ad without a link opens its section: the overlay is shown and
								// the section is looked up by id. An ad with a link is handed to a
								// VIEW intent for that URI.
								if (ad.getAdurl() == null
										|| ad.getAdurl().equals("")) {
									mSelectedSectionId = ad.getSection_id();
									showUpdateLoadingView();
									getSectionInfo(ad.getSection_id());
								} else {
									Uri uri = Uri.parse(ad.getAdurl());
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							}
						});

					}
				}
			}
		} else {
			// Without an ad block the header loses its padding, leaving no visible gap above the
			// rows.
			if (mCategoryDetailListView.getHeaderViewsCount() > 0) {
				mListHeadView.setPadding(0, 0, 0, 0);
			}
		}

		// A new adapter is created on every call, so row data never carries over between
		// categories.
		mCategoryDetailListAdapter = new CategoryDetailListAdapter();

		mCategoryDetailListView.setAdapter(mCategoryDetailListAdapter);
		mCategoryDetailListView.setCacheColorHint(0);
		mCategoryDetailListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						mListViewScrollerState = scrollState;
						if (((HomeActivity) getActivity()).mImageFetcher != null) {
							// Image loading is paused while the list flings and resumed on any
							// other state. Returning to idle redraws the rows, which applies
							// images that OnTaskFinished skipped during scrolling.
							if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
								((HomeActivity) getActivity()).mImageFetcher
										.setPauseWork(true);
							} else {
								((HomeActivity) getActivity()).mImageFetcher
										.setPauseWork(false);
							}
						}
						if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
							mCategoryDetailListAdapter.notifyDataSetChanged();
						}
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		mCategoryDetailListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				try {
					// With a header attached, position 0 is the ad header, so item positions are
					// shifted down by one.
					if (mCategoryDetailListView.getHeaderViewsCount() > 0) {
						// position 0 is the ad header
						if (position > 0) {
							com.sina.shiye.model.Section section = (com.sina.shiye.model.Section) mCategoryDetailListAdapter
									.getItem(position - 1);
							if (section != null) {
								mSelectedSectionId = section.getId();
								// In no-picture mode, photo and video sections are refused with a
								// toast; every other section shows the overlay and starts the
								// timed update.
								if (PHOTO.equals(section.getDisplay_type())
										&& DataCenter.shareInstance()
												.isNo_pic_mode()) {
									Toast.makeText(
											getActivity(),
											getResources()
													.getText(
															R.string.no_permit_view_pic),
											2000).show();
								} else if (VIDEO.equals(section
										.getDisplay_type())
										&& DataCenter.shareInstance()
												.isNo_pic_mode()) {
									Toast.makeText(
											getActivity(),
											getResources()
													.getText(
															R.string.no_permit_view_pic),
											2000).show();

								} else {
									showUpdateLoadingView();
									getSectionUpdateWithTime(section);
								}
							}
						}
					} else {
						com.sina.shiye.model.Section section = (com.sina.shiye.model.Section) mCategoryDetailListAdapter
								.getItem(position);
						if (section != null) {
							mSelectedSectionId = section.getId();
							if (PHOTO.equals(section.getDisplay_type())
									&& DataCenter.shareInstance()
											.isNo_pic_mode()) {
								Toast.makeText(
										getActivity(),
										getResources().getText(
												R.string.no_permit_view_pic),
										2000).show();
							} else if (VIDEO.equals(section.getDisplay_type())
									&& DataCenter.shareInstance()
											.isNo_pic_mode()) {
								Toast.makeText(
										getActivity(),
										getResources().getText(
												R.string.no_permit_view_pic),
										2000).show();

							} else {
								showUpdateLoadingView();
								getSectionUpdateWithTime(section);
							}

						}

					}
				} catch (Exception e) {
					// Any failure while starting the update is printed, and the overlay is closed
					// if it was shown, so the screen is not left locked.
					e.printStackTrace();
					if (mSectionLoadView.getVisibility() == View.VISIBLE) {
						closeUpdateLoadingView();
					}
				}
			}
		});
		// The sections are set after the listeners so the first redraw already uses this list.
		mCategoryDetailListAdapter.setSections(list);

		if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
			mCategoryDetailListAdapter.notifyDataSetChanged();
		}

		// Cleared here so later count queries and image lookups use the flat list.
		isExpandList = false;

		if (mCategoryExpandListView != null) {
			mCategoryExpandListView.setVisibility(View.GONE);
		}
		mCategoryDetailListView.setVisibility(View.VISIBLE);
	}

	private void setExpandableSectionView(ArrayList<Category> list) {

		if (mCategoryExpandListView == null) {
			mCategoryExpandListView = (KExpandableListView) mRootView
					.findViewById(R.id.subscribe2_category_detail_expand_list_view);
		}

		mCategoryExpandListView.setFocusable(true);
		mCategoryExpandListView.requestFocus();
		mCategoryExpandListView.setFocusableInTouchMode(true);

		// A new adapter is built on each call, so its cached group starts at -1.
		mExpandListAdapter = new ExpandListAdapter();
		mExpandListAdapter.setList(list);
		mCategoryExpandListView.setGroupIndicator(null);
		mCategoryExpandListView.setAdapter(mExpandListAdapter);
		mCategoryExpandListView.setCacheColorHint(0);
		if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
			mExpandListAdapter.notifyDataSetChanged();
		}

		isExpandList = true;

		mCategoryExpandListView.setVisibility(View.VISIBLE);
		if (mCategoryDetailListView != null) {
			mCategoryDetailListView.setVisibility(View.GONE);
		}
		mCategoryExpandListView
				.setOnGroupExpandListener(new OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {
						// The expanded group's counts are fetched when it opens, and all other
						// groups are collapsed so only one stays open.
						mCurrentGroupPosition = groupPosition;
						querySubscibersNumFromNetwork(groupPosition);
						// keep only one group expanded
						for (int i = 0; i < mExpandListAdapter.getGroupCount(); i++) {
							if (groupPosition != i)
								mCategoryExpandListView.collapseGroup(i);
						}
					}
				});

		mCategoryExpandListView
				.setOnGroupCollapseListener(new OnGroupCollapseListener() {

					@Override
					public void onGroupCollapse(int groupPosition) {

					}
				});
		mCategoryExpandListView
				.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						mListViewScrollerState = scrollState;
						// Redraws on reaching idle so rows skipped during scrolling get their
						// images.
						if (mListViewScrollerState == OnScrollListener.SCROLL_STATE_IDLE) {
							mExpandListAdapter.notifyDataSetChanged();
						}
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						mVisibleLastIndex = firstVisibleItem + visibleItemCount
								- 1;
					}
				});

		mCategoryExpandListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Same rules as the flat list: no-picture mode refuses photo and video, and any
				// other section shows the overlay and starts the timed update. Returning true
				// marks the click as handled.
				com.sina.shiye.model.Section section = (com.sina.shiye.model.Section) mExpandListAdapter.getChild(
						groupPosition, childPosition);
				if (section != null) {
					mSelectedSectionId = section.getId();
					if (PHOTO.equals(section.getDisplay_type())
							&& DataCenter.shareInstance().isNo_pic_mode()) {
						Toast.makeText(
								getActivity(),
								getResources().getText(R.string.no_permit_view_pic),
								2000).show();
					} else if (VIDEO.equals(section.getDisplay_type())
							&& DataCenter.shareInstance().isNo_pic_mode()) {
						Toast.makeText(
								getActivity(),
								getResources().getText(R.string.no_permit_view_pic),
								2000).show();

					} else {
						showUpdateLoadingView();
						getSectionUpdateWithTime(section);
					}

				}
				return true;
			}
		});
	}

	/**
	 * Each loader task below takes a token Integer and a payload. It runs a wboard command built
	 * with the application context off the UI thread and hands the TNF_Command to a handler above
	 * on the UI thread. Token and payload are kept so the handler can choose its branch and read
	 * the request back.
	 */
	private class SectionListLoadAsyncTask extends
			AsyncTask<Object, Void, Object> {

		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			// The token and payload are saved on the task because onPostExecute, which calls the
			// handler, receives only the result.
			token = (Integer) params[0];
			data = params[1];
			TNF_Command mCommand = new SectionListCommand(getActivity()
					.getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			onSectionListLoadAsyncTaskFinished(token, data, result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Runs SectionInfoCommand for an ad's section id; its handler either starts the section update
	 * or closes the overlay.
	 */
	private class SectionInfoLoadAsyncTask extends
			AsyncTask<Object, Void, Object> {

		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];

			TNF_Command mCommand = new SectionInfoCommand(getActivity()
					.getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			onSectionInfoLoadAsyncTaskFinsihed(token, data, result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Runs SectionNumsCommand with the list of section ids; its handler only redraws.
	 */
	private class SectionNumLoadAsyncTask extends
			AsyncTask<Object, Void, Object> {

		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];
			TNF_Command mCommand = new SectionNumsCommand(getActivity()
					.getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			onSectionNumLoadAsyncTaskFinished(token, data, result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	/**
	 * Runs SectionLoadUpdateCommand for sections that are not dynamic; its payload is the
	 * GetSectionInfoMsg that the handler reads the section from.
	 */
	private class LoadSectionUpdateTask extends AsyncTask<Object, Void, Object> {

		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];
			TNF_Command mCommand = new SectionLoadUpdateCommand(getActivity()
					.getApplicationContext());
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
	 * Runs the article-id command for dynamic sections. It also carries the whole section, which
	 * the next step needs and the id request does not hold.
	 */
	private class UpdateArticleIdTask extends AsyncTask<Object, Void, Object> {

		private int token;
		private Object data;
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
			TNF_Command mCommand = new SectionUpdateArticleIdCommand(
					getActivity().getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The explicit cancel check keeps a cancelled id fetch from starting the dynamic
			// update.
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
	 * Runs SectionLoadUpdateDynamicCommand with the ids gathered by UpdateArticleIdTask.
	 */
	private class LoadSectionUpdateDynamicTask extends
			AsyncTask<Object, Void, Object> {

		private int token;
		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			data = params[1];
			TNF_Command mCommand = new SectionLoadUpdateDynamicCommand(
					getActivity().getApplicationContext());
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
	 * Local refresh, and the fallback when a network update fails. It takes only the
	 * GetSectionInfoMsg and handles its own result: close the overlay, honour a cancel, then open
	 * the activity for the still-selected section.
	 */
	private class LocSectionUpdateTask extends AsyncTask<Object, Void, Object> {

		private Object data;

		@Override
		protected Object doInBackground(Object... params) {
			data = params[0];
			TNF_Command mCommand = new LocSectionUpdateCommand(getActivity()
					.getApplicationContext());
			return mCommand.initWithTarget(data);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Object result) {
			// The result is read before super.onPostExecute, and only the TNF_Command payload is
			// used below.
			final Object commandResult = ((TNF_Command) result).getResult();
			super.onPostExecute(result);
			if (commandResult instanceof ErrorMsg) {
				closeUpdateLoadingViewDelay();
				// Both error branches show the same "no update data" toast, whatever the error
				// text.
				if ("no_data_update".equals(((ErrorMsg) commandResult)
						.getErrMsg())) {
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.section_no_update_data,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity().getApplicationContext(),
							R.string.section_no_update_data,
							Toast.LENGTH_SHORT).show();
				}
				if (mTaskCancelFlag) {
					mTaskCancelFlag = false;
					return;
				}
			} else if (commandResult instanceof List
					&& data instanceof GetSectionInfoMsg) {
				closeUpdateLoadingViewDelay();
				if (mTaskCancelFlag) {
					mTaskCancelFlag = false;
					return;
				}
				if (((List) commandResult).size() > 0) {
					final Section section = ((GetSectionInfoMsg) data)
							.getSection();
					if (section.getId_().equals(mSelectedSectionId)) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								go2ComposeActivity(section,
										(ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult);
							}
						}, 400);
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
	 * Holds a row's views; updateView stores it as the row's tag so recycled rows skip the
	 * lookups.
	 */
	class ViewHolder {
		TextView text;
		ImageButton stateBtn;
		CImageView image;
		TextView num;
		TextView subscribedText;

	}

	/**
	 * Groups are the child categories of the selected tab, and children are each group's sections.
	 */
	private class ExpandListAdapter extends BaseExpandableListAdapter {

		private ArrayList<Category> categoryList;
		/**
		 * getChild caches the section list of the last group it was asked for and re-reads it only
		 * when a different group comes in.
		 */
		private int mCurGroupPosition = -1;
		private ArrayList<com.sina.shiye.model.Section> mCurSections = null;

		public void setList(ArrayList<Category> aList) {
			categoryList = aList;
		}

		@Override
		public int getGroupCount() {
			return categoryList == null ? 0 : categoryList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if (categoryList != null) {
				Category category = (Category) categoryList.get(groupPosition);
				if (category != null) {
					ArrayList<com.sina.shiye.model.Section> sections = category.getSections();
					if (sections != null) {
						count = sections.size();
					}
				}
			}
			return count;
		}

		@Override
		public Object getGroup(int groupPosition) {
			Category element = null;
			if (categoryList != null) {
				if (groupPosition >= 0 && groupPosition < categoryList.size()) {
					try {
						element = (Category) categoryList.get(groupPosition);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			return element;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			com.sina.shiye.model.Section element = null;
			if (categoryList != null) {
				// cache the sections of the last requested group
				if (mCurGroupPosition != groupPosition) {
					Category category = (Category) categoryList
							.get(groupPosition);
					mCurSections = category.getSections();
					mCurGroupPosition = groupPosition;
				}
				if (mCurSections != null) {
					element = mCurSections.get(childPosition);
				}

			}
			return element;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are plain positions, reported as stable.
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = null;
			if (categoryList != null) {
				if (groupPosition >= 0 && groupPosition < categoryList.size()) {
					// Nothing in this adapter sets a tag on group views, so a new group view is
					// inflated whenever the one offered has no tag.
					if (convertView == null || convertView.getTag() == null) {
						convertView = mInflater.inflate(
								R.layout.vw_category_detail_list_group_item,
								null);
					}
					TextView text = (TextView) convertView
							.findViewById(R.id.category_detail_group_text);
					ImageView img = (ImageView) convertView
							.findViewById(R.id.category_detail_group_icon);
					// The up arrow is set only when expanded; a collapsed group keeps the layout's
					// own image.
					if (isExpanded) {
						img.setImageResource(R.drawable.item_arrow_up);
					}
					if (categoryList.get(groupPosition) != null) {

						text.setText(categoryList.get(groupPosition).getName());
					}
					view = convertView;
				}
			}

			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// Child rows receive a ViewHolder tag in updateView, so after their first bind they
			// are reused.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.vw_sub_detail_list_item, null);
			}
			com.sina.shiye.model.Section element = (com.sina.shiye.model.Section) getChild(groupPosition, childPosition);
			updateView(element, convertView, childPosition);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * Flat list of the selected category's sections, with a parallel list of their ids.
	 */
	private class CategoryDetailListAdapter extends BaseAdapter {

		private ArrayList<com.sina.shiye.model.Section> mSectionList;
		private ArrayList<String> mSectionIds = new ArrayList<String>();

		/**
		 * Replaces the section list and rebuilds the id list from it, one id per section in the
		 * same order.
		 */
		public void setSections(ArrayList<com.sina.shiye.model.Section> aList) {
			this.mSectionList = aList;
			mSectionIds.clear();
			for (com.sina.shiye.model.Section s : aList) {
				String id = s.getId();
				mSectionIds.add(id);
			}
		}

		public ArrayList<com.sina.shiye.model.Section> getSections() {
			return mSectionList;
		}

		public ArrayList<String> getSectionIds() {
			return mSectionIds;
		}

		@Override
		public int getCount() {
			return mSectionList == null ? 0 : mSectionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSectionList == null ? null : mSectionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if (mSectionList != null) {
				if (position >= 0 && position < mSectionList.size()) {
					if (convertView == null || convertView.getTag() == null) {
						convertView = mInflater.inflate(R.layout.vw_sub_detail_list_item, null);
					}
					updateView((com.sina.shiye.model.Section) getItem(position), convertView,
							position);
					view = convertView;
				}
			}
			return view;
		}
	}

	/**
	 * Binds one section row for either adapter. It attaches or reuses the ViewHolder and sets
	 * name, icon and subscriber count, then sets the add button from mSubscribedSections. The icon
	 * view is tagged with its URL because OnTaskFinished finds image views by the finished task's
	 * URL.
	 */
	private void updateView(final com.sina.shiye.model.Section item, View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			initViewHolder(holder, convertView);
		}
		convertView.setTag(holder);
		if (holder.text != null && item.getName() != null) {
			holder.text.setText(item.getName());
		}
		if (holder.image != null) {
			// The placeholder is chosen first so a reused row never shows the previous section's
			// icon while the new one loads.
			if (NEWSPAPER.equals(item.getDisplay_type())) {
				holder.image.setImageResource(R.drawable.icon_newpaper);
			} else {
				holder.image.setImageResource(R.drawable.image_default);

			}

			if (item.getIcon() != null && !item.getIcon().equals("")) {
				holder.image.setTag(item.getIcon());
				getBitmap(item.getIcon(), holder.image);
			}
		}

		if (holder.num != null) {
			String score = DataCenter.shareInstance().getSectionNums(
					item.getId());
			// The count label is cleared when no count is stored, so a reused row does not keep
			// its previous text.
			if (score != null && !score.equals("")) {
				holder.num.setText(score + getString(R.string.subscribe_num));
			} else {
				holder.num.setText("");
			}
		}
		String sectionId = item.getId();
		if (sectionId != null) {
			// Subscribed rows get a grey, disabled button; their old click listener stays attached
			// but cannot fire while disabled.
			if (mSubscribedSections.contains(sectionId)) {
				holder.stateBtn.setImageResource(R.drawable.added_gray);
				holder.stateBtn.setEnabled(false);
			} else {
				holder.stateBtn.setImageResource(R.drawable.subscribe_add);
				holder.stateBtn.setEnabled(true);

				holder.stateBtn.setVisibility(View.VISIBLE);
				holder.subscribedText.setVisibility(View.GONE);

				holder.stateBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {

						// At 40 or more stored ids, a dialog explains the limit and nothing is
						// added.
						if (mSubscribedSections.size() >= MAX_SUBSCRIBE_NUM) {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									getActivity());
							builder.setTitle(R.string.warnning);
							builder.setMessage(R.string.sub_too_much);
							builder.setNeutralButton(R.string.user_know,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();

						} else {

							item.setSelectType(2);
							// A duplicate makes addSubscribeSection return false, and then nothing
							// visible changes. On success the button fades out, turns grey and
							// disabled, and fades back in.
							if (addSubscribeSection(item)) {
								Animation fadeOut = AnimationUtils
										.loadAnimation(getActivity(),
												R.anim.fade_out);
								fadeOut.setAnimationListener(new AnimationListener() {

									@Override
									public void onAnimationStart(
											Animation animation) {

									}

									@Override
									public void onAnimationRepeat(
											Animation animation) {

									}

									@Override
									public void onAnimationEnd(
											Animation animation) {
										Animation fadeIn = AnimationUtils
												.loadAnimation(getActivity(),
														R.anim.fade_in);
										((ImageButton) v)
												.setImageResource(R.drawable.added_gray);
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
		}
	}

	/**
	 * Looks up the five row views once; updateView then keeps the holder as the row's tag.
	 */
	private void initViewHolder(ViewHolder holder, View convertView) {
		holder.image = (CImageView) convertView
				.findViewById(R.id.sub_detail_item_icon);
		holder.text = (TextView) convertView
				.findViewById(R.id.sub_detail_item_title);
		holder.num = (TextView) convertView
				.findViewById(R.id.sub_detail_item_num);
		holder.stateBtn = (ImageButton) convertView
				.findViewById(R.id.sub_detail_item_btn);
		holder.subscribedText = (TextView) convertView
				.findViewById(R.id.sub_detail_item_sub_text);

	}

	public boolean isLeftViewState() {
		return mLeftViewState;
	}

	/**
	 * Takes effect the next time addLeftButton or onClickLeft runs, such as the next show of the
	 * fragment.
	 */
	public void setLeftViewState(boolean mLeftViewState) {
		this.mLeftViewState = mLeftViewState;
	}

	/**
	 * Shares its hide and show handling with onStop and onResume.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {

		super.onHiddenChanged(hidden);
		handOnHiddenChanged(hidden);

	}

	/**
	 * On hide, the saved id string and login state are recorded once categories are loaded; a
	 * failure clears loadok so the next show reloads. On show, the title buttons are restored and
	 * a local load starts if nothing is loaded yet. Otherwise a change in either value reloads the
	 * subscription list and redraws the visible adapter.
	 */
	private void handOnHiddenChanged(boolean hidden) {
		if (hidden) {
			// remember the subscription state to detect changes when shown again
			if (loadok) {
				try {
					sectionids = Util.getSectionIds(getActivity(),
							((WboardApplication) getActivity()
									.getApplication()).getLoginState());
					loginstate = ((WboardApplication) getActivity()
							.getApplication()).getLoginState();
				} catch (Exception e) {
					e.printStackTrace();
					loadok = false;
				}
			}
		} else {
			addLeftButton();
			// The hosting activity must implement NavigatorButtonClickListener, or this cast
			// fails.
			setNavigatorButtonClickListener((NavigatorButtonClickListener) getActivity());
			if (!loadok) {
				queryCategoryFromLocal();
				return;
			}
			String newsectionids = Util
					.getSectionIds(getActivity(),
							((WboardApplication) getActivity()
									.getApplication()).getLoginState());
			// Plain string comparison: for example, an id string that has lost an id since the
			// fragment was hidden no longer equals the snapshot, so the rows are redrawn.
			if (!sectionids.equals(newsectionids)
					|| !loginstate.equals(((WboardApplication) getActivity()
							.getApplication()).getLoginState())) {
				// 刷新UI

				mLoginState = mWboardApplication.getLoginState();
				// Unlike onActivityCreated, the login state here comes from the application rather
				// than DataCenter.
				mSubscribedSections = Util.getSubscribedSectionList(
						getActivity(), mLoginState);

				if (isExpandList) {
					if (mExpandListAdapter != null) {
						mExpandListAdapter.notifyDataSetChanged();
					}
				} else {
					if (mCategoryDetailListAdapter != null) {
						mCategoryDetailListAdapter.notifyDataSetChanged();
					}

				}
			}
		}
	}

}
