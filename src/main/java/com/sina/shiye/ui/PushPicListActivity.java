/*
 * Shows one section's picture posts as a two-column list, with paging, pull-to-refresh,
 * subscription and swipe gestures. onCreate wires the views and asks for the section's info in the
 * background. That result decides between a network update and a local load; dynamic sections
 * first fetch article ids and then the articles. Every successful load ends in showContent, which
 * fills mStatusList and the adapter. Paging, subscribing and refreshing share mPage, mIsAdding,
 * mNoMoreNews, max_id, mSectionList and the footer's text, which loadMore and onFling read as a
 * state switch. onStop cancels running tasks, and the lifecycle methods pause, flush and close the
 * section's image cache.
 */
package com.sina.shiye.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.data.SettingVariables;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.QueryParamsBuilder;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.SectionInfoCommand;
import com.sina.wboard.command.SectionLoadMoreCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.command.SectionLoadUpdateDynamicCommand;
import com.sina.wboard.command.SectionUpdateArticleIdCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionInfoPostInfo;
import com.sina.wboard.dataCenterDefine.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the PullDownView update handler through onUpdate, and as a gesture listener that
 * dispatchTouchEvent feeds with every touch event.
 */
public class PushPicListActivity extends BaseTitleActivity implements PullDownView.UpdateHandle,
        GestureDetector.OnGestureListener {
    private ListView mListView;
    private ImageFetcher mImageFetcher;
    /**
     * Each background task is kept in a field so that onStop can cancel it if it is still running.
     */
    private AsyncTask mLocLoadSectionTask = null;
    private AsyncTask mSectionInfoTask=null;
    private AsyncTask mArticleIdTask = null;
    private AsyncTask mNetLoadSectionTask = null;
    private AsyncTask mNetLoadDynamicSectionTask = null;
    private AsyncTask mSectionLoadMoreTask = null;
    protected View mFooterView;
    protected View mFooterBar;
    private TextView mLoadMoreTextView;
    private View mLoadingView;
    private PullDownView mPullDownView = null;
    private PictureListAdapter mAdapter;
    /**
     * True while a page is being fetched; initFooterSkin then shows the progress bar and the
     * loading text. showContent and LoadMoreStatusTask set it back to false.
     */
    private boolean mIsAdding = false;
    /**
     * Set by showContent when a later page leaves the total not a multiple of MAX_PIC; from then
     * on initFooterSkin hides the footer bar.
     */
    private boolean mNoMoreNews = false;
    private View mBackButton;
    /**
     * A value of 1 means a fresh load, so showContent clears the old list before adding. loadMore
     * and loadMoreCompose work it out from the adapter's row count.
     */
    private int mPage = 1;
    /**
     * Page size in statuses. onScroll also uses it to get the number of rows kept around the
     * visible range (12 / 6 = 2).
     */
    private static int MAX_PIC = 12;

    /**
     * Every status loaded so far, in display order; go2ContentActivity passes the whole list with
     * a flat index into it.
     */
    private ArrayList<Status> mStatusList;
    private String mSectionId;
    private GestureDetector mDetector;
    private static final int FLING_MIN_DISTANCE = 160; // 最小距离
    private static final int FLING_MIN_VELOCITY = 300; // 最小速度
    private View mRefreshView;
    private View mRefreshButton;
    private View mRefreshPb;
    /**
     * Latest first visible list position from onScroll; 0 hides the title shadow.
     */
    private int mFirstVisiblePosition = 0;
    /**
     * Set when a scroll stops with the footer row visible; onFling loads more on an upward fling
     * only while it is true.
     */
    private boolean mScrollToBottom = false;
    /**
     * Id of the last status in mStatusList, refreshed by showContent; getPicListMore sends it as
     * the section's max id to page onward.
     */
    private String max_id = "";
    /**
     * Either "user" or "guest"; it is the key for the stored list of subscribed sections.
     */
    private String mLoginState;
    private Section mSection;
    private String mName;
    private ImageView mPicShadow;
    private TextView mPicText;
    private View mPicAddButton;
    /**
     * Created on the main thread in init, so runnables posted from task callbacks update views on
     * that thread.
     */
    private Handler mUIHandler;
    private ImageButton mAddButton;
    private boolean isToSubscribe;
    /**
     * Subscribed section ids for mLoginState, reloaded from storage before each subscribe attempt
     * and checked against MAX_SUB.
     */
    private LinkedList<String> mSectionList;
    /**
     * This position and the y value below record the bottom row seen at the previous idle scroll;
     * both go back to 0 once a second matching stop or a non-bottom stop is handled.
     */
    private int getLastVisiblePosition = 0;
    private int lastVisiblePositionY = 0;
    /**
     * Cap on subscribed sections; at or above it, subscribing shows a warning dialog and the
     * footer stops offering to load more.
     */
    private static final int MAX_SUB = 40;
    /**
     * This activity's hashCode as a string, used as the owner id of image tasks.
     */
    private String mActivityID;
    private int mListViewState;
    private String mDisplayType;
    /**
     * Appended to the section id to make a per-section disk cache path, such as "5/piclistthumbs"
     * for section "5".
     */
    private static final String IMAGE_CACHE_DIR = "piclistthumbs";
    private WboardApplication mWboardApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViews must run before init, because init and addRightButton use the header views
        // that it looks up.
        super.onCreate(savedInstanceState);
        mWboardApplication = ((WboardApplication) getApplication());
        findViews();
        init();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSectionInfoTask != null && mSectionInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSectionInfoTask.cancel(true);
        }

        if (mArticleIdTask != null && mArticleIdTask.getStatus() == AsyncTask.Status.RUNNING) {
            mArticleIdTask.cancel(true);
        }

        if (mNetLoadSectionTask != null && mNetLoadSectionTask.getStatus() == AsyncTask.Status.RUNNING) {
            mNetLoadSectionTask.cancel(true);
        }

        if (mNetLoadDynamicSectionTask != null && mNetLoadDynamicSectionTask.getStatus() == AsyncTask.Status.RUNNING) {
            mNetLoadDynamicSectionTask.cancel(true);
        }

        if (mLocLoadSectionTask != null && mLocLoadSectionTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLocLoadSectionTask.cancel(true);
        }

        if (mSectionLoadMoreTask != null && mSectionLoadMoreTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSectionLoadMoreTask.cancel(true);
        }
    }

    @Override
    protected View initContentView() {
        // The layout returned here must hold every id that findViews looks up.
        View view = mInflater.inflate(R.layout.activity_pic_list, null);
        return view;
    }

    private void findViews() {
        // The base title bar is hidden because this layout has its own header with a text, an add
        // button and a shadow.
        mTitleBar.setVisibility(View.GONE);
        mTitleShadow.setVisibility(View.GONE);

        mPicText = (TextView) findViewById(R.id.pic_list_head_text);
        mPicAddButton = findViewById(R.id.pic_list_head_add);
        mPicShadow = (ImageView) findViewById(R.id.pic_list_head_shadow);
        mListView = (ListView) findViewById(R.id.lv_news_pic);
        mLoadingView = findViewById(R.id.pic_list_loading_view);
        mPullDownView = (PullDownView) findViewById(R.id.picture_pull_view);
        // Registering this activity makes the pull gesture call onUpdate.
        mPullDownView.setUpdateHandle(this);
        mPullDownView.setmAdImageView(R.drawable.slogan_black);
        mBackButton = findViewById(R.id.pic_back);
    }

    private void init() {
        // init is also called from onNewIntent, so every step here rebuilds its state from the
        // current intent rather than assuming a first run.
        mActivityID = String.valueOf(hashCode());
        mUIHandler = new Handler();
        // The adapter must exist before initFooterSkin, which reads its row count. With zero rows,
        // initFooterSkin returns before it touches mSectionList, which is still unset on the first
        // call.
        mAdapter = new PictureListAdapter(this);
        mDetector = new GestureDetector(this);
        initFooterSkin();
        if (mListView.getFooterViewsCount() == 0) {
            // The footer is added only once across repeated init calls; it goes in before
            // setAdapter because older ListView versions reject footers added afterwards.
            mListView.addFooterView(mFooterView);
        }
        mListView.setAdapter(mAdapter);
        mStatusList = new ArrayList<Status>();
        Intent intent = getIntent();
        // The section may be missing from the intent; later steps check mSection for null before
        // using it, and SectionInfoLoadAsyncTask may replace it.
        mSection = (Section) intent.getSerializableExtra("section");
        mSectionId = intent.getStringExtra("section_id");
        // This must come after mSectionId is read, since the cache directory is named after the
        // section id.
        initImageFetcher();
        mName = intent.getStringExtra("name");
        mDisplayType = intent.getStringExtra("display_type");

        setTitleMiddle(mName);

        View v = mInflater.inflate(R.layout.vw_titlebar_left, null);
        setLeftView(v);

        isToSubscribe = false;
        mSectionList = new LinkedList<String>();
        if (DataCenter.shareInstance().isUserLogin()) {
            mLoginState = "user";
        } else {
            mLoginState = "guest";
        }
        if (mLoginState != null) {
            // Loads the stored subscription list for the current login state; this list decides
            // which right-hand button is shown.
            mSectionList = Util.getSubscribedSectionList(getApplicationContext(), mLoginState);
        }
        // If the section is not subscribed, and its id is not "962", the add button is shown;
        // otherwise the refresh button is shown. addRightButton(false) also sets the footer text,
        // which needs the footer built above.
        if (!mSectionList.contains(mSectionId) && !mSectionId.equals("962")) {
            addRightButton(false);
        } else {
            addRightButton(true);
        }

        // Starts the loading chain: section info first, then a network or local load of its posts.
        getSectionInfo(mSectionId);

        mFooterView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadMore();
            }
        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Image loading pauses during a fling, so rows that only flash past don't start
                // decoding, and resumes for every other scroll state.
                mListViewState = scrollState;
                if (mImageFetcher != null) {
                    if (scrollState == SCROLL_STATE_FLING) {
                        mImageFetcher.setPauseWork(true);
                    } else {
                        mImageFetcher.setPauseWork(false);
                    }
                }
                // At rest, the title shadow follows the first visible position, and the code
                // checks whether the footer row is on screen.
                if (mListViewState == SCROLL_STATE_IDLE) {
                    if (mFirstVisiblePosition == 0) {
                        mTitleShadow.setVisibility(View.INVISIBLE);
                    } else {
                        mTitleShadow.setVisibility(View.VISIBLE);
                    }
                    // view.getCount() includes the footer, so this test is true only when the
                    // footer row is the last visible item.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        View v = view.getChildAt(view.getChildCount() - 1);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        int y = location[1];
                        Log.e("x" + location[0], "y" + location[1]);
                        // A first stop at a new bottom position and y records both values and
                        // returns, keeping them. Example: position 7 at y 900, then a stop again
                        // at 7 and 900, takes the second branch; both paths set mScrollToBottom. A
                        // mismatch in only one value falls through and resets the record.
                        if (view.getLastVisiblePosition() != getLastVisiblePosition
                                && lastVisiblePositionY != y) {
                            mScrollToBottom = true;
                            getLastVisiblePosition = view.getLastVisiblePosition();
                            lastVisiblePositionY = y;
                            return;
                        } else if (view.getLastVisiblePosition() == getLastVisiblePosition
                                && lastVisiblePositionY == y) {
                            mScrollToBottom = true;
                        }
                    }
                    // Any idle state that doesn't return above clears the recorded bottom
                    // position, so the next bottom stop counts as new.
                    getLastVisiblePosition = 0;
                    lastVisiblePositionY = 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Updates the shadow during scrolling as well, not only when the list comes to
                // rest.
                mFirstVisiblePosition = firstVisibleItem;
                if (mFirstVisiblePosition == 0) {
                    mTitleShadow.setVisibility(View.INVISIBLE);
                } else {
                    mTitleShadow.setVisibility(View.VISIBLE);
                }

                // Once more than two rows have scrolled past, bitmaps are released for the row two
                // above the first visible one and for the row just below the visible range.
                // Example: first 5 and 4 visible releases rows 3 and 9. getItem returns an empty
                // list past the end, so nothing is released there.
                int keep = MAX_PIC / 6;
                // 释放cache中的bitmap
                if (firstVisibleItem > keep) {
                    List<Status> preList = (ArrayList<Status>) mAdapter.getItem(firstVisibleItem - keep);
                    List<Status> afterList = (ArrayList<Status>) mAdapter.getItem(firstVisibleItem + visibleItemCount);
                    if (preList != null && !preList.isEmpty()) {
                        for (Status status : preList) {
                            if (status.getArticle() != null && status.getArticle().getImage() != null) {
                                final String url = status.getArticle().getImage().getUrl();
                                // Each release is posted to the UI handler, so it runs after this
                                // scroll callback rather than inside it.
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TaskController.getInstance(getApplicationContext())
                                                .releaseBitmapCache(url);
                                    };
                                });
                            }
                        }
                    }
                    if (afterList != null && !afterList.isEmpty()) {
                        for (Status status : afterList) {
                            if (status.getArticle() != null && status.getArticle().getImage() != null) {
                                final String url = status.getArticle().getImage().getUrl();
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TaskController.getInstance(getApplicationContext())
                                                .releaseBitmapCache(url);
                                    };
                                });
                            }
                        }
                    }
                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackKeyEvent();
            }
        });

        mPicAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addSection();
            }

        });
    }

    public void loadMore() {
        // Replaces the right title view with a fresh refresh view that shows its progress bar;
        // endTitleRefresh restores the view when loading ends.
        mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh, null);
        mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
        mRefreshPb = mRefreshView.findViewById(R.id.pb);
        setRightView(mRefreshView);
        mRefreshButton.setVisibility(View.GONE);
        mRefreshPb.setVisibility(View.VISIBLE);
        mRefreshView.setBackgroundDrawable(null);
        // The footer's text says which action a tap means: "load more" fetches the next page, and
        // "subscribe for more" subscribes first. Any other text, such as the loading text, does
        // nothing.
        if (mLoadMoreTextView.getText().equals(getResources().getString(R.string.load_more))) {
            mIsAdding = true;
            initFooterSkin();
            // The page is derived from the row count. Example: 12 statuses give 6 rows, so 6 * 2 /
            // 12 + 1 = 2; 13 statuses give 7 rows and 14 / 12 + 1 = 2.
            mPage = mAdapter.getCount() * 2 / MAX_PIC + 1;
            // When offline, a toast appears and mIsAdding is cleared again, so the footer returns
            // to its idle text.
            if (!Util.isNetworkConnected(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), R.string.network_error_no_connection,
                        Toast.LENGTH_SHORT).show();
                mIsAdding = false;
                initFooterSkin();
            } else {
                getPicListMore();
            }
        } else if (mLoadMoreTextView.getText().equals(
                getResources().getString(R.string.subscribe_section_for_more))) {
            // addSection may subscribe the section or show the limit dialog; afterwards more posts
            // are fetched only if the stored list is still under MAX_SUB.
            mIsAdding = true;
            initFooterSkin();
            mPage = mAdapter.getCount() * 2 / MAX_PIC + 1;
            addSection();
            // With too many subscriptions, the spinner is hidden and the footer keeps the
            // subscribe prompt instead of loading.
            View progressView = mFooterView.findViewById(R.id.tv_loading_progressBar);
            if (mSectionList.size() >= MAX_SUB) {
                progressView.setVisibility(View.GONE);
                if (!mSectionList.contains(mSectionId) && !mSectionId.equals("962")) {
                    mLoadMoreTextView.setText(getString(R.string.subscribe_section_for_more));
                }
            } else {
                getPicListMore();
            }
        }
    }

    public void addRightButton(boolean isSubscribed) {
        // Subscribed: the right view becomes the refresh button and the header's add button is
        // hidden.
        if (isSubscribed) {
            mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh, null);
            mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
            mRefreshPb = mRefreshView.findViewById(R.id.pb);
            setRightView(mRefreshView);
            mPicAddButton.setVisibility(View.GONE);
        } else {
            // Not subscribed: right-title taps go to the subscribe branch of onClickRight, and the
            // footer asks the user to subscribe.
            isToSubscribe = true;
            mAddButton = new ImageButton(this);
            // mRefreshView points at the add button, so endTitleRefresh's background change
            // applies to it, while mRefreshButton and mRefreshPb keep whatever they held before.
            mRefreshView = mAddButton;
            mAddButton.setBackgroundResource(R.drawable.compose_title_right);
            mAddButton.setImageResource(R.drawable.icon_add);
            mAddButton.setPadding(0, -2, 0, 0);
            setRightView(mAddButton);
            mPicAddButton.setVisibility(View.VISIBLE);
            mLoadMoreTextView.setText(R.string.subscribe_section_for_more);
        }
    }

    private void initComposeTitle() {
        // A null or empty name leaves the header text as it is.
        if (mName != null && !mName.equals("")) {
            mPicText.setText(mName);
        }
    }

    private void updatePictures(final String section_id) {
        // The update list is one JSON object per section. With one element, ArrayList.toString
        // gives a valid JSON array, such as [{"section_id":"5","page":"2","count":"12"}].
        final ArrayList<String> jsonArray = new ArrayList<String>();
        final UpdateListElement element = new UpdateListElement();
        element.sectionId = section_id;
        element.page = String.valueOf(mPage);
        element.count = String.valueOf(MAX_PIC);
        jsonArray.add(element.toJson().toString());

        final QueryParamsBuilder builder = new QueryParamsBuilder();
        builder.add("update_list", jsonArray.toString());
        builder.add("pic_list", "1");
        builder.add("img_size", "1");
        builder.add("del_text", "1");
        final Bundle data = new Bundle();
        data.putStringArray("params", builder.getParams());
        // When online, the request goes out with token 1 and the built parameters. When offline,
        // token 55 asks for page 1 with 12 items of this section.
        if (Util.isNetworkConnected(getApplicationContext())) {
            mHandler.startQuery(1, data);
        } else {
            Bundle tempData = new Bundle();
            tempData.putString("section_id", section_id);
            tempData.putString("page", "1");
            tempData.putInt("count", 12);
            mHandler.startQuery(55, tempData);
        }
    }

    private void getSectionUpdateFromNetwork(Section section) {
        // A null section does nothing, so no request starts and no spinner is ended here.
        if (section != null) {
            GetSectionInfoMsg param = new GetSectionInfoMsg();
            param.setSection(section);
            // A dynamic section needs two steps: fetch the article ids, then load those articles
            // (UpdateArticleIdTask, then LoadSectionUpdateDynamicTask). Any other section loads
            // its update in one step with token 560.
            if (section.getDynamic().equals("1")) { // dynamic section
                // get update article id and count
                mArticleIdTask = new UpdateArticleIdTask();
                GetSectionArticleIdListMsg aParam = new GetSectionArticleIdListMsg();
                aParam.setSection_id(section.getId_());
                ((UpdateArticleIdTask) mArticleIdTask).setSection(section);
                mArticleIdTask.execute(0, aParam); // token is useless
            } else { //not dynamic, get update article
                mNetLoadSectionTask = new LoadSectionUpdateTask();
                mNetLoadSectionTask.execute(560, param);
            }
        }
    }

    private void getSectionUpdateFromLocal(Section section) {
        // This is the fallback when network steps fail; LocSectionUpdateTask reads its parameter
        // from index 0, so no token is passed.
        mLocLoadSectionTask = new LocSectionUpdateTask();
        GetSectionInfoMsg param = new GetSectionInfoMsg();
        param.setSection(section);
        mLocLoadSectionTask.execute(param);
    }

    /**
     * 获取网络图片
     */
    private Bitmap getBitmap(String url, ImageView imageView, String sectionId) {
        // Only the bitmap lookup below sets the image.
        Util.getImageUrl(1, url, PushPicListActivity.this);
        String id = String.valueOf(PushPicListActivity.this.mActivityID);
        GetImageTask task = new GetImageTask(id, url, PushPicListActivity.this);
        task.setSectionId(sectionId);
        task.setListener(PushPicListActivity.this);
        task.setRound(true);
        task.setRound(3.0F);
        // A cached bitmap comes back at once and is shown. A null result leaves the view
        // untouched, and OnTaskFinished rebinds the list when a GetImageTask reports 200.
        Bitmap b = mTaskController.getBitmapResource(task);
        if (b != null) {
            imageView.setImageBitmap(b);
        }
        return b;
    }

    // 是否继续非WIFI流量使用
    private void showMobileSwitchDialog(final int index) {
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
        alertbBuilder.setTitle(getString(R.string.notice_warnning))
                .setMessage(getString(R.string.mobile_switch_warnning));

        // Confirming turns the mobile switch setting off and opens the chosen picture; cancelling
        // only closes the dialog.
        alertbBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.setMobileSwitch(getApplicationContext(), false);
                go2ContentActivity(index);
                dialog.cancel();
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

    private void showMobileNetDialog(final int index) {
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(this);
        alertbBuilder.setTitle(getString(R.string.notice_warnning))
                .setMessage(getString(R.string.mobile_network_warnning));

        // Confirming stores false, so later taps on a mobile network open pictures without asking.
        alertbBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.setShowPicOrVideoNetControl(getApplicationContext(), false);
                go2ContentActivity(index);
                dialog.cancel();
            }
        });
        // Cancelling stores true, so the warning appears again next time, and the picture is not
        // opened.
        alertbBuilder.setNegativeButton(R.string.dialog_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Util.setShowPicOrVideoNetControl(getApplicationContext(), true);
                        dialog.cancel();
                    }
                });
        alertbBuilder.create();
        alertbBuilder.show();
    }

    private void go2ContentActivity(int index) {
        Intent intent = new Intent();
        intent.setClass(PushPicListActivity.this, PictureContentActivity.class);
        Bundle bundle = new Bundle();
        // The whole list is passed with a flat index, which is row * 2 + column, so the content
        // screen can start at the tapped picture.
        bundle.putSerializable("list", mStatusList);
        intent.putExtras(bundle);
        intent.putExtra("index", index);
        intent.putExtra("section_id", mSectionId);
        intent.putExtra("name", mName);
        intent.putExtra("display_type", mDisplayType);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        // The launched intent is also recorded on the application object.
        WboardApplication app = (WboardApplication)getApplication();
        app.setTowhere(intent);
    }

    @Override
    public void onQueryComplete(int token, Object data, Object result) {

    }

    private void initFooterSkin() {
        // The footer is inflated only once; later calls only refresh its state, and getView calls
        // this on every row bind.
        if (mFooterView == null) {
            mFooterView = mInflater.inflate(R.layout.vw_generic_loading_pic, null);
            mLoadMoreTextView = (TextView) mFooterView.findViewById(R.id.loading);
            mFooterBar = mFooterView.findViewById(R.id.discuss_more);
        }
        // An empty list, or a list with no more pages, hides the bar. Otherwise the order is:
        // subscription cap reached, then loading in progress, then idle. Idle shows the subscribe
        // prompt for unsubscribed sections, or "load more".
        if (mAdapter.getCount() == 0 || mNoMoreNews) {
            mFooterBar.setVisibility(View.GONE);
            return;
        } else {
            mFooterBar.setVisibility(View.VISIBLE);
            View progressView = mFooterView.findViewById(R.id.tv_loading_progressBar);
            // At the cap, the text changes only for unsubscribed sections; a subscribed section
            // keeps its current text without a spinner.
            if (mSectionList.size() >= MAX_SUB) {
                progressView.setVisibility(View.GONE);
                if (!mSectionList.contains(mSectionId) && !mSectionId.equals("962")) {
                    mLoadMoreTextView.setText(getString(R.string.subscribe_section_for_more));
                }
            } else if (mIsAdding) {
                progressView.setVisibility(View.VISIBLE);
                mLoadMoreTextView.setText(getString(R.string.loading_load));
            } else {
                progressView.setVisibility(View.GONE);
                if (!mSectionList.contains(mSectionId) && !mSectionId.equals("962")) {
                    mLoadMoreTextView.setText(getString(R.string.subscribe_section_for_more));
                } else {
                    mLoadMoreTextView.setText(getString(R.string.load_more));
                }
            }
        }
    }

    @Override
    public void onInsertComplete(int token, Object data, int result) {
    }

    @Override
    public void onUpdateComplete(int token, Object data, int result) {
        super.onUpdateComplete(token, data, result);
        // Token 11 runs afterLogin one second later on the UI handler.
        switch (token) {
            case 11: {
                mUIHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        afterLogin();
                    }
                }, 1000);
            }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeleteComplete(int token, Object data) {
    }

    @Override
    public void OnTaskFinished(final int stateCode, final ATask task, Object o) {
        // The callback may come from a worker thread, so the adapter refresh is posted to the
        // main-thread handler; before init creates that handler, the call is dropped.
        if (mUIHandler != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only a successful image task (state 200) rebinds the rows, so newly cached
                    // bitmaps can appear.
                    if (task instanceof GetImageTask) {
                        if (stateCode == 200) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onLoginSuccessFinished(int actionCode, Object actionData) {

    }

    private void addSection() {
        // Without a section object there is nothing to subscribe, so the tap is ignored.
        if (mSection != null) {
            // The stored list is reloaded so that the cap check sees subscriptions made elsewhere.
            mSectionList = Util.getSubscribedSectionList(this, mLoginState);
            if (mSectionList.size() >= MAX_SUB) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.warnning);
                builder.setMessage(R.string.sub_too_much);
                builder.setNeutralButton(R.string.user_know,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else if (!mSectionList.contains(mSection.getId_())) {
                // Subscribes only when the id is not in the list yet; a section that is already
                // subscribed falls through and nothing changes.
                addSubscribeSection(mSection.getId_(), mSection);
                isToSubscribe = false;
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override public void onAnimationStart(Animation animation) {}
                    @Override public void onAnimationRepeat(Animation animation) {}
                    @Override public void onAnimationEnd(Animation animation) {
                        mPicAddButton.setVisibility(View.GONE);
                        // The footer prompt changes to "load more" only after the add button has
                        // faded out.
                        if(mLoadMoreTextView.getText().equals(getString(R.string.subscribe_section_for_more))) {
                            mLoadMoreTextView.setText(getString(R.string.load_more));
                        }
                    }
                });
                mPicAddButton.startAnimation(animation);
            }
        }
    }

    @Override
    public void onClickRight() {
        // The right button has two modes: subscribe while isToSubscribe is true, and refresh after
        // that.
        if (isToSubscribe) {
            if (mSection != null) {
                // Same cap check and subscribe steps as addSection, but this path animates the
                // title's add button and then swaps its icon to the refresh icon.
                mSectionList = Util.getSubscribedSectionList(this, mLoginState);
                if (mSectionList.size() >= MAX_SUB) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.warnning);
                    builder.setMessage(R.string.sub_too_much);
                    builder.setNeutralButton(R.string.user_know,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    if (!mSectionList.contains(mSection.getId_())) {
                        addSubscribeSection(mSection.getId_(), mSection);
                        isToSubscribe = false;
                        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_out);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override public void onAnimationStart(Animation animation) {}
                            @Override public void onAnimationRepeat(Animation animation) {}
                            @Override public void onAnimationEnd(Animation animation) {
                                mAddButton.setImageResource(R.drawable.compose_refresh);
                            }
                        });
                        mAddButton.startAnimation(animation);
                        // Unlike addSection, the footer text changes at once, without waiting for
                        // the animation.
                        if(mLoadMoreTextView.getText().equals(getString(R.string.subscribe_section_for_more))) {
                            mLoadMoreTextView.setText(getString(R.string.load_more));
                        }
                    }
                }
            }
        } else { //刷新列表
            // Refresh mode shows progress in the title and jumps to the top;
            // mPullDownView.update() starts the pull-to-refresh path.
            mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh, null);
            mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
            mRefreshPb = mRefreshView.findViewById(R.id.pb);
            setRightView(mRefreshView);
            mRefreshButton.setVisibility(View.GONE);
            mRefreshPb.setVisibility(View.VISIBLE);
            mRefreshView.setBackgroundDrawable(null);
            mListView.setSelection(0);
            mLoadingView.setVisibility(View.GONE);
            mIsAdding = false;
            mListView.setSelection(0);
            // 刷新
            mPullDownView.update();
            // The page resets to 1 so the next showContent replaces the list instead of appending.
            mPage = 1;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent); /* must store the new intent */
        // init rereads every extra from the stored intent, so the adapter, the lists, the image
        // fetcher and the section info request are all rebuilt for the new section.
        init();
    }

    private void afterLogin() {
        // After login, the subscription list of the "user" state applies.
        mLoginState = "user";
        mSectionList = Util.getSubscribedSectionList(this, mLoginState);
        if (mSectionList.size() >= MAX_SUB) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.warnning);
            builder.setMessage(R.string.sub_too_much);
            builder.setNeutralButton(R.string.user_know,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (!mSectionList.contains(mSection.getId_())) { //没有关注过
                addSubscribeSection(mSection.getId_(), mSection);
                 // Sets a static flag on HomeActivity only when a new subscription was added here.
                 HomeActivity.hasAddFromPushCompose = true;
            }
            isToSubscribe = false;
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {}
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationEnd(Animation animation) {
                    mAddButton.setImageResource(R.drawable.compose_refresh);
                }
            });
            mAddButton.startAnimation(animation);
            // After subscribing, more posts are fetched through updatePictures.
            loadMoreCompose();
        }
    }

    private void loadMoreCompose() {
        // Marks loading and refreshes the footer before the request is built.
        mIsAdding = true;
        initFooterSkin();
        // Same page formula as loadMore; updatePictures chooses between the online and offline
        // request by itself.
        mPage = mAdapter.getCount() * 2 / MAX_PIC + 1;
        if (!Util.isNetworkConnected(getApplicationContext())) {
        }
        updatePictures(mSectionId);
    }

    private void getPicListMore() {
        // Paging here uses the max_id cursor from the last loaded status, not mPage.
        GetSectionInfoMsg params = new GetSectionInfoMsg();
        params.setSection(mSection);
        params.setSectionMaxId(max_id);
        mSectionLoadMoreTask = new LoadMoreStatusTask();
        mSectionLoadMoreTask.execute(0, params);
    }

    private class LoadMoreStatusTask extends AsyncTask<Object, Void, Object> {
        private int token;
        private Object data;
        @Override
        protected Object doInBackground(Object... params) {
            token = (Integer) params[0];
            data = params[1];

            TNF_Command mCommand = new SectionLoadMoreCommand(getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the result can touch views here.
            Object execResult = ((TNF_Command) result).getResult();
            // Cleared before any branch, so a failed load also stops the footer from showing
            // loading.
            mIsAdding = false;
            if (execResult instanceof ErrorMsg) {
                Toast.makeText(getApplicationContext(), R.string.load_failed, Toast.LENGTH_SHORT).show();
                // Rebinding rows reruns initFooterSkin from getView, which puts the footer back to
                // its idle text after the failure.
                mAdapter.notifyDataSetChanged();
            } else if (execResult instanceof List) {
                // showContent appends the new page, and clears the list first only when mPage is
                // 1.
                showContent((List<com.sina.wboard.dataCenterDefine.Status>) execResult);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private void addSubscribeSection(final String sectionId, final Section section) {
        new Bundle();
        // Duplicates are skipped; a new id is added, the whole list is saved under mLoginState,
        // and DataCenter is told about the section.
        if (!mSectionList.contains(sectionId)) {
            mSectionList.add(sectionId);
            Util.saveSubscribedSectionList(this, mLoginState, mSectionList);
            DataCenter.shareInstance().addSubcribedSection(section);
        }
    }

    // 物理键返回响应事件
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consuming the back key stops the default finish from running as well; onBackKeyEvent
        // runs turnToMain before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyEvent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void onBackKeyEvent() {
        // turnToMain runs before finish so that it can start HomeActivity while this task still
        // counts this activity.
        turnToMain(getApplicationContext());
        finish();
        overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
    }

    @Override
    public void onClickLeft() {
        // Same steps as the back key: maybe open HomeActivity, finish, and play the back
        // animation.
        turnToMain(getApplicationContext());
        finish();
        overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
    }

    public void turnToMain(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The first entry is the current task; if the list is empty, nothing happens.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(10);
        if (taskInfo.size() > 0) {
            Logger.TEST.info("baseActivity: " + taskInfo.get(0).baseActivity.getClassName());
            Logger.TEST.info("num: " + taskInfo.get(0).numActivities);

            // HomeActivity starts only when this task was not rooted at HomeActivity and holds
            // just this one activity, so leaving doesn't end on an empty task. Example: a task
            // started straight on this screen has 1 activity and a different base, so Home opens
            // with action "from_compose".
            if (!"com.sina.shiye.ui.HomeActivity".equals(taskInfo.get(0).baseActivity.getClassName())) {
                if (1 == taskInfo.get(0).numActivities) {
                    Intent intent = new Intent(context, HomeActivity.class);
                    intent.setAction("from_compose");
                    startActivity(intent);
                }
            }
        }
    }

    private void getSectionInfo(final String sectionId) {
        QueryParamsBuilder paramBuild = new QueryParamsBuilder();
        paramBuild.add("section_id", sectionId);
        Bundle data = new Bundle();
        data.putStringArray("params", paramBuild.getParams());
        SectionInfoPostInfo param = new SectionInfoPostInfo();
        param.setSection_id(sectionId);
        // Token 12 goes into the task; the result is handled in
        // SectionInfoLoadAsyncTask.onPostExecute.
        mSectionInfoTask = new SectionInfoLoadAsyncTask();
        mSectionInfoTask.execute(12, param);
    }

    private void endTitleRefresh() {
        // For a subscribed section, the refresh icon comes back and the spinner hides. This only
        // happens once a refresh view has been inflated.
        if (!isToSubscribe) {
            if (mRefreshButton != null) {
                mRefreshButton.setVisibility(View.VISIBLE);
                mRefreshPb.setVisibility(View.GONE);
                mRefreshView.setBackgroundResource(R.drawable.compose_title_right);
            }
        } else {
            // In subscribe mode, loadMore or onUpdate may have put a refresh view in the title, so
            // the add button is rebuilt by addRightButton(false).
            if (mRefreshPb != null && mRefreshPb.getVisibility() == View.VISIBLE) {
                mRefreshPb.setVisibility(View.GONE);
            }
            addRightButton(false);
        }
    }

    private void showContent(List<Status> result) {
        // Every successful load ends both the pull-to-refresh header and the title spinner.
        mPullDownView.endUpdate();
        endTitleRefresh();

        // Page 1 means a fresh load: the old statuses are dropped and the end-of-list flag is
        // reset.
        if (mPage == 1) {
            mNoMoreNews = false;
            mStatusList.clear();
            mAdapter.clearList();
        }
        mStatusList.addAll(result);
        // A later page that leaves the total not a multiple of 12 marks the end. Example: 12 + 7 =
        // 19, and 19 % 12 = 7, so there are no more pages. A short first page does not set the
        // flag.
        if (mStatusList.size() % MAX_PIC != 0 && mPage != 1) {
            mNoMoreNews = true;
        }
        // setList appends, so the adapter is cleared first and then refilled from the full list.
        mAdapter.clearList();
        mAdapter.setList(mStatusList);
        if (!mStatusList.isEmpty()) {
            // The last status's id becomes the cursor for the next load-more request.
            max_id = mStatusList.get(mStatusList.size() - 1).getId_();
        }

        // Cleared before notifyDataSetChanged, so the rebinding rows refresh the footer to its
        // idle state.
        mIsAdding = false;
        mAdapter.notifyDataSetChanged();
    }

    // dispatchTouchEvent(MotionEvent ev)的方法传递给GestureDetector
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before the child views; its return value is ignored, so
        // the list still scrolls normally.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A swipe with the finger moving right by more than 160dp, faster than 300 in x, finishes
        // the screen. Unlike the back key, it does not call turnToMain.
        if (e2.getX() - e1.getX() > Util.dip2px(getApplicationContext(), FLING_MIN_DISTANCE) && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
            // Fling left
            finish();
            overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
            return true;
        } else if (e1.getY() - e2.getY() > Util.dip2px(getApplicationContext(), FLING_MIN_DISTANCE) && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
            // fling up
            int firstPosition = mListView.getLastVisiblePosition();
            // Rows use indices 0 to count - 1, so the footer sits at index count; this test means
            // the footer is the last visible item.
            int NextPosition = mAdapter.getCount();
            // An upward fling loads more only after a scroll has stopped at the bottom, and only
            // while the footer isn't asking the user to subscribe.
            if (mScrollToBottom && firstPosition == NextPosition) {
                if (!mLoadMoreTextView.getText().equals(getResources().getString(R.string.subscribe_section_for_more))) {
                    loadMore();
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onUpdate() {
        // Pull-to-refresh callback: shows title progress, jumps to the top and clears mIsAdding.
        mRefreshView = mInflater.inflate(R.layout.vw_compose_title_refresh, null);
        mRefreshButton = mRefreshView.findViewById(R.id.compose_refresh_view);
        mRefreshPb = mRefreshView.findViewById(R.id.pb);
        setRightView(mRefreshView);
        mRefreshButton.setVisibility(View.GONE);
        mRefreshPb.setVisibility(View.VISIBLE);
        mRefreshView.setBackgroundDrawable(null);
        mListView.setSelection(0);
        mLoadingView.setVisibility(View.GONE);
        mIsAdding = false;
        mListView.setSelection(0);
        // 刷新
        mPage = 1;
        // mPage was reset to 1 first, so the loaded posts replace the list; a null mSection makes
        // this call do nothing.
        getSectionUpdateFromNetwork(mSection);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // setExitTasksEarly(true) pairs with false in onResume; flushCache runs on every pause so
        // cached thumbnails are written while the activity is in the background.
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mImageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is closed and then cleared when the activity is destroyed.
        mImageFetcher.closeCache();
        mImageFetcher.clearCache();
    }

    private void initImageFetcher(){
        // When init runs again from onNewIntent, the previous fetcher's cache is closed before a
        // new one is built.
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
        // Each section gets its own cache directory, which holds a quarter of the memory cache
        // budget.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this,
                mSectionId + File.separator + IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(this, 0.25f); // Set memory cache
        // 120dp, converted to pixels, is passed as the fetcher's image size.
        mImageFetcher = new ImageFetcher(this, Util.dip2px(this, 120));
        mImageFetcher.addImageCache(cacheParams);
    }

    private class SectionInfoLoadAsyncTask extends AsyncTask<Object, Void, Object> {
        private int token;
        private Object data;
        @Override
        protected Object doInBackground(Object... params) {
            token = (Integer) params[0];
            data = params[1];

            TNF_Command mCommand = new SectionInfoCommand(getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // getResult holds either an ErrorMsg or the command's data.
            Object execResult = ((TNF_Command) result).getResult();
            // A Section result replaces the one from the intent, sets the header title and starts
            // the network update. Any other result falls back to a local load of the intent's
            // section; if that is null, nothing loads.
            if (!(execResult instanceof ErrorMsg) && execResult instanceof Section) {
                mSection = (Section) execResult;
                mName = mSection.getName();
                initComposeTitle();
                getSectionUpdateFromNetwork((Section) execResult);
            } else if (mSection != null) {
                getSectionUpdateFromLocal(mSection);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class UpdateArticleIdTask extends AsyncTask<Object, Void, Object> {

        private int token;
        private Object data;
        /**
         * The section is kept on the task because the id request carries only the section id,
         * while the follow-up request needs the whole section.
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

            TNF_Command mCommand = new SectionUpdateArticleIdCommand(getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Object execResult = ((TNF_Command) result).getResult();
            // If fetching the ids fails, the local copy of the section is loaded instead.
            if (execResult instanceof ErrorMsg) {
                getSectionUpdateFromLocal(section);
            } else if (execResult instanceof List) {
                @SuppressWarnings("unchecked")
                int count = ((List<String>) execResult).size();
                GetSectionInfoMsg param = new GetSectionInfoMsg();
                param.setSection(section);
                // Example: 3 ids are joined into one id list and the count is "3"; 0 ids send no
                // id list and the count is "0". Either way, token 561 loads the articles.
                if (count > 0) {
                    String idList = com.sina.wboard.util.Util.arraylistToString((ArrayList<String>) execResult);
                    param.setId_list(idList);
                }
                param.setSectionCount(String.valueOf(count));
                mNetLoadDynamicSectionTask = new LoadSectionUpdateDynamicTask();
                mNetLoadDynamicSectionTask.execute(561, param);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * One entry of the update_list parameter; only updatePictures builds it, with the section id,
     * the page and the count.
     */
    private static class UpdateListElement {
        public String sectionId;
        public String maxId;
        public String sinceId;
        public String count;
        public String page;
        public String idList;
        public String picList;
        public String imageSize;

        /**
         * Null or empty fields are left out of the object. picList and imageSize are never written
         * here.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                // If put throws, the stack trace is printed and the fields added so far are
                // returned.
                if (!TextUtils.isEmpty(sectionId)) {
                    json.put("section_id", sectionId);
                }
                if (!TextUtils.isEmpty(maxId)) {
                    json.put("max_id", maxId);
                }
                if (!TextUtils.isEmpty(sinceId)) {
                    json.put("since_id", sinceId);
                }
                if (!TextUtils.isEmpty(count)) {
                    json.put("count", count);
                }
                if (!TextUtils.isEmpty(page)) {
                    json.put("page", page);
                }
                if (!TextUtils.isEmpty(idList)) {
                    json.put("id_list", idList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    private class LoadSectionUpdateTask extends AsyncTask<Object, Void, Object> {
        private int token;
        private Object data;
        @Override
        protected Object doInBackground(Object... params) {
            token = (Integer) params[0];
            data = params[1];

            TNF_Command mCommand = new SectionLoadUpdateCommand(getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Object execResult = ((TNF_Command) result).getResult();
            if (execResult instanceof ErrorMsg) {
                ErrorMsg msg = (ErrorMsg) execResult;
                // "no_data_update" keeps the current list and only stops the spinners, with a
                // toast. Any other error loads the local copy.
                if (msg.getErrMsg().equals("no_data_update")) {
                    Toast.makeText(getApplicationContext(), R.string.section_no_update_data, Toast.LENGTH_SHORT)
                            .show();
                    mPullDownView.endUpdate();
                    endTitleRefresh();
                } else {
                    getSectionUpdateFromLocal(mSection);
                }
            } else if (execResult instanceof List) {
                showContent((List<com.sina.wboard.dataCenterDefine.Status>) execResult);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class LoadSectionUpdateDynamicTask extends AsyncTask<Object, Void, Object> {
        private int token;
        private Object data;
        @Override
        protected Object doInBackground(Object... params) {
            token = (Integer) params[0];
            data = params[1];
            TNF_Command mCommand = new SectionLoadUpdateDynamicCommand(getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Any error falls back to the local copy of mSection.
            Object execResult = ((TNF_Command) result).getResult();
            if (execResult instanceof ErrorMsg) {//search local
                getSectionUpdateFromLocal(mSection);
            } else if (execResult instanceof List) {
                showContent((List<com.sina.wboard.dataCenterDefine.Status>) execResult);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class LocSectionUpdateTask extends AsyncTask<Object, Void, Object> {
        private Object data;
        @Override
        protected Object doInBackground(Object... params) {
            // Unlike the other tasks, the request object is the first and only parameter.
            data = params[0];
            TNF_Command mCommand = new LocSectionUpdateCommand(getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            Object execResult = ((TNF_Command) result).getResult();
            super.onPostExecute(result);
            // An error result changes nothing on screen.
            if (!(execResult instanceof ErrorMsg) && execResult instanceof List) {
                showContent((List<com.sina.wboard.dataCenterDefine.Status>) execResult);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Each adapter row holds two statuses side by side, so positions count rows, not statuses.
     */
    public class PictureListAdapter extends BaseAdapter {
        private List<Status> mItems = new ArrayList<Status>();
        private Context mContext;
        private int extra;

        /**
         * Appends rather than replaces; showContent calls clearList first.
         */
        public void setList(List<Status> list) {
            mItems.addAll(list);
        }

        public void clearList() {
            mItems.clear();
        }

        public PictureListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // Rows round up. Example: 7 statuses give 7 / 2 + 1 = 4 rows, and the last row has one
            // item.
            int count;
            if (mItems == null || mItems.size() == 0) {
                count = 0;
            } else {
                extra = mItems.size() % 2;
                count = mItems.size() / 2 + extra;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {

            // Returns the row's one or two statuses. Example: with 7 statuses, row 3 holds only
            // index 6, and a row past the end is an empty list.
            ArrayList<Status> curRow = new ArrayList<Status>();
            if (position * 2 < mItems.size()) {
                curRow.add(mItems.get(position * 2));
            }
            if (position * 2 + 1 < mItems.size()) {
                curRow.add(mItems.get(position * 2 + 1));
            }
            return curRow;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            RelativeLayout item1;
            ImageView imageView1;
            TextView titleTextView1;
            ImageView picture_list_num1;
            RelativeLayout item2;
            ImageView imageView2;
            TextView titleTextView2;
            ImageView picture_list_num2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View convertView1 = null;
            // Binding any row refreshes the footer, so its text and spinner follow the current
            // flags while the list is on screen.
            initFooterSkin();
            if (position >= 0 && position <= mItems.size()) {
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.vw_pic_list_item1, null);
                }
                // Recycled row views are reused; updateConvertView fills both halves of the row.
                updateConvertView((ArrayList<Status>) getItem(position), convertView, position);
                convertView1 = convertView;
            }
            return convertView1;
        }

        private void updateConvertView(ArrayList<Status> item, View convertView,
                                       final int position) {

            // The ViewHolder is stored in the view's tag, so findViewById runs only the first time
            // a row view is inflated.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.item1 = (RelativeLayout) convertView.findViewById(R.id.rl_pic_item1);
                holder.imageView1 = (ImageView) convertView.findViewById(R.id.iv_pciture_item_bmp1);
                holder.titleTextView1 = (TextView) convertView
                        .findViewById(R.id.iv_pciture_item_titleText1);

                holder.item2 = (RelativeLayout) convertView.findViewById(R.id.rl_pic_item2);
                holder.imageView2 = (ImageView) convertView.findViewById(R.id.iv_pciture_item_bmp2);
                holder.titleTextView2 = (TextView) convertView
                        .findViewById(R.id.iv_pciture_item_titleText2);
                convertView.setTag(holder);
            }

            if (item.size() > 0) {
                holder.titleTextView1.setText(item.get(0).getTitle());
                // The old drawable is cleared because recycled rows would otherwise show the
                // previous picture until the new one loads.
                holder.imageView1.setImageDrawable(null);
                if (item.get(0).getArticle().getPic_list() != null) {
                    holder.imageView1.setVisibility(View.VISIBLE);
                    // With images turned off in the settings, only the title is shown; otherwise
                    // the first picture URL is loaded with rounded corners.
                    if (!SettingVariables.mode_disable_image) {
                        List<String> pic_list = (List<String>) item.get(0).getArticle().getPic_list();
                        if (pic_list != null && !pic_list.isEmpty()) {
                            mImageFetcher.setRound(3.0F);
                            mImageFetcher.loadImage(pic_list.get(0), holder.imageView1);
                        }
                    }
                }

                holder.item1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The flat index into mStatusList is row * 2 for the left item. On 2G or
                        // 3G, the warning dialog appears only while the net-control setting is on.
                        int index = position * 2;
                        boolean flag = Util.is2gOr3g(getApplicationContext());
                        if (flag) {
                            if (Util.isShowPicOrVideoNetControl(getApplicationContext())) {
                                showMobileNetDialog(index);
                            } else {
                                go2ContentActivity(index);
                            }
                        } else {
                            go2ContentActivity(index);
                        }
                    }
                });
                holder.item1.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the empty half's space, so the row's layout
                // doesn't shift.
                holder.item1.setVisibility(View.INVISIBLE);
            }
            // The right half repeats the left half's steps for index position * 2 + 1.
            if (item.size() > 1) {
                holder.titleTextView2.setText(item.get(1).getTitle());
                holder.imageView2.setImageDrawable(null);
                if (item.get(1).getArticle().getPic_list() != null) {
                    holder.imageView2.setVisibility(View.VISIBLE);
                    if (!SettingVariables.mode_disable_image) {
                        List<String> pic_list = (List<String>) item.get(1).getArticle().getPic_list();
                        if (pic_list != null && !pic_list.isEmpty()) {
                            mImageFetcher.setRound(3.0F);
                            mImageFetcher.loadImage(pic_list.get(0), holder.imageView2);
                        }
                    }
                }

                holder.item2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = position * 2 + 1;
                        boolean flag = Util.is2gOr3g(getApplicationContext());
                        if (flag) {
                            if (Util.isShowPicOrVideoNetControl(getApplicationContext())) {
                                showMobileNetDialog(index);
                            } else {
                                go2ContentActivity(index);
                            }
                        } else {
                            go2ContentActivity(index);
                        }
                    }
                });
                holder.item2.setVisibility(View.VISIBLE);
            } else {
                // The last row of an odd count has only a left item, so the right half is hidden.
                holder.item2.setVisibility(View.INVISIBLE);
            }

        }
    }
}
