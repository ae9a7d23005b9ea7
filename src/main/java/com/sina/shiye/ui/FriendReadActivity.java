/*
 * Shows one friend's reading history and that friend's subscribed sections in a single ListView
 * with two tabs, plus a panel that asks the current user to turn on a privacy setting while it is
 * off. Startup reads the friend id from the intent, loads the friend's profile and checks the
 * privacy status; the history is loaded only once that status is "on". Each network step is a
 * Worker subclass whose processResult runs a command and whose handResult updates views, while
 * isUpdateDataing keeps tab switches from overlapping loads and mCurrentTag picks the rows the
 * adapter draws. Opening a section runs a chain of workers under a wait that ends in go2Composing.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.JsonMessage;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.model.UserData;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.QueryParamsBuilder;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.Worker;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.PrivacyGetCommand;
import com.sina.wboard.command.PrivacySetCommand;
import com.sina.wboard.command.SectionGetCommand;
import com.sina.wboard.command.SectionInfoCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.command.SectionLoadUpdateDynamicCommand;
import com.sina.wboard.command.SectionNumsCommand;
import com.sina.wboard.command.SectionUpdateArticleIdCommand;
import com.sina.wboard.command.UpdateHistoryCommand;
import com.sina.wboard.command.WeiboUserShowCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.DynamicSectionStatus;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.PrivacyGetData;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionGetPostInfo;
import com.sina.wboard.dataCenterDefine.SectionInfoPostInfo;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.User;
import com.sina.wboard.dataCenterDefine.WeiboSetPrivacyParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友阅读activity
 **/
