/*
 * Runs the app's main screen: a FlyinMenu root with a left slot (R.id.menu) that swaps between the
 * navigator and the friend list, and a right host slot (R.id.host) where one content fragment is
 * shown at a time and the others are hidden. Navigation from fragments, back and menu keys, and
 * drag callbacks all go through change*Fragment methods. These update the shared mCurrentTAG,
 * mRightViewTag and mLeftViewTag strings, then run a hide-others, show-one transaction that is
 * executed at once. At startup two background tasks check the account status and the latest
 * version, and their results may reset login-dependent views or open a dialog. Login completion
 * callbacks and two broadcast receivers refresh the fragments tied to an action code or an
 * offline-download event, while onNewIntent, onStart and onResume share the mHomeState and
 * mOfflineState flags and the application's "towhere" intent.
 */
package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.bugreport.UncaughtExceptionHandler;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.Advertise;
import com.sina.shiye.model.JsonMessage;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.model.Version;
import com.sina.shiye.service.AsyncLoginProcessor;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.ui.views.FlyinMenu;
import com.sina.shiye.ui.views.LoginView;
import com.sina.shiye.util.Configure;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.shiye.widget.WidgetDataUpdateService;
import com.sina.wboard.command.GetLastVersionCommand;
import com.sina.wboard.command.WeiboAccountStatusCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Get_LastVersion;
import com.sina.wboard.dataCenterDefine.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements every listener interface its fragments, the flyin menu, the async handler and the
 * login processor call back through, so all of those callbacks land in this activity and edit the
 * same tag fields and fragment references.
 */
