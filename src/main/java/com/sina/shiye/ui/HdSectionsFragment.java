/*
 * Shows the subscribed sections as a paged grid of draggable tiles. Each HdDragView page in
 * mScrollLayout takes eight views from mDataList, whose first two are invisible placeholders, and
 * the first page also hosts an ad ViewPager. Section lists come from saved id lists and
 * DataCenter, or from commands run in AsyncTask and Worker subclasses. Those tasks pick a
 * TNF_Command by integer token and report back through the on...Finished methods, which fill the
 * shared maps. Tapping a tile or an ad loads that section's content, from local storage or the
 * network depending on its update time, and go2Composing then starts a list activity. Edit mode
 * adds delete buttons and dragging between pages.
 */
package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.ImageViewUtils;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.data.ConstantData;
import com.sina.shiye.model.Compose;
import com.sina.shiye.ui.views.HdDragView;
import com.sina.shiye.ui.views.ScrollLayout;
import com.sina.shiye.util.Configure;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.QueryParamsBuilder;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.Worker;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.AdHomeCommand;
import com.sina.wboard.command.AdHomeLocalCommand;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.SectionDefaultCommand;
import com.sina.wboard.command.SectionDefaultInsideCommand;
import com.sina.wboard.command.SectionGetCommand;
import com.sina.wboard.command.SectionInfoCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.command.SectionLoadUpdateDynamicCommand;
import com.sina.wboard.command.SectionSetCommand;
import com.sina.wboard.command.SectionUpdateArticleIdCommand;
import com.sina.wboard.command.SectionUpdateCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.DynamicSectionStatus;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.HomeAdData;
import com.sina.wboard.dataCenterDefine.HomeAd_section;
import com.sina.wboard.dataCenterDefine.HomeAd_sectionList;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionGetPostInfo;
import com.sina.wboard.dataCenterDefine.SectionInfoPostInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HdSectionsFragment extends BaseTitleFragment implements HdDragView.DragCrossViewListener, HdDragView.PageListener
        , ITaskListener, HdDragView.ItemTouchListener, ScrollLayout.OnViewScrollListener, HdDragView.LongTouchListener, HdDragView.ADPagerListener {
    /**
     * Log tag
     */
    public static final String TAG = "HdSectionsFragment";
    /**
     * Disk cache directory for mImageFetcherAD. The ad images are kept apart from section covers,
     * which use IMAGE_CACHE_DIR, so each fetcher can be flushed and cleared on its own.
     */
    private static final String ADIMAGE_CACHE_DIR = "ad";
    /**
     * The two tabs of the title's middle group built by initBottomGroupViews. btn0 is disabled and
     * white to mark the current screen; btn1 switches to the other navigator item.
     */
    Button btn0;
    Button btn1;
    public View bottomgroup;
    private static final String IMAGE_CACHE_DIR = "sectionicon";
    private static final int COMPOSE_REQUEST_CODE = 100;
    /**
     * Number of tile views per HdDragView page, counting the two placeholders and the add tile.
     * The slicing loops in initItems and deleteItemImage, and the index arithmetic in onItemClick,
     * write 8 directly, so the paging follows that literal rather than this constant.
     */
    private static final int MAX_VIEW_IN_PAGE = 8;
    private static final int PAGE_SIZE = 8;
    /**
     * Direction codes stored in pageFlag by onPage and read by onDragCrossView to decide which way
     * to shift the finger's y coordinate.
     */
    private static final int PAGE_UP_FLAG = -1;
    private static final int PAGE_DOWN_FLAG = 1;
    private static final int COLUMN = 2;
    /**
     * Cap on mDataList size, placeholders included, below which an add tile is appended. For
     * example, 40 sections plus 2 placeholders make 42, so no add tile is shown.
     */
    private static final int MAX_SUB = 42;
    /**
     * A single fragment instance is shared. It is a SectionsFragment, the name HomeActivity uses
     * on small screens, so both names reach this one grid.
     */
    private static HdSectionsFragment ourInstance = new SectionsFragment();
    /**
     * Sent as the "del_timeline " parameter of the batch cover update in updateSectionsPage.
     */
    private static final String UPDATE_ONLY_COVER = "1";
    /**
     * COLLECT_ID and WEIBO_ID get special handling. Guests skip them in cover refreshes and are
     * sent to the login view when they tap them, and their tiles never get a delete button.
     */
    private static final String COLLECT_ID = "1556";
    /**
     * A section with this id is always fetched from the network in getSectionUpdate, even when its
     * stored update time would allow local content.
     */
    private static final String HOT_TOPIC = "1006";
    private static final String WEIBO_ID = "962";
    /**
     * Display type values that decide which activity go2Composing and the home-screen shortcut
     * open, and which sections are blocked in no-picture mode.
     */
    private static final String DISPLAY_VIDEO = "video";
    private static final String DISPLAY_PHOTO = "photo";
    private static final String DISPLAY_DEFAULT = "default";
    /**
     * Highest mDataList index whose delete button is left alone in edit mode. Indexes 0 and 1 are
     * placeholders and 2 to 4 are the first three sections, so only the fourth section onward can
     * be deleted.
     */
    private final static int LAST_FIX_INDEX = 4;
    /**
     * Either "guest" or "user". It selects which saved id list (default or own) is read and
     * written.
     */
    private String mLoginState = "guest";
    private Handler mUIHandler;
    private HdDragView mDragView;
    private List<HdDragView> mDragViewList = new ArrayList<HdDragView>();
    /**
     * Every tile view in display order. Index 0 and 1 are invisible placeholders, so section n
     * sits at index n + 2, and the last entry may be the add tile. Pages are cut from this list
     * eight at a time.
     */
    private List<View> mDataList = new ArrayList<View>();
    private List<String> mData = new ArrayList<String>();
    /**
     * Per-page slices of mDataList, rebuilt by initItems along with the HdDragView pages.
     */
    private List<List<View>> mAllDataList;
    /**
     * startPosition, endPosition and pageFlag describe the current cross-page drag. onPage sets
     * them and onDragCrossView reads pageFlag.
     */
    private int endPosition;
    private int startPosition;
    private int pageFlag;
    private HdDragView mCurrentView;
    private HdDragView mDestView;
    private LayoutInflater mInflater;
    private DataCenter mDataCenter;
    private UpdateAsyncTask mUpdateTask;
    private QueryAsyncTask mQueryTask;
    private List<QueryAsyncTask> mQueryTasks = new ArrayList<QueryAsyncTask>();
    private UpdateArticleIdTask mUpdateArticleTask;
    private LoadADLocalTask mLoadADLocalTask;
    /**
     * Cleared once the activity is created and after a section is opened. updateUIView and the
     * login broadcast set it again; other screens read and set it through getRefreshState and
     * setRefreshState.
     */
    private boolean isNeedRefresh = true;
    private boolean isStateChanged = false;
    /**
     * True from showItemLoading until closeItemLoading while a cover refresh runs. The edit button
     * ignores taps meanwhile.
     */
    private boolean isCoverRefresh = false;
    private boolean isOnStop = false;
    /**
     * Page index recorded when a cover refresh starts, so closeItemLoading works on that page even
     * if the user has scrolled away.
     */
    private int mRefreshPage;
    private Map<String, View> mDelViewMap = new HashMap<String, View>();
    /**
     * Starts true and becomes false once a section list has been loaded or given up on.
     * runUpdateSectionsPage refuses to start a cover refresh while it is true.
     */
    private boolean mIsLoading = true;
    private boolean mIsLoadFailed = false;
    private LocSectionUpdateTask mLocalSectionUpdateTask;
    /**
     * Seven bundled ad images. Their count fixes the ad pager's page count (seven plus two wrap
     * pages), and they are shown wherever no ad url exists for a page.
     */
    public static final Integer[] mImageIds = {R.drawable.default_ad_1, R.drawable.default_ad_2,
            R.drawable.default_ad_3, R.drawable.default_ad_4, R.drawable.default_ad_5,
            R.drawable.default_ad_6, R.drawable.default_ad_7};
    private ImageFetcher mImageFetcher;
    private ImageFetcher mImageFetcherAD;
    private ImageButton mOfflineButton;
    private TaskController mTaskController;
    private ImageView mRefreshButton;
    private ImageView mIsNewImage;
    private ProgressBar mRefreshProgress;
    private TextView mPageText;
    private View mBottomView;
    protected boolean mIsEdit;
    private Button mEditFinishButton;
    private ImageView mEditButton;
    private ImageView mDeleteButton;
    private LongTouchListener mLongTouchListener;
    private TextView mEditHintText;
    private View mLoadingView;
    /**
     * Set while getSectionInfo's query is running. Ad taps are ignored during that time so a
     * second lookup cannot start.
     */
    private boolean isLoadSectionInfo = false;
    private String mActivityID;
    private Map<String, View> mSectionMap = null;//栏目id对应的栏目项View
    private Map<String, String> mUrlMap = null;//栏目id对应的封面图片地址
    private LinkedList<String> mSectionIdList = null;//当前订阅栏目的id列表
    private int mSrcPosition = 0;
    private int mDestPosition = 0;
    private List<Section> mResultList;//这个是从DataCenter中读取的数据
    private Map<String, Section> mSectionIdMap = null;//用来存放SectionId和对应的Section
    public ScrollLayout mScrollLayout;
    /**
     * mAdvertiseList holds the ad entries followed by the section entries from HomeAdData.
     * mUrlList holds their non-empty picture urls in the same order, and
     * ViewPagerAdapter.getAdForPage relies on that order to match a page to its entry.
     */
    private List<ImageView> mAdImageList = new ArrayList<ImageView>();
    private List<HomeAd_section> mAdvertiseList = new ArrayList<HomeAd_section>();
    private LinkedList<String> mUrlList = new LinkedList<String>();
    private ViewPager mHomeViewPager;
    /**
     * Id of the section the user last tried to open. Load results for any other section are
     * dropped instead of opening an activity.
     */
    private String mSelectedSectionId;
    private Gallery mHomeGallery;
    private ViewPagerAdapter mAdPagerAdapter;
    private HomeAdData mAdHome;//这个是广告数据;
    private ReadDefaultSectionInsideTask mReadDefaultInsideTask;
    //广播更新
    private UpdateBroadCastReceiver mBroadcastReceiver;
    private View mCurView;
    private View mFrameView;
    private WboardApplication mWboardApplication;
    /**
     * Set when the user cancels the loading overlay. The next load result that arrives clears the
     * flag instead of opening the section.
     */
    private boolean mTaskCancelFlag = false;
    private View mPressView;
    /**
     * Comma-joined snapshot of mSectionIdList taken when the fragment is hidden or stopped. It is
     * compared with the saved ids when the fragment is shown again.
     */
    public String sectionids = "";
    /**
     * While mWaitLoadCompletedWork is true, the runnable from showLoadingView waits on
     * mLoadCompletedWorkLock. setLoadWaitCompletedWork(false) clears the flag under the lock and
     * calls notifyAll to release it.
     */
    protected boolean mWaitLoadCompletedWork = false;
    private final Object mLoadCompletedWorkLock = new Object();
    final DataCenter dataCenter = DataCenter.shareInstance();

    /**
     * Returns the one shared instance. The constructor is protected, so callers reach the grid
     * through this method.
     */
    public static HdSectionsFragment getInstance() {
        return ourInstance;
    }

    protected HdSectionsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before the base class runs, because initContentView and every later inflation use
        // mInflater.
        mInflater = inflater;
        View root = super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.UI.debug("onActivityCreated");
        // This sets up the handler, task controller and empty lookup maps that the load and click
        // paths write into. It must run before any section list is loaded.
        mWboardApplication = (WboardApplication) getActivity().getApplication();
        mUIHandler = new Handler();
        mTaskController = TaskController.getInstance(getActivity());
        mActivityID = String.valueOf(getActivity().hashCode());
        mSectionMap = new HashMap<String, View>();
        mSectionIdMap = new HashMap<String, Section>();
        mUrlMap = new HashMap<String, String>();
        mSectionIdList = new LinkedList<String>();

        initImageFetcher();
        mDataCenter = DataCenter.shareInstance();
        mLoginState = mWboardApplication.getLoginState();
        // A missing or empty login state from the application is treated as a guest.
        if (mLoginState == null || mLoginState.equals("")) {
            mLoginState = "guest";
        }
        // The local and network ad loads both end in initAdHome. Whichever finishes last decides
        // the carousel contents.
        isNeedRefresh = false;
        getAdListFromLocal();
        //调接口从服务器端拿广告数据
        getAdListFromNetwork();
    }

    /**
     * Builds the two-tab strip shown in the title bar. Tapping btn1 first leaves edit mode, so the
     * grid is not left locked, and then switches the host to the friend reading screen.
     */
    public void initBottomGroupViews() {
        bottomgroup = mInflater.inflate(R.layout.vw_bottomgroup, null);
        btn0 = (Button) bottomgroup.findViewById(R.id.btn_id0);
        btn1 = (Button) bottomgroup.findViewById(R.id.btn_id1);
        btn0.setTextColor(Color.WHITE);
        btn0.setEnabled(false);
        btn1.setEnabled(true);
        btn1.setTextColor(0xffa3e1ff);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit()) {
                    cancleEditStatas();
                }
                HomeActivity.getInstance().onNavigatorItemSelected("friendReading_fragment");
            }
        });
    }


    /**
     * The title-bar group is inflated only on the first call. All view lookups come from
     * mRootView, so this must run before anything reads mScrollLayout or the bottom bar controls.
     */
    private void findViews() {
        if (bottomgroup == null) {
            initBottomGroupViews();
        }
        addLeftButton();
        setTitleMiddle(bottomgroup);
        addRightView();

        mScrollLayout = (ScrollLayout) mRootView.findViewById(R.id.scroll_view);
        mScrollLayout.setOnViewScrollListener(this);
        mBottomView = mRootView.findViewById(R.id.home_bottombar);
        mRefreshButton = (ImageView) mRootView.findViewById(R.id.refresh_button);
        mRefreshProgress = (ProgressBar) mRootView.findViewById(R.id.home_refresh_progress);
        mEditButton = (ImageView) mRootView.findViewById(R.id.edit_button);
        mEditFinishButton = (Button) mRootView.findViewById(R.id.edit_finish_button);
        mOfflineButton = (ImageButton) mRootView.findViewById(R.id.offline_button);
        mEditHintText = (TextView) mRootView.findViewById(R.id.edit_hint_text);
        mLoadingView = mRootView.findViewById(R.id.section_loading_view);
        mPageText = (TextView) mRootView.findViewById(R.id.section_page);
    }

    /**
     * Rebuilds the whole grid from sectionList. It clears pages and mDataList, adds two
     * placeholders and a tile per non-null section, appends an add tile, then cuts mDataList into
     * pages of eight. The first page also gets a fresh ad adapter.
     */
    private void initItems(final List<Section> sectionList, boolean isDefault) {
        // Stops the ad timers on the old pages before they are removed, so no timer keeps running
        // on a detached view.
        stopAdPlay();
        mScrollLayout.setToScreen(0);
        mScrollLayout.removeAllViews();
        mDataList.clear();
        mDragViewList.clear();
        int page = 0;
        List<String> newIdList = mWboardApplication.getNewSectionList();

        // The two invisible placeholders fill the slots above which the ad pager sits. They shift
        // every section to index + 2, which onItemClick and the delete listeners subtract back
        // out.
        for (int i = 0; i < 2; i++) {
            try {
                View v = mInflater.inflate(R.layout.vw_hd_drag_view_item, null);
                v.setVisibility(View.INVISIBLE);
                mDataList.add(v);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The position of an id in ConstantData.defaultSectionList is also its index into
        // ConstantData.resours, the bundled cover for that section.
        final List<String> list = new ArrayList<String>();
        Collections.addAll(list, ConstantData.defaultSectionList);


        for (int i = 0; i < sectionList.size(); i++) {
            final Section section = sectionList.get(i);
            View rootView;
            if (section != null) {
                String imageUrl;
                rootView = mInflater.inflate(R.layout.vw_hd_drag_view_item, null);
                int paddingTop = 0;
                // Odd sections get 9dp right padding and even ones 5dp. Because there are two
                // placeholders, the parity matches the tile's index in mDataList.
                if (i % 2 != 0) {
                    rootView.findViewById(R.id.drag_relative).setPadding(Util.dip2px(getActivity(), 4), paddingTop, Util.dip2px(getActivity(), 9), Util.dip2px(getActivity(), 5));
                } else {
                    rootView.findViewById(R.id.drag_relative).setPadding(Util.dip2px(getActivity(), 4), paddingTop, Util.dip2px(getActivity(), 5), Util.dip2px(getActivity(), 5));
                }

                View dragItem = rootView.findViewById(R.id.drag_item);
                final ImageView imageView = (ImageView) rootView.findViewById(R.id.drag_image);

                TextView textView = (TextView) rootView.findViewById(R.id.drag_text);
                TextView idView = (TextView) rootView.findViewById(R.id.drag_id);
                ImageView newView = (ImageView) rootView.findViewById(R.id.drag_new);
                if (WEIBO_ID.equals(section.getId_())) {
                    Util.getUser(getActivity());
                }
                // Cover choice: a remembered url is loaded through the image fetcher. Otherwise a
                // default id gets its bundled cover, and any other id gets the generic cover on
                // white. Both isDefault branches apply the same rule.
                imageUrl = mUrlMap.get(section.getId_());
                if (imageUrl != null) {
                    getBitmap(imageUrl, section.getId_(), imageView, false);
                } else {
                    if (isDefault) {
                        if (list.contains(section.getId_())) {
                            int index = list.indexOf(section.getId_());
                            imageView.setImageResource(ConstantData.resours[index]);
                        } else {
                            imageView.setImageResource(R.drawable.section_default_cover);
                            imageView.setBackgroundColor(Color.WHITE);
                        }
                    } else {
                        int index = list.indexOf(section.getId_());
                        if (index >= 0) {
                            imageView.setImageResource(ConstantData.resours[index]);
                        } else {
                            imageView.setImageResource(R.drawable.section_default_cover);
                            imageView.setBackgroundColor(Color.WHITE);
                        }
                    }

                }
                String name = section.getName();
                textView.setText(name);
                idView.setText(section.getId_());
                // The "new" badge shows for ids in the application's new-section list. onItemClick
                // hides it and removes the id from that list.
                if (newIdList != null && newIdList.contains(section.getId_())) {
                    newView.setVisibility(View.VISIBLE);
                }
                mDataList.add(rootView);
                mSectionMap.put(section.getId_(), rootView);
            }
        }

        //加号项
        if (mDataList.size() < MAX_SUB) {
            mDataList.add(showAddItem());
        }
        // Page count is the ceiling of items over eight. For example, 2 placeholders, 13 sections
        // and the add tile make 16 items and 2 pages; one more section makes 17 items and 3 pages.
        page = (int) Math.ceil(mDataList.size() / (MAX_VIEW_IN_PAGE * 1.0f));
        Configure.setCountPages(page);
        mAllDataList = new ArrayList<List<View>>();

        for (int i = 0; i < Configure.getCountPages(); i++) {
            mAllDataList.add(new ArrayList<View>());
            mDragView = new HdDragView(getActivity());
            // Page i takes indexes i*8 up to the smaller of (i+1)*8 and the list size. With 17
            // items, page 1 holds 8 to 15 and page 2 holds only 16.
            for (int j = i * 8; j < ((i + 1) * 8 > mDataList.size() ? mDataList.size() : (i + 1) * 8); j++) {
                mAllDataList.get(i).add(mDataList.get(j));
                mDragView.addItem(mDataList.get(j));
            }
            // Only page 0 carries the ad ViewPager. Its adapter is recreated here and gets the
            // current mUrlList if one has already loaded.
            if (i == 0) {
                mDragView.setViewPagerVisibility(View.VISIBLE);
                mHomeViewPager = mDragView.getViewPager();
                mAdPagerAdapter = new ViewPagerAdapter();
                mHomeViewPager.setAdapter(mAdPagerAdapter);
                if (mUrlList != null && !mUrlList.isEmpty()) {
                    mAdPagerAdapter.setUrlList(mUrlList);
                }
                // Item 1 is the first real ad. Position 0 is the wrap page that getRePosition maps
                // to the last ad.
                mHomeViewPager.setCurrentItem(1);
                if (i == 0) {
                    mDragView.setAutoplay();
                }
                mDragView.setADPagerListener(this);
            }
            mDragView.notifyDataChanged();
            mDragView.setPageListener(this);
            mDragView.setDragCrossListener(this);
            mDragView.setItemTouchListener(this);
            mDragView.setLongTouchListener(this);
            mDragViewList.add(mDragView);
            mDragView.getLayoutParams();
            mScrollLayout.addView(mDragView);
        }
        // Label such as "1/3". The grid has just been reset to screen 0, so the first number
        // starts at 1.
        String pageStr = (mScrollLayout.getCurScreen() + 1) + "" + "/" + Configure.getCountPages() + "";
        if (Configure.getCountPages() > 0 && mScrollLayout.getCurScreen() + 1 <= Configure.getCountPages()) {
            mPageText.setText(pageStr);
        }


    }

    public boolean isEdit() {

        return mIsEdit;
    }

    public void setEditState(boolean state) {
        setIsEdit(state);
    }

    /**
     * The host's root view is locked during edit mode and unlocked when it ends.
     */
    private void setIsEdit(boolean mIsEdit) {
        HomeActivity host = (HomeActivity) getActivity();
        if (mIsEdit) {
            host.lockRootView(true);
        } else {
            host.lockRootView(false);
        }
        this.mIsEdit = mIsEdit;
    }

    /**
     * Leaves edit mode. It restores the bar controls and puts back the add tile (on a new page if
     * needed), resets normal padding, hides delete buttons and reloads mSectionIdList from the
     * saved list, which deletions have already updated.
     */
    protected void cancleEditStatas() {
        mEditButton.setVisibility(View.VISIBLE);
        mEditFinishButton.setVisibility(View.GONE);
        if (mRefreshProgress.getVisibility() != View.VISIBLE) {
            mRefreshButton.setVisibility(View.VISIBLE);
        }
        mPageText.setVisibility(View.VISIBLE);
        mEditHintText.setVisibility(View.GONE);
        // Built first so its padding uses mDataList's size before it is appended, which is the
        // index it will take.
        View lastItem = showAddItem();

        if (mDataList.size() < MAX_SUB) {
            mDataList.add(lastItem);
        }

        int count = mScrollLayout.getChildCount();
        HdDragView lastView = (HdDragView) mScrollLayout.getChildAt(count - 1);

        // A new page is added only when fewer pages exist than Configure records and the last page
        // is full. Otherwise the add tile goes onto the last page.
        if (count < Configure.getCountPages() && lastView.getItemCount() == MAX_VIEW_IN_PAGE) {
            HdDragView dView = new HdDragView(getActivity());
            dView.addItem(lastItem);
            dView.notifyDataChanged();
            dView.setPageListener(this);
            dView.setDragCrossListener(this);
            dView.setItemTouchListener(this);
            dView.setLongTouchListener(this);
            mScrollLayout.addView(dView);
        } else {
            //若已有项数小于MAX_SUB，则添加加号项，否则不添加。
            if (((count - 1) * MAX_VIEW_IN_PAGE) + lastView.getItemCount() < MAX_SUB) {
                lastView.addItem(lastItem);
            }
            lastView.notifyDataChanged();

        }
        for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
            HdDragView pageView = (HdDragView) mScrollLayout.getChildAt(i);
            for (int j = 0; j < pageView.getItemCount(); j++) {
                View view = pageView.getItem(j);
                if (j % 2 != 0) {
                    view.findViewById(R.id.drag_relative).setPadding(Util.dip2px(getActivity(), 4), 0, Util.dip2px(getActivity(), 9), Util.dip2px(getActivity(), 5));
                } else {
                    view.findViewById(R.id.drag_relative).setPadding(Util.dip2px(getActivity(), 4), 0, Util.dip2px(getActivity(), 5), Util.dip2px(getActivity(), 5));
                }
                view.findViewById(R.id.drag_delete).setVisibility(View.GONE);
                setIsEdit(false);
            }
        }
        String pageStr = (mScrollLayout.getCurScreen() + 1) + "" + "/" + mScrollLayout.getChildCount() + "";
        if (mScrollLayout.getChildCount() > 0) {
            mPageText.setText(pageStr);
        }

        Configure.setOnLongTouch(false);

        // Edits and deletions were saved under mLoginState, so the id list is reread from there
        // rather than kept from before editing.
        mSectionIdList = Util.getSubscribedSectionList(getActivity(), mLoginState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        findViews();

        mOfflineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runUpdateSectionsPage();
            }
        });

        mEditFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsEdit) {
                    cancleEditStatas();
                }
            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This does nothing during a cover refresh or in edit mode. Otherwise it saves the
                // current tile order under the login state before the host slides in the
                // subscription screen, so that screen starts from the order on display.
                if (!isCoverRefresh && !mIsEdit) {
                    List<String> idList = getMySectionIds();
                    if (mLoginState.equals("guest")) {
                        Util.saveDefaultSections(getActivity(), (LinkedList<String>) idList);
                    } else {
                        Util.saveMySections(getActivity(), (LinkedList<String>) idList);
                    }
                    ((HomeActivity) getActivity()).slideIntoSubFragment();
                }
            }
        });

        //主页拦截（不允许对下层进行操作）
        mBottomView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

    }

    /**
     * A cover refresh starts only outside edit mode, after the first load, on a page holding at
     * least one real section, and while online. It swaps the refresh button for the progress bar
     * and also reloads ads.
     */
    private void runUpdateSectionsPage() {
        if (!mIsEdit
                && !mIsLoading
                && isValidPage()
                && Util.isNetworkConnected(getActivity())) {
            showItemLoading();

            updateSectionsPage();

            mRefreshButton.setVisibility(View.GONE);
            mRefreshProgress.setVisibility(View.VISIBLE);

            getAdListFromNetwork();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Records the page being refreshed and sets isCoverRefresh, but only if that page exists.
     */
    private void showItemLoading() {
        int curPage = mScrollLayout.getCurScreen();
        mRefreshPage = curPage;
        HdDragView view = (HdDragView) mScrollLayout.getChildAt(curPage);
        if (view != null) {
            int curItem = view.getItemCount();
            if (curPage == mScrollLayout.getChildCount() - 1) {
                curItem = view.getItemCount() - 1;
            }
            isCoverRefresh = true;
        }
    }

    /**
     * The refresh button stays hidden in edit mode. isCoverRefresh is cleared only if the page
     * recorded in mRefreshPage still exists.
     */
    private void closeItemLoading() {
        if (mIsEdit) {
            mRefreshButton.setVisibility(View.GONE);
        } else {
            mRefreshButton.setVisibility(View.VISIBLE);
        }
        mRefreshProgress.setVisibility(View.GONE);

        int curPage = mScrollLayout.getCurScreen();
        if (curPage != mRefreshPage) {
            curPage = mRefreshPage;
        }
        HdDragView view = (HdDragView) mScrollLayout.getChildAt(curPage);
        if (view != null) {
            isCoverRefresh = false;
        }
    }

    /****
     * 处理读取系统自带默认栏目的结果数据，并保存为默认栏目
     */
    private void processSectionDefaultInside(List<Section> section) {
        // Builds the grid from the section list bundled with the app, used when no network list
        // can be had. The list replaces mSectionIdList and the maps' entries and is saved as the
        // default sections.
        ArrayList<Section> insideSectionList = (ArrayList<Section>) section;
        if (insideSectionList != null && !insideSectionList.isEmpty()) {
            initItems(insideSectionList, false);
            mSectionIdList.clear();
            for (Section section1 : insideSectionList) {
                mSectionIdList.add(section1.getId_());
                mSectionIdMap.put(section1.getId_(), section1);
                String imageUrl = section1.getIcon();
                mUrlMap.put(section1.getId_(), imageUrl);
            }
            // The built-in list replaces whatever mSectionIdList held before.
            Util.saveDefaultSections(getActivity(), mSectionIdList);
            // Tile i gets the bundled resource at i - 2, its section position, as its background,
            // until the resource array runs out.
            for (int i = 2; i < mDataList.size(); i++) {
                ImageView image = (ImageView) mDataList.get(i).findViewById(R.id.drag_image);
                if (i - 2 < ConstantData.resours.length) {
                    image.setBackgroundResource(ConstantData.resours[i - 2]);
                }
            }
        }
        // These flags are set the same way whether or not the bundled list was empty.
        mLoadingView.setVisibility(View.GONE);
        mIsLoadFailed = true;
        mIsLoading = false;
    }

    /**
     * Reads the bundled section list off the UI thread. processSectionDefaultInside handles the
     * result.
     */
    private void querySectionDefaultInside() {
        mReadDefaultInsideTask = new ReadDefaultSectionInsideTask();
        mReadDefaultInsideTask.execute();

    }

    @SuppressWarnings("unchecked")
    private void querySectionDefault() {
        try {
            // When offline the bundled list is used at once. When online, token 7 runs
            // SectionDefaultCommand, and onQueryTaskFinished falls back to the bundled list if
            // that command returns an error.
            if (!Util.isNetworkConnected(getActivity())) {
                mLoadingView.setVisibility(View.GONE);
                mIsLoadFailed = true;
                mIsLoading = false;
                querySectionDefaultInside();
            } else {
                mQueryTask = new QueryAsyncTask();
                mQueryTask.execute(7, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void querySectionLocal() {
        // Loads the grid from the saved id list of the current login state, resolving each id
        // through DataCenter. This is the usual load path, reached through initData whenever the
        // saved ids change.
        ArrayList<Section> dataList = new ArrayList<Section>();
        List<String> subList;
        if (mDataCenter.isUserLogin()) {
            subList = Util.getMySections(getActivity().getApplicationContext());
        } else {
            subList = Util.getDefaultSections(getActivity().getApplicationContext());
        }
        for (String id : subList) {
            dataList.add(mDataCenter.getSubcribedSection(id));
        }
        // A single id DataCenter cannot resolve makes the whole saved list count as unusable, and
        // the code falls back to a remote or bundled list.
        if (dataList != null && !dataList.isEmpty() && !dataList.contains(null)) {
            mIsLoading = false;
            mLoadingView.setVisibility(View.GONE);
            mResultList = dataList;
            mSectionIdList.clear();
            for (Section section : mResultList) {
                if (section != null) {
                    mSectionIdList.add(section.getId_());
                    mSectionIdMap.put(section.getId_(), section);
                    String imageUrl = mDataCenter.getSectionCoverFromFile(section.getId_());
                    mUrlMap.put(section.getId_(), imageUrl);
                }
            }
            initItems(mResultList, false);
            // One second after the grid is built, the covers are refreshed. mIsLoading was cleared
            // above, so runUpdateSectionsPage's guard lets this through.
            mUIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        runUpdateSectionsPage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, 1000L);
        } else {
            // Guests fall back to the default list, from the network or bundled. Logged-in users
            // ask the server for their own list with force_init 1.
            if (!mDataCenter.isUserLogin()) {//未登录，本地读取的默认栏目为空时，重新获取默认栏目
                if (Util.isNetworkConnected(getActivity().getApplicationContext())) {
                    querySectionDefault();
                } else {
                    querySectionDefaultInside();
                }
            } else {
                querySectionGet(1, null);
            }
        }


    }

    @SuppressWarnings("unchecked")
    private void querySectionGet(int forceInit, String targetId) {
        try {
            // When offline, loading simply stops and is marked failed, with no bundled fallback on
            // this path.
            if (!Util.isNetworkConnected(getActivity())) {
                mLoadingView.setVisibility(View.GONE);
                mIsLoadFailed = true;
                mIsLoading = false;
            } else {
                QueryParamsBuilder builder = new QueryParamsBuilder();
                builder.add("force_init", String.valueOf(forceInit)).add("target_id", targetId);
                String[] params = builder.getParams();
                Bundle data = new Bundle();
                data.putStringArray("params", params);
                SectionGetPostInfo param = new SectionGetPostInfo();
                param.setForce_init(String.valueOf(forceInit));
                param.setTarget_id(null);

                mQueryTask = new QueryAsyncTask();
                // Token 14 runs SectionGetCommand with param. onQueryTaskFinished builds the grid
                // from the result and saves it as the user's sections.
                mQueryTask.execute(14, param);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the current page holds at least one tile whose hidden id text is non-empty, that
     * is a real section rather than a placeholder or the add tile.
     */
    private boolean isValidPage() {
        boolean flag = false;
        int curPage = mScrollLayout.getCurScreen();
        HdDragView view = (HdDragView) mScrollLayout.getChildAt(curPage);
        for (int i = 0; view != null && i < view.getItemCount(); i++) {
            TextView idText = (TextView) view.getItem(i).findViewById(R.id.drag_id);
            if (idText.getText() != null) {
                String id = idText.getText().toString();
                if (id == null || "".equals(id)) {

                } else {
                    flag = true;
                    break;
                }
            }
        }

        return flag;
    }

    /**
     * update the covers of all subscribed sections
     */
    private void updateSectionsPage() {
        // Builds one GetSectionInfoMsg per subscribed id, with count "12", and sends them all in
        // one SectionUpdateCommand (token 1). onQueryTaskFinished then reloads the covers of the
        // ids it returns.
        if (!Util.isNetworkConnected(getActivity())) {
            Toast.makeText(getActivity(), R.string.network_connection_error_retry, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<GetSectionInfoMsg> list = new ArrayList<GetSectionInfoMsg>();
            for (int i = 0; i < mSectionIdList.size(); i++) {
                String sectionid = mSectionIdList.get(i);
                if (!TextUtils.isEmpty(sectionid)) {
                    GetSectionInfoMsg msg = new GetSectionInfoMsg();

                    Section upSection = mSectionIdMap.get(sectionid);
                    msg.setSection(upSection);
                    msg.setSectionCount("12");
                    list.add(msg);

                    // The login state is worked out from DataCenter for each id here, not taken
                    // from mLoginState.
                    String loginState;
                    if (DataCenter.shareInstance().isUserLogin()) {
                        loginState = "user";
                    } else {
                        loginState = "guest";
                    }
                    //游客模式下，微博收藏栏目不请求数据
                    if ("guest".equals(loginState)) {
                        if (WEIBO_ID.equals(sectionid)) {
                            list.remove(msg);
                        }
                        if (COLLECT_ID.equals(sectionid)) {
                            list.remove(msg);
                        }
                    }
                }
            }

            // The list can end up empty, for example for a guest subscribed only to WEIBO_ID and
            // COLLECT_ID. The refresh controls are reset here because no task will finish to do
            // it.
            if (list.isEmpty()) {
                closeItemLoading();
                mRefreshButton.setVisibility(View.VISIBLE);
                mRefreshProgress.setVisibility(View.GONE);
            } else {
                QueryParamsBuilder paramBuild = new QueryParamsBuilder();
                paramBuild.add("update_list", list.toString());
                paramBuild.add("html", "2");
                paramBuild.add("img_size", "4");
                paramBuild.add("del_timeline ", UPDATE_ONLY_COVER);
                Bundle data = new Bundle();
                data.putStringArray("params", paramBuild.getParams());

                mQueryTask = new QueryAsyncTask();
                mQueryTask.execute(1, list);
            }
        }
    }

    private void updateSectionsImage(String sectionid) {
        // This is the single-section form of updateSectionsPage. getSectionUpdate calls it after a
        // network content load so the opened section's cover is refreshed too.
        if (!TextUtils.isEmpty(sectionid)) {
            if (!Util.isNetworkConnected(getActivity())) {
                Toast.makeText(getActivity(), R.string.network_connection_error_retry, Toast.LENGTH_SHORT).show();
            } else {
                ArrayList<GetSectionInfoMsg> list = new ArrayList<GetSectionInfoMsg>();
                GetSectionInfoMsg msg = new GetSectionInfoMsg();

                Section upSection = mSectionIdMap.get(sectionid);
                msg.setSection(upSection);
                msg.setSectionCount("12");
                list.add(msg);

                String loginState;
                if (DataCenter.shareInstance().isUserLogin()) {
                    loginState = "user";
                } else {
                    loginState = "guest";
                }
                //游客模式下，微博收藏栏目不请求数据
                if ("guest".equals(loginState)) {
                    if (WEIBO_ID.equals(sectionid)) {
                        list.remove(msg);
                    }
                    if (COLLECT_ID.equals(sectionid)) {
                        list.remove(msg);//去掉这个item
                    }
                }
                if (list.isEmpty()) {
                    closeItemLoading();
                    mRefreshButton.setVisibility(View.VISIBLE);
                    mRefreshProgress.setVisibility(View.GONE);
                } else {
                    mQueryTask = new QueryAsyncTask();
                    mQueryTask.execute(1, list);
                }
            }
        }
    }

    private void getSectionInfo(String id) {
        // The flag is cleared in onQueryTaskFinished when the SectionInfoCommand result arrives. A
        // successful result continues into getSectionUpdate.
        isLoadSectionInfo = true;
        QueryParamsBuilder paramBuild = new QueryParamsBuilder();
        paramBuild.add("section_id", id);
        Bundle data = new Bundle();
        data.putStringArray("params", paramBuild.getParams());
        SectionInfoPostInfo param = new SectionInfoPostInfo();
        param.setSection_id(id);
        mQueryTask = new QueryAsyncTask();
        mQueryTask.execute(12, param);
    }

    /**
     * show the add view
     */
    private View showAddItem() {
        // Inflates the add tile. Its padding follows the same odd and even rule as section tiles,
        // using mDataList's current size as its future index. For example, size 15 is odd, so it
        // gets 9dp right padding.
        View addView = mInflater.inflate(R.layout.vw_hd_drag_view_item_add, null);
        RelativeLayout relativeLayout = (RelativeLayout) addView.findViewById(R.id.drag_relative);
        if (mDataList.size() % 2 != 0) {
            relativeLayout.setPadding(Util.dip2px(getActivity(), 4), 0, Util.dip2px(getActivity(), 9), Util.dip2px(getActivity(), 5));
        } else {
            relativeLayout.setPadding(Util.dip2px(getActivity(), 4), 0, Util.dip2px(getActivity(), 5), Util.dip2px(getActivity(), 5));
        }
        return addView;
    }

    private void deleteBitmap(String url) {
        ImageViewUtils.getInstance(getActivity()).deleteBitmapFromIcon(url, TextUtils.getTempFileName(url));
    }

    private void deleteItemImage(View view) {
        // Removes the tile and refills the pages from the current one onward. It drops a trailing
        // page left empty and removes the id from the saved subscription list and from DataCenter.
        mDataList.remove(view);
        int page = (int) Math.ceil(mDataList.size() / (MAX_VIEW_IN_PAGE * 1.0f));
        if (mDataList.size() % MAX_VIEW_IN_PAGE == 0) {
            page += 1;
        }
        int curPage = mScrollLayout.getCurScreen();
        int lastIndex = mScrollLayout.getChildCount() - 1;
        // Removing one tile shifts every later tile back by one, so each later page is refilled.
        // For example, deleting index 10 on page 1 moves index 16 from page 2 to the end of page
        // 1.
        for (int i = curPage; i < mScrollLayout.getChildCount(); i++) {
            HdDragView newView = (HdDragView) mScrollLayout.getChildAt(i);
            newView.removeAllItems();
            for (int j = i * 8; j < ((i + 1) * 8 > mDataList.size() ? mDataList.size() : (i + 1) * 8); j++) {
                newView.addItem(mDataList.get(j));
            }
            if (newView.getItemCount() > 0) {
                newView.notifyDataChanged();
                newView.setPageListener(this);
                newView.setDragCrossListener(this);
                newView.setItemTouchListener(this);
                newView.setLongTouchListener(this);
                if (i == 0) {
                    newView.setViewPagerVisibility(View.VISIBLE);
                }
            }
            newView.notifyDataChanged();
        }
        // If the shift empties the last page, that page is removed. If the user was on it, the
        // view moves to the new last page.
        mDragView = (HdDragView) mScrollLayout.getChildAt(lastIndex);
        if (mDragView.getItemCount() == 0) {
            mScrollLayout.removeViewAt(lastIndex);
            lastIndex = lastIndex - 1;
            mDragView = (HdDragView) mScrollLayout.getChildAt(lastIndex);
            if (curPage > lastIndex) {
                mScrollLayout.setToScreen(lastIndex);
            }
        }


        // The id text is removed from the saved list only when present there, so a tile with an
        // empty or unknown id leaves the saved state untouched.
        TextView idView = (TextView) view.findViewById(R.id.drag_id);
        if (idView != null && idView.getText() != null) {
            String id = idView.getText().toString();
            LinkedList<String> subList = Util.getSubscribedSectionList(getActivity(), mLoginState);
            if (subList.contains(id)) {
                subList.remove(id);
                Util.saveSubscribedSectionList(getActivity(), mLoginState, subList);
                DataCenter.shareInstance().deleteSubscribedSectionById(id);
            }
        }
    }

    /**
     * Collects the non-empty id texts page by page in display order, so placeholders and the add
     * tile are left out. Saving the order and mapping click positions both depend on this order.
     */
    private List<String> getMySectionIds() {
        LinkedList<String> idList = new LinkedList<String>();
        int count = mScrollLayout.getChildCount();
        for (int j = 0; j < count; j++) {
            HdDragView drag = (HdDragView) mScrollLayout.getChildAt(j);
            for (int i = 0; i < drag.getItemCount(); i++) {
                TextView text = (TextView) drag.getItem(i).findViewById(R.id.drag_id);
                String id = text.getText().toString();
                if (id != null && id.length() > 0) {
                    idList.add(text.getText().toString());
                }
            }
        }
        return idList;
    }

    private void updateImages(String url, String id) {
        // Reloads the cover of the tile for id. An id with no tile in mSectionMap is ignored.
        View addView = mSectionMap.get(id);
        if (addView != null) {
            ImageView image = (ImageView) addView.findViewById(R.id.drag_image);
            getRefreshBitmap(url, id, image, false);

        }
    }

    public void getAdListFromLocal() {
        // Reads the cached home ad data off the UI thread. A result that is not an ErrorMsg is
        // applied through initAdHome.
        mLoadADLocalTask = new LoadADLocalTask();
        mLoadADLocalTask.execute();
    }

    public void getAdListFromInside() {

    }

    private void initAdHome() {
        // Rebuilds the carousel data from mAdHome. A ViewPager already in place gets a new adapter
        // rather than an update, then returns to item 1.
        HomeAd_sectionList adList = mAdHome.getAdList();//广告
        HomeAd_sectionList sectionList = mAdHome.getSectionList();//栏目
        // Ads come first, then section entries; they replace what mAdvertiseList held. Entries
        // with no picture url get no pager image.
        mAdvertiseList.clear();
        if (adList != null) {
            mAdvertiseList.addAll(adList.getAdvertiseList());
        }
        if (sectionList != null) {
            mAdvertiseList.addAll(sectionList.getAdvertiseList());
        }
        List<String> adUrlList = new LinkedList<String>();
        if (mAdvertiseList != null && !mAdvertiseList.isEmpty()) {
            for (HomeAd_section ad : mAdvertiseList) {
                if (ad.getPic_url() != null && !"".equals(ad.getPic_url())) {
                    adUrlList.add(ad.getPic_url());
                }
            }
        }
        // The cast holds because adUrlList was created as a LinkedList above.
        mUrlList = (LinkedList<String>) adUrlList;
        if (mHomeViewPager != null) {
            mAdPagerAdapter = new ViewPagerAdapter();
            mHomeViewPager.setAdapter(mAdPagerAdapter);
            if (mUrlList != null && !mUrlList.isEmpty()) {
                mAdPagerAdapter.setUrlList(mUrlList);
            }
            mHomeViewPager.setCurrentItem(1);
        }
    }

    private void getAdListFromNetwork() {
        // Token 72 runs AdHomeCommand. onQueryTaskFinished passes a result that is not an error to
        // initAdHome.
        mQueryTask = new QueryAsyncTask();
        mQueryTask.execute(72, null);
    }


    private void stopAdPlay() {
        // Stops the timer on every page, not just the first, before pages are dropped or the
        // fragment goes away.
        if (mScrollLayout != null) {
            int dragCount = mScrollLayout.getChildCount();
            for (int i = 0; i < dragCount; i++) {
                HdDragView view = (HdDragView) mScrollLayout.getChildAt(i);
                view.stopTimerTask();
            }
        }
    }

    @Override
    protected View initContentView() {
        return mInflater.inflate(R.layout.fragment_section, null);
    }


    public void setLongTouchListener(LongTouchListener listener) {
        mLongTouchListener = listener;
    }

    /**
     * Receives long-touch changes forwarded by onLongTouch. A listener must be set through
     * setLongTouchListener before any long touch arrives.
     */
    public static interface LongTouchListener {
        public void onLongTouch(boolean isLongTouch);
    }

    /**
     * Marks the grid for refresh and switches to the user state. It does not reload anything
     * itself.
     */
    public void updateUIView() {
        isNeedRefresh = true;
        /*游客登录成功之后，去获取用户的栏目*/
        mLoginState = "user";
    }

    public void reset() {
        mLoginState = "guest";
    }

    public void updateUIViewWithDisplay() {

        // If the user's saved list equals the default list, nothing changes. Otherwise the pages
        // and new-section badges are cleared and the grid is reloaded from the saved list.
        LinkedList<String> subList = Util.getMySections(getActivity().getApplicationContext());
        LinkedList<String> defaultList = Util.getDefaultSections(getActivity().getApplicationContext());
        if (subList.equals(defaultList)) {
            return;
        } else {
            mScrollLayout.removeAllViewsInLayout();
            mWboardApplication.clearNewSectionList();
            if (mLoginState.equals("guest")) {
                querySectionLocal();
            } else if (mLoginState.equals("user")) {
                querySectionLocal();
            }
        }

    }


    public boolean getRefreshState() {
        return isNeedRefresh;
    }

    /**
     * 给其他Activity调用过来的接口，当其他Activity对section的子栏目有变更时，调用此项。
     */
    public void setRefreshState(boolean aState) {
        isNeedRefresh = aState;
    }

    @Override
    public void onDestroy() {
        // The current tile order is saved first, while mScrollLayout still holds the pages. Then
        // timers and tasks are stopped and both image caches closed and cleared.
        super.onDestroy();

        List<String> idList = getMySectionIds();
        if (mLoginState.equals("guest")) {
            Util.saveDefaultSections(getActivity(), (LinkedList<String>) idList);
        } else {
            Util.saveMySections(getActivity(), (LinkedList<String>) idList);
        }
        mWboardApplication.clearNewSectionList();

        stopAdPlay();
        // Every query task still queued or running is cancelled. The other task fields keep
        // only their latest task, so only that one is cancelled.
        for (QueryAsyncTask task : new ArrayList<QueryAsyncTask>(mQueryTasks)) {
            task.cancel(true);
        }
        mQueryTasks.clear();

        // Only tasks in the RUNNING state are cancelled here. One still PENDING in the executor
        // queue is left alone.
        if (mUpdateTask != null && mUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUpdateTask.cancel(true);
        }
        if (mUpdateArticleTask != null && mUpdateArticleTask.getStatus() == AsyncTask.Status.RUNNING) {
            mUpdateArticleTask.cancel(true);
        }
        if (mLoadADLocalTask != null && mLoadADLocalTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadADLocalTask.cancel(true);
        }
        if (mReadDefaultInsideTask != null && mReadDefaultInsideTask.getStatus() == AsyncTask.Status.RUNNING) {
            mReadDefaultInsideTask.cancel(true);
        }
        if (mLocalSectionUpdateTask != null && mLocalSectionUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLocalSectionUpdateTask.cancel(true);
        }

        mImageFetcher.closeCache();
        mImageFetcher.clearCache();

        mImageFetcherAD.closeCache();
        mImageFetcherAD.clearCache();
    }

    @Override
    public void onStart() {
        // The receiver for "login_action" is registered here and unregistered in onStop, so it
        // only reacts while the fragment is started.
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("login_action");
        mBroadcastReceiver = new UpdateBroadCastReceiver();
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onResume() {
        // This undoes onPause's image fetcher settings and redraws the ad pager. The "shown" path
        // then runs, and on first resume that loads the grid.
        super.onResume();

        mImageFetcher.setUseARGB_8888(true);
        mImageFetcher.setExitTasksEarly(false);
        mImageFetcherAD.setExitTasksEarly(false);
        isOnStop = false;

        if (mAdPagerAdapter != null) {
            mAdPagerAdapter.notifyDataSetChanged();
        }
        handOnHiddenChanged(false);
    }

    @Override
    public void onStop() {
        // Takes the id snapshot through the "hidden" path before stopping. It then clears the
        // pressed view, pops controller tasks and drops the receiver.
        super.onStop();
        isOnStop = true;
        handOnHiddenChanged(true);

        if (mPressView != null) {
            mPressView.setVisibility(View.GONE);
        }
        mTaskController.popAllTask();
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    /**
     * 切换Fragment，进入和退出刷新数据
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding and showing the fragment run the same snapshot and compare logic as stopping and
        // resuming.
        super.onHiddenChanged(hidden);
        handOnHiddenChanged(hidden);
    }

    /**
     * 这里记录退到后台前的子栏目组合&和新的子栏目组合字符串对比是否变化，若有变化，则刷新
     *
     * @param hidden
     */
    private void handOnHiddenChanged(boolean hidden) {
        // Hidden: snapshot ids as "a,b,c,". Shown: resync Configure's page state, then compare the
        // snapshot with the saved ids and reload on any difference. An empty snapshot always
        // reloads, so the first show after creation builds the grid. For example, "12,34," against
        // "12,34,56," reloads.
        if (hidden) {
            /**进入后台时处理，需要记录当前内部数据**/
            StringBuilder sb = new StringBuilder();
            Iterator<String> iter = mSectionIdList.iterator();
            while (iter.hasNext()) {
                sb.append(iter.next()).append(",");
            }
            sectionids = sb.toString();
        } else {
            setNavigatorButtonClickListener((NavigatorButtonClickListener) getActivity());

            /**返回前台，对比sharedPreference中的内容和上次不后台前的内容，若有变化，则更新**/
            Configure.setCurrentPage(mScrollLayout.getCurScreen());
            Configure.setCountPages(mScrollLayout.getChildCount());

            mLoginState = ((WboardApplication) getActivity().getApplication()).getLoginState();
            // DataCenter's login flag sets the state used for loading. The application's own login
            // state is read again below for the saved-id comparison.
            if (DataCenter.shareInstance().isUserLogin()) {
                mLoginState = "user";
            } else {
                mLoginState = "guest";
            }
            if (mLoginState == null || mLoginState.equals("")) {
                mLoginState = "guest";
            }
            String newsectionids = Util.getSectionIds(getActivity(), ((WboardApplication) getActivity().getApplication()).getLoginState());
            if (!sectionids.equals(newsectionids) || sectionids.equals("")) {
                if (newsectionids.startsWith(sectionids)) {
                    sectionids = newsectionids;
                    initData();
                } else {
                    sectionids = newsectionids;
                    initData();
                }
            }
        }
    }

    private void initData() {
        // The login state is taken from DataCenter before loading so querySectionLocal and later
        // saves use the right list.
        if (DataCenter.shareInstance().isUserLogin()) {
            mLoginState = "user";
        } else {
            mLoginState = "guest";
        }

        querySectionLocal();


    }

    /**
     * Shows the bundled cover for a default id, or the generic cover otherwise, while the fetcher
     * loads url into the view. getBitmap below does the same.
     */
    private void getRefreshBitmap(String url, String id, ImageView imageView, boolean isAnimation) {
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, ConstantData.defaultSectionList);
        mImageFetcher.setLoadingImage(list.contains(id) ? ConstantData.resours[list.indexOf(id)] : R.drawable.section_default_cover, true);
        mImageFetcher.loadImage(url, imageView);
    }

    private void getBitmap(String url, String id, ImageView imageView, boolean isAnimation) {
        List<String> list = new ArrayList<String>();
        Collections.addAll(list, ConstantData.defaultSectionList);
        mImageFetcher.setLoadingImage(list.contains(id) ? ConstantData.resours[list.indexOf(id)] : R.drawable.section_default_cover, true);
        mImageFetcher.loadImage(url, imageView);
    }

    /**
     * The ad fetcher has no loading image set here, so whatever the view already shows stays until
     * the bitmap arrives.
     */
    private void getBitmapforAd(String url, ImageView imageView, int rePosition) {
        mImageFetcherAD.loadImage(url, imageView);
    }

    /**
     * 根据栏目的更新时间决定从本地还是从网络读取栏目内容
     */
    private void getSectionUpdate(Section section) {
        // The update time comes from the dynamic status for dynamic sections and from DataCenter
        // otherwise. It stays 0 when missing. It is compared with System.currentTimeMillis(): a
        // time not yet passed means local content is used, and 0 means the network.
        if (section != null) {
            Long currentTime = System.currentTimeMillis();
            Long updateTime = 0l;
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
            // In no-picture mode, photo and video sections are refused with a toast and the
            // overlay is closed.
            if (DISPLAY_PHOTO.equals(section.getDisplay_type()) && DataCenter.shareInstance().isNo_pic_mode()) {
                Toast.makeText(getActivity(), getResources().getText(R.string.no_permit_view_pic), 2000).show();
                closeUpdateLoadingView();
            } else if (DISPLAY_VIDEO.equals(section.getDisplay_type()) && DataCenter.shareInstance().isNo_pic_mode()) {
                Toast.makeText(getActivity(), getResources().getText(R.string.no_permit_view_pic), 2000).show();
                closeUpdateLoadingView();
            } else if (currentTime <= updateTime && !HOT_TOPIC.equals(section.getId_())) {
                getSectionUpdateFromLocal(section);
            } else {
                // The network path also requests a fresh cover for this section.
                getSectionUpdateFromNetwork(section);
                updateSectionsImage(section.getId_());
            }

        }
    }

    private void getSectionUpdateFromNetwork(Section section) {
        // Dynamic sections take two steps: first their article ids, then onUpdateArticleIdFinished
        // runs token 561. Other sections run SectionLoadUpdateCommand (token 560) directly.
        if (section != null) {
            mUpdateTask = new UpdateAsyncTask();
            String dynamic = section.getDynamic();
            GetSectionInfoMsg param = new GetSectionInfoMsg();
            param.setSection(section);
            if (dynamic != null && dynamic.equals("1")) {
                mUpdateArticleTask = new UpdateArticleIdTask();
                GetSectionArticleIdListMsg aParam = new GetSectionArticleIdListMsg();
                aParam.setSection_id(section.getId_());
                mUpdateArticleTask.execute(0, aParam);
            } else {
                mUpdateTask.execute(560, param);
            }

        }

    }

    private void getSectionUpdateFromLocal(Section section) {
        // Loads the section's stored content. LocSectionUpdateTask opens it if the user is still
        // waiting for it.
        if (section != null) {
            mLocalSectionUpdateTask = new LocSectionUpdateTask();
            GetSectionInfoMsg param = new GetSectionInfoMsg();
            param.setSection(section);
            mLocalSectionUpdateTask.execute(param);
        }
    }

    /**
     * Locks the host's root view and shows the overlay. Its cancel icon hides the overlay and sets
     * mTaskCancelFlag so the pending result is discarded.
     */
    private void showUpdateLoadingView() {
        ((HomeActivity) getActivity()).mRootView.lock();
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
        // A 300 ms delay before hiding the overlay; callers use it just before opening the
        // section.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeUpdateLoadingView();
            }
        }, 300);
    }

    private void closeUpdateLoadingView() {
        mSectionLoadView.setVisibility(View.GONE);
        ((HomeActivity) getActivity()).mRootView.unlock();
    }

    /**
     * Public form of the overlay's cancel: the overlay closes and the next result is ignored.
     */
    public void endUpdateLoading() {
        closeUpdateLoadingView();
        mTaskCancelFlag = true;
    }

    /**
     * Token 55 delivers a Compose of offline content. Its statuses are converted to data-center
     * statuses and the section saved in the data Bundle under "section" is opened with isOffline
     * true.
     */
    @Override
    public void onQueryComplete(int token, Object data, Object result) {
        switch (token) {
            case 55:
                if (result != null && result instanceof Compose) {
                    Compose compose = (Compose) result;
                    ArrayList<com.sina.shiye.model.Status> mOfflineStatusList = compose.getContent();
                    ArrayList<com.sina.wboard.dataCenterDefine.Status> statusList = new ArrayList<com.sina.wboard.dataCenterDefine.Status>();
                    if (mOfflineStatusList != null && mOfflineStatusList.size() > 0) {
                        for (int i = 0; i < mOfflineStatusList.size(); i++) {
                            com.sina.wboard.dataCenterDefine.Status status = com.sina.wboard.util.Util.changeToNewStatus(mOfflineStatusList.get(i));
                            statusList.add(status);
                        }
                        Section section = (Section) ((Bundle) data).get("section");
                        go2Composing(section, statusList, true);
                        closeUpdateLoadingView();
                    }
                } else {
                    closeUpdateLoadingView();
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

    /**
     * Forwards to mLongTouchListener, which must already be set.
     */
    @Override
    public void onLongTouch(boolean flag) {
        mLongTouchListener.onLongTouch(flag);
    }

    @Override
    public void onViewScroll(int position) {
        if (mScrollLayout.getChildCount() > 0) {
            String pageStr = (position + 1) + "" + "/" + mScrollLayout.getChildCount() + "";
            mPageText.setText(pageStr);
        }
    }

    @Override
    public void onViewScrollEnd(int position) {
        ((HomeActivity) getActivity()).mRootView.setCacheTag(" ");

    }

    @Override
    public void onItemTouchDown(View itemView, int position) {

    }

    /**
     * The long-press menu is offered only outside edit mode.
     */
    @Override
    public void onItemTouchLong(View itemView, int position) {
        if (!mIsEdit) {
            showEditMenu(itemView, position);
        }

    }

    @Override
    public void onItemTouchUp(View itemView, int position) {
        if (mIsEdit) {
            mDataList.clear();

            for (int i = 0; i < 2; i++) {
                View v = mInflater.inflate(R.layout.vw_hd_drag_view_item, null);
                v.setVisibility(View.INVISIBLE);
                mDataList.add(v);
            }
            List<String> idList = getMySectionIds();
            for (String id : idList) {
                View rootView = mSectionMap.get(id);
                mDataList.add(rootView);
            }

            for (final View view : mDataList) {
                final View deleteView = view.findViewById(R.id.drag_delete);
                // Only indexes above LAST_FIX_INDEX get their delete button switched. For example,
                // index 5 (the fourth section) can be deleted unless its id is WEIBO_ID,
                // COLLECT_ID or empty.
                if ((mDataList.indexOf(view) > LAST_FIX_INDEX)) {
                    TextView idText = (TextView) view.findViewById(R.id.drag_id);
                    if (idText.getText() != null && idText.getText().toString() != null
                            && !idText.getText().toString().equals("")
                            && !idText.getText().toString().equals(WEIBO_ID)
                            && !idText.getText().toString().equals(COLLECT_ID)) {
                        deleteView.setVisibility(View.VISIBLE);
                    } else {
                        deleteView.setVisibility(View.GONE);
                    }
                }
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Subtracts the two placeholders to get the section's position.
                        mSrcPosition = mDataList.indexOf(view) - 2;
                        deleteItemImage(view);
                    }
                });
                mIsEdit = true;
            }

        }
    }


    /**
     * Outside edit mode, a tile with an empty id is the add tile and opens the subscription
     * screen. A section tile is mapped back to its id from the display order, then checked for
     * no-picture mode and guest access before loading.
     */
    @Override
    public void onItemClick(View itemView, int position) {
        if (!mIsEdit) {
            mPressView = null;
            TextView idText = (TextView) itemView.findViewById(R.id.drag_id);
            if (idText.getText() != null && idText.getText().toString() != null
                    && !idText.getText().toString().equals("")) {
                String id = idText.getText().toString();
                View view = mSectionMap.get(id);
                final View isNewView = view.findViewById(R.id.drag_new);
                final View dragViewPressed = view.findViewById(R.id.drag_image_pressed);
                isNewView.setVisibility(View.GONE);
                mWboardApplication.removeNewSection(id);

                int page = mScrollLayout.getCurScreen();
                String sectionId;
                // Section index = page*8 + position - 2. Page 0 gives position - 2; for later
                // pages (page-1)*8 + position + 6 is the same value. For example, page 1 position
                // 0 gives 6. An index equal to the list size is the add tile and is ignored.
                if (page == 0) {
                    sectionId = getMySectionIds().get(position - 2);
                } else {
                    int index = (page - 1) * 8 + position + 6;
                    if (index == getMySectionIds().size()) {
                        return;
                    }
                    sectionId = getMySectionIds().get(index);
                }

                Section section = mSectionIdMap.get(sectionId);
                if (DISPLAY_PHOTO.equals(section.getDisplay_type()) && DataCenter.shareInstance().isNo_pic_mode()) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.no_permit_view_pic), 2000).show();
                    if (dragViewPressed != null) {
                        dragViewPressed.setVisibility(View.GONE);
                    }
                } else if (DISPLAY_VIDEO.equals(section.getDisplay_type()) && DataCenter.shareInstance().isNo_pic_mode()) {
                    Toast.makeText(getActivity(), getResources().getText(R.string.no_permit_view_pic), 2000).show();
                    if (dragViewPressed != null) {
                        dragViewPressed.setVisibility(View.GONE);
                    }
                } else {
                    Intent intent = new Intent();
                    // Guests tapping WEIBO_ID or COLLECT_ID get the host's login view, tagged with
                    // COMPOSE_REQUEST_CODE, instead of a load.
                    if ((sectionId.equals(WEIBO_ID) || sectionId.equals(COLLECT_ID)) && mLoginState.equals("guest")) {
                        ((HomeActivity) getActivity()).showLoginView(COMPOSE_REQUEST_CODE, section);
                    } else {
                        mSelectedSectionId = section.getId_();
                        showUpdateLoadingView();
                        getSectionUpdate(section);
                    }
                    getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
                    isNeedRefresh = false;
                }
            } else {
                ((HomeActivity) getActivity()).slideIntoSubFragment();
            }
        }
    }

    @Override
    public void onItemClickMargin(boolean isValid) {
        System.out.println("HdSectionsFragment.onItemClickMargin isValid = [" + isValid + "]");
        // A tap on the grid margin reported as valid leaves edit mode.
        if (isValid) {
            if (isEdit()) {
                cancleEditStatas();
            }
        }
    }


    @Override
    public void onGuestItemTouchLong(View itemView, int position) {

    }


    @Override
    public void OnTaskFinished(final int stateCode, final ATask task, final Object result) {
        // Task results may arrive off the UI thread, so they are posted to mUIHandler before
        // touching views. Only GetImageTask results with state 200 are used.
        if (mUIHandler != null) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (task instanceof GetImageTask)
                        if (stateCode == 200) {
                            // Type 206 results go to the ad image tagged with the task's url.
                            // Other types refresh the tile cover for the task's id.
                            if (task.getType() != 206) {
                                updateImages(task.getUrl(), task.getId());
                            } else {
                                if (mHomeViewPager != null) {
                                    ImageView adView = (ImageView) mHomeViewPager.findViewWithTag(task.getUrl());
                                    if (adView != null) {
                                        adView.setImageBitmap((Bitmap) result);
                                    }

                                }
                            }
                        }
                }
            });
        }
    }


    @Override
    public void onPage(int page, View touchView) {
        Logger.v(TAG, "onPage::::::");
        FrameLayout moveView = null;

        startPosition = Configure.getCurrentPage();
        endPosition = page;

        HdDragView view = (HdDragView) mScrollLayout.getChildAt(page);
        if (view == null || view.getItemCount() == 0) {
            return;
        }

        mScrollLayout.snapToScreen(page);
        int i = (int) (endPosition - startPosition);

        mCurrentView = (HdDragView) mScrollLayout.getChildAt(startPosition);
        mDestView = (HdDragView) mScrollLayout.getChildAt(endPosition);
        int flag = (int) (endPosition - startPosition);
        // Dragging forward puts the tile in the destination's first slot; dragging back puts it in
        // the last slot. For example, from page 0 to page 1, page 1's first item moves to page 0.
        if (flag > 0) {
            pageFlag = PAGE_DOWN_FLAG;
            mDestView.removePositionView(0);
            moveView = (FrameLayout) mDestView.getItem(0);
            mDestView.removeItem(0);
            mDestView.addItemToPosition(0, touchView);
            mDestView.setDragPosition(0);
        } else if (flag < 0) {
            pageFlag = PAGE_UP_FLAG;
            int desSize = mDestView.getItemCount();
            mDestView.removePositionView(desSize - 1);
            moveView = (FrameLayout) mDestView.getItem(desSize - 1);
            mDestView.removeItem(desSize - 1);
            mDestView.addItemToPosition(desSize - 1, touchView);
            mDestView.setDragPosition(desSize - 1);
        }
        Configure.setFirstShowView(true);
        mCurrentView.rangePosition(moveView, flag);
    }

    @Override
    public void onDragCrossView(MotionEvent event, View touchView) {
        // change the bitmap position in order to close to the finger point
        int flag = 0;

        int x = (int) event.getX();
        int y = (int) event.getY();
        int onePageHeight = Configure.viewHeight;
        int page = Configure.getCurrentPage() - Configure.getOriEditPage();

        if (pageFlag == PAGE_UP_FLAG) {
            if (y < 0) {
                y = y + Math.abs(page) * onePageHeight;
            } else if (y > Configure.viewHeight) {
                y = y - Math.abs(page) * onePageHeight;
            }
            flag = -1;
        } else if (pageFlag == PAGE_DOWN_FLAG) {
            if (y > Configure.viewHeight) {
                y = y - Math.abs(page) * onePageHeight;
            } else if (y < 0) {
                y = y + Math.abs(page) * onePageHeight;
            }
            flag = 1;
        }

        int currentIndex = mScrollLayout.getCurScreen();
        HdDragView currentView = (HdDragView) mScrollLayout.getChildAt(currentIndex);

        currentView.dragOnScreen(x, y, touchView, flag);
    }

    @Override
    public void onStopDragCrossView() {
        Logger.TEST.debug("onStopDrag()");
        int page = mScrollLayout.getCurScreen();
        for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
            HdDragView currentView = (HdDragView) mScrollLayout.getChildAt(i);
            currentView.setCrossFlag(false);
            currentView.notifyDataChanged();
            Logger.TEST.debug("item count: " + currentView.getItemCount());
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Configure.setFirstShowView(true);
            }
        }, 500);
    }


    @Override
    public void onPagerScroll(int position, boolean flag) {
        if (mHomeViewPager != null) {
            int curPosition = mHomeViewPager.getCurrentItem();
            if (mAdPagerAdapter != null) {
                mCurView = mAdPagerAdapter.getViewFromPosition(position);
                if (mCurView != null) {
                    mFrameView = mCurView.findViewById(R.id.gallery_image_frame);
                    if (mFrameView != null) {
                        if (flag) {
                            mFrameView.setVisibility(View.VISIBLE);
                        } else {
                            mFrameView.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onPagerSelected() {
        if (mHomeViewPager != null) {
            int curPosition = mHomeViewPager.getCurrentItem();
            if (mAdPagerAdapter != null) {
                mCurView = mAdPagerAdapter.getViewFromPosition(curPosition);
                if (mCurView != null) {
                    mFrameView = mCurView.findViewById(R.id.gallery_image_frame);
                    if (mFrameView != null) {
                        mFrameView.setVisibility(View.GONE);
                    }
                }
            }

        }
    }

    /**
     * 更新任务
     *
     */
    private class UpdateAsyncTask extends AsyncTask<Object, Void, Object> {
        /**
         * Runs a section update command chosen by token: 11 SectionSetCommand, 560
         * SectionLoadUpdateCommand, 561 SectionLoadUpdateDynamicCommand. Token and data are kept
         * for onUpdateTaskFinished.
         */
        private int token;
        private Object data;

        @Override
        protected Object doInBackground(Object... params) {
            Object o = null;
            TNF_Command command = null;
            token = (Integer) params[0];
            data = params[1];

            switch (token) {
                case 11:
                    command = new SectionSetCommand(getActivity().getApplicationContext());
                    break;
                case 560:
                    command = new SectionLoadUpdateCommand(getActivity().getApplicationContext());
                    break;
                case 561:
                    command = new SectionLoadUpdateDynamicCommand(getActivity().getApplicationContext());
                    break;
                default:
                    break;
            }

            if (command != null) {
                // The finished handlers treat the returned object as the command, checking its
                // class and reading getResult().
                o = command.initWithTarget(params[1]);
            }
            return o;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            onUpdateTaskFinished(token, data, result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * 动态栏目文章id更新任务
     *
     */
    private class UpdateArticleIdTask extends AsyncTask<Object, Void, Object> {
        /**
         * Fetches a dynamic section's article ids. Unless cancelled, the result goes to
         * onUpdateArticleIdFinished.
         */
        private int token;
        private Object data;

        @Override
        protected Object doInBackground(Object... params) {
            Object o = null;
            TNF_Command command = null;
            token = (Integer) params[0];
            data = params[1];

            command = new SectionUpdateArticleIdCommand(getActivity().getApplicationContext());

            o = command.initWithTarget(data);
            return o;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (!this.isCancelled()) {
                onUpdateArticleIdFinished(token, data, result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

        }

    }

    /**
     * 查询任务
     *
     */
    private class QueryAsyncTask extends AsyncTask<Object, Void, Object> {
        /**
         * Runs a query command chosen by token: 1, 7, 12, 14 or 72. Any other token returns null.
         */
        private int token;
        private Object data;

        @Override
        protected Object doInBackground(Object... params) {
            Object o = null;
            TNF_Command command = null;
            token = (Integer) params[0];
            data = params[1];

            switch (token) {
                case 1:
                    command = new SectionUpdateCommand(getActivity().getApplicationContext());
                    break;
                case 7:
                    command = new SectionDefaultCommand(getActivity().getApplicationContext());
                    break;
                case 12:
                    command = new SectionInfoCommand(getActivity().getApplicationContext());
                    break;
                case 14:
                    command = new SectionGetCommand(getActivity().getApplicationContext());
                    break;
                case 72:
                    command = new AdHomeCommand(getActivity().getApplicationContext());
                    break;
                default:
                    break;
            }
            if (command != null) {
                o = command.initWithTarget(params[1]);
            }
            return o;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each query task registers itself here and removes itself when done or cancelled, so
            // onDestroy can cancel every one still in flight.
            mQueryTasks.add(this);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            mQueryTasks.remove(this);
            onQueryTaskFinished(token, data, result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            mQueryTasks.remove(this);
        }

    }

    /**
     * 广告读本地任务
     *
     */
    private class LoadADLocalTask extends AsyncTask<Void, Void, Object> {
        /**
         * The cached ad command takes no argument.
         */
        @Override
        protected Object doInBackground(Void... params) {
            Object o = null;
            TNF_Command command = null;


            command = new AdHomeLocalCommand(getActivity().getApplicationContext());

            o = command.initWithTarget(null);
            return o;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            Object commandResult = ((TNF_Command) result).getResult();
            super.onPostExecute(result);
            if (!(commandResult instanceof ErrorMsg)) {
                mAdHome = (HomeAdData) commandResult;
                initAdHome();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }


    /**
     * 读本地栏目内容任务
     *
     */
    private class LocSectionUpdateTask extends AsyncTask<Object, Void, Object> {
        /**
         * Reads a section's stored content. On success it opens the section unless the user
         * cancelled, the list is empty, or another section has been selected since. On an ErrorMsg
         * it closes the overlay, shows a toast and resets the cancel flag.
         */
        private Object data;

        @Override
        protected Object doInBackground(Object... params) {
            Object o = null;
            TNF_Command command = null;
            data = params[0];

            command = new LocSectionUpdateCommand(getActivity().getApplicationContext());

            o = command.initWithTarget(data);
            return o;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            final Object commandResult = ((TNF_Command) result).getResult();
            super.onPostExecute(result);
            if (commandResult instanceof ErrorMsg) {
                closeUpdateLoadingViewDelay();
                if ("no_data_update".equals(((ErrorMsg) commandResult).getErrMsg())) {
                    if (!Util.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.network_connection_error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), R.string.network_connection_error, Toast.LENGTH_SHORT).show();
                    }
                } else if (!Util.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.network_connection_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.network_connection_error, Toast.LENGTH_SHORT).show();
                }
                if (mTaskCancelFlag) {
                    mTaskCancelFlag = false;
                }

            } else if (commandResult instanceof List && data instanceof GetSectionInfoMsg) {
                closeUpdateLoadingViewDelay();
                if (mTaskCancelFlag) {
                    mTaskCancelFlag = false;
                } else {
                    if (((List) commandResult).size() > 0) {
                        final Section section = ((GetSectionInfoMsg) data).getSection();
                        if (section.getId_().equals(mSelectedSectionId)) {
                            // The 100 ms post lets the overlay's 300 ms close get started before
                            // the activity opens.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    go2Composing(section, ((ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult), false);
                                }
                            }, 100L);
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
     * 读系统自带默认栏目数据 任务
     *
     */
    private class ReadDefaultSectionInsideTask extends AsyncTask<Void, Void, Object> {


        /**
         * Reads the bundled section list. On an ErrorMsg nothing is done here, so the loading view
         * and mIsLoading are left as they were.
         */
        @Override
        protected Object doInBackground(Void... params) {
            TNF_Command command = null;
            command = new SectionDefaultInsideCommand(getActivity().getApplicationContext());
            return command.initWithTarget(null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Object commandResult = ((TNF_Command) result).getResult();
            if (!(commandResult instanceof ErrorMsg)) {
                processSectionDefaultInside((List<Section>) commandResult);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

    /**
     * SectionSetCommand results cause no change. A load error falls back to the section's stored
     * content. A list result opens the section under the same cancel and selected-section checks
     * as LocSectionUpdateTask. The dynamic variant behaves the same way.
     */
    private void onUpdateTaskFinished(int arg0, final Object data, Object result) {
        final Object commandResult = ((TNF_Command) result).getResult();
        if (result instanceof SectionSetCommand) {
            if (!(commandResult instanceof ErrorMsg)) {
                if (commandResult instanceof Message) {
                    Message msg = (Message) commandResult;
                    if ((msg.getStatus()).equals(String.valueOf(1))) {

                    }
                }
            }
        } else if (result instanceof SectionLoadUpdateCommand) {
            if (commandResult instanceof ErrorMsg) {
                Section section = ((GetSectionInfoMsg) data).getSection();
                getSectionUpdateFromLocal(section);

            } else if (commandResult instanceof List && data instanceof GetSectionInfoMsg) {
                closeUpdateLoadingViewDelay();
                if (mTaskCancelFlag) {
                    mTaskCancelFlag = false;
                } else {
                    if (((List) commandResult).size() > 0) {
                        final Section section = ((GetSectionInfoMsg) data).getSection();
                        if (section.getId_().equals(mSelectedSectionId)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    go2Composing(section, ((ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult), false);
                                }
                            }, 100L);
                        }
                    }
                }

            }
        } else if (result instanceof SectionLoadUpdateDynamicCommand) {
            if (commandResult instanceof ErrorMsg) {
                Section section = ((GetSectionInfoMsg) data).getSection();
                getSectionUpdateFromLocal(section);
            } else if (commandResult instanceof List && data instanceof GetSectionInfoMsg) {
                closeUpdateLoadingViewDelay();
                if (mTaskCancelFlag) {
                    mTaskCancelFlag = false;
                } else {
                    if (((List) commandResult).size() > 0) {
                        final Section section = ((GetSectionInfoMsg) data).getSection();
                        if (section.getId_().equals(mSelectedSectionId)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    go2Composing(section, ((ArrayList<com.sina.wboard.dataCenterDefine.Status>) commandResult), false);
                                }
                            }, 100L);
                        }
                    }
                }
            }
        }
    }

    /**
     * A list of article ids is joined into id_list, but only when non-empty, and the count is sent
     * with token 561 to load the content. An error falls back to stored content for the section.
     */
    private void onUpdateArticleIdFinished(int arg0, Object data, Object result) {
        Object commandResult = ((TNF_Command) result).getResult();

        if (commandResult instanceof List) {
            String sectionId = ((GetSectionArticleIdListMsg) data).getSection_id();
            Section section = mSectionIdMap.get(sectionId);
            int count = ((List) commandResult).size();
            GetSectionInfoMsg param = new GetSectionInfoMsg();
            param.setSection(section);
            if (count > 0) {
                /**rebuild the result id**/
                String idList = com.sina.wboard.util.Util.arraylistToString((ArrayList<String>) commandResult);
                param.setId_list(idList);
            }
            param.setSectionCount(String.valueOf(count));
            mUpdateTask = new UpdateAsyncTask();
            mUpdateTask.execute(561, param);

        } else if (commandResult instanceof ErrorMsg) {
            String sectionId = ((GetSectionArticleIdListMsg) data).getSection_id();
            Section section = mSectionIdMap.get(sectionId);
            getSectionUpdateFromLocal(section);
        }
    }

    /**
     * Dispatches on the finished command's class. Default and user lists rebuild the grid and save
     * the ids. A cover update reloads returned covers. Ad data replaces the carousel. Section info
     * continues into getSectionUpdate.
     */
    private void onQueryTaskFinished(int arg0, Object data, Object result) {
        Object commandResult = ((TNF_Command) result).getResult();
        if (result instanceof SectionDefaultCommand) {
            mLoadingView.setVisibility(View.GONE);
            mIsLoading = false;
            if (commandResult instanceof ErrorMsg) {
                // Any error from the server's default list drops to the bundled list.
                querySectionDefaultInside();
            } else {
                ArrayList<Section> defaultList = (ArrayList<Section>) commandResult;
                initItems(defaultList, true);
                mSectionIdList.clear();
                for (int i = 0; i < defaultList.size(); i++) {
                    Section section = defaultList.get(i);
                    mSectionIdList.add(section.getId_());
                    mSectionIdMap.put(section.getId_(), section);
                    String imageUrl = mDataCenter.getSectionCoverFromFile(section.getId_());
                    mUrlMap.put(section.getId_(), imageUrl);

                }
                // Guests' default list is saved as returned. SectionGetCommand's branch below
                // saves to the user's own list instead.
                Util.saveDefaultSections(getActivity().getApplicationContext(), mSectionIdList);
            }

        } else if (result instanceof SectionGetCommand) {
            mLoadingView.setVisibility(View.GONE);
            mIsLoading = false;
            if (commandResult instanceof ErrorMsg) {
                querySectionDefaultInside();
            } else {

                ArrayList<Section> subList = (ArrayList<Section>) commandResult;
                initItems(subList, true);
                mSectionIdList.clear();
                for (Section section : subList) {
                    mSectionIdList.add(section.getId_());
                    mSectionIdMap.put(section.getId_(), section);
                    String imageUrl = mDataCenter.getSectionCoverFromFile(section.getId_());
                    mUrlMap.put(section.getId_(), imageUrl);
                }
                Util.saveMySections(getActivity().getApplicationContext(), mSectionIdList);
            }
        } else if (result instanceof SectionUpdateCommand) {
            if (commandResult instanceof ErrorMsg) {
                closeItemLoading();
            } else {
                closeItemLoading();
                ArrayList<String> updateIds = (ArrayList<String>) commandResult;
                // Only ids with a cover url on file get their tile refreshed.
                for (String id : updateIds) {
                    String url = mDataCenter.getSectionCoverFromFile(id);
                    if (url != null) {
                        updateImages(url, id);
                    }
                }
            }

        } else if (result instanceof AdHomeCommand) {
            if (!(commandResult instanceof ErrorMsg)) {
                mAdHome = (HomeAdData) commandResult;
                initAdHome();
            }
        } else if (result instanceof SectionInfoCommand) {

            if (commandResult instanceof ErrorMsg) {
                isLoadSectionInfo = false;
                closeUpdateLoadingViewDelay();
                if (mTaskCancelFlag) {
                    mTaskCancelFlag = false;
                }
            } else {
                isLoadSectionInfo = false;
                Section section = (Section) commandResult;
                // A dynamic section's load looks it up here once its article ids are back.
                mSectionIdMap.put(section.getId_(), section);
                getSectionUpdate(section);
            }
        }

    }

    /**
     * Chooses the picture, video or composing list activity from the display type. It passes the
     * section, statuses and flags as extras, and hands the intent to the application through
     * setTowhere before starting it. A null section does nothing.
     */
    public void go2Composing(Section section, ArrayList<com.sina.wboard.dataCenterDefine.Status> list, boolean isOffline) {
        if (section == null) {
            return;
        }
        Intent intent = new Intent();
        if (section.getDisplay_type().equals(DISPLAY_PHOTO)) {
            intent.setClass(getActivity(), PictureListActivity.class);
        } else if (section.getDisplay_type().equals(DISPLAY_VIDEO)) {
            intent.setClass(getActivity(), VideoListActivity.class);
        } else {
            intent.setClass(getActivity(), ComposingActivity.class);
        }
        intent.putExtra("section", section);
        intent.putExtra("list", list);
        intent.putExtra("section_id", section.getId_());
        intent.putExtra("name", section.getName());
        intent.putExtra("display_type", section.getDisplay_type());
        intent.putExtra("isOffline", isOffline);

        WboardApplication app = (WboardApplication) getActivity().getApplication();
        app.setTowhere(intent);

        startActivity(intent);

        getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
        isNeedRefresh = false;
    }

    /**
     * 显示等待框，直到数据操作完成或用户取消
     */
    private void showLoadingView() {
        // Works only when no wait is already active. It sets the flag, then gives Util.wait a
        // runnable that blocks on the lock until the flag is cleared, and a click listener that
        // clears it.
        if (!mWaitLoadCompletedWork) {
            setLoadWaitCompletedWork(true);
            Runnable action = new Runnable() {
                @Override
                public void run() {
                    synchronized (mLoadCompletedWorkLock) {
                        while (mWaitLoadCompletedWork) {
                            try {
                                mLoadCompletedWorkLock.wait();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            };
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLoadWaitCompletedWork(false);
                }
            };
            Util.wait("\u7b49\u5f85\u6570\u636e\u64cd\u4f5c\u5b8c\u6210", action, getActivity(), click);
        }
    }

    private void startReadSectionInfo(String sectionid) {
        // Starts the Worker-based load: section info, then startReadNetData, which chains to the
        // dynamic or plain load and falls back to stored content.
        if (sectionid != null && sectionid.length() != 0) {
            showLoadingView();
            new SectionInfoWorkerTask(sectionid).startRunTask(null, mLoadingView);
        }
    }

    private void startReadNetData(Section section) {
        // showLoadingView does nothing if a wait is already running, so chaining from
        // SectionInfoWorkerTask keeps the same wait.
        if (section != null) {
            showLoadingView();
            String dynamic = section.getDynamic();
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
     * A null section is passed on as is; the guard used in startReadNetData is absent here.
     */
    private void startReadLocData(Section section) {
        showLoadingView();
        GetSectionInfoMsg param = new GetSectionInfoMsg();
        param.setSection(section);
        new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
    }

    /**
     * Clears or sets the wait flag at once.
     */
    public void setLoadWaitCompletedWork(boolean waitCompletedWork) {
        setLoadWaitCompletedWork(waitCompletedWork, false);
    }

    /**
     * 设置是否继续等待，waitOneSecend为true且结束等待时，延迟一秒再结束
     */
    public void setLoadWaitCompletedWork(final boolean waitCompletedWork, boolean waitOneSecend) {
        // For example, (false, true) releases the wait one second later, while (true, true) sets
        // it immediately. The change is made under the lock so waiting threads see it.
        if (!waitCompletedWork && waitOneSecend) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    synchronized (mLoadCompletedWorkLock) {
                        mWaitLoadCompletedWork = waitCompletedWork;
                        if (!mWaitLoadCompletedWork) {
                            mLoadCompletedWorkLock.notifyAll();
                        }
                    }
                }
            }, 1000L);
        } else {
            synchronized (mLoadCompletedWorkLock) {
                mWaitLoadCompletedWork = waitCompletedWork;
                if (!mWaitLoadCompletedWork) {
                    mLoadCompletedWorkLock.notifyAll();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Lets pending image loads end early and writes the caches to disk while the fragment is
        // paused. onResume reverses this.
        super.onPause();
        mImageFetcher.setUseARGB_8888(false);
        mImageFetcher.setExitTasksEarly(true);
        mImageFetcher.flushCache();
        mImageFetcherAD.setExitTasksEarly(true);
        mImageFetcherAD.flushCache();
    }

    /**
     * Each fetcher gets its own disk directory and a quarter of memory for its cache. Covers are
     * fetched at a 172dp size; the ad fetcher is given -1.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), IMAGE_CACHE_DIR);
        cacheParams.setMemCacheSizePercent(getActivity(), 0.25f);
        mImageFetcher = new ImageFetcher(getActivity(), Util.dip2px(getActivity(), 172));
        mImageFetcher.addImageCache(cacheParams);
        mImageFetcher.setImageFadeIn(false);

        ImageCache.ImageCacheParams cacheParamsAd = new ImageCache.ImageCacheParams(getActivity(), ADIMAGE_CACHE_DIR);
        cacheParamsAd.setMemCacheSizePercent(getActivity(), 0.25f);
        mImageFetcherAD = new ImageFetcher(getActivity(), -1);
        mImageFetcherAD.addImageCache(cacheParamsAd);
        mImageFetcherAD.setImageFadeIn(false);
    }

    /**
     * 长按栏目弹出菜单：编辑栏目、添加快捷方式到桌面
     */
    public void showEditMenu(final View itemView, int position) {
        // Long-pressing a tile first cancels any section load in progress. The menu appears only
        // for real sections. Item 0 starts edit mode and item 1 builds a home-screen shortcut on a
        // worker thread, since the icon bitmap is processed there.
        Configure.setOnLongTouch(false);
        if (mSectionLoadView != null && mSectionLoadView.getVisibility() == View.VISIBLE) {
            closeUpdateLoadingView();
            mTaskCancelFlag = true;
        }
        TextView idText = (TextView) itemView.findViewById(R.id.drag_id);
        if (idText.getText() != null && idText.getText().toString() != null && !idText.getText().toString().equals("")) {
            String[] menuItems = {"\u7f16\u8f91\u680f\u76ee", "\u6dfb\u52a0\u5feb\u6377\u542f\u52a8\u81f3\u684c\u9762"};
            Dialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("\u680f\u76ee\u529f\u80fd")
                    .setIcon(R.drawable.icon_category_menu)
                    .setItems(menuItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    startEdit();
                                    break;
                                case 1:
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            add2HomeScreenForSection(itemView);
                                        }
                                    });
                                    thread.start();
                                    break;
                                default:
                                    break;
                            }
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                                ((HomeActivity) getActivity()).mRootView.unlock();
                            }
                            return false;
                        }
                    }).create();
            dialog.show();
        }
    }

    private void startEdit() {
        // Entering edit mode removes the add tile (the last item with an empty id) from the list
        // and its page, dropping that page if it empties. It records the starting page for drag
        // maths, widens tile padding and sets up delete buttons.
        if (!mIsEdit) {
            //去掉最后的加号项
            View lastItem = mDataList.get(mDataList.size() - 1);
            TextView lastIdText = (TextView) lastItem.findViewById(R.id.drag_id);
            if (lastIdText.getText() == null || lastIdText.getText().toString() == null
                    || lastIdText.getText().toString().equals("")) {
                mDataList.remove(lastItem);
                // Clears the container that held the add tile before it is removed from the last
                // page.
                ViewGroup group = (ViewGroup) lastItem.getParent();
                if (group != null) {
                    group.removeAllViews();
                }
                int lastPage = mScrollLayout.getChildCount() - 1;
                HdDragView lastDragView = (HdDragView) mScrollLayout.getChildAt(lastPage);
                lastDragView.removeItem(lastItem);
                if (lastDragView.getItemCount() == 0) {
                    mScrollLayout.removeView(lastDragView);
                }
            }
        }
        mEditButton.setVisibility(View.GONE);
        mEditFinishButton.setVisibility(View.VISIBLE);
        mRefreshButton.setVisibility(View.GONE);
        mRefreshProgress.setVisibility(View.GONE);
        mPageText.setVisibility(View.GONE);
        mEditHintText.setVisibility(View.VISIBLE);
        setIsEdit(true);
        int current = mScrollLayout.getCurScreen();
        // onDragCrossView measures page offsets from the page stored here.
        Configure.setOriEditPage(current);
        for (int i = 0; i < mScrollLayout.getChildCount(); i++) {
            HdDragView pageView = (HdDragView) mScrollLayout.getChildAt(i);
            for (int j = 0; j < pageView.getItemCount(); j++) {
                View view = pageView.getItem(j);
                if (j % 2 != 0) {
                    view.findViewById(R.id.drag_relative).setPadding(Util.dip2px(getActivity(), 12), Util.dip2px(getActivity(), 14), Util.dip2px(getActivity(), 27), Util.dip2px(getActivity(), 14));
                } else {
                    view.findViewById(R.id.drag_relative).setPadding(Util.dip2px(getActivity(), 12), Util.dip2px(getActivity(), 14), Util.dip2px(getActivity(), 15), Util.dip2px(getActivity(), 14));
                }
            }
        }
        for (final View view : mDataList) {
            View deleteView = view.findViewById(R.id.drag_delete);
            if (mDataList.indexOf(view) > LAST_FIX_INDEX) {
                TextView idText = (TextView) view.findViewById(R.id.drag_id);
                if (idText.getText() != null && idText.getText().toString() != null
                        && !idText.getText().toString().equals("")
                        && !idText.getText().toString().equals(WEIBO_ID)
                        && !idText.getText().toString().equals(COLLECT_ID)) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSrcPosition = mDataList.indexOf(view) - 2;
                    deleteItemImage(view);
                }
            });
        }
    }

    /**
     * 为栏目在桌面创建快捷方式
     */
    public void add2HomeScreenForSection(View itemView) {
        ((HomeActivity) getActivity()).mRootView.unlock();
        // Sends the launcher's INSTALL_SHORTCUT broadcast. Its launch intent targets the activity
        // for the display type, with a custom-scheme URI carrying the section id. The icon is the
        // section icon scaled to 72dp, or the app icon if no bitmap can be made. Errors,
        // out-of-memory included, are swallowed.
        try {
            TextView idText = (TextView) itemView.findViewById(R.id.drag_id);
            if (idText.getText() != null && idText.getText().toString() != null
                    && !idText.getText().toString().equals("") && mSectionIdMap != null) {
                String id = idText.getText().toString();
                Section section = mSectionIdMap.get(id);
                if (section != null) {
                    Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, section.getName());
                    intent.putExtra("duplicate", true);
                    Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                    if (DISPLAY_PHOTO.equals(section.getDisplay_type())) {
                        launchIntent.setData(Uri.parse("shiyesina://photolist?section_id=" + section.getId_()));
                        launchIntent.setComponent(new ComponentName(getActivity().getPackageName(),
                                getActivity().getPackageName() + ".ui.PictureListActivity"));
                    } else if (DISPLAY_VIDEO.equals(section.getDisplay_type())) {
                        launchIntent.setData(Uri.parse("shiyesina://videolist?section_id=" + section.getId_()));
                        launchIntent.setComponent(new ComponentName(getActivity().getPackageName(),
                                getActivity().getPackageName() + ".ui.VideoListActivity"));
                    } else {
                        launchIntent.setComponent(new ComponentName(getActivity().getPackageName(),
                                getActivity().getPackageName() + ".ui.ComposingActivity"));
                        launchIntent.setData(Uri.parse("shiyesina://list?section_id=" + section.getId_()));
                    }
                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
                    String imageUrl = section.getIcon();
                    Bitmap bitmap = ((HomeActivity) getActivity()).mImageFetcher.processBitmap(imageUrl);
                    System.out.println("bitmap = " + bitmap);
                    if (bitmap != null) {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, Util.dip2px(getActivity(), 72),
                                Util.dip2px(getActivity(), 72), true);
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, scaledBitmap);
                    } else {
                        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                Intent.ShortcutIconResource.fromContext(getActivity(), R.drawable.appicon));
                    }
                    getActivity().sendBroadcast(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * Opacity -1 is PixelFormat.OPAQUE, so opaque drawables get RGB_565 and others ARGB_8888. A
     * drawable with no intrinsic size makes createBitmap throw.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != -1 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The right title button toggles edit mode.
     */
    @Override
    public void onClickRight1() {
        if (!isEdit()) {
            startEdit();
        } else {
            cancleEditStatas();
        }
    }

    /**
     * A null result stops the wait. A "http_response_fail" error while offline stops it after one
     * second; other errors stop it at once. A Section result goes on to load its content.
     */
    private class SectionInfoWorkerTask extends Worker {
        private SectionInfoPostInfo param = new SectionInfoPostInfo();

        public SectionInfoWorkerTask(String sectionId) {
            param.setSection_id(sectionId);
        }

        @Override
        protected Object processResult(Object data) {
            SectionInfoCommand cmd = new SectionInfoCommand(getActivity());
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer num) {
        }

        @Override
        protected void handResult(Object result) {
            if (result == null) {
                isLoadSectionInfo = false;
                setLoadWaitCompletedWork(false);
            }
            if (result instanceof SectionInfoCommand) {
                isLoadSectionInfo = false;
                SectionInfoCommand rs = (SectionInfoCommand) result;
                if (rs.getResult() instanceof ErrorMsg) {
                    ErrorMsg err = (ErrorMsg) rs.getResult();
                    if (err.getErrMsg().equals("http_response_fail") && !Util.isNetworkConnected(getActivity())) {
                        setLoadWaitCompletedWork(false, true);
                    } else {
                        setLoadWaitCompletedWork(false);
                    }
                } else if (rs.getResult() instanceof Section) {
                    Section section = (Section) rs.getResult();
                    startReadNetData(section);
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {
        }
    }

    /**
     * Results are used only while the wait is active; after the user dismisses it they are
     * dropped. An empty network case while offline ends the wait one second later.
     */
    private class LocSectionUpdateWorkerTask extends Worker {
        private GetSectionInfoMsg param;

        public LocSectionUpdateWorkerTask(GetSectionInfoMsg p) {
            param = p;
        }

        @Override
        protected Object processResult(Object data) {
            LocSectionUpdateCommand cmd = new LocSectionUpdateCommand(getActivity());
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer num) {
        }

        @Override
        protected void handResult(Object result) {
            if (mWaitLoadCompletedWork) {
                if (result == null) {
                    setLoadWaitCompletedWork(false);
                }
                if (result instanceof LocSectionUpdateCommand) {
                    LocSectionUpdateCommand rs = (LocSectionUpdateCommand) result;
                    if (rs.getResult() instanceof ErrorMsg) {
                        ErrorMsg err = (ErrorMsg) rs.getResult();
                        if (err.getErrMsg().equals("no_data_update") && !Util.isNetworkConnected(getActivity())) {
                            setLoadWaitCompletedWork(false, true);
                        } else {
                            setLoadWaitCompletedWork(false);
                        }
                    } else if (rs.getResult() instanceof List) {
                        setLoadWaitCompletedWork(false);
                        Section section = param.getSection();
                        go2Composing(section, (ArrayList<com.sina.wboard.dataCenterDefine.Status>) rs.getResult(), false);
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {
        }
    }

    /**
     * A null or error result falls back to stored content. A list ends the wait and opens the
     * section.
     */
    private class SectionLoadUpdateWorkerTask extends Worker {
        private GetSectionInfoMsg param;

        public SectionLoadUpdateWorkerTask(GetSectionInfoMsg p) {
            param = p;
        }

        @Override
        protected Object processResult(Object data) {
            SectionLoadUpdateCommand cmd = new SectionLoadUpdateCommand(getActivity());
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer num) {
        }

        @Override
        protected void handResult(Object result) {
            if (mWaitLoadCompletedWork) {
                if (result == null) {
                    new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                }
                if (result instanceof SectionLoadUpdateCommand) {
                    SectionLoadUpdateCommand rs = (SectionLoadUpdateCommand) result;
                    if (rs.getResult() instanceof ErrorMsg) {
                        new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                    } else if (rs.getResult() instanceof List) {
                        setLoadWaitCompletedWork(false);
                        Section section = param.getSection();
                        go2Composing(section, (ArrayList<com.sina.wboard.dataCenterDefine.Status>) rs.getResult(), false);
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {
        }
    }

    /**
     * The dynamic-section form of SectionLoadUpdateWorkerTask, with the same fallback to stored
     * content.
     */
    private class SectionLoadUpdateDynamicWorkerTask extends Worker {
        private GetSectionInfoMsg param;

        public SectionLoadUpdateDynamicWorkerTask(GetSectionInfoMsg p) {
            param = p;
        }

        @Override
        protected Object processResult(Object data) {
            SectionLoadUpdateDynamicCommand cmd = new SectionLoadUpdateDynamicCommand(getActivity());
            return cmd.initWithTarget(param);
        }

        @Override
        protected void progressUpdate(Integer num) {
        }

        @Override
        protected void handResult(Object result) {
            if (mWaitLoadCompletedWork) {
                if (result == null) {
                    new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                }
                if (result instanceof SectionLoadUpdateDynamicCommand) {
                    SectionLoadUpdateDynamicCommand rs = (SectionLoadUpdateDynamicCommand) result;
                    if (rs.getResult() instanceof ErrorMsg) {
                        new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                    } else if (rs.getResult() instanceof List) {
                        setLoadWaitCompletedWork(false);
                        Section section = param.getSection();
                        go2Composing(section, (ArrayList<com.sina.wboard.dataCenterDefine.Status>) rs.getResult(), false);
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {
        }
    }

    /**
     * Fetches article ids, then loads the content with their count. A null or error result falls
     * back to stored content.
     */
    private class SectionUpdateArticleIdWorkerTask extends Worker {
        private Section mSection;

        public SectionUpdateArticleIdWorkerTask(Section section) {
            mSection = section;
        }

        @Override
        protected Object processResult(Object data) {
            SectionUpdateArticleIdCommand cmd = new SectionUpdateArticleIdCommand(getActivity());
            GetSectionArticleIdListMsg params = new GetSectionArticleIdListMsg();
            params.setSection_id(mSection.getId_());
            return cmd.initWithTarget(params);
        }

        @Override
        protected void progressUpdate(Integer num) {
        }

        @Override
        protected void handResult(Object result) {
            if (mWaitLoadCompletedWork) {
                if (result == null) {
                    GetSectionInfoMsg param = new GetSectionInfoMsg();
                    param.setSection(mSection);
                    new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                }
                if (result instanceof SectionUpdateArticleIdCommand) {
                    SectionUpdateArticleIdCommand rs = (SectionUpdateArticleIdCommand) result;
                    if (rs.getResult() instanceof ErrorMsg) {
                        GetSectionInfoMsg param = new GetSectionInfoMsg();
                        param.setSection(mSection);
                        new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
                    } else if (rs.getResult() instanceof List) {
                        int count = ((List) rs.getResult()).size();
                        GetSectionInfoMsg param = new GetSectionInfoMsg();
                        param.setSection(mSection);
                        param.setSectionCount(String.valueOf(count));
                        new SectionLoadUpdateDynamicWorkerTask(param).startRunTask(null, mLoadingView);
                    }
                }
            }
        }

        @Override
        protected void handCancelled(Object result) {
        }
    }

    /**
     * A "login_action" broadcast marks the grid for refresh and switches to the user state.
     */
    private class UpdateBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedRefresh = true;
            mLoginState = "user";
        }
    }

    /**
     * toJson adds only the non-empty fields. For example, sectionId "12" and count "5" give
     * {"section_id":"12","count":"5"}.
     */
    private static class UpdateListElement {
        public String idList;
        public String sectionId;
        public String maxId;
        public String sinceId;
        public String page;
        public String count;

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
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
                return json;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * 首页广告轮播的适配器，首尾各多一页用于循环
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * The page views are inflated once, one per position (seven ads plus two wrap pages), and
         * reused by instantiateItem and destroyItem.
         */
        private List<String> urlList = new LinkedList<String>();
        private List<View> viewList = new ArrayList<View>();

        public ViewPagerAdapter() {
            for (int i = 0; i < mImageIds.length + 2; i++) {
                View itemView = mInflater.inflate(R.layout.vw_gallery_item, null);
                viewList.add(itemView);
            }
        }

        public void setUrlList(LinkedList<String> aList) {
            urlList = aList;
        }

        /**
         * Maps an ad index to its entry. With urls, only entries with a picture url are counted,
         * matching how initAdHome built mUrlList, so index n is the entry whose picture is url n.
         * Without urls the raw index is used; an index out of range gives null.
         */
        private HomeAd_section getAdForPage(int rePosition) {
            if (urlList == null || urlList.isEmpty()) {
                return rePosition < mAdvertiseList.size() ? mAdvertiseList.get(rePosition) : null;
            }
            int index = 0;
            for (HomeAd_section ad : mAdvertiseList) {
                if (ad.getPic_url() != null && !"".equals(ad.getPic_url())) {
                    if (index == rePosition) {
                        return ad;
                    }
                    index++;
                }
            }
            return null;
        }

        /**
         * Position indexes viewList directly; it must be between 0 and getCount() - 1.
         */
        public View getViewFromPosition(int position) {
            return viewList != null ? viewList.get(position) : null;
        }

        /**
         * Fixed at nine pages whatever the number of urls.
         */
        @Override
        public int getCount() {
            return mImageIds.length + 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void startUpdate(View container) {
            super.startUpdate(container);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(viewList.get(position));
            Logger.TEST.debug("destroy item position:: " + position);
        }

        /**
         * Sizes the image to screen width and sets the click handling. It shows a bundled image
         * unless one is already set, loads the ad url when one exists for the page, and adds the
         * view to the pager.
         */
        @Override
        public Object instantiateItem(View container, final int position) {
            View itemView = viewList.get(position);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.gallery_image);
            ViewGroup.LayoutParams param = imageView.getLayoutParams();
            param.width = Configure.screenWidth;
            imageView.setLayoutParams(param);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click opens the ad's url in a browser when set. Otherwise it shows the
                    // overlay and looks up the ad's section, which then loads like a tile tap.
                    int rePosition = getRePosition(position);
                    if (!isLoadSectionInfo) {
                        if (mAdvertiseList == null) {
                            mAdvertiseList = new ArrayList<HomeAd_section>();
                        }
                        //没有广告数据时，使用默认栏目
                        if (mAdvertiseList.isEmpty()) {
                            // These fallback entries stay in mAdvertiseList until the next
                            // initAdHome replaces it.
                            HomeAd_section s0 = new HomeAd_section();
                            s0.setSection_id("5462");
                            mAdvertiseList.add(s0);
                            HomeAd_section s1 = new HomeAd_section();
                            s1.setSection_id("5592");
                            mAdvertiseList.add(s1);
                            HomeAd_section s2 = new HomeAd_section();
                            s2.setSection_id("1004");
                            mAdvertiseList.add(s2);
                            HomeAd_section s3 = new HomeAd_section();
                            s3.setSection_id("65");
                            mAdvertiseList.add(s3);
                            HomeAd_section s4 = new HomeAd_section();
                            s4.setSection_id("2131");
                            mAdvertiseList.add(s4);
                            HomeAd_section s5 = new HomeAd_section();
                            s5.setSection_id("212");
                            mAdvertiseList.add(s5);
                            HomeAd_section s6 = new HomeAd_section();
                            s6.setSection_id("2215");
                            mAdvertiseList.add(s6);
                        }
                        if (mAdvertiseList != null && !mAdvertiseList.isEmpty()) {
                            HomeAd_section ad = getAdForPage(rePosition);
                            if (ad != null && ad.getAdurl() != null && !ad.getAdurl().equals("")) {
                                Uri uri = Uri.parse(ad.getAdurl());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            } else if (ad != null) {
                                showUpdateLoadingView();
                                mSelectedSectionId = ad.getSection_id();
                                getSectionInfo(mSelectedSectionId);
                            }
                        }
                    }
                }
            });
            int rePosition = getRePosition(position);
            // A view reused after a bitmap has loaded keeps that image instead of being reset.
            if (imageView.getDrawable() == null) {
                try {
                    imageView.setImageResource(mImageIds[rePosition]);
                } catch (OutOfMemoryError e) {
                    imageView.setImageBitmap(null);
                }
            }
            try {
                // Only pages within the url list fetch an image. For example, with three urls the
                // pages for indexes 3 to 6 keep their bundled images.
                if (urlList != null && !urlList.isEmpty()) {
                    if (rePosition < urlList.size() && urlList.get(rePosition) != null) {
                        getBitmapforAd(urlList.get(rePosition), imageView, rePosition);
                    }
                } else {
                    try {
                        imageView.setImageResource(mImageIds[rePosition]);
                    } catch (OutOfMemoryError e) {
                        imageView.setImageBitmap(null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    imageView.setImageResource(mImageIds[rePosition]);
                } catch (OutOfMemoryError e1) {
                    imageView.setImageBitmap(null);
                }
            }
            ((ViewPager) container).addView(itemView, 0);
            return itemView;
        }

        /**
         * 将页面位置换算为广告序号（首尾两页为循环用的页）
         */
        private int getRePosition(int position) {
            // For example, with seven ads, position 0 gives 6, position 8 gives 0, and positions 1
            // to 7 give 0 to 6.
            int rePosition;
            if (position == 0) {
                rePosition = mImageIds.length - 1;
            } else if (position == mImageIds.length + 1) {
                rePosition = 0;
            } else {
                rePosition = position - 1;
            }
            return rePosition;
        }
    }

}