public class FriendReadActivity extends Activity implements ITaskListener,
        HomeAsyncHandler.AsyncHandlerListener, AdapterView.OnItemClickListener,
        GestureDetector.OnGestureListener {

    private static final String TAG = FriendReadActivity.class.getSimpleName();
    /**
     * Sent as the "params" extra of the "update" broadcast fired after a section is subscribed
     * from a row of this screen.
     */
    private static final int FROM_FRIEND = 1;
    private static final String NEWSPAPER_TYPE = "newspaper";
    private static final String PHOTO = "photo";
    /**
     * True while a section is being opened: showLoadingView sets it, the section-opening workers
     * act on their results only while it is true, and setLoadWaitCompletedWork(false) clears it
     * and wakes the blocked wait action. Writes in setLoadWaitCompletedWork and the wait loop run
     * under mLoadCompletedWorkLock.
     */
    protected boolean mWaitLoadCompletedWork = false;
    /**
     * Monitor for mWaitLoadCompletedWork: the runnable built in showLoadingView waits on it, and
     * each clear of the flag calls notifyAll on it.
     */
    private final Object mLoadCompletedWorkLock = new Object();
    private Context mContext;
    private TaskController mTaskController;
    private LayoutInflater mInflater;
    private ListView mListView;
    private FriendReadAdapter mAdapter;
    private View mLoadingView;
    private TextView mLoadingTextView;
    private View mBackButton, mBackButton_on;
    private TextView mTitle, mTitle_on;
    private TextView mHistoryTitleText;
    private TextView mHisSectionTitleText;
    private HomeAsyncHandler mHandler;
    private Handler mUIHandler;
    /**
     * Page size of the history: sent as the count of each history request, so every load-more asks
     * for up to 12 statuses after the last one loaded.
     */
    private static final int MAX_ARTICLES = 12;
    /**
     * Rebuilt in go2DetailPage from every loaded history status, ids and titles in the same order,
     * and handed to the detail page as extras.
     */
    private ArrayList<String> mArticleList, mTitleList;
    private static final String TAB_HISTORY = "read_history";
    private static final String TAB_HISSECTION = "his_section";
    /**
     * Becomes true after the first history page arrives. From then on a "no available update"
     * style error means the end of paging (footer hidden, toast) rather than an empty history
     * (empty view).
     */
    private boolean hasFriendReadHis = false;
    private Button mPravicyButton;
    private static final String PRIVACY_OFF = "off";
    private static final String PRIVACY_ON = "on";
    private static final String IMAGE_CACHE_DIR = "thumbs";
    private static final String DEFAULT_URL = "file:///android_asset/andrArticle.html";
    /**
     * Cap checked by the add button of section rows: at 40 or more saved subscriptions it shows a
     * warning dialog instead of subscribing.
     */
    private static final int MAX_SUBSCRIBE_NUM = 40;
    private View mPravicyView;
    private View mLoadMoreView;
    private View mLoadMoreViewLoad;
    private View mLoadMoreViewLoading;
    private ImageView mAvator;
    private TextView mNameText;
    private TextView mDescription;
    private TextView mPrivacyOffNameText;
    private TextView mPrivacyOffDescriptionText;
    private ImageView mPrivacyOffHeadImage;
    /**
     * Ids of the sections the current user subscribes to, for the current login state ("user" or
     * "guest"). Read in findViews, reloaded in onResume, appended and saved by
     * addSubscribeSection, and read by updateSectionView to draw each add button.
     */
    private LinkedList<String> mSubscribedSections;
    private ImageView friend_read_privacy_off_left;
    private ImageView friend_section_privacy_off_right;
    private GestureDetector mDetector;
    /**
     * The fling distance is in dp and is converted with Util.dip2px in onFling; the velocity is
     * compared with the raw value GestureDetector reports, in pixels per second.
     */
    private static final int FLING_MIN_DISTANCE = 160;
    private static final int FLING_MIN_VELOCITY = 300;
    /**
     * Either TAB_HISTORY or TAB_HISSECTION; the adapter constructor sets it to TAB_HISTORY.
     * getView, the item-click handler and the workers' result handling all branch on it, so it has
     * to be set before the adapter list is refilled.
     */
    private String mCurrentTag;
    private String mFriendId;
    private String mAvatorUrl;
    private ImageFetcher mImageFetcher;
    private List<Toast> mToastList;
    private PrivacyGetCommand mPrivacyGetCommand;
    /**
     * The friend's sections after the reordering and filtering in FriendSectionGetListWorkerTask;
     * kept so that returning to the sections tab reuses it instead of querying again.
     */
    private List<Section> mSectionList;
    /**
     * Section id to subscriber count, as text, filled by SectionsSubscribedNumWorkerTask; rows
     * show "0" for ids missing from it.
     */
    private HashMap<String, String> mScoreList;
    private PrivacySetCommand mPrivacySetCommand;
    private View mNoFriendReadHisView;
    private String mActivityID;
    private ImageView friend_read_text_left;
    private ImageView friend_section_text_right;
    private ImageView vw_friend_read_text_left;
    private ImageView vw_friend_section_text_right;
    /**
     * Every history status loaded so far, in arrival order; the id of its last element is the max
     * id of the next page request, and item clicks index it with list position minus 2.
     */
    private List<com.sina.wboard.dataCenterDefine.Status> mFriendReadList = null;
    private View mPrivacyOnView;
    /**
     * True until the first non-empty history (mFirstTab1) or section list (mFirstTab2) arrives.
     * While true, getView inflates the default placeholder layout for each row after the tab row,
     * and setTabButton adds a second placeholder row so that layout shows.
     */
    private boolean mFirstTab1 = true;
    private boolean mFirstTab2 = true;
    /**
     * Set by the scroll listener; image completions in OnTaskFinished rebind the list only when it
     * is SCROLL_STATE_IDLE.
     */
    private int mListViewScrollerState = 0;//0是停止滚动,1是手指拖动,2是惯性滑动
    /**
     * Set when a history or section load starts and cleared in the workers' finally blocks, on a
     * null result, or at once when cached data are reused; getsections and setTabButton ignore
     * taps while it is true.
     */
    private boolean isUpdateDataing = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setWindowHardWareAccelerated(this);
        // The no-title feature is requested before setContentView, as Android requires for window
        // features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_friend_read);
        // Replaces the default open animation for this activity with the slide-in pair.
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);

        mContext = this;
        mActivityID = String.valueOf(this.hashCode());
        mHandler = new HomeAsyncHandler(this);
        mUIHandler = new Handler();
        //注册监听事件
        mHandler.setAsyncHandlerListener(this);
        mTaskController = TaskController.getInstance(this);
        mToastList = new ArrayList<Toast>();
        mArticleList = new ArrayList<String>();
        mTitleList = new ArrayList<String>();
        // initImageFetcher runs first because results started from init reach getBitMap and
        // adapter rows that use mImageFetcher; findViews runs before init because init attaches
        // listeners to the views it looks up and sets the adapter on mListView.
        initImageFetcher();
        findViews();
        init();
        // The detector uses this activity as its gesture listener; only onFling acts, closing the
        // page on a rightward swipe.
        mDetector = new GestureDetector(this);
    }

    /**
     * Shared DataCenter instance, assigned at construction, used for the cached privacy status,
     * login info and string checks.
     */
    final DataCenter dataCenter = DataCenter.shareInstance();

    @Override
    public void finish() {
        // Cancels each toast stored in mToastList before finishing, so queued privacy error toasts
        // stop with the page; only the toasts added in onQueryComplete are stored there.
        for (Toast o : mToastList) {
            o.cancel();
        }
        super.finish();
    }

    @Override
    public void OnTaskFinished(final int stateCode, final ATask task, final Object result) {
        if (mUIHandler != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (task instanceof GetImageTask) {
                        if (stateCode == 200) {
                            if (task.getUrl().equals(mAvatorUrl)) {
                                getBitMap(task.getUrl(), mAvator);
                                getBitMap(task.getUrl(), mPrivacyOffHeadImage);
                            } else {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs for every image task, whatever its state code, but only while the
                        // list is idle, so rows are not rebound mid-scroll.
                        if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * 初始化view
     */
    private void findViews() {
        //初始化布局控件
        mBackButton = findViewById(R.id.friend_read_back_button);
        // Container shown while the privacy setting is on; showPrivacySet hides it and
        // hidePrivacySet shows it again.
        mPrivacyOnView = findViewById(R.id.friend_read_view);
        mTitle = ((TextView) findViewById(R.id.friend_read_title));
        mTitle.setTextColor(Color.rgb(255, 255, 255));
        mInflater = LayoutInflater.from(this);
        mListView = ((ListView) findViewById(R.id.friend_read_list));
        // Footer with two children, a "load more" prompt and a spinner; its click handler uses the
        // spinner's visibility to tell whether a page is already loading.
        mLoadMoreView = mInflater.inflate(R.layout.vw_load_more_view_1, null);
        mLoadMoreViewLoading = mLoadMoreView.findViewById(R.id.loading_view);
        mLoadMoreViewLoad = mLoadMoreView.findViewById(R.id.load_more_view);
        // The login state picks which saved subscription list is read, so a guest and a logged-in
        // user keep separate lists.
        String mLoginState;
        if (DataCenter.shareInstance().isUserLogin()) {
            mLoginState = "user";
        } else {
            mLoginState = "guest";
        }
        mSubscribedSections = Util.getSubscribedSectionList(this, mLoginState);
        // The header is added before init calls setAdapter. ListView position 0 is this header and
        // position 1 is adapter row 0 (the tab row), so data rows start at list position 2.
        View mHeaderView = mInflater.inflate(R.layout.vw_friend_read_header, null);
        mListView.addHeaderView(mHeaderView);
        // These two title texts belong to the tab bar of the activity layout that floats over the
        // list; initTabHeader colours them together with the tab row inside the list.
        mHistoryTitleText = (TextView) findViewById(R.id.friend_read_text);
        mTitle_on = ((TextView) mHeaderView.findViewById(R.id.friend_read_title));
        mTitle_on.setTextColor(Color.rgb(255, 255, 255));

        mHisSectionTitleText = (TextView) findViewById(R.id.friend_section_text);
        // The footer is added but hidden; FriendReadListWorkerTask shows it only after a history
        // page that kept at least one status.
        mListView.addFooterView(mLoadMoreView);
        // The list stays hidden until the privacy check chooses between the list and the privacy
        // panel.
        mListView.setVisibility(View.GONE);
        mLoadMoreView.setVisibility(View.GONE);
        mPravicyView = findViewById(R.id.friend_read_privacy_off_rl);
        mPravicyButton = ((Button) findViewById(R.id.friend_pravicy_button));
        mAvator = (ImageView) mHeaderView.findViewById(R.id.friend_avator);
        mNameText = (TextView) mHeaderView.findViewById(R.id.friend_name);
        mNameText.setTextColor(Color.rgb(255, 255, 255));
        mDescription = (TextView) mHeaderView.findViewById(R.id.friend_desc);
        mDescription.setTextColor(Color.rgb(255, 255, 255));
        mBackButton_on = mHeaderView.findViewById(R.id.friend_read_back_button1);
        mLoadingView = findViewById(R.id.friend_read_loading_view);
        mLoadingTextView = (TextView) mLoadingView.findViewById(R.id.friend_read_loading_text);
        mNoFriendReadHisView = findViewById(R.id.no_friend_read_his_rl);
        mPrivacyOffHeadImage = (ImageView) findViewById(R.id.friend_avator_privacy_off);
        mPrivacyOffNameText = (TextView) findViewById(R.id.friend_name_privacy_off);
        mPrivacyOffNameText.setTextColor(Color.rgb(255, 255, 255));
        mPrivacyOffDescriptionText = (TextView) findViewById(R.id.friend_desc_privacy_off);
        mPrivacyOffDescriptionText.setTextColor(Color.rgb(255, 255, 255));
        friend_read_privacy_off_left = (ImageView) findViewById(R.id.friend_read_privacy_off_left);
        friend_section_privacy_off_right = (ImageView) findViewById(R.id.friend_read_privacy_off_right);
        friend_read_text_left = (ImageView) findViewById(R.id.friend_read_text_left);
        friend_section_text_right = (ImageView) findViewById(R.id.friend_section_text_right);
    }

    /**
     * 数据初始化及监听时间设置
     */
    private void init() {
        Intent intent = getIntent();

        // Creating the adapter also sets mCurrentTag to TAB_HISTORY and puts the placeholder tab
        // row at adapter index 0.
        mAdapter = new FriendReadAdapter(this);
        mListView.setAdapter(mAdapter);
        // Both back buttons, the one in the activity layout and the one in the list header, finish
        // with the reverse slide; overridePendingTransition is called right after finish so it
        // replaces the default exit animation.
        mBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
            }

        });
        mBackButton_on.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
            }

        });

        // Taps are ignored while the spinner is visible, so one page is requested at a time.
        // updateFriendReadList shows the full-screen loading view, and the last line hides it
        // again so only the footer spinner marks progress.
        mLoadMoreView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mLoadMoreViewLoading.getVisibility() != View.VISIBLE) {
                    mLoadMoreViewLoad.setVisibility(View.GONE);
                    mLoadMoreViewLoading.setVisibility(View.VISIBLE);
                    updateFriendReadList();
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        });
        //设置列表项单击监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions count the header view at 0 and the tab row at 1. For history,
                // position - 2 indexes mFriendReadList, so position 2 opens its first status; for
                // sections, position - 1 indexes the adapter, whose index 0 is the tab
                // placeholder, so position 2 opens the first section. Exceptions are printed and
                // the tap is dropped.
                if (mCurrentTag.equals(TAB_HISTORY)) {
                    if (position > 1) {
                        try {
                            go2DetailPage(position - 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (mCurrentTag.equals(TAB_HISSECTION)) {
                    if (position > 1) {
                        try {
                            Section section = (Section) mAdapter.getItem(position - 1);
                            readGo2ComposeActivity(section);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stored for OnTaskFinished; entering idle also rebinds rows so images that
                // finished during the scroll appear.
                mListViewScrollerState = scrollState;
                if (mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    mAdapter.notifyDataSetChanged();
                }

                // Pause fetcher to ensure smoother scrolling when flinging
                if (mImageFetcher != null) {
                    if (scrollState == SCROLL_STATE_FLING) {
                        mImageFetcher.setPauseWork(true);
                    } else {
                        mImageFetcher.setPauseWork(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Runs on every scroll callback: it finds the floating tab bar of the activity
                // layout, binds its two tab clicks again, and shows it whenever the first visible
                // item is not the list header (firstVisibleItem != 0), so the tabs stay reachable
                // after the header scrolls away.
                final View headerTab = findViewById(R.id.friend_header_image);
                final View historyTab = headerTab.findViewById(R.id.friend_read);
                historyTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!hasFriendReadHis) {
                        }
                        // When dataCenter reports privacy not open, the history tab click hides
                        // the floating bar and the list before setTabButton decides what to show.
                        if (!dataCenter.isOpenPrivacy()) {
                            headerTab.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                        }
                        mAdapter.setTabButton(TAB_HISTORY);
                        mAdapter.initTabHeader(headerTab);
                    }
                });
                final View selectionTab = headerTab.findViewById(R.id.friend_section);
                selectionTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mNoFriendReadHisView.setVisibility(View.GONE);
                        mAdapter.setTabButton(TAB_HISSECTION);
                        mAdapter.initTabHeader(headerTab);
                    }
                });

                if (firstVisibleItem != 0) {
                    headerTab.setVisibility(View.VISIBLE);
                } else {

                    headerTab.setVisibility(View.GONE);
                }
            }
        });
        // The privacy button needs a connection; offline it only toasts, otherwise setPrivacyStat
        // asks the server to turn the setting on.
        mPravicyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                System.out.println("FriendReadActivity.onClick v = [" + v + "]");
                if (!Util.isNetworkConnected(getApplication())) {
                    Toast.makeText(mContext, getString(R.string.network_error_no_connection), Toast.LENGTH_SHORT).show();
                } else {
                    setPrivacyStat();
                }
            }
        });
        // The friend id is read before the queries below, which reach mFriendId; the profile
        // result later replaces it with the uid the server returns.
        mFriendId = intent.getStringExtra("friendId");
        //开始查询
        getFriendInfo();
        // getFriendInfo, just above, fills the headers; getPrivacy decides whether the history is
        // loaded or the privacy panel is shown.
        getPrivacy();

        // The queries were already started; offline the user only gets this notice.
        if (!Util.isNetworkConnected(getApplication())) {
            Toast.makeText(mContext, getString(R.string.network_error_no_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Switches to the sections tab from the privacy-off panel: it greys the panel's sections
     * label, hides the panel, the empty view and the footer, and sets mCurrentTag. Cached sections
     * are appended to the adapter rows and the flag is cleared at once; otherwise the loading view
     * shows and FriendSectionGetListWorkerTask clears the flag when it finishes. Taps during a
     * load are ignored.
     */
    public void getsections(View view) {

        if (!isUpdateDataing) {
            isUpdateDataing = true;
            final TextView friend_section_text_privacy_off = (TextView) findViewById(R.id.friend_section_text_privacy_off);
            friend_section_text_privacy_off.setTextColor(Color.rgb(153, 153, 153));
            friend_section_text_privacy_off.setShadowLayer(1, 0, 1,
                    0xFFFFFFFF);
            hidePrivacySet();
            mPravicyView.setVisibility(View.GONE);
            mNoFriendReadHisView.setVisibility(View.GONE);
            mLoadMoreView.setVisibility(View.GONE);
            mCurrentTag = TAB_HISSECTION;
            mAdapter.notifyDataSetChanged();
            if (mSectionList != null && mSectionList.size() != 0) {
                mAdapter.setList(mSectionList);
                mAdapter.notifyDataSetChanged();
                isUpdateDataing = false;
            } else {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingTextView.setText(R.string.loading_friend_sub);
                mAdapter.notifyDataSetChanged();
                queryFriendSections();
            }
        }
    }


    /**
     * Configures the shared fetcher on each call, since its loading image, size and rounding are
     * shared state. The friend avatar URL gets the default user picture, 60 dp and round 0; any
     * other URL, such as a section icon, gets the reading face, 40 dp and round 8. Callers set
     * mAvatorUrl before loading the avatar, or the avatar would take the icon settings.
     */
    private void getBitMap(String url, ImageView image) {
        if (url.equals(mAvatorUrl)) {
            mImageFetcher.setLoadingImage(R.drawable.userpic_default);
            mImageFetcher.setImageSize(Util.dip2px(this, 60));
            mImageFetcher.setRound(0);
            mImageFetcher.loadImage(url, image);
        } else {
            mImageFetcher.setLoadingImage(R.drawable.face_small_reading);
            mImageFetcher.setImageSize(Util.dip2px(this, 40));
            mImageFetcher.setRound(8);
            mImageFetcher.loadImage(url, image);
        }
    }

    /**
     * 查询隐私设置 .
     */
    private void getPrivacy() {
        // Uses the privacy status cached in DataCenter when its result is non-blank. With nothing
        // cached it asks the server through PrivacyGetWorkerTask; "on" shows the list and loads
        // the history; any other value shows the privacy panel and darkens the panel's history
        // label.
        String privacy = null;
        if (dataCenter.getPrivacyStatus() != null && !TextUtils.isEmptyOrBlank(dataCenter.getPrivacyStatus().getResult())) {
            privacy = dataCenter.getPrivacyStatus().getResult();
        }
        if (privacy == null) {
            new PrivacyGetWorkerTask().startRunTask(null, mLoadingView);
        } else if (privacy.equals(PRIVACY_ON)) {
            hidePrivacySet();
            updateFriendReadList();
        } else {
            showPrivacySet();
            TextView friend_read_text_privacy_off = (TextView) findViewById(R.id.friend_read_text_privacy_off);
            friend_read_text_privacy_off.setTextColor(Color.rgb(51, 51, 5));
            friend_read_text_privacy_off.setShadowLayer(1, 0, 1,
                    0xFFFFFFFF);
        }
    }

    /**
     * 开启隐私设置 .
     */
    private void setPrivacyStat() {
        // Hides the panel right away and shows the loading view while PrivacySetWorkerTask sends
        // "on"; that worker brings the panel back on a null or error result and loads the history
        // on success.
        hidePrivacySet();
        new PrivacySetWorkerTask(PRIVACY_ON).startRunTask(null, mLoadingView);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingTextView.setText(R.string.loading_friend_info);
    }

    /**
     * 显示隐私设置
     */
    private void showPrivacySet() {
        // This method and hidePrivacySet switch the privacy panel, the list and the privacy-on
        // container in opposite directions.
        mLoadingView.setVisibility(View.GONE);
        mPravicyView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
        mPrivacyOnView.setVisibility(View.GONE);
    }

    /**
     * 隐藏隐私设置
     */
    private void hidePrivacySet() {
        mPravicyView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        mPrivacyOnView.setVisibility(View.VISIBLE);
    }


    /**
     * 更新好友阅读内容
     */
    private void updateFriendReadList() {
        // The flag is set before anything else so tab taps are ignored during the load; offline it
        // is cleared at once and no request is made. The request itself is built by
        // FriendReadListWorkerTask from the same "h_" + friend id and MAX_ARTICLES.
        isUpdateDataing = true;
        // Example: friend id "42" gives one element whose JSON holds section_id "h_42" and count
        // "12", and update_list is the string form of a one-item list holding that JSON.
        final QueryParamsBuilder paramBuild = new QueryParamsBuilder();
        ArrayList<String> list = new ArrayList<String>();
        UpdateListElement element = new UpdateListElement();
        element.sectionId = "h_" + mFriendId;
        element.count = String.valueOf(MAX_ARTICLES);
        list.add(element.toJson().toString());
        paramBuild.add("update_list", list.toString());

        Bundle data = new Bundle();
        data.putStringArray("params", paramBuild.getParams());
        if (!Util.isNetworkConnected(getApplication())) {
            mLoadingView.setVisibility(View.GONE);
            isUpdateDataing = false;
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingTextView.setText(R.string.loading_friend_info);
            new FriendReadListWorkerTask(mFriendId).startRunTask(null, mLoadingView);
        }
    }

    /**
     * 获取好友信息
     */
    private void getFriendInfo() {
        Bundle data = new Bundle();
        data.putString("data", mFriendId);
        // The profile is loaded by the user-info worker defined below; its result fills both
        // headers and starts the avatar load.
        new GetWeiboUserInfoWorkerTask(mFriendId).startRunTask(null, mTitle);
    }

    /**
     * 查询好友大头像
     */
    private void queryLargeAvator(String friendId) {
        // Asks for the friend's larger avatar through mHandler. Example: friend id "42" gives
        // interface_name "users/show" and params [{"uid":"42"}]. Token 88 routes the answer to the
        // matching case of onQueryComplete, which stores and shows the URL.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", friendId);
            JSONArray jArray = new JSONArray();
            jArray.put(json);
            QueryParamsBuilder queryBuild = new QueryParamsBuilder();
            queryBuild.add("interface_name", "users/show");
            queryBuild.add("params", jArray.toString());
            Bundle data = new Bundle();
            data.putStringArray("params", queryBuild.getParams());
            mHandler.startQuery(88, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * position is an index into mFriendReadList (list position minus 2). Before starting the
     * detail page it rebuilds the id and title lists from every loaded status so the detail page
     * receives the whole history. Any exception, such as an index past the end, is printed and
     * nothing opens.
     */
    private void go2DetailPage(int position) {
        try {
            final Status status = mFriendReadList.get(position);
            mArticleList.clear();
            mTitleList.clear();
            for (com.sina.wboard.dataCenterDefine.Status status2 : mFriendReadList) {
                mArticleList.add(status2.getId_());
                mTitleList.add(status2.getTitle());
            }

            if (status != null) {
                int mColor;
                // Picks a colour index from 0 to 3: Math.random() * 10 lies in [0, 10), the cast
                // gives 0 to 9, and % 4 folds it, so a draw of 7.3 gives 7 and then 3.
                mColor = (int) (Math.random() * 10) % 4;

                String mArticleUrl = "";

                // A URL extra is added only for an "article" status whose article has a non-empty
                // URL; other statuses go without it.
                if (status.getType().equals("article") && status.getArticle() != null) {

                    if (!dataCenter.isStringNull(status.getArticle().getUrl())) {
                        mArticleUrl = status.getArticle().getUrl();
                    }
                }

                // Fixed section id sent with every history article opened from this page.
                String sectionId = "1393";
                String nickName = status.getUser().getUsername();

                Intent intent = new Intent();
                intent.setClass(this, DetailPageActivity.class);
                intent.putExtra("article_id", status.getId_());
                intent.putExtra("section_id", sectionId);

                intent.putExtra("name", nickName);
                intent.putStringArrayListExtra("article_list", mArticleList);
                intent.putStringArrayListExtra("title_list", mTitleList);
                intent.putExtra("original", "compose");

                if (!dataCenter.isStringNull(mArticleUrl)) {
                    intent.putExtra("url", mArticleUrl);
                }

                intent.putExtra("status", status);
                intent.putExtra("display_type", "article");
                intent.putExtra("color", mColor);
                startActivity(intent);
                // The same intent is stored on the application object with setTowhere after the
                // detail page starts.
                WboardApplication app = (WboardApplication) getApplication();
                app.setTowhere(intent);
                overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Photo and video sections are refused with a toast when Util.getNoPic reports the no-picture
     * setting; other sections go on to getSectionUpdate. A null section does nothing.
     */
    private void readGo2ComposeActivity(Section section) {
        if (section != null) {
            if (section.getDisplay_type().equals(PHOTO) && Util.getNoPic(this)) {
                Toast.makeText(this, getResources().getText(R.string.no_permit_view_pic), Toast.LENGTH_SHORT).show();
            } else if (section.getDisplay_type().equals("video") && Util.getNoPic(this)) {
                Toast.makeText(this, getResources().getText(R.string.no_permit_view_pic), Toast.LENGTH_SHORT).show();
            } else {
                this.getSectionUpdate(section);
            }
        }
    }

    /**
     * Chooses between the network and the local copy. The update time comes from the dynamic
     * status time for a dynamic ("1") section, or from the stored section update time otherwise,
     * and stays 0 when missing or empty. If the current time in milliseconds is greater, the
     * network path runs, so a section with no stored time always loads from the network and only a
     * stored time at or after now reads local data. A non-numeric stored time throws from
     * Long.valueOf up to the item-click handler, which prints it.
     */
    private void getSectionUpdate(Section section) {
        if (section != null) {
            Long currentTime = System.currentTimeMillis();
            Long updateTime = 0L;
            if (section.getDynamic().equals("1")) {
                if (DataCenter.shareInstance().getOneDynamicSectionStatus(section.getId_()) != null) {
                    DynamicSectionStatus dSectionStatus = DataCenter.shareInstance().getOneDynamicSectionStatus(section.getId_());
                    if (dSectionStatus.getTime() != null && !dSectionStatus.getTime().equals("")) {
                        updateTime = Long.valueOf(dSectionStatus.getTime());
                    }
                }
            } else {
                String sTime = DataCenter.shareInstance().getSectionUpdateTime(section.getId_());
                if (sTime != null && !sTime.equals("")) {
                    updateTime = Long.valueOf(DataCenter.shareInstance().getSectionUpdateTime(section.getId_()));
                }
            }
            if (currentTime > updateTime) {
                this.startReadNetData(section);
            } else {
                this.startReadLocData(section);
            }

        }
    }

    /**
     * Photo sections open PictureListActivity and all others ComposingActivity, with the section,
     * its id, name, display type and the loaded statuses as extras. The "state" extra is "user"
     * only when the login info has a non-empty uid.
     */
    private void go2Composing(Section section, ArrayList<Status> list) {
        Intent intent = new Intent();
        if (section.getDisplay_type().equals(PHOTO)) {
            intent.setClass(this, PictureListActivity.class);
        } else {
            intent.setClass(this, ComposingActivity.class);
        }
        intent.putExtra("section", section);
        intent.putExtra("section_id", section.getId_());
        intent.putExtra("list", list);
        intent.putExtra("name", section.getName());
        intent.putExtra("display_type", section.getDisplay_type());
        LoginUser user = dataCenter.getUserLoginInfo();
        if (user != null && user.getUid() != null && !user.getUid().equals("")) {
            intent.putExtra("state", "user");
        } else {
            intent.putExtra("state", "guest");
        }
        startActivity(intent);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);


    }

    /**
     * The one-argument form always passes waitOneSecend = true, so clearing the flag through it
     * takes effect one second later.
     */
    public void setLoadWaitCompletedWork(boolean waitCompletedWork) {
        setLoadWaitCompletedWork(waitCompletedWork, true);
    }

    /**
     * Clearing with waitOneSecend set is deferred 1000 ms through a Handler on the calling
     * thread's looper; setting the flag, or clearing with waitOneSecend false, happens at once.
     * Each clear is made under mLoadCompletedWorkLock and followed by notifyAll, which releases
     * the wait loop built in showLoadingView. Example: showLoadingView's
     * setLoadWaitCompletedWork(true) applies immediately, while a worker's
     * setLoadWaitCompletedWork(false) applies a second later.
     */
    public void setLoadWaitCompletedWork(final boolean waitCompletedWork, boolean waitOneSecend) {
        if (waitCompletedWork == false && waitOneSecend) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    synchronized (mLoadCompletedWorkLock) {
                        mWaitLoadCompletedWork = waitCompletedWork;

                        // notify
                        if (!mWaitLoadCompletedWork) {
                            mLoadCompletedWorkLock.notifyAll();
                        }
                    }
                }
            }, 1000);
        } else {
            // lock
            synchronized (mLoadCompletedWorkLock) {
                mWaitLoadCompletedWork = waitCompletedWork;

                // notify
                if (!mWaitLoadCompletedWork) {
                    mLoadCompletedWorkLock.notifyAll();
                }
            }
        }
    }

    /**
     * Results of HomeAsyncHandler queries by token. 88 answers queryLargeAvator; 17 carries a
     * MessageInfo whose status "1" means the privacy setting is on; 18 carries a JsonMessage whose
     * result is the privacy value. Cases 17 and 18 save "on" with Util.setPrivacy when they load
     * the history, and case 18 saves "off" otherwise.
     */
    @Override
    public void onQueryComplete(int token, Object data, Object result) {
        switch (token) {

            case 88:
                if (result != null && result instanceof UserData) {
                    String largeUrl = ((UserData) result).getAvatarLarge();
                    Util.saveLargeAvatorUrl(FriendReadActivity.this, mFriendId, largeUrl);
                    // mAvatorUrl is assigned before getBitMap so the avatar settings (60 dp, no
                    // rounding) are chosen for both views.
                    mAvatorUrl = largeUrl;
                    getBitMap(mAvatorUrl, mAvator);
                    getBitMap(mAvatorUrl, mPrivacyOffHeadImage);
                }
                break;
            case 17:
                if (result instanceof MessageInfo) {
                    if (((MessageInfo) result).getStatus().equals("1")) {
                        hidePrivacySet();
                        Util.setPrivacy(this, PRIVACY_ON);
                        updateFriendReadList();
                    } else {
                        showPrivacySet();
                        // The toast is kept in mToastList so finish can cancel it.
                        Toast toast = Toast.makeText(this, ((MessageInfo) result).getMessage(), Toast.LENGTH_SHORT);
                        toast.show();
                        mToastList.add(toast);
                    }
                }
                break;
            case 18:
                if (result instanceof JsonMessage) {
                    JsonMessage jm = (JsonMessage) result;
                    if (jm.getResult().equals(PRIVACY_ON)) {
                        updateFriendReadList();
                        hidePrivacySet();
                        Util.setPrivacy(this, PRIVACY_ON);

                    } else {
                        showPrivacySet();
                        Util.setPrivacy(this, PRIVACY_OFF);
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Returns true only when the section is new: a null section, a null id or an id already in the
     * list changes nothing and returns false. Otherwise the id is appended, the list is saved for
     * the current login state, and a new Section copying the id, name, description, icon, display
     * type and dynamic flag is registered with DataCenter.
     */
    private boolean addSubscribeSection(Section section) {
        boolean result = false;
        if (section == null) {
            // do nothing
        } else if (section.getId_() == null) {
            // do nothing
        } else {
            String id = section.getId_();
            String mLoginState;
            if (DataCenter.shareInstance().isUserLogin()) {
                mLoginState = "user";
            } else {
                mLoginState = "guest";
            }

            if (mSubscribedSections.contains(id)) {
                // do nothing
            } else {
                mSubscribedSections.add(id);
                Util.saveSubscribedSectionList(this, mLoginState, mSubscribedSections);
                Section aSection = new Section();
                aSection.setDesc(section.getDesc());
                aSection.setDisplay_type(section.getDisplay_type());
                aSection.setDynamic(section.getDynamic());
                aSection.setIcon(section.getIcon());
                aSection.setId_(section.getId_());
                aSection.setName(section.getName());
                DataCenter.shareInstance().addSubcribedSection(aSection);
                result = true;
            }
        }
        return result;
    }

    private void queryFriendSections() {
        Logger.TEST.UI.debug("called queryFriendSections()");
        QueryParamsBuilder element = new QueryParamsBuilder();
        element.add("force_init", String.valueOf(1));
        element.add("target_id", mFriendId);
        Bundle data = new Bundle();
        data.putStringArray("params", element.getParams());
        data.putString("data", mFriendId);
        // FriendSectionGetListWorkerTask sends target_id as the friend id with force_init "1" and
        // handles the returned list.
        new FriendSectionGetListWorkerTask(mFriendId).startRunTask(null, mLoadingView);
    }

    /**
     * 获得每个专栏期刊的订阅数
     */
    private void querySubscribedSectionsNumFromNetwork(List<Section> data) {
        // Does nothing for a null or empty list. Example: sections with ids a, b and c give
        // "a,b,c", with commas only between ids. The worker rebuilds that same string from
        // mSectionList when it runs, so mSectionList has to hold the list by then, as it does when
        // FriendSectionGetListWorkerTask calls this.
        QueryParamsBuilder element = new QueryParamsBuilder();
        StringBuilder builder = new StringBuilder();
        if (data != null && !data.isEmpty()) {
            for (int i = 0; i < data.size(); i++) {
                Section s = data.get(i);
                builder.append(s.getId_());
                if (i != data.size() - 1) {
                    builder.append(",");
                }
            }
            element.add("section_list", builder.toString());

            Bundle bundle = new Bundle();
            bundle.putStringArray("params", element.getParams());
            new SectionsSubscribedNumWorkerTask().startRunTask(null, mLoadingView);

        }
    }

    /**
     * Required by AsyncHandlerListener; insert, update and delete results have no handling on this
     * page.
     */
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
     * Required by OnItemClickListener; list taps go to the listener set in init instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Create options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate options menu from XML, creating the menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_back, menu);
        return true;
    }

    /**
     * Select option menu item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the back item acts; the call still falls through to the superclass, whose result is
        // returned.
        switch (item.getItemId()) {
            case R.id.menu_back:
                onBack();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns to HomeActivity with action "back_to_menu" and extras "towhere" = "home" and "times"
     * = the current time, then plays the reverse animation. This activity is not finished here.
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

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Closes the page on a left-to-right swipe: the end x minus the start x has to exceed
     * FLING_MIN_DISTANCE in pixels and the horizontal speed has to exceed FLING_MIN_VELOCITY. A
     * right-to-left swipe gives a negative difference and never qualifies; vertical speed is not
     * checked.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean result = false;
        if ((e2.getX() - e1.getX()) > Util.dip2px(getApplicationContext(), FLING_MIN_DISTANCE)
                && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            finish();
            overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
            result = true;
        }

        return result;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Every touch goes to the detector before normal dispatch and its return value is ignored, so
     * the swipe works over the list while rows and buttons still get the events.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Starts a wait only when none is running: the flag is set at once, the action blocks on
     * mLoadCompletedWorkLock until the flag is false, and Util.wait receives the doing_update
     * text, the action and a click listener whose tap clears the flag one second later. The
     * section workers release the wait the same way when they finish.
     */
    private void showLoadingView() {
        if (mWaitLoadCompletedWork == false) {
            // set wait flag
            setLoadWaitCompletedWork(true);

            // create action
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    // lock
                    synchronized (mLoadCompletedWorkLock) {
                        // The loop re-checks the flag after each wake-up, so a notifyAll or an
                        // interrupt while the flag is still true goes back to waiting.
                        while (mWaitLoadCompletedWork) {
                            try {
                                mLoadCompletedWorkLock.wait();
                            } catch (InterruptedException e) {
                                // ignore
                            }
                        }
                    }
                }
            };

            // create cancel callback
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // clear wait flag
                    setLoadWaitCompletedWork(false);
                }
            };

            // start waiting
            Util.wait(getString(R.string.doing_update), action, this, click);
        }
    }

    /**
     * A null or empty id is ignored; otherwise the wait starts and SectionInfoWorkerTask fetches
     * the section, whose result continues in startReadNetData.
     */
    private void startReadSectionInfo(String sectionid) {
        if (sectionid != null && sectionid.length() != 0) {
            showLoadingView();
            new SectionInfoWorkerTask(sectionid).startRunTask(null, mLoadingView);
        }
    }

    /**
     * Dynamic sections ("1") first fetch their article id list; others load directly with
     * SectionLoadUpdateWorkerTask. showLoadingView does nothing while a wait is running, so calls
     * from a worker inside the chain keep the same wait.
     */
    private void startReadNetData(Section section) {
        System.out.println("HdSectionsFragment.startReadNetData   section = [" + section + "]");
        if (section != null) {
            showLoadingView();
            final String dynamic = section.getDynamic();
            if (dynamic != null && dynamic.equals("1")) {
                new SectionUpdateArticleIdWorkerTask(section).startRunTask(null, mLoadingView);
            } else {
                GetSectionInfoMsg param = new GetSectionInfoMsg();
                param.setSection(section);
                new SectionLoadUpdateWorkerTask(param).startRunTask(null, mLoadingView);
            }
        }
    }

    /**
     * Reads the section from local data under the same wait; LocSectionUpdateWorkerTask opens the
     * composing page or shows a no-update toast.
     */
    private void startReadLocData(Section section) {
        showLoadingView();
        GetSectionInfoMsg param = new GetSectionInfoMsg();
        param.setSection(section);
        new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
    }

    @Override
    protected void onPause() {
        // Tells the fetcher to stop pending work early and flushes its cache while the page is
        // hidden; onResume turns early exit off again.
        super.onPause();
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
        // Reloaded so buttons reflect subscriptions changed on other screens. It reads the list
        // for the current login state.
        mSubscribedSections = Util.getSubscribedSectionList(getApplicationContext(),
                DataCenter.shareInstance().isUserLogin() ? "user" : "guest");
        // Rebinding redraws the section rows so their add buttons match the reloaded list.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this activity as the query listener before destroying the handler, then closes
        // and clears the image cache.
        mHandler.clearAsyncHandlerListener();
        mHandler.destroy();
        mHandler = null;

        mImageFetcher.closeCache();
        mImageFetcher.clearCache();
    }

    /**
     * One element of an update_list request. toJson writes only the fields that are non-empty, so
     * null fields are left out. Example: sectionId "h_42" and count "12" with the rest null give a
     * JSON object holding just section_id and count.
     */
    private static class UpdateListElement {
        public String sectionId;
        public String maxId;
        public String sinceId;
        public String count;
        public String page;
        public String idList;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                if (!android.text.TextUtils.isEmpty(sectionId)) {
                    json.put("section_id", sectionId);
                }
                if (!android.text.TextUtils.isEmpty(maxId)) {
                    json.put("max_id", maxId);
                }
                if (!android.text.TextUtils.isEmpty(sinceId)) {
                    json.put("since_id", sinceId);
                }
                if (!android.text.TextUtils.isEmpty(count)) {
                    json.put("count", count);
                }
                if (!android.text.TextUtils.isEmpty(page)) {
                    json.put("page", page);
                }
                if (!android.text.TextUtils.isEmpty(idList)) {
                    json.put("id_list", idList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Fetches a section's details by id. Results count only while a wait is running: a null result
     * or an error releases the wait, and a Section goes on to startReadNetData, which keeps the
     * same wait because the flag is still true.
     */
    private class SectionInfoWorkerTask extends com.sina.shiye.util.Worker {
        private SectionInfoPostInfo param;

        public SectionInfoWorkerTask(String selectionid) {
            param = new SectionInfoPostInfo();
            param.setSection_id(selectionid);
        }

        @Override
        protected Object processResult(Object data) {
            SectionInfoCommand cmd = new SectionInfoCommand(FriendReadActivity.this);
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer progress) {
        }

        @Override
        protected void handResult(Object result) {
            if (mWaitLoadCompletedWork) {
                if (result == null) {
                    setLoadWaitCompletedWork(false);
                    //do nothing else
                }
                if (result instanceof SectionInfoCommand) {
                    final SectionInfoCommand rs = (SectionInfoCommand) result;
                    if (rs.getResult() instanceof ErrorMsg) {
                        final ErrorMsg err = (ErrorMsg) rs.getResult();
                        if (err.getErrMsg().equals("http_response_fail") &&
                                Util.isNetworkConnected(FriendReadActivity.this) == false) {
                            // 此情况继续warning
                            setLoadWaitCompletedWork(false, true);
                        } else {
                            setLoadWaitCompletedWork(false);
                        }
                    } else if (rs.getResult() instanceof Section) {
                        Section section = (Section) rs.getResult();
                        startReadNetData(section);
                    } else {
                        //do nothing else.
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * Loads a section from local data under the wait. An ErrorMsg shows the section_no_update_data
     * toast and releases the wait; a list releases it and opens the composing page with the
     * section and its statuses. Results that arrive after the wait was cleared are dropped.
     */
    private class LocSectionUpdateWorkerTask extends com.sina.shiye.util.Worker {
        private GetSectionInfoMsg param;

        public LocSectionUpdateWorkerTask(GetSectionInfoMsg p) {
            param = p;
        }

        @Override
        protected Object processResult(Object data) {
            LocSectionUpdateCommand cmd = new LocSectionUpdateCommand(FriendReadActivity.this);
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer progress) {
        }

        @Override
        protected void handResult(Object result) {
            if (mWaitLoadCompletedWork) {
                if (result == null) {
                    setLoadWaitCompletedWork(false);
                }
                if (result instanceof LocSectionUpdateCommand) {
                    final LocSectionUpdateCommand rs = (LocSectionUpdateCommand) result;
                    if (rs.getResult() instanceof ErrorMsg) {
                        final ErrorMsg err = (ErrorMsg) rs.getResult();
                        if (err.getErrMsg().equals("no_data_update") &&
                                Util.isNetworkConnected(FriendReadActivity.this) == false) {
                            setLoadWaitCompletedWork(false, true);
                        } else {
                            setLoadWaitCompletedWork(false);
                        }
                        Toast.makeText(FriendReadActivity.this, R.string.section_no_update_data, Toast.LENGTH_SHORT).show();
                        setLoadWaitCompletedWork(false);
                    } else if (rs.getResult() instanceof List) {
                        setLoadWaitCompletedWork(false);
                        Section section = param.getSection();
                        @SuppressWarnings("unchecked")
                        ArrayList<Status> list = (ArrayList<Status>) rs.getResult();
                        go2Composing(section, list);
                    } else {
                        //do nothing else.
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * Loads a non-dynamic section from the network. A null result or an ErrorMsg falls back to
     * LocSectionUpdateWorkerTask, which keeps the wait open and decides the outcome; a list
     * releases the wait and opens the composing page.
     */
    private class SectionLoadUpdateWorkerTask extends com.sina.shiye.util.Worker {
        private GetSectionInfoMsg param;

        public SectionLoadUpdateWorkerTask(GetSectionInfoMsg p) {
            param = p;
        }

        @Override
        protected Object processResult(Object data) {
            SectionLoadUpdateCommand cmd = new SectionLoadUpdateCommand(FriendReadActivity.this);
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer progress) {
        }

        @Override
        protected void handResult(Object result) {
            if (mWaitLoadCompletedWork) {
                if (result == null) {
                    new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                }
                if (result instanceof SectionLoadUpdateCommand) {
                    final SectionLoadUpdateCommand rs = (SectionLoadUpdateCommand) result;
                    if (rs.getResult() instanceof ErrorMsg) {
                        final ErrorMsg result1 = (ErrorMsg) rs.getResult();
                        new com.sina.shiye.ui.FriendReadActivity.LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                    } else if (rs.getResult() instanceof List) {
                        setLoadWaitCompletedWork(false);
                        Section section = param.getSection();
                        @SuppressWarnings("unchecked")
                        ArrayList<Status> list = (ArrayList<Status>) rs.getResult();
                        go2Composing(section, list);
                    } else {
                        //do nothing else.
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * Same flow as SectionLoadUpdateWorkerTask with the dynamic command; its param carries the
     * article count set by SectionUpdateArticleIdWorkerTask.
     */
    private class SectionLoadUpdateDynamicWorkerTask extends com.sina.shiye.util.Worker {
        private GetSectionInfoMsg param;

        public SectionLoadUpdateDynamicWorkerTask(GetSectionInfoMsg p) {
            param = p;
        }

        @Override
        protected Object processResult(Object data) {
            SectionLoadUpdateDynamicCommand cmd = new SectionLoadUpdateDynamicCommand(FriendReadActivity.this);
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer progress) {
        }

        @Override
        protected void handResult(Object result) {
            if (mWaitLoadCompletedWork) {
                if (result == null) {
                    new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                }
                if (result instanceof SectionLoadUpdateDynamicCommand) {
                    final SectionLoadUpdateDynamicCommand rs = (SectionLoadUpdateDynamicCommand) result;
                    if (rs.getResult() instanceof ErrorMsg) {
                        final ErrorMsg result1 = (ErrorMsg) rs.getResult();
                        new com.sina.shiye.ui.FriendReadActivity.LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                    } else if (rs.getResult() instanceof List) {
                        setLoadWaitCompletedWork(false);
                        Section section = param.getSection();
                        @SuppressWarnings("unchecked")
                        ArrayList<Status> list = (ArrayList<Status>) rs.getResult();
                        go2Composing(section, list);
                    } else {
                        //do nothing else.
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * First step for dynamic sections: fetches the section's article id list and passes its size
     * on as the section count. Example: 25 ids give setSectionCount("25") and a
     * SectionLoadUpdateDynamicWorkerTask; a null result or an ErrorMsg falls back to local data.
     */
    private class SectionUpdateArticleIdWorkerTask extends com.sina.shiye.util.Worker {
        private Section mSection;

        public SectionUpdateArticleIdWorkerTask(Section section) {
            mSection = section;
        }

        @Override
        protected Object processResult(Object data) {
            SectionUpdateArticleIdCommand cmd = new SectionUpdateArticleIdCommand(FriendReadActivity.this);
            GetSectionArticleIdListMsg params = new GetSectionArticleIdListMsg();
            params.setSection_id(mSection.getId_());
            return cmd.initWithTarget(params);
        }

        @Override
        protected void progressUpdate(Integer progress) {
        }

        @Override
        protected void handResult(Object result) {
            if (mWaitLoadCompletedWork) {
                if (result == null) {
                    GetSectionInfoMsg param = new GetSectionInfoMsg();
                    param.setSection(mSection);
                    new com.sina.shiye.ui.FriendReadActivity.LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                }
                if (result instanceof SectionUpdateArticleIdCommand) {
                    final SectionUpdateArticleIdCommand rs = (SectionUpdateArticleIdCommand) result;
                    if (rs.getResult() instanceof ErrorMsg) {
                        final ErrorMsg result1 = (ErrorMsg) rs.getResult();
                        GetSectionInfoMsg param = new GetSectionInfoMsg();
                        param.setSection(mSection);
                        new com.sina.shiye.ui.FriendReadActivity.LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                    } else if (rs.getResult() instanceof List) {

                        @SuppressWarnings("unchecked")
                        List<String> list = (List<String>) rs.getResult();
                        int count = list.size();
                        GetSectionInfoMsg param = new GetSectionInfoMsg();
                        param.setSection(mSection);
                        param.setSectionCount(String.valueOf(count));
                        new com.sina.shiye.ui.FriendReadActivity.SectionLoadUpdateDynamicWorkerTask(param).startRunTask(null, mLoadingView);
                    } else {
                        //do nothing else.
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * Loads the friend's profile by id and fills both headers: the list header and the privacy-off
     * panel get the name and description, and the avatar loads from the profile's source URL or,
     * when there is none, through queryLargeAvator. An ErrorMsg leaves the headers as they are.
     */
    private class GetWeiboUserInfoWorkerTask extends com.sina.shiye.util.Worker {
        private String mUserID;

        public GetWeiboUserInfoWorkerTask(String userid) {
            mUserID = userid;
        }

        @Override
        protected Object processResult(Object data) {
            WeiboUserShowCommand cmd = new WeiboUserShowCommand(FriendReadActivity.this);
            String params = mUserID;
            return cmd.initWithTarget(params);
        }

        @Override
        protected void progressUpdate(Integer progress) {
        }

        @Override
        protected void handResult(Object result) {
            if (result instanceof WeiboUserShowCommand) {
                final WeiboUserShowCommand rs = (WeiboUserShowCommand) result;
                if (rs.getResult() instanceof ErrorMsg) {
                    final ErrorMsg result1 = (ErrorMsg) rs.getResult();
                } else if (rs.getResult() instanceof User) {
                    User friend = (User) rs.getResult();
                    if (friend != null) {
                        mNameText.setText(friend.getUsername());
                        mDescription.setText(friend.getDescription());
                        // Later requests that read mFriendId, such as history pages and the
                        // section list, use the uid returned here.
                        mFriendId = friend.getUid();
                        mPrivacyOffNameText.setText(friend.getUsername());
                        mPrivacyOffNameText.setShadowLayer(1, 0, 1, 0x63000000);
                        mPrivacyOffDescriptionText.setText(friend.getDescription());
                        mPrivacyOffDescriptionText.setShadowLayer(1, 0, 1, 0x63000000);
                        // A missing avatar object throws inside the try and leaves laurl null,
                        // which sends the flow to queryLargeAvator.
                        String laurl = null;
                        try {
                            laurl = friend.getAvator().getSource_url();
                        } catch (Exception e) {
                        }

                        // mAvatorUrl is set before getBitMap so both views use the avatar
                        // settings.
                        if (laurl != null && laurl.length() > 0) {
                            mAvatorUrl = laurl;
                            getBitMap(mAvatorUrl, mAvator);
                            getBitMap(mAvatorUrl, mPrivacyOffHeadImage);
                        } else {
                            //加载大头像
                            queryLargeAvator(mFriendId);
                        }
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * Fetches subscriber counts for the friend's sections. processResult joins the ids of
     * mSectionList with commas into one parameter, and an empty list sends an empty string.
     * handResult stores the map in mScoreList and rebinds rows only when it has entries; its
     * finally block clears isUpdateDataing and the loading view.
     */
    private class SectionsSubscribedNumWorkerTask extends Worker {

        public SectionsSubscribedNumWorkerTask() {

        }

        @Override
        protected Object processResult(Object data) {
            // 设置参数
            SectionNumsCommand cmd = new SectionNumsCommand(
                    FriendReadActivity.this);
            ArrayList<String> params = new ArrayList<>();
            StringBuilder builder = new StringBuilder();
            if (mSectionList == null || mSectionList.isEmpty()) {
                // do nothing
            } else {
                for (int i = 0; i < mSectionList.size(); i++) {
                    Section s = mSectionList.get(i);
                    builder.append(s.getId_());
                    if (i != mSectionList.size() - 1) {
                        builder.append(",");
                    }
                }
            }
            String section_list = builder.toString();
            params.add(section_list);
            return cmd.initWithTarget(params);

        }

        @Override
        protected void progressUpdate(Integer progress) {

        }

        @Override
        protected void handResult(Object result) {
            // The loading view is hidden for any result, including null; the flag is cleared only
            // in the finally below, which runs for a SectionNumsCommand result.
            mLoadingView.setVisibility(View.GONE);
            if (result instanceof SectionNumsCommand) {
                final SectionNumsCommand rs = (SectionNumsCommand) result;
                try {
                    if (rs.getResult() instanceof ErrorMsg) {
                        final ErrorMsg result1 = (ErrorMsg) rs.getResult();
                    } else if (rs.getResult() instanceof HashMap) {
                        mScoreList = (HashMap<String, String>) rs.getResult();
                        if (mScoreList != null && !mScoreList.isEmpty()) {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // 数据构造失败
                    }
                } finally {
                    isUpdateDataing = false;
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {
        }
    }

    /**
     * Fetches the friend's sections (target_id = friend id, force_init "1") and prepares
     * mSectionList. A null result clears the flag; an ErrorMsg or an empty list changes nothing
     * else; a non-empty list is reordered, filtered, sent for subscriber counts and, if the
     * sections tab is current, appended to the adapter. The finally block clears the flag and
     * hides the loading view.
     */
    private class FriendSectionGetListWorkerTask extends Worker {
        private String userid;

        public FriendSectionGetListWorkerTask(String userid) {
            this.userid = userid;
        }

        @Override
        protected Object processResult(Object data) {
            // 设置参数
            SectionGetCommand cmd = new SectionGetCommand(FriendReadActivity.this);
            SectionGetPostInfo params = new SectionGetPostInfo();

            params.setTarget_id(userid);
            params.setForce_init("1");

            return cmd.initWithTarget(params);
        }

        @Override
        protected void progressUpdate(Integer progress) {
        }

        @Override
        protected void handResult(Object result) {
            if (result == null) {
                isUpdateDataing = false;
                mLoadingView.setVisibility(View.GONE);
            }
            mLoadingView.setVisibility(View.GONE);
            if (result instanceof SectionGetCommand) {
                final SectionGetCommand rs = (SectionGetCommand) result;
                try {
                    if (rs.getResult() instanceof ErrorMsg) {
                        final ErrorMsg result1 = (ErrorMsg) rs.getResult();

                    } else if (rs.getResult() instanceof ArrayList) {
                        if (rs.getResult() == null || ((ArrayList) rs.getResult()).isEmpty()) {
                            // do nothing
                        } else {
                            mFirstTab2 = false;
                            mSectionList = (ArrayList<Section>) rs.getResult();

                            String mLoginState;
                            if (DataCenter.shareInstance().isUserLogin()) {
                                mLoginState = "user";
                            } else {
                                mLoginState = "guest";
                            }
                            // Reorders so that sections the current user has not subscribed to
                            // come first, then the ones already subscribed, each group in the
                            // friend's order. Example: friend list A, B, C with B already
                            // subscribed gives A, C, B.
                            LinkedList<String> mySections = Util.getSubscribedSectionList(mContext, mLoginState);
                            ArrayList<Section> sections = new ArrayList<Section>();
                            for (int i = 0; i < mSectionList.size(); i++) {
                                if (mySections.indexOf(mSectionList.get(i).getId_()) == -1) {
                                    sections.add(mSectionList.get(i));
                                }
                            }
                            mSectionList.removeAll(sections);
                            sections.addAll(mSectionList);
                            mSectionList = sections;
                            // Removes the sections with ids "962" and "1556". The index advances
                            // only when nothing is removed, so two matches in a row are both
                            // caught.
                            for (int i = 0; i < mSectionList.size(); ) {
                                if ("962".equals(mSectionList.get(i).getId_()) || ("1556").equals(mSectionList.get(i).getId_())) {
                                    mSectionList.remove(i);
                                } else {
                                    i++;
                                }
                            }
                            // Counts are requested for the final list;
                            // SectionsSubscribedNumWorkerTask reads mSectionList, which now holds
                            // it.
                            querySubscribedSectionsNumFromNetwork(mSectionList);
                            // If the user has left the sections tab, the list is kept for later
                            // and the adapter rows are not touched.
                            if (mCurrentTag.equals(TAB_HISSECTION)) {
                                mAdapter.setList(mSectionList);
                                mAdapter.setTabButton(TAB_HISSECTION);
                                mAdapter.notifyDataSetChanged();
                            }
                        }


                    } else {
                        // 数据构造失败

                    }

                } finally {
                    isUpdateDataing = false;
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {
        }
    }

    /**
     * Loads one page of the friend's history. processResult asks for MAX_ARTICLES statuses of
     * section "h_" + friend id, with the last loaded status id as the max id. handResult maps
     * error codes to the empty view, the end-of-history toast or the privacy panel, and appends
     * pages that arrive to mFriendReadList and, on the history tab, to the adapter.
     */
    private class FriendReadListWorkerTask extends Worker {
        private final Section section = new Section();
        private String userid;

        public FriendReadListWorkerTask(String userid) {
            this.userid = userid;
        }

        @Override
        protected Object processResult(Object data) {
            // 设置参数
            section.setId_("h_" + userid);

            UpdateHistoryCommand mUpdateCommand = new UpdateHistoryCommand(FriendReadActivity.this);
            GetSectionInfoMsg mGetSectionInfoMsg = new GetSectionInfoMsg();
            mGetSectionInfoMsg.setSection(section);
            // Example: with statuses s1 to s12 loaded, the next request carries s12's id as max
            // id; with none loaded it carries an empty max id.
            if (mFriendReadList == null || mFriendReadList.isEmpty()) {
                mGetSectionInfoMsg.setSectionMaxId("");
            } else {
                mGetSectionInfoMsg.setSectionMaxId(mFriendReadList.get(mFriendReadList.size() - 1).getId_());
            }
            mGetSectionInfoMsg.setSectionCount(String.valueOf(MAX_ARTICLES));
            return mUpdateCommand.initWithTarget(mGetSectionInfoMsg);
        }

        @Override
        protected void progressUpdate(Integer progress) {
        }

        @Override
        protected void handResult(Object result) {
            if (result == null) {
                isUpdateDataing = false;
                mLoadingView.setVisibility(View.GONE);
            }

            if (result instanceof UpdateHistoryCommand) {
                final UpdateHistoryCommand rs = (UpdateHistoryCommand) result;
                try {
                    if (rs.getResult() instanceof ErrorMsg) {
                        final ErrorMsg err = (ErrorMsg) rs.getResult();
                        // Both codes mean no history came back. Before any page arrived the empty
                        // view shows on the history tab; after one, the footer is hidden and the
                        // end-of-history toast appears.
                        if (err.getErrMsg().equals("no available update") || err.getErrMsg().equals("no_friend_use_friend_read")) {
                            if (!hasFriendReadHis) {
                                if (mCurrentTag.equals(TAB_HISTORY)) {
                                    mNoFriendReadHisView.setVisibility(View.VISIBLE);
                                } else {
                                    mNoFriendReadHisView.setVisibility(View.GONE);
                                }
                            } else {
                                mLoadMoreView.setVisibility(View.GONE);
                                Toast.makeText(FriendReadActivity.this, "没有该好友的更多阅读信息", Toast.LENGTH_SHORT).show();
                            }
                        } else if (err.getErrMsg().equals("open_privacy_required")) {
                            // The server asks for the privacy setting, so the panel is shown and
                            // its history label darkened, as getPrivacy does for any value other
                            // than "on".
                            showPrivacySet();
                            final TextView friend_read_text_privacy_off = (TextView) findViewById(R.id.friend_read_text_privacy_off);
                            friend_read_text_privacy_off.setTextColor(Color.rgb(51, 51, 5));
                            friend_read_text_privacy_off.setShadowLayer(1, 0, 1,
                                    0xFFFFFFFF);
                        } else if (err.getErrMsg().equals("no_data_update")) {
                            // Hides only the footer spinner; the load prompt stays as the click
                            // handler left it when the request started.
                            mLoadMoreViewLoading.setVisibility(View.GONE);
                            Toast.makeText(FriendReadActivity.this, "没有该好友的更多阅读信息", Toast.LENGTH_SHORT).show();
                        } else {
                        }
                    } else if (rs.getResult() instanceof ArrayList) {
                        // Statuses without an article are dropped, so a page of 12 may add fewer
                        // rows. The first page becomes mFriendReadList and the adapter is set on
                        // the list again; later pages are appended to it.
                        mFirstTab1 = false;
                        final ArrayList<Status> statusList = new ArrayList<Status>();
                        final ArrayList<Status> tempStatusList = (ArrayList<Status>) rs.getResult();
                        for (Status status : tempStatusList) {
                            if (status != null && status.getArticle() != null) {
                                statusList.add(status);
                            }
                        }
                        if (mFriendReadList != null && !mFriendReadList.isEmpty()) {
                            mFriendReadList.addAll(statusList);
                        } else {
                            mFriendReadList = statusList;
                            mListView.setAdapter(mAdapter);
                        }
                        // Only this page is appended to the adapter, because earlier pages are
                        // already among its rows.
                        if (mCurrentTag.equals(TAB_HISTORY)) {
                            mAdapter.setList(statusList);
                            mAdapter.notifyDataSetChanged();
                            // The empty view appears only when the raw page was empty and nothing
                            // is loaded; the footer shows only if this page kept at least one
                            // status. Example: a page of 12 with 3 lacking articles shows 9 rows
                            // and the footer; a page whose statuses all lack articles hides the
                            // footer.
                            if (tempStatusList.size() == 0 &&
                                    (mFriendReadList == null || mFriendReadList.isEmpty())) {
                                mNoFriendReadHisView.setVisibility(View.VISIBLE);
                                Toast.makeText(FriendReadActivity.this, "无更多内容", Toast.LENGTH_SHORT).show();
                            } else {
                                mNoFriendReadHisView.setVisibility(View.GONE);
                                if (statusList.size() == 0) {
                                    mLoadMoreView.setVisibility(View.GONE);
                                } else {
                                    mLoadMoreView.setVisibility(View.VISIBLE);
                                    mLoadMoreViewLoad.setVisibility(View.VISIBLE);
                                    mLoadMoreViewLoading.setVisibility(View.GONE);
                                }
                            }
                        }
                        hasFriendReadHis = true;
                        mListView.setVisibility(View.VISIBLE);
                    } else {
                        // 数据构造失败
                    }

                } finally {
                    // Clears the flag for every UpdateHistoryCommand result; the null case is
                    // cleared above.
                    isUpdateDataing = false;
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {
        }
    }

    /**
     * Sends the privacy value, "on" unless a non-null other value is given. The PrivacySetCommand
     * is created once and kept on the activity for later calls. A null or error result brings the
     * privacy panel back; success with "on" hides it and loads the history; success with another
     * value shows the panel.
     */
    private class PrivacySetWorkerTask extends com.sina.shiye.util.Worker {
        private String mPrivacy = PRIVACY_ON;


        public PrivacySetWorkerTask(String mPrivacy) {
            if (mPrivacy != null) {
                this.mPrivacy = mPrivacy;
            }
        }

        @Override
        protected Object processResult(Object data) {
            if (mPrivacySetCommand == null) {
                mPrivacySetCommand = new PrivacySetCommand(FriendReadActivity.this);
            }
            WeiboSetPrivacyParams mPrivacyParams = new WeiboSetPrivacyParams();
            mPrivacyParams.setPrivacy(mPrivacy);
            return mPrivacySetCommand.initWithTarget(mPrivacyParams);
        }

        @Override
        protected void progressUpdate(Integer progress) {
        }

        @Override
        protected void handResult(Object result) {
            if (result == null) {
                showPrivacySet();
                mLoadingView.setVisibility(View.GONE);
            }
            if (result instanceof PrivacySetCommand) {
                final PrivacySetCommand rs = (PrivacySetCommand) result;
                if (rs.getResult() instanceof ErrorMsg) {
                    final ErrorMsg result1 = (ErrorMsg) rs.getResult();
                    mLoadingView.setVisibility(View.GONE);
                    showPrivacySet();
                } else if (mPrivacy.equals(PRIVACY_ON)) {
                    hidePrivacySet();
                    updateFriendReadList();
                } else {
                    showPrivacySet();
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {

        }
    }

    /**
     * Asks the server for the privacy status when DataCenter has none cached. The
     * PrivacyGetCommand is created once and reused. A null or error result shows the panel;
     * otherwise the result is read as PrivacyGetData, and "on" hides the panel and loads the
     * history.
     */
    private class PrivacyGetWorkerTask extends Worker {

        public PrivacyGetWorkerTask() {

        }

        @Override
        protected Object processResult(Object data) {
            // 设置参数
            if (mPrivacyGetCommand == null) {
                mPrivacyGetCommand = new PrivacyGetCommand(
                        FriendReadActivity.this);
            }
            return mPrivacyGetCommand.initWithTarget(null);
        }

        @Override
        protected void progressUpdate(Integer progress) {

        }

        @Override
        protected void handResult(Object result) {
            if (result == null) {
                showPrivacySet();
            }
            if (result instanceof PrivacyGetCommand) {
                final PrivacyGetCommand rs = (PrivacyGetCommand) result;
                if (rs.getResult() instanceof ErrorMsg) {
                    final ErrorMsg result1 = (ErrorMsg) rs.getResult();
                    showPrivacySet();
                } else {
                    PrivacyGetData data = (PrivacyGetData) rs.getResult();
                    if (data.getResult().equals(PRIVACY_ON)) {
                        hidePrivacySet();
                        updateFriendReadList();
                    } else {
                        showPrivacySet();
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {
        }
    }

    /**
     * Backs the list for both tabs. mList holds adapter rows: index 0 is an empty-string
     * placeholder drawn as the tab row, and data follow, Status items or Section items depending
     * on mCurrentTag; while mFirstTab1 or mFirstTab2 is true an extra placeholder draws the
     * default layout. Callers clear mList and add placeholders before appending data.
     */
    private class FriendReadAdapter extends BaseAdapter {
        private List mList = new ArrayList();
        private Context context;

        /**
         * 构造函数
         *
         * @param context context
         */
        public FriendReadAdapter(Context context) {
            this.context = context;
            mList.add("");
            mCurrentTag = TAB_HISTORY;
        }

        /**
         * Appends to the current rows rather than replacing them, so callers clear the list first
         * when switching tabs.
         */
        public void setList(List aList) {
            this.mList.addAll(aList);
        }

        /**
         * Adds one placeholder row, used for the tab row at index 0 and, before the first data
         * arrive, for the default row.
         */
        public void initTabSite() {
            this.mList.add("");
        }

        public void removeItem(int position) {
            mList.remove(position);
        }

        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Row 0 is inflated fresh each time and styled by initTabHeader. Other rows show the
         * default layout until the first data for the tab arrive; after that a recycled view is
         * reused only when its tag is the holder type of the current tab, because both tabs share
         * this list with different row layouts. Example: after switching from sections to history,
         * a recycled section row carries a ViewSectionHolder tag, so a new history row is
         * inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if (mList != null && position >= 0 && position < mList.size()) {
                if (position == 0) {
                    convertView = mInflater.inflate(R.layout.vw_friend_read_tab, null);
                    initTabHeader(convertView);

                    view = convertView;

                } else {
                    Object data = getItem(position);

                    if (mCurrentTag.equals(TAB_HISTORY)) {
                        if (mFirstTab1) {
                            convertView = mInflater.inflate(R.layout.vw_friend_read_list_item_default, null);
                            view = convertView;
                        } else {
                            if (convertView == null || !(convertView.getTag() instanceof ViewHolderHistory)) {
                                convertView = mInflater.inflate(R.layout.vw_friend_read_list_item, null);
                            }
                            if (data instanceof Status) {
                                updateHistoryView((Status) data, convertView, position);
                            }
                            view = convertView;
                        }
                    } else if (mCurrentTag.equals(TAB_HISSECTION)) {
                        if (mFirstTab2) {
                            convertView = mInflater.inflate(R.layout.vw_friend_read_list_item_default, null);
                            view = convertView;
                        } else {
                            if (convertView == null || !(convertView.getTag() instanceof ViewSectionHolder)) {
                                convertView = mInflater.inflate(R.layout.vw_friend_read_section_list_item, null);
                            }

                            if (data instanceof Section) {
                                updateSectionView((Section) data, convertView, position);
                            }
                            view = convertView;
                        }
                    } else {
                        view = convertView;
                    }

                }
            }
            return view;
        }

        /**
         * Styles the tab row inside the list and the floating tab bar of the activity together
         * from mCurrentTag: the current tab gets the darker text and a visible indicator, the
         * other grey text and an INVISIBLE indicator, which keeps its layout space. The click
         * listeners of both tabs in this row are bound again and route to setTabButton.
         */
        private void initTabHeader(View view) {

            vw_friend_read_text_left = (ImageView) view.findViewById(R.id.vw_friend_read_text_left);
            vw_friend_section_text_right = (ImageView) view.findViewById(R.id.vw_friend_section_text_right);
            final View mHistoryView = view.findViewById(R.id.friend_read);
            final View mHisSectionView = view.findViewById(R.id.friend_section);
            final TextView mHistoryText = (TextView) view.findViewById(R.id.friend_read_text);
            mHistoryText.setTextColor(Color.rgb(51, 51, 5));

            TextView mHisSectionText = (TextView) view.findViewById(R.id.friend_section_text);
            mHisSectionText.setTextColor(Color.rgb(51, 51, 5));
            if (mCurrentTag.equals(TAB_HISTORY)) {
                try {
                    mHistoryText.setTextColor(Color.rgb(51, 51, 5));
                    mHistoryText.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
                    if (vw_friend_read_text_left != null) {
                        vw_friend_read_text_left.setVisibility(View.VISIBLE);
                    }
                    mHisSectionText.setTextColor(Color.rgb(153, 153, 153));
                    mHisSectionText.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
                    if (vw_friend_section_text_right != null) {
                        vw_friend_section_text_right.setVisibility(View.INVISIBLE);
                    }
                    if (mHistoryTitleText != null) {
                        mHistoryTitleText.setTextColor(Color.rgb(51, 51, 5));
                        mHistoryTitleText.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
                    }
                    if (vw_friend_read_text_left != null) {
                        friend_read_text_left.setVisibility(View.VISIBLE);
                    }
                    if (vw_friend_read_text_left != null) {
                        mHisSectionTitleText.setTextColor(Color.rgb(153, 153, 153));
                        mHisSectionTitleText.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
                    }
                    if (friend_section_text_right != null) {
                        friend_section_text_right.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mHistoryText.setTextColor(Color.rgb(153, 153, 153));
                mHisSectionText.setTextColor(Color.rgb(51, 51, 5));
                mHistoryTitleText.setTextColor(Color.rgb(153, 153, 153));
                mHisSectionTitleText.setTextColor(Color.rgb(51, 51, 5));

                mHistoryText.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
                mHisSectionText.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
                mHistoryTitleText.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
                mHisSectionTitleText.setShadowLayer(1, 0, 1, 0xFFFFFFFF);
                if (vw_friend_read_text_left != null) {
                    vw_friend_read_text_left.setVisibility(View.INVISIBLE);
                }
                if (vw_friend_section_text_right != null) {
                    vw_friend_section_text_right.setVisibility(View.VISIBLE);
                }
                if (friend_read_text_left != null) {
                    friend_read_text_left.setVisibility(View.INVISIBLE);
                }
                if (friend_section_text_right != null) {
                    friend_section_text_right.setVisibility(View.VISIBLE);
                }
            }

            mHistoryView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("FriendReadActivity$mHistoryView.onClick v = [" + v + "]");
                    setTabButton(TAB_HISTORY);
                }
            });
            mHisSectionView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    System.out.println("FriendReadActivity$mHisSectionView.onClick v = [" + v + "]");
                    setTabButton(TAB_HISSECTION);
                }
            });
        }

        /**
         * Switches tabs unless a load is running. With the cached privacy "off", the history tab
         * is cleared to one placeholder row and the privacy panel shown, while the sections tab
         * only hides the panel. Otherwise, including when no status is cached, the rows are
         * rebuilt for the chosen tab: cached data are appended and the flag cleared at once, or
         * the loading view shows and the query runs, its worker clearing the flag.
         */
        private void setTabButton(String tab) {
            System.out.println("FriendReadActivity$FriendReadAdapter.setTabButton(" + isUpdateDataing + ") tab = [" + tab + "]");
            if (!isUpdateDataing) {
                String privacy = null;
                if (dataCenter.getPrivacyStatus() != null && !TextUtils.isEmptyOrBlank(dataCenter.getPrivacyStatus().getResult())) {
                    privacy = dataCenter.getPrivacyStatus().getResult();
                }
                System.out.println("FriendReadActivity$FriendReadAdapter.setTabButton privacy = [" + privacy + "]");
                if (PRIVACY_OFF.equals(privacy)) {
                    if (tab.equals(TAB_HISTORY)) {
                        mList.clear();
                        mAdapter.initTabSite();
                        mAdapter.notifyDataSetChanged();
                        mCurrentTag = TAB_HISTORY;
                        mPravicyView.setVisibility(View.VISIBLE);
                        showPrivacySet();
                    } else {
                        hidePrivacySet();
                        mPravicyView.setVisibility(View.GONE);
                    }
                } else {
                    if (tab.equals(TAB_HISTORY)) {
                        System.out.println("FriendReadActivity$FriendReadAdapter.setTabButton(" + isUpdateDataing + ") tab = [" + tab + "]");
                        if (!isUpdateDataing) {
                            isUpdateDataing = true;
                            mList.clear();
                            mCurrentTag = TAB_HISTORY;
                            mAdapter.initTabSite();
                            // The second placeholder makes getView draw the default row while
                            // mFirstTab1 is still true; when no history is cached the rows are
                            // reset to one placeholder before querying.
                            if (mFirstTab1) {
                                mAdapter.initTabSite();
                            }
                            mAdapter.notifyDataSetChanged();
                            if (mFriendReadList == null || mFriendReadList.size() == 0) {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingTextView.setText(R.string.loading_friend_info);
                                mList.clear();
                                mAdapter.initTabSite();
                                mAdapter.notifyDataSetChanged();
                                updateFriendReadList();
                            } else {
                                // Cached history is shown again with the footer, so more pages can
                                // still be requested.
                                mLoadMoreView.setVisibility(View.VISIBLE);
                                mLoadingTextView.setText(R.string.loading_friend_info);
                                mAdapter.setList(mFriendReadList);
                                mAdapter.notifyDataSetChanged();
                                isUpdateDataing = false;
                            }
                        }
                    } else if (tab.equals(TAB_HISSECTION)) {
                        if (!isUpdateDataing) {
                            isUpdateDataing = true;
                            mNoFriendReadHisView.setVisibility(View.GONE);
                            mLoadMoreView.setVisibility(View.GONE);
                            mList.clear();
                            mCurrentTag = TAB_HISSECTION;
                            mAdapter.initTabSite();
                            if (mFirstTab2) {
                                mAdapter.initTabSite();
                            }
                            mAdapter.notifyDataSetChanged();
                            if (mSectionList == null || mSectionList.size() == 0) {
                                mLoadingView.setVisibility(View.VISIBLE);
                                mLoadingTextView.setText(R.string.loading_friend_sub);
                                mList.clear();
                                mAdapter.initTabSite();
                                mAdapter.notifyDataSetChanged();
                                queryFriendSections();
                            } else {
                                mAdapter.setList(mSectionList);
                                mAdapter.notifyDataSetChanged();
                                isUpdateDataing = false;
                            }
                        }
                    }
                }
            }
        }

        private void initHistoryViewHolder(ViewHolderHistory holder, View convertView) {
            holder.time = (TextView) convertView.findViewById(R.id.time_view_text);
            holder.title = (TextView) convertView.findViewById(R.id.friend_read_title);
            holder.divider1 = (ImageView) convertView.findViewById(R.id.divider1);
            holder.bot_line1 = (ImageView) convertView.findViewById(R.id.bot_line1);
        }

        /**
         * The holder is stored as the tag, which also tells getView this view has the history
         * layout. An empty time leaves the time blank; a time of "0" is replaced by the current
         * time, so the elapsed time shown is zero. Titles pass through Html.fromHtml, so markup in
         * a title renders as styled text. The bottom line shows only on the last adapter row;
         * example: a placeholder plus 12 statuses gives getCount 13, so position 12 gets it.
         */
        private void updateHistoryView(Status item, View convertView, int position) {
            ViewHolderHistory holder = (ViewHolderHistory) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolderHistory();
                initHistoryViewHolder(holder, convertView);
            }
            convertView.setTag(holder);

            if (item == null || item.getTime() == null || item.getTime().equals("")) {
                holder.time.setText(null);
            } else {
                if (position == 0) {
                    holder.divider1.setVisibility(View.VISIBLE);
                } else {
                    holder.divider1.setVisibility(View.GONE);
                }
                long currentTime = Util.getCurrentTime();
                long originTime = Long.valueOf(item.getTime());
                if (item.getTime().equals("0")) {
                    originTime = Util.getCurrentTime();
                }
                holder.time.setText(Util.getArticleTimeLength(currentTime, originTime));
            }


            if (item == null || item.getArticle() == null || item.getArticle().getTitle() == null) {
                holder.title.setText(null);
            } else {
                String title = item.getArticle().getTitle();
                holder.title.setText(Html.fromHtml(title));
            }

            if (position == getCount() - 1) {
                holder.bot_line1.setVisibility(View.VISIBLE);
            } else {
                holder.bot_line1.setVisibility(View.GONE);
            }
        }

        /**
         * Binds a section row. A newspaper section uses the built-in newspaper icon; others load
         * their icon URL through getBitMap, which applies the 40 dp rounded settings because the
         * URL differs from the avatar's. The add button is grey and disabled when the id is
         * already subscribed. Its click listener is bound again on each call because a recycled
         * view may now show a different section.
         */
        private void updateSectionView(final Section data, View convertView, int position) {
            ViewSectionHolder holder = (ViewSectionHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewSectionHolder();
                initViewHolder(holder, convertView);
            }
            convertView.setTag(holder);

            if (holder.image != null) {
                if (data.getDisplay_type().equals(NEWSPAPER_TYPE)) {
                    holder.image.setImageResource(R.drawable.icon_newpaper);
                } else {
                    getBitMap(data.getIcon(), holder.image);
                }
            }

            if (holder.imgeBtn != null) {
                if (mSubscribedSections.contains(data.getId_())) {
                    holder.imgeBtn.setImageResource(R.drawable.added_gray);
                    holder.imgeBtn.setEnabled(false);
                } else {
                    holder.imgeBtn.setImageResource(R.drawable.subscribe_add);
                    holder.imgeBtn.setEnabled(true);
                    holder.imgeBtn.setVisibility(View.VISIBLE);
                    holder.subscribed.setVisibility(View.GONE);
                }

                holder.imgeBtn.setTag(data);
                holder.imgeBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        // Rechecks the subscription at tap time, since the row may have been drawn
                        // before another tap added it.
                        if (!mSubscribedSections.contains(data.getId_())) {
                            // At 40 or more saved ids the dialog explains the limit and nothing is
                            // added.
                            if (mSubscribedSections.size() >= MAX_SUBSCRIBE_NUM) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle(R.string.warnning);
                                builder.setMessage(R.string.sub_too_much);
                                builder.setNeutralButton(R.string.user_know, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                builder.create();
                                builder.show();
                            } else {
                                // The subscription is saved first; the button fades out, switches
                                // to the grey disabled image when the fade ends, then fades back
                                // in. The "update" broadcast carries FROM_FRIEND as its params
                                // extra.
                                addSubscribeSection(data);
                                Animation fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    public void onAnimationEnd(Animation animation) {
                                        Animation fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in);
                                        ((ImageButton) v).setImageResource(R.drawable.added_gray);
                                        v.setEnabled(false);
                                        v.startAnimation(fadeIn);
                                    }
                                });
                                v.startAnimation(fadeOut);
                                final Intent intent = new Intent();
                                intent.putExtra("params", FROM_FRIEND);
                                intent.setAction("update");
                                sendBroadcast(intent);
                            }
                        }
                    }
                });
            }

            if (holder.text != null) {
                holder.text.setText(data.getName());
            }

            // The count line is written only after mScoreList has entries; ids missing from the
            // map show "0". Example: a map holding "15" for id a gives "15" plus the subscribe_num
            // text on a's row, and "0" plus that text on any other row.
            if (holder.desc != null
                    && mScoreList != null && !mScoreList.isEmpty()) {
                final String id = data.getId_();
                holder.desc.setText((mScoreList.get(id) == null ? "0" : mScoreList.get(id)) + getString(R.string.subscribe_num));
            }
        }

        private void initViewHolder(ViewSectionHolder holder, View convertView) {
            holder.image = (ImageView) convertView.findViewById(R.id.category_detail_item_icon);
            holder.text = (TextView) convertView.findViewById(R.id.category_detail_item_title);
            holder.desc = (TextView) convertView.findViewById(R.id.category_detail_item_num);
            holder.subscribed = (TextView) convertView.findViewById(R.id.category_detail_item_sub_text);
            holder.imgeBtn = (ImageButton) convertView.findViewById(R.id.category_detail_item_btn);
        }

        /**
         * Child views cached on a section row; the holder's class also marks the row's layout for
         * getView.
         */
        class ViewSectionHolder {
            ImageView image;
            ImageView flag;
            TextView text;
            TextView subscribed;
            TextView desc;
            ImageButton imgeBtn;
        }

        /**
         * Child views cached on a history row; getView checks for this class before reusing a
         * recycled view on the history tab.
         */
        class ViewHolderHistory {
            TextView title;
            TextView time;
            ImageView divider1;
            ImageView bot_line1;
        }

    }

    /**
     * Sets up the image fetcher with a cache directory named "thumbs" and a memory cache share of
     * 0.25. Its defaults, 40 dp, round 8 and the reading face placeholder, match the section icon
     * settings in getBitMap, which overrides them for the avatar.
     */
    private void initImageFetcher() {

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(this, 0.25f);

        mImageFetcher = new ImageFetcher(this, Util.dip2px(this, 40));
        mImageFetcher.setLoadingImage(R.drawable.face_small_reading);
        mImageFetcher.setRound(8);
        mImageFetcher.addImageCache(cacheParams);
    }

}