public class HomeActivity extends FragmentActivity implements NavigatorNewFragment.NavigatorItemTouchListener,
        BaseTitleFragment.NavigatorButtonClickListener, FlyinMenu.FlyinMenuListener,
        HomeAsyncHandler.AsyncHandlerListener, SectionsFragment.LongTouchListener,
        AsyncLoginProcessor.onLoginFinishedListener,AsyncLoginProcessor.onLoginAvatorFinishedListener,
        HdSectionsFragment.LongTouchListener {

    /**
     * Each tag is used both as the FragmentManager tag and as a value of mCurrentTAG,
     * mRightViewTag or mLeftViewTag; every state check compares these strings with equals.
     */
    public static final String NAVIGATOR_TAG = "navigator_fragment";
    public static final String SECTIONS_TAG = "sections_fragment";
    public static final String FRIEND_LIST_TAG = "friend_list_fragment";
    public static final String FRIENDREADING_TAG = "friendReading_fragment";
    public static final String CELEBRITY_TAG = "celebrity_fragment";
    public static final String SETTING_TAG = "setting_fragment";
    public static final String OFFLINEDOWNLOAD_TAG = "offline_download_fragment";
    public static final String SEARCH_TAG = "search_fragment";
    public static final String SUBSCRIBE_TAG = "subscribe_fragment";
    /**
     * Subdirectory name handed to ImageCacheParams for the thumbnail image cache.
     */
    private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * Written through Util.setPrivacy when a token 18 query result equals "on"; any other result
	 * string stores PRIVACY_OFF.
	 */
	private static final String PRIVACY_ON = "on";
	private static final String PRIVACY_OFF = "off";
	public ImageFetcher mImageFetcher;
	/**
	 * Kept so onDestroy can cancel either task while it is still RUNNING.
	 */
	private AsyncTask mStatusTask;
	private AsyncTask mVersionTask;
    /**
     * Static, so other code can read it without a reference to the activity; set true in every
     * onResume and false in onDestroy.
     */
    public static boolean initComplete = false;
	private UpdateBroadCastReceiver mBroadcastReceiver;
	/**
	 * Set in onCreate when a restored mCurrentTAG is not the sections page, and consumed once in
	 * onResume, which then reroutes to that tag.
	 */
	private boolean gonewpage;
	protected String mActivityId;
	/**
	 * The page the user sees now: a left-slot tag (NAVIGATOR_TAG or FRIEND_LIST_TAG) while a side
	 * menu is open, otherwise the tag of the shown content fragment; hideOtherFragment reads it to
	 * decide what to hide.
	 */
	public String mCurrentTAG;
	/**
	 * Which fragment sits in the left menu slot; onNavigatorButtonClick, onFriendButtonClick,
	 * onStartDragHost and the back key compare against it before swapping that slot.
	 */
	private String mLeftViewTag;
	/**
	 * Which content fragment is shown in the host slot; onOpenedHost copies it back into
	 * mCurrentTAG, and most change*Fragment methods skip the rebuild when it already names their
	 * tag.
	 */
	private String mRightViewTag;
	protected TaskController mTaskController;
	private HomeAsyncHandler mAsyncHandler;
	private AsyncLoginProcessor mLoginProcessor;
	/**
	 * Set and read only through setHomeAdvertiseList and getHomeAdvertiseList.
	 */
	private List<Advertise> mHomeAdvertiseList;
    private WboardApplication mWboardApplication;
	/**
	 * Static reference returned by getInstance; overwritten each time a HomeActivity is
	 * constructed.
	 */
	private static HomeActivity ourInstance = null;

	public HomeActivity() {
		super();
        ourInstance = this;
	}

	private OfflineBroadcastReceiver mReceiver;
	/**
	 * Threshold compared with Configure.screenHeight in onCreate: for example a height of 1280 is
	 * above 100, so HdSectionsFragment is used and mIsHD becomes true.
	 */
	public static final int HD_SIZE = 100;
	private TNF_Command mCommand;
    private LoginView mLoginView;
	private NavigatorNewFragment mNavigatorFragment;
	public FriendsListFragment mFriendsListFragment;
	private BaseTitleFragment mSectionsFragment;
	private FragmentManager mFragmentManager;
	public FriendReadingFragment mFriendReadingFragment;
	private CelebrityFragment mCelebrityFragment;
	private SubscribeFragment2 mSubscribeFragment;
	private SettingFragment mSettingFragment;
    public FlyinMenu mRootView;
	private SearchFragment mSearchFragment;
	public OfflineDownloadFragment mOfflineDownloadFragment;
	private Handler mUIHandler;
	/**
	 * Set true after a login succeeds; the next onResume turns it into setRefreshState(true) on
	 * the sections fragment and clears it.
	 */
	private boolean mNoticeRefresh = false;
	/**
	 * Read by onPrepareOptionsMenu: the home menu is inflated only while this is true and the
	 * sections page is current, otherwise the back menu.
	 */
	private boolean mShowMenuHome = true;
    /**
     * mHomeState and mOfflineState are set by processExtraData from an incoming intent and
     * consumed by onStart and onResume.
     */
    private boolean mHomeState = false;
    private boolean mSearchState = false;
	/**
	 * Fixed in onCreate; every cast of mSectionsFragment to HdSectionsFragment or SectionsFragment
	 * branches on it, so it must match the class actually stored.
	 */
	private boolean mIsHD = false;
	private boolean mOfflineState = false;
	public boolean isInviteFriend = true;
    /**
     * Each registered listener sees every MotionEvent in dispatchTouchEvent before normal
     * dispatch; 10 is only the initial capacity.
     */
    private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>(10);
	/**
	 * Set by clearOfflineFragment; the next selection of OFFLINEDOWNLOAD_TAG calls initData on the
	 * offline fragment once and resets it.
	 */
	private boolean cleanofffragment = false;
	/**
	 * True between onPause and the next onResume.
	 */
	public boolean isHide = false;
    /**
     * Static; while true, each onResume puts the sections fragment into refresh state. Nothing in
     * this class resets it.
     */
    public static boolean hasAddFromPushCompose = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps FragmentActivity from restoring saved fragments, so the fragments
        // below are looked up or added fresh; savedInstanceState is still read near the end, but
        // only for the two tag strings.
        super.onCreate(null);

		// Without a network a toast is shown, but setup continues normally.
		if (!Util.isNetworkConnected(this)) {
			Toast.makeText(this, getResources().getString(R.string.network_connection_error_retry), Toast.LENGTH_SHORT).show();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mReceiver = new OfflineBroadcastReceiver();
		int densityDpi = dm.densityDpi;

		Util.setWindowHardWareAccelerated(this);
		// When the debug UI flag is on, a crash handler is installed as the default for every
		// thread.
		if(Configure.isOutDebugUI){
			Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
		}
		// 弹出窗口的时候，会在标题栏的位置出现一个黑色的空条，去掉此空条！
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Inflated with no parent so the same root view can be given to the login processor as its
	    // parent view below.
	    View mHomeView= ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_home, null);
	    setContentView(mHomeView);
		// Runs before Configure.screenHeight is read for the HD choice further down.
		Configure.init(this);
		mWboardApplication = (WboardApplication) this.getApplication();
        // The activity id is the identity hash code as a decimal string.
        this.mActivityId = String.valueOf(hashCode());
        mTaskController = TaskController.getInstance(this);
		mUIHandler = new Handler();
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		cacheParams.setMemCacheSizePercent(this, 0.05f); // Set memory cache to
					// 5% of app memory
		// The ImageFetcher takes care of loading images into our ImageView
		// children asynchronously
		mImageFetcher = new ImageFetcher(this, Util.dip2px(this, 40));
		mImageFetcher.setLoadingImage(R.drawable.default_pic);
		mImageFetcher.addImageCache(cacheParams);

		mLoginView= (LoginView) findViewById(R.id.home_login_view);
        // The login view consumes every touch (returns true), so touches never reach the views
        // under it while it is shown.
        mLoginView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
		// These five offline-download actions are routed to OfflineBroadcastReceiver; the receiver
		// is unregistered first thing in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("SAVE_ONE_SECTION");
		filter.addAction("ALL_COMPLETE");
		filter.addAction("DOWNLOAD_ERROR");
		filter.addAction("INTERRUPT_OFFLINEDOWNLOAD");
		filter.addAction("STOP_DOWNLOAD");
		registerReceiver(mReceiver, filter);
        mRootView = (FlyinMenu) findViewById(R.id.root);
        // Query and update results come back through onQueryComplete and onUpdateComplete;
        // onDestroy detaches and destroys this handler.
        mAsyncHandler = new HomeAsyncHandler(this);
        mAsyncHandler.setAsyncHandlerListener(this);
		// Both tasks start before the fragments exist; their results arrive later on the UI thread
		// through onPostExecute, which is why the result handlers null-check most fragments.
		getWeiboStatusFromNetwork();
		getLatestVersionFromNetwork();
		// 加入 导航页之前的 登陆窗口
        mLoginProcessor = new AsyncLoginProcessor(this, this);
        // The login processor gets the inflated root view and this activity as both its login and
        // avatar listener.
        mLoginProcessor.setParentView(mHomeView);
        mLoginProcessor.setOnLoginFinishedListener(this);
		mLoginProcessor.setOnLoginAvatorFinishedListener(this);
		mFragmentManager = getSupportFragmentManager();
		// Each fragment is looked up by tag first, so an instance the manager already holds is
		// reused and only missing ones are added to the menu slot.
		mNavigatorFragment = (NavigatorNewFragment) mFragmentManager // 绑定到左边的导航窗口
				.findFragmentByTag(NAVIGATOR_TAG);
		mFriendsListFragment = (FriendsListFragment) mFragmentManager // 绑定到右边的后台好友列表
				.findFragmentByTag(FRIEND_LIST_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (mFriendsListFragment == null) {
			mFriendsListFragment = new FriendsListFragment();
			ft.add(R.id.menu, mFriendsListFragment, FRIEND_LIST_TAG);
		}
		if (mNavigatorFragment == null) {
			//左边的导航窗口
			mNavigatorFragment = new NavigatorNewFragment();
			ft.setCustomAnimations(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			ft.add(R.id.menu, mNavigatorFragment, NAVIGATOR_TAG);
		}
        // Executing at once attaches the fragments before setNavigatorItemListener is called on
        // the navigator on the next line.
        ft.commit();
        mFragmentManager.executePendingTransactions();
        mNavigatorFragment.setNavigatorItemListener(this);
        // The left slot always starts out showing the navigator.
        mLeftViewTag = NAVIGATOR_TAG;
		// 主页时间线窗口
		int screenHeight = Configure.screenHeight;
		// Configure.screenHeight above HD_SIZE selects the HD sections class for both the lookup
		// and any new instance below.
		if(screenHeight > HD_SIZE)
        {
			mSectionsFragment = (HdSectionsFragment)mFragmentManager.findFragmentByTag(SECTIONS_TAG);
			mIsHD = true;
		}
		else
        {
			mSectionsFragment = (SectionsFragment) mFragmentManager.findFragmentByTag(SECTIONS_TAG);
			mIsHD = false;
		}
		// The sections fragment is created and added to the host only the first time; dragging
		// toward the left menu is then enabled.
		if (mSectionsFragment == null) {
			if (screenHeight > HD_SIZE) {
				mSectionsFragment = HdSectionsFragment.getInstance();
			} else {
				mSectionsFragment = SectionsFragment.getInstance();
			}
			ft = mFragmentManager.beginTransaction();
			ft.add(R.id.host, mSectionsFragment, SECTIONS_TAG);

			ft.show(mSectionsFragment);
			ft.commit();
            mFragmentManager.executePendingTransactions();

            mRootView.setDragToLeft(true);
		}
		// Both the current and the right-slot tag start on sections and may be replaced by saved
		// values below.
		mCurrentTAG = SECTIONS_TAG;
		mRightViewTag = SECTIONS_TAG;

		// The listeners are wired after the fragment surely exists, whether it was found or just
		// added.
		mSectionsFragment.setNavigatorButtonClickListener(this);

        if (mIsHD)
        {
            ((HdSectionsFragment) mSectionsFragment).setLongTouchListener(this);
        }
		else
            ((SectionsFragment) mSectionsFragment).setLongTouchListener(this);

        mRootView.setFlyinMenuListener(this);
		mBroadcastReceiver = new UpdateBroadCastReceiver();
		registerReceiver(mBroadcastReceiver, new IntentFilter("login_success"));

        // Only the two tag strings are restored; if the current tag is not sections, gonewpage
        // makes onResume navigate back to that page.
        if (savedInstanceState != null)
        {
            String currenttag = (String) savedInstanceState.get("mCurrentTAG");
            if (!TextUtils.isEmpty(currenttag))
            {
				mCurrentTAG = currenttag;
            }
            String righttag = (String) savedInstanceState.get("mRightViewTag");
            if (!TextUtils.isEmpty(righttag))
            {
				mRightViewTag = righttag;
            }
            if (!mCurrentTAG.equals(SECTIONS_TAG))
            {
				gonewpage = true;
            }
		}
		// 如果是从其他的界面 返回到主页的时候，会把左右拖动去掉 再次给到主页面板左右 拖动状态
        if (mCurrentTAG.equals(SECTIONS_TAG))
        {
            // Dragging toward the left menu is enabled only when the current page, after any
            // restore, is sections.
            mRootView.setDragToLeft(true);
		}
	}

	@Override
	protected void onResume() {
        super.onResume();
		isHide = false;
		// Lets the image fetcher resume the work that onPause told it to stop early.
		mImageFetcher.setExitTasksEarly(false);
        mRootView.setCacheTag(mCurrentTAG);
		WboardApplication app = (WboardApplication)this.getApplication();
        initComplete = true;
        // When no home or offline intent is pending and the application holds a "towhere" intent
        // aimed at another class, that activity is started and the intent cleared; the rest of the
        // resume logic is skipped for this call.
        if (!mHomeState && !mOfflineState && null != app.getTowhere()
                && !app.getTowhere().getComponent().getClassName().contains("HomeActivity"))
        {
            startActivity(app.getTowhere());
            app.setTowhere(null);
        }
        else
        {
            Logger.UI.debug("home onResume()");
            Logger.UI.debug("mCurrentTAG " + mCurrentTAG);
            Logger.UI.debug("mSearchState: " + mSearchState);
            // A refresh requested by a finished login is applied once, then the flag is cleared.
            if (isNoticeRefresh())
            {
				if (mIsHD)
                {
                    ((HdSectionsFragment)mSectionsFragment).setRefreshState(true);
                }
				else
                {
                    ((SectionsFragment)mSectionsFragment).setRefreshState(true);
                }
                setNoticeRefresh(false);
            }
            // Unlike the flag above, this one is not cleared here, so the refresh repeats on every
            // resume while it stays true.
            if (hasAddFromPushCompose)
            {
                if (mIsHD)
                {
                    ((HdSectionsFragment)mSectionsFragment).setRefreshState(true);
                }
                else
                {
                    ((SectionsFragment)mSectionsFragment).setRefreshState(true);
                }
            }
            // An offline intent switches the host to the offline download page with the forward
            // animation. The side that was open decides the extra step: from the friend list the
            // left pane is toggled, from the navigator the right pane; dragging is then disabled.
            // If the offline page is already current, nothing changes apart from clearing the
            // flag.
            if (mOfflineState)
            {
                mOfflineState = false;
                if (!mCurrentTAG.equals(OFFLINEDOWNLOAD_TAG))
                {
					if (mCurrentTAG.equals(FRIEND_LIST_TAG)) {// 如果在朋友列表页下拉
						// "离线" ---> 本页
                        changeOfflineFragmentWithAnimation(true);
                        mRootView.animateToggleLeft();
						mCurrentTAG = OFFLINEDOWNLOAD_TAG;
					}
					else if (mCurrentTAG.equals(NAVIGATOR_TAG))
                    {
                        changeOfflineFragmentWithAnimation(true);
                        mRootView.animateToggleRight(false);
					} else {
						// 其他页面跳转过来
                        changeOfflineFragmentWithAnimation(true);
					}
                    mRootView.setDragToLeft(false);
				}
            }
            else
            {
					// Every other resume path drops the application's pending "towhere" intent.
					app.setUseTowhere(false);
					app.setTowhere(null);

                // On the offline page with no network, all downloads are stopped through the
                // fragment when it exists.
                if (mCurrentTAG.equals(OFFLINEDOWNLOAD_TAG) && !Util.isNetworkConnected(this))
                {
					if (mOfflineDownloadFragment!=null)
						mOfflineDownloadFragment.stopAll_NoNet_NoSDCard();
				}
                // mRightViewTag becomes " " so none of the "already shown" guards in
                // onNavigatorItemSelected match, and the restored page is rebuilt; for example a
                // restored SETTING_TAG runs changeSettingFragment.
                if (gonewpage)
                {
					gonewpage = false;
					mRightViewTag = " ";
					onNavigatorItemSelected(mCurrentTAG);
				}
			}
		}
	}

	/**
	 * state true uses the forward enter and exit animations, false the back animations.
	 * mCurrentTAG is set first because hideOtherFragment chooses what to hide from it.
	 */
	private void changeOfflineFragmentWithAnimation(boolean state) {
		mCurrentTAG = OFFLINEDOWNLOAD_TAG;
		mRightViewTag = OFFLINEDOWNLOAD_TAG;
		mShowMenuHome = false;
		mOfflineDownloadFragment = (OfflineDownloadFragment) mFragmentManager
				.findFragmentByTag(OFFLINEDOWNLOAD_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		// Custom animations apply only to the operations added after them, so they are set before
		// the hide and show calls.
		if (state) {
			ft.setCustomAnimations(R.anim.activity_enter,
					R.anim.activity_exit);
		} else {
			ft.setCustomAnimations(R.anim.activity_back_enter,
					R.anim.activity_back_exit);
		}
		hideOtherFragment(ft);
		// A new instance is created and added only when the manager holds none under this tag.
		if (mOfflineDownloadFragment == null) {
			mOfflineDownloadFragment = OfflineDownloadFragment.getInstance();
			ft.add(R.id.host, mOfflineDownloadFragment, OFFLINEDOWNLOAD_TAG);
		}
		ft.show(mOfflineDownloadFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();
		// The listener is attached after executePendingTransactions, once the fragment is surely
		// attached.
		mOfflineDownloadFragment
				.setNavigatorButtonClickListener(HomeActivity.this);
	}

	@Override
	protected void onPause() {
        super.onPause();
		isHide = true;
        // Pausing closes the root view's host cache and makes the image fetcher stop early and
        // flush its cache; onResume reverses the fetcher part.
        mRootView.closeHostCache();
		mImageFetcher.setExitTasksEarly(true);
		mImageFetcher.flushCache();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		Logger.UI.debug("home onSaveInstanceState");
        // A visible sections fragment is taken out of refresh state before the tags are saved.
        if (mSectionsFragment.isVisible())
        {
            if (mIsHD)
            {
                ((HdSectionsFragment) mSectionsFragment).setRefreshState(false);
            }
            else
            {
                ((SectionsFragment) mSectionsFragment).setRefreshState(false);
            }
        }
		// These two keys are the only state onCreate reads back.
		outState.putString("mCurrentTAG", mCurrentTAG);
		outState.putString("mRightViewTag", mRightViewTag);
		Logger.UI.debug("mCurrentTAG " + mCurrentTAG);
		Logger.UI.debug("mSearchState: " + mSearchState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
	}

    @Override
    protected void onDestroy() {

        // The teardown order is: offline receiver, image caches, bitmap caches, super.onDestroy,
        // login receiver, advertisement flag, workers and async handler, running tasks, then a
        // widget update request.
        unregisterReceiver(mReceiver);

        mImageFetcher.closeCache();
        mImageFetcher.clearCache();

        TaskController.getInstance(this).releaseBitmapCacheAll();
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        Util.setFirstGetAD(this, true);

        TaskController.getInstance(this).releaseAllWorker();
        mAsyncHandler.clearAsyncHandlerListener();
        mAsyncHandler.destroy();
        mAsyncHandler = null;
        initComplete = false;

        // Only tasks in the RUNNING state are cancelled; pending or finished ones are left as they
        // are.
        if (mStatusTask != null && mStatusTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mStatusTask.cancel(true);
        }
        if (mVersionTask != null && mVersionTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            mVersionTask.cancel(true);
        }
        // The widget update service is started with a fixed section id, index "0" and the manual
        // flag set.
        Intent articleIntent = new Intent(this, WidgetDataUpdateService.class);
        articleIntent.putExtra("sectionid", "1006");
        articleIntent.putExtra("index", "0");
        articleIntent.putExtra("ismanual", true);
        startService(articleIntent);
        // Kills this app's own process, so this is the last code the process runs in this
        // activity.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onStart() {
        super.onStart();
		Logger.UI.debug("home:  onStart()");
        // A home intent accepted by processExtraData is applied here. From the friend list the
        // left pane is toggled back to sections; from the navigator, sections are shown with the
        // back animation; from any other page they are shown without animation. The flag is
        // cleared in every branch.
        if (mHomeState)
        {
            if (mCurrentTAG.equals(FRIEND_LIST_TAG))
            {
                mRootView.animateToggleLeft();
                mCurrentTAG = SECTIONS_TAG;
                mHomeState = false;
            }
            else
            {
                if (mCurrentTAG.equals(NAVIGATOR_TAG))
                {
                    changeSectionFragmentWithAnimation(false);
                }
                else
                {
                    changeSectionFragment();
                }
                mRootView.setDragToLeft(true);
                mHomeState = false;
            }
        }
	}

	@Override
	public void onNavigatorItemSelected(String tag, Object data) {
        if (mFragmentManager != null)
        {
            mFragmentManager = getSupportFragmentManager();
        }
        if (tag.equals(SECTIONS_TAG) && !mRightViewTag.equals(SECTIONS_TAG))
        {
            changeSectionFragment();
            mRootView.setDragToLeft(true);
        }
        if (tag.equals(FRIENDREADING_TAG) && !mRightViewTag.equals(FRIENDREADING_TAG))
        {
            changeFriendReadingFragment();
            mRootView.setDragToLeft(true);
        }
        if (tag.equals(CELEBRITY_TAG) && !mRightViewTag.equals(CELEBRITY_TAG))
        {
            changeCelebrityFragment();
            mRootView.setDragToLeft(false);
        }
        // The subscribe page is always rebuilt, which also resets its left-view state to false in
        // changeSubscribeFragment.
        if (tag.equals(SUBSCRIBE_TAG))
        {
            changeSubscribeFragment();
            mRootView.setDragToLeft(false);
        }
        if (tag.equals(SEARCH_TAG) && !mRightViewTag.equals(SEARCH_TAG))
        {
            changeSearchFragment();
            mRootView.setDragToLeft(false);
		}
        if (tag.equals(SETTING_TAG) && !mRightViewTag.equals(SETTING_TAG))
        {
            changeSettingFragment();
            mRootView.setDragToLeft(false);
		}
        if (tag.equals(OFFLINEDOWNLOAD_TAG))
        {
			if (cleanofffragment)
            {
				cleanofffragment = false;
				if (mOfflineDownloadFragment != null) {
					mOfflineDownloadFragment.initData();
				}
			}
            if (!mRightViewTag.equals(OFFLINEDOWNLOAD_TAG))
            {
                // The storage check happens before any state changes, so an early return leaves
                // the tags and the open menu as they were.
                String extersionstate = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(extersionstate))
                {
                    Toast.makeText(getApplicationContext(), R.string.offline_no_sdCard, Toast.LENGTH_SHORT).show();
					return;
                }
				changeOfflineDownloadFragment();
                mRootView.setDragToLeft(false);
			}
		}

        mRootView.setCacheTag(mCurrentTAG);
        mRootView.animateToggleRight(false);
	}

    /**
     * Same routing as the two-argument version, but without the final animateToggleRight, so the
     * host is not toggled; onResume uses it to rebuild a restored page.
     */
    public void onNavigatorItemSelected(String tag) {
        if (mFragmentManager != null)
        {
            mFragmentManager = getSupportFragmentManager();
        }
        if (tag.equals(SECTIONS_TAG) && !mRightViewTag.equals(SECTIONS_TAG))
        {
            changeSectionFragment();
            mRootView.setDragToLeft(true);
        }
        if (tag.equals(FRIENDREADING_TAG) && !mRightViewTag.equals(FRIENDREADING_TAG))
        {
            changeFriendReadingFragment();
            mRootView.setDragToLeft(true);
        }
        if (tag.equals(CELEBRITY_TAG) && !mRightViewTag.equals(CELEBRITY_TAG))
        {
            changeCelebrityFragment();
            mRootView.setDragToLeft(false);
        }
        if (tag.equals(SUBSCRIBE_TAG))
        {
            changeSubscribeFragment();
            mRootView.setDragToLeft(false);
        }
        if (tag.equals(SEARCH_TAG) && !mRightViewTag.equals(SEARCH_TAG))
        {
            changeSearchFragment();
            mRootView.setDragToLeft(false);
        }
        if (tag.equals(SETTING_TAG) && !mRightViewTag.equals(SETTING_TAG))
        {
            changeSettingFragment();
            mRootView.setDragToLeft(false);
        }
        if (tag.equals(OFFLINEDOWNLOAD_TAG))
        {
            if (cleanofffragment)
            {
                cleanofffragment = false;
                if (mOfflineDownloadFragment != null)
                {
                    mOfflineDownloadFragment.initData();
                }
            }
            if (!mRightViewTag.equals(OFFLINEDOWNLOAD_TAG))
            {
                String extersionstate = Environment.getExternalStorageState();
                if (!Environment.MEDIA_MOUNTED.equals(extersionstate))
                {
                    Toast.makeText(getApplicationContext(), R.string.offline_no_sdCard, Toast.LENGTH_SHORT).show();
                    return;
                }
                changeOfflineDownloadFragment();
                mRootView.setDragToLeft(false);
            }
        }

        mRootView.setCacheTag(mCurrentTAG);
    }

	@Override
	protected void onStop() {
        super.onStop();
		Logger.UI.debug("home onStop()");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is always consumed, because onBackKeyEvent returns true. The menu key is
        // consumed only when onMenuKeyEvent returns true; otherwise it reaches super so the
        // options menu can open.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return onBackKeyEvent();
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            if (onMenuKeyEvent())
            {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private boolean onBackKeyEvent()
    {
		// While SettingFragment.isClearCaching is true, back does nothing. Otherwise the first
		// matching case wins: close the login view, then end a visible loading overlay on search,
		// sections or subscribe, then step back from the current page.
		if (!SettingFragment.isClearCaching)
        {
            if (mLoginView.getVisibility() == View.VISIBLE)
            {
                mLoginView.finishView();
            }
            else if (mCurrentTAG.equals(SEARCH_TAG)
                    && mSearchFragment.isSectionLoadViewVisible()) {
                mSearchFragment.endUpdateLoading();
            }
            else if (mCurrentTAG.equals(SECTIONS_TAG)
                    && mSectionsFragment.isSectionLoadViewVisible()) {
                if (mIsHD)
                {
                    ((HdSectionsFragment) mSectionsFragment).endUpdateLoading();
                }
                else
                {
                    ((SectionsFragment) mSectionsFragment).endUpdateLoading();
                }
            }
            else if (mCurrentTAG.equals(SUBSCRIBE_TAG)
                    && mSubscribeFragment.isSectionLoadViewVisible()) {
                mSubscribeFragment.endUpdateLoading();
            }
            else if (mCurrentTAG.equals(CELEBRITY_TAG)
                    || mCurrentTAG.equals(SETTING_TAG)
                    || mCurrentTAG.equals(SEARCH_TAG)
                    || mCurrentTAG.equals(OFFLINEDOWNLOAD_TAG)) {
                // From a secondary page the navigator is put back into the left slot if the friend
                // list was there, and that pane is opened.
                if (mLeftViewTag.equals(FRIEND_LIST_TAG))
                {
                    changeNavigatorFragment();
                    mLeftViewTag = NAVIGATOR_TAG;
                }
                mRootView.animateToggleRight(false);
                mCurrentTAG = NAVIGATOR_TAG;
            }
            else if (mCurrentTAG.equals(FRIENDREADING_TAG))
            {
                changeSectionFragment();
                mRootView.setDragToLeft(true);
                mCurrentTAG = SECTIONS_TAG;
            }
            else if (mCurrentTAG.equals(NAVIGATOR_TAG))
            {
                changeSectionFragment();
                mRootView.animateToggleRight(false);
                mRootView.setDragToLeft(true);
                mCurrentTAG = SECTIONS_TAG;
            }
            else if (mCurrentTAG.equals(FRIEND_LIST_TAG))
            {
                mRootView.animateToggleLeft();
                mCurrentTAG = SECTIONS_TAG;
            }
            else if (mCurrentTAG.equals(SECTIONS_TAG))
            {
                // On sections, back first leaves edit mode; only when no edit is active does it
                // ask whether to quit. The fragment is looked up again by tag before the cast.
                if (mIsHD)
                {
                    mSectionsFragment = (HdSectionsFragment) mFragmentManager
                            .findFragmentByTag(SECTIONS_TAG);
                    if (mSectionsFragment != null
                            && ((HdSectionsFragment) mSectionsFragment)
                            .isEdit()) {
                        ((HdSectionsFragment) mSectionsFragment)
                                .cancleEditStatas();
                    }
                    else
                    {
                        onQuit();
                    }
                }
                else
                {
                    mSectionsFragment = (SectionsFragment) mFragmentManager
                            .findFragmentByTag(SECTIONS_TAG);
                    if (mSectionsFragment != null
                            && ((SectionsFragment) mSectionsFragment).isEdit()) {
                        ((SectionsFragment) mSectionsFragment).cancleEditStatas();
                    }
                    else
                    {
                        onQuit();
                    }
                }

            }
            else if (mCurrentTAG.equals(SUBSCRIBE_TAG))
            {
                // A subscribe page entered by sliding (left-view state true) slides back to
                // sections; one opened from the navigator returns to the navigator pane.
                if (mSubscribeFragment.isLeftViewState())
                {
                    slidIntoSectionFragment();
                }
                else
                {
                    if (mLeftViewTag.equals(FRIEND_LIST_TAG))
                    {
                        changeNavigatorFragment();
                        mLeftViewTag = NAVIGATOR_TAG;
                    }
                    mRootView.animateToggleRight(false);
                    mCurrentTAG = NAVIGATOR_TAG;
                }
            }
		}
		return true;
	}

    /**
     * Shows a confirm dialog; cancel only dismisses it.
     */
    private void onQuit() {
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
        alertbBuilder.setTitle(R.string.quit_title).setMessage(
                R.string.quit_hint);
        alertbBuilder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On OK a background thread removes files of sections that are no longer
                        // subscribed and deletes the download directory when it is larger than
                        // 1024*1024*100 = 104,857,600 bytes. The activity finishes and
                        // OfflineService is stopped right away, without waiting for the thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                File downloadDirectory = TaskController.getDownloadDirectory();
                                File rootDirectory = TaskController.getSectionRootDirectory();
                                List<String> subList = Util.getSubscribedSectionList(
                                        getApplicationContext(),
                                        ((WboardApplication) getApplicationContext())
                                                .getLoginState());
                                Util.deleteUnsubFile(subList, rootDirectory);
                                try {
                                    if (Util.getFileSize(downloadDirectory) > 1024 * 1024 * 100) {
                                        Util.deleteFile(downloadDirectory);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                        HomeActivity.this.finish();
                        Intent intent = new Intent(getApplication(), OfflineService.class);
                        stopService(intent);
                    }
                });
        alertbBuilder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertbBuilder.create();
        alertbBuilder.show();
    }

    private boolean onMenuKeyEvent()
    {
        // Returning true swallows the menu key while a side menu is open; the other branches only
        // set mShowMenuHome for onPrepareOptionsMenu and let the key through.
        if (mCurrentTAG.equals(NAVIGATOR_TAG)
                || mCurrentTAG.equals(FRIEND_LIST_TAG))
        {
            return true;
        }
        else if (mCurrentTAG.equals(SEARCH_TAG)
                || mCurrentTAG.equals(SETTING_TAG)
                || mCurrentTAG.equals(CELEBRITY_TAG)
                || mCurrentTAG.equals(SUBSCRIBE_TAG)
                || mCurrentTAG.equals(FRIENDREADING_TAG))
        {
            mShowMenuHome = false;
        }
        else if (mCurrentTAG.equals(SECTIONS_TAG))
        {
            mShowMenuHome = true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt every time it is about to be shown.
        MenuInflater inflater = getMenuInflater();
        if (menu != null) {
            menu.clear();
        }
        // Returning false while a loading overlay is visible on search, sections or subscribe
        // keeps the menu from being shown.
        if ((mCurrentTAG.equals(SEARCH_TAG) && mSearchFragment
                .isSectionLoadViewVisible())
                || (mCurrentTAG.equals(SECTIONS_TAG) && mSectionsFragment
                .isSectionLoadViewVisible())
                || (mCurrentTAG.equals(SUBSCRIBE_TAG) && mSubscribeFragment
                .isSectionLoadViewVisible())) {
            return false;
        }
        if (mShowMenuHome && mCurrentTAG.equals(SECTIONS_TAG)) {
            inflater.inflate(R.menu.menu_home, menu);
        } else {
            inflater.inflate(R.menu.menu_back, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // An open login view is closed before any item is handled, and any exception from the
        // handlers is only printed; super is called for every item.
        if (mLoginView.getVisibility() == View.VISIBLE)
        {
            mLoginView.finishView();
        }
        try {
            switch (item.getItemId()) {
                case R.id.menu_back:
                    changeSectionFragmentWithAnimation(true);
                    mRootView.setDragToLeft(true);
                    break;
                case R.id.menu_setting:
                    changeSettingFragmentWithAnimation();
                    mRootView.setDragToLeft(false);
                    break;
                case R.id.menu_quit:
                    onQuit();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every registered listener sees each event before normal dispatch, even while dispatch
        // itself is blocked.
        for (MyOnTouchListener listener : onTouchListeners)
        {
            listener.onTouch(ev);
        }

        try {
            // While cache clearing runs, events are swallowed by returning true; if normal
            // dispatch throws, the exception is printed and true is returned.
            return  SettingFragment.isClearCaching ? true : super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Each call appends, so a listener added twice is notified twice.
     */
    public void registerMyOnTouchListener(MyOnTouchListener myOnTouchListener) {
        onTouchListeners.add(myOnTouchListener);
    }


	/**
	 * The status task runs only when both a stored LoginUser and DataCenter login info exist.
	 * Token 80 travels as the first execute argument and comes back in
	 * onWeiboAccountStatusTaskFinished.
	 */
	private void getWeiboStatusFromNetwork() {
		LoginUser loginUser = Util.getUser(this);
		if (loginUser != null) {
			String gsid = loginUser.getGsid();
			String uid = loginUser.getUid();
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putString("gsid", gsid);
			com.sina.wboard.dataCenterDefine.LoginUser gsloginUser = DataCenter.shareInstance()
					.getUserLoginInfo();
			if (gsloginUser != null) {
				mStatusTask = new UpdataWeiboStatusAsyncTask();
				mStatusTask.execute(80, null);
			}
		}
	}

	/**
	 * Always starts the version check, with token 90 as the first execute argument.
	 */
	private void getLatestVersionFromNetwork() {
		mVersionTask = new GetLatestVersionAsyncTask();
		mVersionTask.execute(90, null);
	}

	public void changeSectionFragment() {
		// The current tag and home-menu flag are set every time, but the transaction runs only
		// when the host is not already showing sections.
		mCurrentTAG = SECTIONS_TAG;
		mShowMenuHome = true;

		if(!mRightViewTag.equals(SECTIONS_TAG))
        {
            mRightViewTag = SECTIONS_TAG;
            mSectionsFragment = (BaseTitleFragment) mFragmentManager
                    .findFragmentByTag(SECTIONS_TAG);
            if (mSectionsFragment == null)
            {
                if (mIsHD)
                {
                    mSectionsFragment = HdSectionsFragment.getInstance();
                } else
                {
                    mSectionsFragment = SectionsFragment.getInstance();
                }
            }
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            // hideOtherFragment reads mCurrentTAG, which was set to SECTIONS_TAG above, so it
            // hides every content fragment except sections.
            hideOtherFragment(ft);

            ft.show(mSectionsFragment);
			ft.commit();
            mFragmentManager.executePendingTransactions();
            // The listeners are set again on the fragment that was just looked up, because
            // hideOtherFragment also reassigns mSectionsFragment from the manager.
            mSectionsFragment.setNavigatorButtonClickListener(this);
            if (mIsHD)
            {
                ((HdSectionsFragment) mSectionsFragment).setLongTouchListener(this);
            }
            else
            {
                ((SectionsFragment) mSectionsFragment).setLongTouchListener(this);
            }
        }
	}


	/**
	 * Same as changeSectionFragmentWithAnimation, except that the lookup casts straight to the HD
	 * or plain class; state true plays the forward enter and still-exit animations, false the back
	 * pair. Used when sliding from the subscribe page back to sections.
	 */
	private void changeSectionFragmentWithAnimationUpDown(boolean state) {
		mCurrentTAG = SECTIONS_TAG;
		mShowMenuHome = true;

		if(!mRightViewTag.equals(SECTIONS_TAG))
        {
            mRightViewTag = SECTIONS_TAG;
            if (mIsHD)
            {
                mSectionsFragment = (HdSectionsFragment) mFragmentManager
                        .findFragmentByTag(SECTIONS_TAG);
            }
            else
            {
                mSectionsFragment = (SectionsFragment) mFragmentManager
                        .findFragmentByTag(SECTIONS_TAG);
            }
            if (mSectionsFragment == null)
            {
                if (mIsHD)
                {
                    mSectionsFragment = HdSectionsFragment.getInstance();
                }
                else
                {
                    mSectionsFragment = SectionsFragment.getInstance();
                }
            }
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (state)
            {
                ft.setCustomAnimations(R.anim.activity_enter,
                        R.anim.activity_exit_still);
            }
            else
            {
                ft.setCustomAnimations(R.anim.activity_back_enter,
                        R.anim.activity_back_exit);
            }
            hideOtherFragment(ft);

            ft.show(mSectionsFragment);
			ft.commit();
            mFragmentManager.executePendingTransactions();
            mSectionsFragment.setNavigatorButtonClickListener(this);
            if(mIsHD)
            {
                ((HdSectionsFragment) mSectionsFragment).setLongTouchListener(this);
            }
            else
                ((SectionsFragment) mSectionsFragment).setLongTouchListener(this);
        }
	}

	/**
	 * Sections switch with an animation: true plays the forward enter and still-exit pair, false
	 * the back pair; the options menu's back item uses it with true.
	 */
	private void changeSectionFragmentWithAnimation(boolean state) {
		mCurrentTAG = SECTIONS_TAG;
		mShowMenuHome = true;
		if(!mRightViewTag.equals(SECTIONS_TAG))
        {
            mRightViewTag = SECTIONS_TAG;
            mSectionsFragment = (BaseTitleFragment) mFragmentManager
                    .findFragmentByTag(SECTIONS_TAG);
            if (mSectionsFragment == null)
            {
                if (mIsHD)
                {
                    mSectionsFragment = HdSectionsFragment.getInstance();
                }
                else
                {
                    mSectionsFragment = SectionsFragment.getInstance();
                }
            }
            FragmentTransaction ft = mFragmentManager.beginTransaction();
            if (state)
            {
                ft.setCustomAnimations(R.anim.activity_enter,
                        R.anim.activity_exit_still);
            }
            else
            {
                ft.setCustomAnimations(R.anim.activity_back_enter,
                        R.anim.activity_back_exit);
            }
            hideOtherFragment(ft);

            ft.show(mSectionsFragment);
			ft.commit();
            mFragmentManager.executePendingTransactions();
            mSectionsFragment.setNavigatorButtonClickListener(this);
            if (mIsHD)
            {
                ((HdSectionsFragment) mSectionsFragment).setLongTouchListener(this);
            } else
                ((SectionsFragment) mSectionsFragment).setLongTouchListener(this);
        }

	}

	/**
	 * The tag is set before hideOtherFragment, which decides what to hide from mCurrentTAG; the
	 * celebrity fragment is created and added only when the manager holds none under its tag.
	 */
	private void changeCelebrityFragment() {
		mCurrentTAG = CELEBRITY_TAG;
		mShowMenuHome = false;
		mRightViewTag = CELEBRITY_TAG;
		mCelebrityFragment = (CelebrityFragment) mFragmentManager
				.findFragmentByTag(CELEBRITY_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		hideOtherFragment(ft);
		if (mCelebrityFragment == null) {
			mCelebrityFragment = CelebrityFragment.getInstance();
			ft.add(R.id.host, mCelebrityFragment, CELEBRITY_TAG);
		}
		ft.show(mCelebrityFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();

		mCelebrityFragment.setNavigatorButtonClickListener(this);
	}

	/**
	 * First refreshes every content-fragment field from the manager (null for fragments never
	 * added), then adds hide operations for every content fragment except the one named by
	 * mCurrentTAG. For a left-slot tag nothing is hidden. Callers must set mCurrentTAG first and
	 * add their own show afterwards.
	 */
	private void hideOtherFragment(FragmentTransaction ft) {


		mFriendReadingFragment = (FriendReadingFragment) mFragmentManager
				.findFragmentByTag(FRIENDREADING_TAG);
		mCelebrityFragment = (CelebrityFragment) mFragmentManager
				.findFragmentByTag(CELEBRITY_TAG);
		mSearchFragment = (SearchFragment) mFragmentManager
				.findFragmentByTag(SEARCH_TAG);
		mSectionsFragment = (BaseTitleFragment) mFragmentManager
				.findFragmentByTag(SECTIONS_TAG);
		mSettingFragment = (SettingFragment) mFragmentManager
				.findFragmentByTag(SETTING_TAG);
		mSubscribeFragment = (SubscribeFragment2) mFragmentManager
				.findFragmentByTag(SUBSCRIBE_TAG);
		mOfflineDownloadFragment = (OfflineDownloadFragment) mFragmentManager
				.findFragmentByTag(OFFLINEDOWNLOAD_TAG);
		if (mCurrentTAG.equals(CELEBRITY_TAG)) {
			if (mSectionsFragment != null) {
				ft.hide(mSectionsFragment);
			}
			if (mSearchFragment != null) {
				ft.hide(mSearchFragment);
			}
			if (mSettingFragment != null) {
				ft.hide(mSettingFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mOfflineDownloadFragment != null) {
				ft.hide(mOfflineDownloadFragment);
			}

			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mFriendReadingFragment != null) {
				ft.hide(mFriendReadingFragment);
			}
		} else if (mCurrentTAG.equals(FRIENDREADING_TAG)) {
			if (mSectionsFragment != null) {
				ft.hide(mSectionsFragment);
			}
			if (mSearchFragment != null) {
				ft.hide(mSearchFragment);
			}
			if (mSettingFragment != null) {
				ft.hide(mSettingFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mOfflineDownloadFragment != null) {
				ft.hide(mOfflineDownloadFragment);
			}

			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}

			if (mCelebrityFragment != null) {
				ft.hide(mCelebrityFragment);
			}

		} else if (mCurrentTAG.equals(OFFLINEDOWNLOAD_TAG)) {
			if (mSectionsFragment != null) {
				ft.hide(mSectionsFragment);
			}
			if (mSearchFragment != null) {
				ft.hide(mSearchFragment);
			}
			if (mSettingFragment != null) {
				ft.hide(mSettingFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mFriendReadingFragment != null) {
				ft.hide(mFriendReadingFragment);
			}

			if (mCelebrityFragment != null) {
				ft.hide(mCelebrityFragment);
			}

		} else if (mCurrentTAG.equals(SEARCH_TAG)) {
			if (mSectionsFragment != null) {
				ft.hide(mSectionsFragment);
			}
			if (mSettingFragment != null) {
				ft.hide(mSettingFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mOfflineDownloadFragment != null) {
				ft.hide(mOfflineDownloadFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mFriendReadingFragment != null) {
				ft.hide(mFriendReadingFragment);
			}

			if (mCelebrityFragment != null) {
				ft.hide(mCelebrityFragment);
			}

		} else if (mCurrentTAG.equals(SETTING_TAG)) {
			if (mSectionsFragment != null) {
				ft.hide(mSectionsFragment);
			}
			if (mSearchFragment != null) {
				ft.hide(mSearchFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mOfflineDownloadFragment != null) {
				ft.hide(mOfflineDownloadFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mFriendReadingFragment != null) {
				ft.hide(mFriendReadingFragment);
			}

			if (mCelebrityFragment != null) {
				ft.hide(mCelebrityFragment);
			}
		} else if (mCurrentTAG.equals(SUBSCRIBE_TAG)) {
			if (mSectionsFragment != null) {
				ft.hide(mSectionsFragment);
			}
			if (mSearchFragment != null) {
				ft.hide(mSearchFragment);
			}
			if (mSettingFragment != null) {
				ft.hide(mSettingFragment);
			}
			// In the subscribe branch the subscribe fragment itself is hidden too; the caller's
			// later ft.show comes after it in the same transaction, so it ends up visible.
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mOfflineDownloadFragment != null) {
				ft.hide(mOfflineDownloadFragment);
			}
			if (mFriendReadingFragment != null) {
				ft.hide(mFriendReadingFragment);
			}

			if (mCelebrityFragment != null) {
				ft.hide(mCelebrityFragment);
			}

		} else if (mCurrentTAG.equals(SECTIONS_TAG)) {
			if (mSearchFragment != null) {
				ft.hide(mSearchFragment);
			}
			if (mSettingFragment != null) {
				ft.hide(mSettingFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mOfflineDownloadFragment != null) {
				ft.hide(mOfflineDownloadFragment);
			}
			if (mSubscribeFragment != null) {
				ft.hide(mSubscribeFragment);
			}
			if (mFriendReadingFragment != null) {
				ft.hide(mFriendReadingFragment);
			}

			if (mCelebrityFragment != null) {
				ft.hide(mCelebrityFragment);
			}

		}

	}

	/**
	 * Shows the friend reading page in the host, adding it on first use, and sets its button
	 * listener once the transaction has run.
	 */
	public void changeFriendReadingFragment() {
		mCurrentTAG = FRIENDREADING_TAG;
		mRightViewTag = FRIENDREADING_TAG;
		mShowMenuHome = false;

		mFriendReadingFragment = (FriendReadingFragment) mFragmentManager
				.findFragmentByTag(FRIENDREADING_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		hideOtherFragment(ft);
		if (mFriendReadingFragment == null) {
			mFriendReadingFragment = FriendReadingFragment.getInstance();
			ft.add(R.id.host, mFriendReadingFragment, FRIENDREADING_TAG);
		}
		ft.show(mFriendReadingFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();

		mFriendReadingFragment
				.setNavigatorButtonClickListener(HomeActivity.this);

	}

	/**
	 * Shows the subscribe page reached from the navigator; setLeftViewState(false) marks that
	 * entry, so back returns to the navigator pane and not to sections.
	 */
	private void changeSubscribeFragment() {
		mCurrentTAG = SUBSCRIBE_TAG;
		mShowMenuHome = false;
		mRightViewTag = SUBSCRIBE_TAG;
		mSubscribeFragment = (SubscribeFragment2) mFragmentManager
				.findFragmentByTag(SUBSCRIBE_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		hideOtherFragment(ft);
		if (mSubscribeFragment == null) {
			mSubscribeFragment = new SubscribeFragment2();
			ft.add(R.id.host, mSubscribeFragment, SUBSCRIBE_TAG);
		}
		mSubscribeFragment.setLeftViewState(false);
		ft.show(mSubscribeFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();

		mSubscribeFragment.setNavigatorButtonClickListener(HomeActivity.this);
	}

	/**
	 * Slides the subscribe page in with left-view state true and locks the root view, so neither
	 * side menu can be dragged open until slidIntoSectionFragment unlocks it.
	 */
	public void slideIntoSubFragment() {
		changeSubscribeFragmentWithAnimation(true);
		mRootView.setDragToLeft(false);
		mRootView.lock();
	}

	/**
	 * Reverses slideIntoSubFragment: sections return with the forward animation, dragging to the
	 * left is enabled and the root view is unlocked.
	 */
	public void slidIntoSectionFragment() {
		changeSectionFragmentWithAnimationUpDown(true);
		mRootView.setDragToLeft(true);
		mRootView.unlock();
	}

	/**
	 * state is both the animation choice and the left-view state passed to the subscribe fragment,
	 * which onBackKeyEvent reads later.
	 */
	private void changeSubscribeFragmentWithAnimation(boolean state) {
		mCurrentTAG = SUBSCRIBE_TAG;
		mShowMenuHome = false;
		mRightViewTag = SUBSCRIBE_TAG;
		mSubscribeFragment = (SubscribeFragment2) mFragmentManager
				.findFragmentByTag(SUBSCRIBE_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (state) {
			ft.setCustomAnimations(R.anim.activity_enter,
					R.anim.activity_exit_still);
		} else {
			ft.setCustomAnimations(R.anim.activity_back_enter,
					R.anim.activity_back_exit);
		}
		hideOtherFragment(ft);
		if (mSubscribeFragment == null) {
			mSubscribeFragment = new SubscribeFragment2();
			ft.add(R.id.host, mSubscribeFragment, SUBSCRIBE_TAG);
		}
		mSubscribeFragment.setLeftViewState(state);
		ft.show(mSubscribeFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();
		mSubscribeFragment.setNavigatorButtonClickListener(HomeActivity.this);
	}


	/**
	 * Only sets the flag; the offline fragment is re-initialised the next time OFFLINEDOWNLOAD_TAG
	 * is selected.
	 */
	public void clearOfflineFragment() {
		cleanofffragment = true;
	}

	private void changeOfflineDownloadFragment() {
		// Any exception thrown in the body is caught and ignored.
		try {
		mCurrentTAG = OFFLINEDOWNLOAD_TAG;
		mRightViewTag = OFFLINEDOWNLOAD_TAG;
		mShowMenuHome = false;

		mOfflineDownloadFragment = (OfflineDownloadFragment) mFragmentManager
				.findFragmentByTag(OFFLINEDOWNLOAD_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		hideOtherFragment(ft);
		if (mOfflineDownloadFragment == null) {
			mOfflineDownloadFragment = OfflineDownloadFragment.getInstance();
			ft.add(R.id.host, mOfflineDownloadFragment, OFFLINEDOWNLOAD_TAG);
		}
		ft.show(mOfflineDownloadFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();
		mOfflineDownloadFragment
				.setNavigatorButtonClickListener(HomeActivity.this);
		} catch (Exception e) {
		}
	}

	private void changeSearchFragment() {
		mCurrentTAG = SEARCH_TAG;
		mRightViewTag = SEARCH_TAG;
		mShowMenuHome = false;
		mSearchFragment = (SearchFragment) mFragmentManager
				.findFragmentByTag(SEARCH_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		hideOtherFragment(ft);
		if (mSearchFragment == null) {
			mSearchFragment = new SearchFragment();
			ft.add(R.id.host, mSearchFragment, SEARCH_TAG);
		}
		ft.show(mSearchFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();
		mSearchFragment.setNavigatorButtonClickListener(HomeActivity.this);
	}

	/**
	 * Swaps the left slot from the navigator to the friend list without touching the host, and
	 * closes the login view if it is visible; callers update mLeftViewTag.
	 */
	private void changeFriendsListFragment() {
		mCurrentTAG = FRIEND_LIST_TAG;
		mFriendsListFragment = (FriendsListFragment) mFragmentManager
				.findFragmentByTag(FRIEND_LIST_TAG);
		if (mFriendsListFragment == null) {
			mFriendsListFragment = new FriendsListFragment();
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.hide(mNavigatorFragment);
		ft.show(mFriendsListFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();

		if (mLoginView.getVisibility() == View.VISIBLE) {
			mLoginView.finishView();
		}
	}

	private void changeSettingFragment() {
		mCurrentTAG = SETTING_TAG;
		mRightViewTag = SETTING_TAG;
		mShowMenuHome = false;
		mSettingFragment = (SettingFragment) mFragmentManager
				.findFragmentByTag(SETTING_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		hideOtherFragment(ft);
		if (mSettingFragment == null) {
			mSettingFragment = new SettingFragment();
			ft.add(R.id.host, mSettingFragment, SETTING_TAG);
		}
		ft.show(mSettingFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();
		mSettingFragment.setNavigatorButtonClickListener(HomeActivity.this);
	}

	private void changeSettingFragmentWithAnimation() {
		mCurrentTAG = SETTING_TAG;
		mRightViewTag = SETTING_TAG;
		mShowMenuHome = false;
		mSettingFragment = (SettingFragment) mFragmentManager
				.findFragmentByTag(SETTING_TAG);
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.setCustomAnimations(R.anim.activity_enter, R.anim.activity_exit);
		hideOtherFragment(ft);
		if (mSettingFragment == null) {
			mSettingFragment = new SettingFragment();
			ft.add(R.id.host, mSettingFragment, SETTING_TAG);
		}
		ft.show(mSettingFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();
		mSettingFragment.setNavigatorButtonClickListener(HomeActivity.this);
	}

	/**
	 * Swaps the left slot back to the navigator, sets its item listener again and closes a visible
	 * login view; callers update mLeftViewTag.
	 */
	private void changeNavigatorFragment() {
		mCurrentTAG = NAVIGATOR_TAG;
		mNavigatorFragment = (NavigatorNewFragment) mFragmentManager
				.findFragmentByTag(NAVIGATOR_TAG);
		if (mNavigatorFragment == null) {
			mNavigatorFragment = new NavigatorNewFragment();
		}
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.hide(mFriendsListFragment);
		ft.show(mNavigatorFragment);
		ft.commit();
        mFragmentManager.executePendingTransactions();
        mNavigatorFragment.setNavigatorItemListener(this);
		if (mLoginView.getVisibility() == View.VISIBLE) {
			mLoginView.finishView();
		}
	}

	/**
	 * Shows the given message. OK opens login with action code 108 from the navigator, 102 from
	 * the friend list and 1012 from any other page; these codes pick the view in showLoginView and
	 * the refresh in onLoginSuccessFinished. Cancel switches the app to "guest" and deletes the
	 * stored user.
	 */
	public void showAccountStatus(String str) {
		AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
		alertbBuilder.setMessage(str);
		alertbBuilder.setPositiveButton(R.string.dialog_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mCurrentTAG.equals(NAVIGATOR_TAG)) {
							showLoginView(108, null);
						} else if (mCurrentTAG.equals(FRIEND_LIST_TAG)) {
							showLoginView(102, null);
						} else {
							showLoginView(1012, null);
						}
					}
				});
		alertbBuilder.setNegativeButton(R.string.dialog_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
                        mWboardApplication.setLoginState("guest");
						Util.deleteUser(HomeActivity.this.getApplication());
					}
				});
		alertbBuilder.create();
		alertbBuilder.show();
	}

	public void showVersionUpdate(final Get_LastVersion version) {
		if (version != null) {
			version.getVersion();
			// The HTML prompt is turned into plain text for the dialog, and the description
			// becomes the title.
			String str = Html.fromHtml(version.getPrompt()).toString();
			AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
			alertbBuilder.setTitle(version.getDesc());
			alertbBuilder.setMessage(str);
			alertbBuilder.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// OK opens the download URL in a viewer; a null or empty one falls
							// back to the wap URL, and if both are empty nothing is opened.
							String url = version.getDownload();
							if (url == null || url.equals("")) {
								url = version.getWapurl();
							}
							if (url != null && !url.equals("")) {
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										uri);
								HomeActivity.this.startActivity(intent);
							}
						}
					});
			alertbBuilder.setNegativeButton(R.string.dialog_cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			alertbBuilder.create();
			alertbBuilder.show();
		}

	}

	/**
	 * Puts the navigator into the left slot if needed, ends sections edit mode when sections are
	 * the host page, and opens the navigator side.
	 */
	@Override
	public void onNavigatorButtonClick() {
		if (!mLeftViewTag.equals(NAVIGATOR_TAG)) {
			changeNavigatorFragment();
			mLeftViewTag = NAVIGATOR_TAG;
		}
		if (mRightViewTag.equals(SECTIONS_TAG)) {
			if (mIsHD) {
				if (((HdSectionsFragment) mSectionsFragment).isEdit()) {
					((HdSectionsFragment) mSectionsFragment).cancleEditStatas();
				}
			}
			else if (((SectionsFragment) mSectionsFragment).isEdit()) {
				((SectionsFragment) mSectionsFragment).cancleEditStatas();
			}
		}
		mCurrentTAG = NAVIGATOR_TAG;
		mRootView.animateToggleRight(false);
	}

	/**
	 * Mirror of onNavigatorButtonClick for the friend list: swap the left slot if needed, end
	 * sections edit mode, and open the friend side.
	 */
	@Override
	public void onFriendButtonClick() {
		if (!mLeftViewTag.equals(FRIEND_LIST_TAG)) {
			changeFriendsListFragment();
			mLeftViewTag = FRIEND_LIST_TAG;
		}
		if (mRightViewTag.equals(SECTIONS_TAG)) {
			if (mIsHD) {
				if (((HdSectionsFragment) mSectionsFragment).isEdit()) {
					((HdSectionsFragment) mSectionsFragment).cancleEditStatas();
				}
			}
			else if (((SectionsFragment) mSectionsFragment).isEdit()) {
				((SectionsFragment) mSectionsFragment).cancleEditStatas();
			}
		}
		mCurrentTAG = FRIEND_LIST_TAG;
		mRootView.animateToggleLeft();
	}

	/**
	 * Lets fragments lock or unlock the root view's dragging.
	 */
	public void lockRootView(boolean lock) {
		if (lock) {
			mRootView.lock();
		} else {
			mRootView.unlock();
		}
	}

	@Override
	public void onStartDragHost(boolean toRight) {
		// The soft keyboard is hidden as soon as a drag starts, but only if some view has focus.
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive() && getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		// Dragging toward the right reveals the navigator, so it is put into the left slot and a
		// visible login view is closed; the other direction reveals the friend list.
		if (toRight) {
			if (!mLeftViewTag.equals(NAVIGATOR_TAG)) {
				changeNavigatorFragment();
				mLeftViewTag = NAVIGATOR_TAG;
			}
			if (mLoginView.getVisibility() == View.VISIBLE) {
				mLoginView.finishView();
			}
		} else {
			if (!mLeftViewTag.equals(FRIEND_LIST_TAG)) {
				changeFriendsListFragment();
				mLeftViewTag = FRIEND_LIST_TAG;
			}
		}
	}

	@Override
	public void onClosedHost(boolean toRight) {
		// Once the host is fully moved aside, the current page becomes the side menu it uncovered:
		// navigator for toRight, friend list otherwise.
		if (toRight) {
			mCurrentTAG = NAVIGATOR_TAG;
		} else {
			mCurrentTAG = FRIEND_LIST_TAG;
		}
	}

	@Override
	public void onOpenedHost(boolean fromRight) {
		// Reopening the host makes the right-slot page current again; search also shows its input
		// panel again.
		mCurrentTAG = mRightViewTag;
		if (mCurrentTAG.equals(SEARCH_TAG) && mSearchFragment != null) {
			mSearchFragment.showIMPan();
		}
	}

	@Override
	public void onQueryComplete(int token, Object requestData, Object result) {
		// Tokens 14, 19, 35, 36 and 91 belong to the login flow and go to the login processor
		// unchanged.
		switch (token) {
		case 14:
		case 19:
		case 35:
		case 36:
		case 91:
			mLoginProcessor.activityOnQueryComplete(token, result);
			break;
		case 18:
			// Token 18 answers getPrivacyStat; results of other types are ignored. The privacy
			// value is stored first, then the friend and setting views are reset, with any
			// exception printed.
			if (result instanceof JsonMessage) {
				JsonMessage jm = (JsonMessage) result;
				if (jm.getResult().equals(PRIVACY_ON)) {
					Util.setPrivacy(this, PRIVACY_ON);
				} else {
					Util.setPrivacy(this, PRIVACY_OFF);
				}
				try {
					if (mFriendsListFragment != null) {
						mFriendsListFragment.resetUIView();
					}
					if (mFriendReadingFragment != null) {
						mFriendReadingFragment.resetUIView();
					}
					if (mSettingFragment != null) {
						mSettingFragment.resetUIView();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 80:
			if (result != null) {
				if (result instanceof MessageInfo) {
					// Token 80 with status "error" switches to guest, resets every login-dependent
					// view that exists and shows the returned message in the account dialog; a
					// null result only resets the friend views.
					if (((MessageInfo) result).getStatusInfo().equals("error")) {
						mWboardApplication.setLoginState("guest");
						if (mNavigatorFragment != null) {
							mNavigatorFragment.resetHeadView();
						}
						if (mFriendsListFragment != null) {
							mFriendsListFragment.resetUIView();
						}
						if (mFriendReadingFragment != null) {
							mFriendReadingFragment.resetUIView();
						}
						if (mSectionsFragment != null) {
							if (mIsHD) {
								((HdSectionsFragment) mSectionsFragment)
										.reset();
							} else {
								((SectionsFragment) mSectionsFragment).reset();
							}
						}
						String msg = ((MessageInfo) result).getMessage();
						showAccountStatus(msg);
					}
				}
			} else {
				if (mFriendsListFragment != null) {
					mFriendsListFragment.resetUIView();
				}
				if (mFriendReadingFragment != null) {
					mFriendReadingFragment.resetUIView();
				}
			}
			break;
		case 90:
			if (result != null && result instanceof Version) {
			}
			break;
		}

	}

	@Override
	public void onInsertComplete(int token, Object data, int result) {

	}

	@Override
	public void onUpdateComplete(int token, Object data, int result) {
		// Only token 11 is handled, and it goes to the login processor.
		switch (token) {
		case 11:
			mLoginProcessor.activityOnUpdateComplete(token, data, result);
			break;
		}

	}

	@Override
	public void onDeleteComplete(int token, Object result) {

	}

	/**
	 * The command is built on the UI thread in onPreExecute, run in the background through
	 * initWithTarget(null), and its return value goes to onWeiboAccountStatusTaskFinished on the
	 * UI thread.
	 */
	private class UpdataWeiboStatusAsyncTask extends
			AsyncTask<Object, Void, Object> {

		private TNF_Command statusCommand;

		private int token;

		private Object param;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			statusCommand = new WeiboAccountStatusCommand(HomeActivity.this.getApplicationContext());
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			onWeiboAccountStatusTaskFinished(token, param, result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The first execute argument must be an Integer; execute(80, null) autoboxes 80, so
			// token is 80 and param is null.
			token = (Integer) params[0];
			param = params[1];
			return statusCommand.initWithTarget(null);
		}
	}

	/**
	 * Same flow as the status task, with GetLastVersionCommand, and the result goes to
	 * onGetLastVersionTaskFinished.
	 */
	private class GetLatestVersionAsyncTask extends
			AsyncTask<Object, Void, Object> {

		private TNF_Command versionCommand;
		private int token;
		private Object param;

		@Override
		protected Object doInBackground(Object... params) {
			token = (Integer) params[0];
			param = params[1];
			return versionCommand.initWithTarget(null);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			versionCommand = new GetLastVersionCommand(HomeActivity.this.getApplicationContext());
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			onGetLastVersionTaskFinished(token, param, result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private void onWeiboAccountStatusTaskFinished(int token, Object data,
			Object result) {
		// The background result is cast to TNF_Command and its own result inspected. Only an
		// ErrorMsg with exactly this text triggers the guest reset and the account dialog, which
		// shows that literal text; Message results are ignored.
		Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
			if (((ErrorMsg) commandResult).getErrMsg().equals(
					"weibo_account_status_exception")) {
                mWboardApplication.setLoginState("guest");
				if (mNavigatorFragment != null) {
					mNavigatorFragment.resetHeadView();
				}
				if (mFriendsListFragment != null) {
					mFriendsListFragment.resetUIView();
				}
				if (mFriendReadingFragment != null) {
					mFriendReadingFragment.resetUIView();
				}
				if (mSectionsFragment != null) {
					if (mIsHD) {
						((HdSectionsFragment) mSectionsFragment).reset();
					} else {
						((SectionsFragment) mSectionsFragment).reset();
					}
				}
				String msg = "weibo_account_status_exception";
				showAccountStatus(msg);
			}
		} else if (commandResult instanceof Message) {
		}
	}

	private void onGetLastVersionTaskFinished(int token, Object data,
			Object result) {
		// A Get_LastVersion result opens the update dialog; an ErrorMsg is ignored.
		Object commandResult = ((TNF_Command) result).getResult();
		if (commandResult instanceof ErrorMsg) {
		} else if (commandResult instanceof Get_LastVersion) {
			showVersionUpdate((Get_LastVersion) commandResult);
		}
	}

	/**
	 * Both fragments must already exist, since neither is null-checked.
	 */
	public void reSet() {
		mFriendsListFragment.resetUIView();
		mNavigatorFragment.resetHeadView();
	}

	public void showLoginView(int actionCode, Object data) {
		// Does nothing unless the login view is GONE. Codes 107, 108, 103 and 102 open the full
		// login view, any other code the pop window; for example 1012 from showAccountStatus opens
		// the pop window. The code and data are stored for the completion callback.
		if (mLoginView.getVisibility() == View.GONE) {
			// these action codes open the full login view, all others the pop window
			if (actionCode == 107
					|| actionCode == 108
					|| actionCode == 103
					|| actionCode == 102) {
				mLoginProcessor.showLoginView();
			} else {
				mLoginProcessor.showPopWindow();
			}
			mLoginProcessor.setActionCode(actionCode);
			mLoginProcessor.setActionData(data);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the SSO handler when the login processor has one.
		if (mLoginProcessor != null && mLoginProcessor.getSsoHandler() != null) {
			mLoginProcessor.getSsoHandler().authorizeCallBack(requestCode,
					resultCode, data);
		}
	}

	public boolean isLoginViewShow() {
		return mLoginView.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onLongTouch(boolean flag) {
		// The root view stays locked for as long as a long touch is active on the sections page.
		if (flag) {
			mRootView.lock();
		} else {
			mRootView.unlock();
		}
	}

	private void processExtraData(Intent newIntent) {

		if (newIntent != null) {
			WboardApplication app = (WboardApplication)getApplication();
			Intent intent = newIntent;
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				// times defaults to 0 when missing, which fails the times > 0 check below.
				long times = bundle.getLong("times",0);
				String towhere = bundle.getString("towhere");
				// Intents relaunched from history skip both special cases and fall through to the
				// default handling.
				if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)!=Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) {
					// An "offline" intent whose flags contain both bits of 0x11 sets mOfflineState
					// for onResume and clears the application's towhere state.
					if (towhere != null && towhere.equals("offline")
							&&((intent.getFlags()&0x11)==0x11)) {
						mOfflineState = true;
						app.setTowhere(null);
						app.setUseTowhere(false);
						return;
					}
					if (towhere != null && towhere.equals("home")) {
						// A "home" intent counts only if its flags equal exactly 13 and its
						// timestamp is under a second old. For example times = now - 400 gives 400
						// < 1000, so mHomeState is set for onStart; times = now - 1500 falls
						// through.
						if (intent.getFlags() == 13) {
							if ( times > 0 ) {
								if ( System.currentTimeMillis() - times < 1000 ) {
									mHomeState = true;
									app.setTowhere(null);
									app.setUseTowhere(false);
									return;
								}
							}
						}
					}
				}
			}

			// Every other intent, or a bundle that fails the checks, sets useTowhere and unlocks
			// the root view; an unlock failure is only printed.
			app.setUseTowhere(true);
			try {
				mRootView.unlock();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The flags set here are read by onStart and onResume, which run after onNewIntent when
		// the activity comes back to the front.
		processExtraData(intent);
	}

	public class OfflineBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Progress updates are applied only while OfflineService.auto is non-zero; otherwise
			// every action is ignored.
			if (OfflineService.auto != 0) {
				if ("SAVE_ONE_SECTION".equals(intent
						.getAction())) {
					if (intent != null) {
						// The navigator's static progress view shows the percentage, for example
						// progress 45 becomes "45%".
						int progress = intent.getIntExtra("progress", 0);
						NavigatorNewFragment.mOfflineProgressView
								.setText(progress + "%");
					}
				} else if ("ALL_COMPLETE".equals(intent
						.getAction())) {
					// All sections failing (failNum equal to totalSize) shows the failure text,
					// any other count the done text; in both cases the text is cleared 2000 ms
					// later through mUIHandler.
					if (OfflineService.failNum != OfflineService.totalSize) {
						NavigatorNewFragment.mOfflineProgressView.setText("下载完成");
						mUIHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								NavigatorNewFragment.mOfflineProgressView
										.setText("");
							}
						}, 2 * 1000);
					} else {
						NavigatorNewFragment.mOfflineProgressView.setText("下载失败");
						mUIHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								NavigatorNewFragment.mOfflineProgressView
										.setText("");
							}
						}, 2 * 1000);
					}
				} else if ("INTERRUPT_OFFLINEDOWNLOAD".equals(intent
						.getAction())) {
					// Interrupt, error and stop all show the same done text and clear it after
					// 2000 ms.
					NavigatorNewFragment.mOfflineProgressView.setText("下载完成");
					mUIHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							NavigatorNewFragment.mOfflineProgressView
									.setText("");
						}
					}, 2 * 1000);
				} else if ("DOWNLOAD_ERROR".equals(intent
						.getAction())) {
					NavigatorNewFragment.mOfflineProgressView.setText("下载完成");
					mUIHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							NavigatorNewFragment.mOfflineProgressView
									.setText("");
						}
					}, 2 * 1000);
				} else if ("STOP_DOWNLOAD"
						.equals(intent.getAction())) {
					NavigatorNewFragment.mOfflineProgressView.setText("下载完成");
					mUIHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							NavigatorNewFragment.mOfflineProgressView
									.setText("");
						}
					}, 2 * 1000);
				}
			}
		}
	}

	/**
	 * Read by onResume to decide whether to put the sections fragment into refresh state.
	 */
	public boolean isNoticeRefresh() {
		return mNoticeRefresh;
	}

	/**
	 * Set true by onLoginSuccessFinished and back to false by onResume once applied.
	 */
	public void setNoticeRefresh(boolean mNoticeRefresh) {
		this.mNoticeRefresh = mNoticeRefresh;
	}

	private class UpdateBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context ctx, Intent it) {
			// On "login_success", the navigator, friend list and sections views are refreshed;
			// friend reading only if it exists. The first three fields must be set, which onCreate
			// ensures.
			if (it.getAction().equals("login_success")) {
				mNavigatorFragment.updateUIView();
				mFriendsListFragment.updateUIView();
				if (mIsHD) {
					((HdSectionsFragment) mSectionsFragment).updateUIView();
				} else {
					((SectionsFragment) mSectionsFragment).updateUIView();
				}
				if (mFriendReadingFragment != null) {
					mFriendReadingFragment.updateUIView();
				}
			}
		}
	}

	/**
	 * Callback for every MotionEvent that reaches dispatchTouchEvent; register it with
	 * registerMyOnTouchListener.
	 */
	public interface MyOnTouchListener {
		public void onTouch(MotionEvent ev);
	}

	private void getPrivacyStat() {
		// Query token 18, answered in onQueryComplete, where the privacy value is stored.
		mAsyncHandler.startQuery(18, null);
	}

	@Override
	public void onLoginSuccessFinished(int actionCode, Object actionData) {
		// 清除离线缓存，更新离线缓存UI
		Intent intent = new Intent(getApplication(), OfflineService.class);
		stopService(intent);
		NavigatorNewFragment.mOfflineProgressView.setText("");
		clearOfflineFragment();

		getPrivacyStat();
		setNoticeRefresh(true);
		switch (actionCode) {
			case 100:
				if (mIsHD) {
					((HdSectionsFragment) mSectionsFragment).updateUIViewWithDisplay();
				} else {
					((SectionsFragment) mSectionsFragment).updateUIViewWithDisplay();
				}
				break;
			case 102:

				if (mIsHD) {
					((HdSectionsFragment) mSectionsFragment).updateUIViewWithDisplay();
				} else {
					((SectionsFragment) mSectionsFragment).updateUIViewWithDisplay();
				}
				break;
			case 103:
				if (mFriendReadingFragment != null) {
					mFriendReadingFragment.updateUIView();
				}
				break;
			case 104:
				Toast.makeText(getApplicationContext(),
						R.string.login_success, Toast.LENGTH_SHORT).show();
				break;
			case 107:
				Toast.makeText(getApplicationContext(),
						R.string.login_success, Toast.LENGTH_SHORT).show();
				if(mSettingFragment!=null)
				mSettingFragment.resetUIView();

				break;
			case 108:
				Toast.makeText(getApplicationContext(),
						R.string.login_success, Toast.LENGTH_SHORT).show();

				// Code 108 refreshes the navigator and, only when sections are the host page,
				// redisplays them.
				mNavigatorFragment.updateUIView();
                if (mRightViewTag.equals(SECTIONS_TAG))
                {
                    if (mIsHD)
                    {
                        ((HdSectionsFragment) mSectionsFragment).updateUIViewWithDisplay();
                    }
                    else
                        ((SectionsFragment) mSectionsFragment).updateUIViewWithDisplay();
                }
				break;
			case 109:
				Toast.makeText(getApplicationContext(),
						R.string.login_success, Toast.LENGTH_SHORT).show();
				// The search and subscribe refreshes run 1000 ms later through mUIHandler, and
				// they use whichever fragment the field holds at that time.
				mUIHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mSearchFragment.updateUIView();
					}
				}, 1000);
				break;
			case 1010:
				Toast.makeText(getApplicationContext(),
						R.string.login_success, Toast.LENGTH_SHORT).show();
				mUIHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						mSubscribeFragment.updateUIView();
					}
				}, 1000);
				break;
			case 1012:
				Toast.makeText(getApplicationContext(),
						R.string.login_success, Toast.LENGTH_SHORT).show();

				// Code 1012 refreshes whichever side menu is in the left slot, then redisplays
				// sections.
				if (mLeftViewTag.equals(NAVIGATOR_TAG)) {
					mNavigatorFragment.updateUIView();
				} else if (mLeftViewTag.equals(FRIEND_LIST_TAG)) {
					mFriendsListFragment.updateUIView();
				}
				if (mIsHD) {
					((HdSectionsFragment) mSectionsFragment).updateUIViewWithDisplay();
				} else {
					((SectionsFragment) mSectionsFragment).updateUIViewWithDisplay();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onLoginAvatorFinished(int actionCode, Object actionData) {
		// An avatar update only refreshes the navigator header, if the navigator exists.
		if (mNavigatorFragment != null)
			mNavigatorFragment.updateUIView();
	}
	public void setHomeAdvertiseList(List<Advertise> list){
		mHomeAdvertiseList = list;
	}
	public List<Advertise> getHomeAdvertiseList() {
		return mHomeAdvertiseList;
	}
	/**
	 * Returns the most recently constructed HomeActivity, or null before any construction.
	 */
	public static HomeActivity getInstance() {
		return ourInstance;
	}

}
