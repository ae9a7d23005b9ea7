/*
 * Shows the signed-in user's friend-reading feed in a pull-to-refresh list, and the panels that
 * take its place: login prompt, privacy opt-in prompt, friend-invite prompt, loading and
 * load-failure views. Loading starts in updateData, which works out the login state and calls
 * getPrivacy; getPrivacy uses the privacy state cached in DataCenter or fetches it, and only a
 * value of "on" leads to updateFriendReading. Each network step is a Worker subclass:
 * processResult builds a command, and handResult reads the command's result, which is either an
 * ErrorMsg or data, then switches panels. A refresh error other than the privacy one falls back to
 * LocSectionUpdateWorkerTask. Items live in mFriendReadingList, which a refresh refills and a
 * load-more appends to. The isupdateing and loadok flags and the user and privacy snapshots taken
 * on hide decide whether showing the fragment again reloads.
 */
package com.sina.shiye.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.Celebrity;
import com.sina.shiye.model.User;
import com.sina.shiye.ui.views.KListView;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.shiye.ui.views.TextViewEllipseEndFixed;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.shiye.util.Worker;
import com.sina.shiye.util.bitmapcache.ImageCache;
import com.sina.shiye.util.bitmapcache.ImageFetcher;
import com.sina.wboard.command.LocSectionUpdateCommand;
import com.sina.wboard.command.PrivacyGetCommand;
import com.sina.wboard.command.PrivacySetCommand;
import com.sina.wboard.command.SectionLoadMoreCommand;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.command.WeiboFriendshipsBilateralCommand;
import com.sina.wboard.command.WeiboStatusUpdateCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.PrivacyGetData;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.WeiboFriendBilateralData;
import com.sina.wboard.dataCenterDefine.WeiboFriendShipsBilateral;
import com.sina.wboard.dataCenterDefine.WeiboSetPrivacyParams;
import com.sina.wboard.dataCenterDefine.WeiboUpdateParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 好友阅读
 */
@SuppressLint("ValidFragment")
public class FriendReadingFragment extends BaseTitleFragment
		implements ITaskListener,PullDownView.UpdateHandle{
	private static final String TAG = "FriendReadingFragment";
	private static final String DEFAULT_URL = "file:///android_asset/andrArticle.html";
	/**
	 * Created when the class loads and returned by getInstance, so every caller of getInstance
	 * shares this one fragment object and all of its fields.
	 */
	private static FriendReadingFragment ourInstance = new FriendReadingFragment();
    private KListView mListView;
    private FriendReadingListAdapter mAdapter;
    /**
     * Null until the first non-empty result. After that, refreshes clear and refill it, and
     * load-more appends to it. The adapter, go2DetailPage and the load-more max id all read this
     * list.
     */
    private ArrayList<Status> mFriendReadingList;
    private ImageFetcher mImageFetcher;
    private Handler mUIHandler;
    /**
     * Starts at 0, the value of SCROLL_STATE_IDLE, so adapter refreshes are allowed before the
     * first scroll event.
     */
    private int mListViewScrollerState = 0;
    private TaskController mTaskController;
	private String mActivityID;
	private final int COUNT = 10;
	private int friendCount = 0;
	private int mPage = 1;
	private boolean mIsFirst = true;
	/**
	 * Set to true just before each refresh starts and set back to false by the refresh result
	 * handlers.
	 */
	private boolean isUpdate=false; 
	private int curPage=1;
	/**
	 * Set by updateFriendReading and cleared in the finally blocks of the refresh and load-more
	 * handlers. getPrivacy and PrivacyGetWorkerTask do not start a new refresh while it is true.
	 */
	boolean isupdateing=false;  //表示是不是在更新好友阅读
	/**
	 * Becomes true once a refresh or load-more result has been shown. While it is false, every
	 * showing of the fragment runs updateData again.
	 */
	public boolean loadok=false;
	private static final int FRIEND_ViSION=1;
	
	
	/**
	 * 引导好友
	 */
	private Button mInviteButton;
	private Button mLoginButton;
	private View mFriendInviteView;
	private TextView inviteText;
	private static final int MAX_FRIENDS = 15;

    /**
     * 刷新控件
     */
    private PullDownView mPullDownView;

    private static final String IMAGE_CACHE_DIR = "listthumbs";

    private View mNeedLoginView;
    private View mPrivacyView;
    private Button mPrivacyButton;
    private TextView mInviteText1;
    private TextView mInviteText2;
    private LinearLayout friend_invite_button_ll;
    private static final int FROM_FRIEND = 1;
    
    public Button btn0;
	public Button btn1;
    
	/**
	 * These four values, 0 to 3, are the same range as the random color index that go2DetailPage
	 * passes to the detail page.
	 */
	private static final int COLOR_BLUE = 0;
    private static final int COLOR_RED = 1;
    private static final int COLOR_YELLOW = 2;
    private static final int COLOR_GREEN = 3;
	
    /**
     * Parallel lists rebuilt by go2DetailPage: index i of each list describes item i of
     * mFriendReadingList.
     */
    private ArrayList<String> mArticleList; 
    private ArrayList<String> mTitleList; 
    private ArrayList<String> mSectionIDList; 
    private String mDisplayType;
    
    /**
     * Used as the fallback section id for detail pages, as the prefix of the image cache directory
     * and as the load-more section id. The refresh task sets the same literal value directly.
     */
    public final String FRIENDREADING_SEC_ID = "1393";
    
    private ImageButton mBackBtn;
	/**
	 * Built once by initBottomGroupViews and placed in the middle of the title bar by findView.
	 */
	public View bottomgroup;
	
	/**
	 * The privacy results from the server and from DataCenter are compared against PRIVACY_ON,
	 * both when deciding whether to load and when choosing what to do after a privacy set.
	 */
	private static final String PRIVACY_ON = "on";
	private static final String PRIVACY_OFF = "off";
	final DataCenter dataCenter = DataCenter.shareInstance();
	/**
	 * user holds the login info read most recently, and olduser is the copy saved when the
	 * fragment was last hidden or paused. handOnHiddenChanged compares the two by gsid.
	 */
	LoginUser user,olduser;
	/**
	 * Privacy result saved when the fragment is hidden or paused. A different value on the next
	 * show triggers a reload.
	 */
	String oldprivacy;
	private TextView mFriendInviteText;
	private List<Celebrity> mCelebrityList;
	private List<User> mFriendList;
	private View mShowIconsView;
	private View noTouchView;
	
	public FriendReadingFragment(){
	}
	
	public static FriendReadingFragment getInstance(){
		return ourInstance;
	}
	
	@Override
	protected View initContentView(){
		// Inflated without a parent, so the base class owns where the view is attached.
		return mInflater.inflate(R.layout.fragment_friendreading, null);
	}
	 @Override
     public void onActivityCreated(Bundle savedInstanceState) {
         super.onActivityCreated(savedInstanceState);
     	// findView must run first, because the lines below use mListView and mLoadMoreView, which
     	// it assigns.
     	findView();
        mUIHandler = new Handler();
    	mActivityID = String.valueOf(getActivity().hashCode());
    	mTaskController = TaskController.getInstance(getActivity());
    	mAdapter = new FriendReadingListAdapter();
    	mListView.setAdapter(mAdapter);
    	// Scrolling controls image loading, and the return to idle rebinds rows that changed
    	// during the scroll.
    	mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

    			@Override
    			public void onScrollStateChanged(AbsListView view, int scrollState) {
    				mListViewScrollerState = scrollState;    				
					// This pauses HomeActivity's image fetcher, not this fragment's mImageFetcher,
					// and only while the list is flinging.
					if(((HomeActivity)getActivity()).mImageFetcher!=null){
	    	        	if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING ){
							((HomeActivity)getActivity()).mImageFetcher.setPauseWork(true); 
	    	        	}else{
							((HomeActivity)getActivity()).mImageFetcher.setPauseWork(false);
	    	        	}
					}    	        	
    				// Results that arrive mid-scroll do not refresh the adapter (see
    				// OnTaskFinished), so this refresh on idle shows them.
    				if(mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
    					mAdapter.notifyDataSetChanged();
    				}
    			}
    			@Override
    			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    			}

    		});
    	// The list and its footer stay hidden until a refresh result arrives; the refresh handlers
    	// make them visible.
    	mListView.setVisibility(View.GONE);
    	mLoadMoreView.setVisibility(View.GONE);
    	user = dataCenter.getUserLoginInfo();
		// Logged in means the login info exists and has a non-empty uid. Otherwise only the login
		// prompt is shown.
		if(user!=null&&user.getUid()!=null&&!user.getUid().equals("")){
            // These listeners do nothing, but setting them makes the root clickable, so taps and
            // long presses are consumed here and do not reach views behind it.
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
            // The first show takes the same path as unhiding. Because loadok is still false at
            // this point, updateData always runs.
            handOnHiddenChanged(false);
		}else{
			showNeedLoginView();
			mLoadingView.setVisibility(View.GONE);
	        mLoadFailView.setVisibility(View.GONE);
		}
             
	 }
	@Override
	public void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
         
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onPause(){
		super.onPause();
        // Pausing saves the privacy and user snapshots as if the fragment were being hidden. The
        // next handOnHiddenChanged(false) compares against these values.
        handOnHiddenChanged(true);
	}
	
	@Override
	public void onStop(){
		super.onStop();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
	}
	
	public void updateUIView() {
		resetUIView();
	}

    @Override
    public void OnTaskFinished(int stateCode, ATask task, Object result) {
        // The refresh runs through mUIHandler, which was created in onActivityCreated. It is
        // skipped during a scroll; the scroll listener refreshes once the list goes idle.
        mUIHandler.post(new Runnable(){
			@Override
			public void run() {
				if(mListViewScrollerState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					mAdapter.notifyDataSetChanged();
				}
			}    				
    	});
    }

    @Override
    public void onQueryComplete(int token, Object data, Object result) {

    }

    public void resetUIView(){
    	// The Handler binds to the calling thread's Looper. updateData runs 100 ms later, and any
    	// exception it throws is printed and not passed on.
    	Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				try{
					updateData();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}, 100);
    	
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
    
    /***下拉刷新*****/
    @Override
    public void onUpdate() {
    	// Pull-to-refresh goes straight to updateFriendReading and skips the login and privacy
    	// checks in updateData.
    	isUpdate = true;
    	updateFriendReading();
    }
    private View mLoadingViewFooter;
    private View mLoadFailView;
    private View mLoadMoreView;
    private View mLoadMoreButton;
    private View mLoadingView;
	/**
	 * Command objects are created lazily by their worker tasks and reused on later runs.
	 */
	private WeiboFriendshipsBilateralCommand mFriendshipsBilateralCommand;
	private PrivacySetCommand mPrivacySetCommand;
	private PrivacyGetCommand mPrivacyGetCommand;
    private void findView() {
    	// The image fetcher is built before any view, because getBitMap needs it as soon as rows
    	// are bound.
    	initImageFetcher();
        mArticleList = new ArrayList<String>();
        mTitleList = new ArrayList<String>();
        mSectionIDList = new ArrayList<String>();
        // The bottom group is inflated only once, and later calls reuse the same view and buttons.
        if(bottomgroup == null ){
        	initBottomGroupViews();
        }
        addLeftButton();
        setTitleMiddle(bottomgroup);
        addRightView();
        // The load-more view is inflated on its own because it is added to and removed from the
        // list as a footer. Its inner spinner and button are switched by the handlers.
        mLoadMoreView = mInflater.inflate(R.layout.vw_load_more_view_1, null);
        mLoadingView = mRootView.findViewById(R.id.loading_view);
        mLoadFailView = mRootView.findViewById(R.id.load_fail_view);
        mLoadingViewFooter = mLoadMoreView.findViewById(R.id.loading_view);
        mLoadMoreButton = mLoadMoreView.findViewById(R.id.load_more_view);
        mPullDownView = (PullDownView) mRootView.findViewById(R.id.fr_pull_view);
        // Pull-down gestures call onUpdate on this fragment.
        mPullDownView.setUpdateHandle(this);
        mPullDownView.setDividerToLine();//设置间隔线
        mListView = (KListView) mRootView.findViewById(R.id.celebrity_list_view); //列表
        mNeedLoginView = mRootView.findViewById(R.id.need_login); //请先登录
        mNeedLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mPrivacyView = mRootView.findViewById(R.id.friend_pravicy); //开启隐私设置
        mPrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mPrivacyButton = (Button) mRootView.findViewById(R.id.friend_pravicy_button);
        // Tapping the failure panel shows the spinner and retries the whole check: login, then
        // privacy, then load.
        mLoadFailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadFailView.setVisibility(View.GONE);
                updateData();
            }
        });
        mLoadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// When the footer spinner is already showing, a request is in flight, so further
            	// taps are ignored until a handler hides the spinner again.
            	if(mLoadingViewFooter.getVisibility()!=View.VISIBLE){
            		mLoadMoreButton.setVisibility(View.GONE);
                    mLoadingViewFooter.setVisibility(View.VISIBLE);
                    loadMoreFriendReading();
            	}
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // go2DetailPage catches its own errors. This outer catch also covers any exception
                // raised while dispatching the click.
                if (position >=0){
					try{
						go2DetailPage(position);
					}catch(Exception e){
						e.printStackTrace();
					}
                }
            }
        });
        mPrivacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPrivacyStat();
            }
        });
        mFriendInviteView = mRootView.findViewById(R.id.friend_invite_rl); //引导好友
        mFriendInviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mInviteText1 = (TextView) mRootView.findViewById(R.id.text_friend_invite_1);
        mInviteText2 = (TextView) mRootView.findViewById(R.id.text_friend_invite_2);
        mInviteButton = (Button) mRootView.findViewById(R.id.invite_friend_button);
        friend_invite_button_ll = (LinearLayout) mRootView.findViewById(R.id.friend_invite_button_ll);
        mInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWeibo();
            }
        });
        mLoginButton = (Button) mRootView.findViewById(R.id.login_bt);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((HomeActivity)getActivity()).showLoginView(103,null);
			}
		});
     }
    
    /**发微博邀请好友*/
    private void sendWeibo(){
    	// Posts only while HomeActivity.isInviteFriend is true. A successful post clears the flag,
    	// so one invite is sent per flag.
    	if(((HomeActivity)getActivity()).isInviteFriend){
    		// The status text is two string resources with a fixed version text between them.
    		String status = getString(R.string.friend_invite_text1)+
    				"1.1.0"+getString(R.string.friend_invite_text2);
    		new WeiboStatusUpdateWorkerTask(status).startRunTask(null, mLoadingView);
    	}
    }
 
    private void setPrivacyStat(){
    	// With no network, the privacy prompt stays on screen and a short toast is shown (duration
    	// 0 is LENGTH_SHORT).
    	if(!Util.isNetworkConnected(getActivity())){
    		android.widget.Toast.makeText(getActivity(),
	            		  getString(R.string.network_error_no_connection), 0).show();
    		return;
    	}
    	// The prompt is swapped for the spinner before the request. The set handler then shows
    	// either the list path or the prompt again.
    	mPrivacyView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
    	mLoadFailView.setVisibility(View.GONE);
    	// This button only ever asks for privacy "on".
    	new PrivacySetWorkerTask(PRIVACY_ON).startRunTask(null, mPrivacyButton);
    }
    
    private void go2DetailPage(int i){
    	try{
    		// An index outside the list makes get throw, and the catch below turns that into a
    		// printed trace and no navigation.
    		Status status = mFriendReadingList.get(i);
    		mArticleList.clear();
            mTitleList.clear();
            mSectionIDList.clear();
    		// The detail page receives every item's id, title and section, so it can page through
    		// the whole feed. A missing real section id falls back to FRIENDREADING_SEC_ID.
    		for(Status sts: mFriendReadingList){
    			mArticleList.add(sts.getId_());
    			mTitleList.add(sts.getTitle());
    			mSectionIDList.add(sts.getRealsectionid()==null?FRIENDREADING_SEC_ID:sts.getRealsectionid());
    		}
    		if(status != null){
    			// Math.random()*10 cast to int gives 0 to 9, and % 4 maps that to 0 to 3. For
    			// example, 0.73 gives 7, then 3. Indexes 0 and 1 each come from three values, 2
    			// and 3 from two.
    			int mColor = (int)(Math.random()*10)%4;
        		String mArticleUrl = "";
        		// Only "article" items with an article object give a URL. A blank URL becomes "",
        		// and then no "url" extra is added below.
        		if(status.getType().equals("article") && status.getArticle()!=null){
        			mArticleUrl =  dataCenter.isStringNull(status.getArticle().getUrl())?
    					"":status.getArticle().getUrl();
        		}		
        		Intent intent = new Intent();
    			intent.setClass(getActivity(), DetailPageActivity.class);
    			intent.putExtra("article_id", status.getId_());
    			intent.putExtra("section_id", status.getRealsectionid()==null?FRIENDREADING_SEC_ID:status.getRealsectionid());
                intent.putStringArrayListExtra("article_list", mArticleList);
                intent.putStringArrayListExtra("section_list", mSectionIDList);
    			intent.putStringArrayListExtra("title_list", mTitleList);
    			intent.putExtra("original", "compose");
                if(!dataCenter.isStringNull(mArticleUrl)){
                	intent.putExtra("url",mArticleUrl);
                }
    			intent.putExtra("status", status);
    			intent.putExtra("display_type", "article");
    			intent.putExtra("color", mColor);
    			startActivity(intent);
    			// The launched intent is also stored on the application object through setTowhere,
    			// after the activity has been started.
    			WboardApplication app = (WboardApplication)getActivity().getApplication();
        		app.setTowhere(intent);
        		getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	private void getFriendList(){
		  // Asks for up to 100 mutual friends on page 1. The handler turns the answer into either
		  // the invite panel or a refresh.
		  new FriendshipsBilateralWorkerTask().startRunTask(null, mInviteButton);
	}
    
    private class FriendshipsBilateralWorkerTask extends Worker {
		public FriendshipsBilateralWorkerTask() {}
		
		@Override
		protected Object processResult(Object data) {
			// Built on first use and kept in a field, so later runs reuse the same command object.
			if(mFriendshipsBilateralCommand == null){
				mFriendshipsBilateralCommand = new WeiboFriendshipsBilateralCommand(getActivity());
			}
		    WeiboFriendShipsBilateral mFriendShipsBilateral = new WeiboFriendShipsBilateral();
		    mFriendShipsBilateral.setCount("100");
		    mFriendShipsBilateral.setTotal("1");
		    mFriendShipsBilateral.setPage("1");
		    return mFriendshipsBilateralCommand.initWithTarget(mFriendShipsBilateral);
		}

		@Override
		protected void progressUpdate(Integer num) {
		}

		@Override
		protected void handResult(Object result) {
			if( result instanceof WeiboFriendshipsBilateralCommand ) {
				WeiboFriendshipsBilateralCommand rs = (WeiboFriendshipsBilateralCommand) result;
				// On failure, the spinner is hidden and a short toast is shown. The panel on
				// screen stays as it was.
				if( rs.getResult() instanceof ErrorMsg ) {
					ErrorMsg result1 =(ErrorMsg)(rs.getResult());
					mLoadingView.setVisibility(View.GONE);
					android.widget.Toast.makeText(getActivity(),
		            		  getString(R.string.get_friend_info_failed), 0).show();
				}
				else if( rs.getResult() instanceof WeiboFriendBilateralData ) {
					WeiboFriendBilateralData data =(WeiboFriendBilateralData)(rs.getResult());
					// No mutual friends, or no data at all, leads to the invite panel instead of a
					// feed load.
					if(data == null || data.getFriend_list() == null
							|| data.getFriend_list().isEmpty()){
						showFriendInviteView();
					}else{
						// At least one mutual friend: show the spinner and start the refresh.
						mLoadingView.setVisibility(View.VISIBLE);
						isUpdate = true;
						updateFriendReading();
					}
				}
			}
		}

		@Override
		protected void handCancelled(Object result) {
		}
	}
	
	/**
	 * 根据阅读时间（秒）得到显示的时间文字
	 */
	public String setReadTime(String strReadTime){
		// Long.valueOf throws NumberFormatException for null or non-numeric input, so callers must
		// pass a numeric seconds string.
		long lonReadTime = Long.valueOf(strReadTime);
		//得到当前的时间
		long lonCurrentTime = Util.getCurrentTime();
		// A read time later than the current time gives a negative offset, which falls into the
		// first, under-five-minutes bucket.
		long timeOffset = lonCurrentTime - lonReadTime;
		String string = null;
		// Buckets by age. For example, 125 s gives the five-minute text, 1800 s gives "30" plus
		// minutes_ago, and 7200 s gives "2" plus hours_ago. Offsets of exactly 3600, 10800 or
		// 86400 fall into the bucket that starts at that offset.
		if (timeOffset < 5 * 60) {// 五分钟内
			string = getActivity().getString(R.string.inner_five_mines);
		} else if (timeOffset < 60 * 60) {// 一小时内
			long timeMin = timeOffset / 60;
			String prefx = getActivity().getString(
					R.string.minutes_ago);
			string = timeMin + prefx;
		} else if (timeOffset >= 60 * 60 && timeOffset < 3 * 60 * 60){// 1-3小时
			long time = timeOffset / 3600;
			String prefx = getActivity().getString(
					R.string.hours_ago);
			string = time + prefx;
		} else if (timeOffset >= 3 * 60 * 60 && timeOffset < 24 * 60 * 60) {
			// Between 3 and 24 hours old, a read time after today's midnight shows "today" plus a
			// time. An older one shows a full date, the same format used past 24 hours.
			long zeroTime = Util.getZeroTime(); //得到当天的零点
			if(lonReadTime > zeroTime)//当天3小时~24小时，今天**：**
			{
			 String prefx = getActivity().getString(
						R.string.today);
				string = prefx + Util.parserDataFromSecondInUpdateType(strReadTime);
			}
			else //不是今天的话，显示日期
				string = Util.parserDataFromSecondInDisplayType(strReadTime);
			
		} else if (timeOffset >= 24 * 60 * 60) {// 超过一天
			string = Util.parserDataFromSecondInDisplayType(strReadTime);		
		}
		return string;
	}
    
	/**发微博*/
	private class WeiboStatusUpdateWorkerTask extends Worker {
		/**
		 * The text posted as the new weibo status.
		 */
		private String state;
		
		
		public WeiboStatusUpdateWorkerTask(String state) {
			this.state = state;
		}

		@Override
		protected Object processResult(Object data) {
			WeiboStatusUpdateCommand cmd = new WeiboStatusUpdateCommand(getActivity());
			WeiboUpdateParams params = new WeiboUpdateParams();
			params.setStatus(state);
			return cmd.initWithTarget(params);
		}

		@Override
		protected void progressUpdate(Integer num) {
		}

		@Override
		protected void handResult(Object result) {
			// A null result shows the invite panel again. The instanceof check below then fails,
			// so nothing else happens.
			if(result == null){
				mLoadingView.setVisibility(View.GONE);
				showFriendInviteView();
			}
			if( result instanceof WeiboStatusUpdateCommand ) {
				WeiboStatusUpdateCommand rs = (WeiboStatusUpdateCommand) result;
				// A posting error leaves the invite button active, so the user can try again.
				if( rs.getResult() instanceof ErrorMsg ) {
					ErrorMsg result1 =(ErrorMsg)(rs.getResult());
					showFriendInviteView();
				}
				else{
					// On success, the invite panel switches to its "done" texts and a disabled
					// button, and the button row is hidden.
					android.widget.Toast.makeText(getActivity(),
		            		  getString(R.string.send_ok), 0).show();
					mInviteText1.setText(R.string.frineds_none_text3);
            	    mInviteText2.setText(R.string.frineds_none_text4);
    	            mInviteButton.setBackgroundResource(R.drawable.button_green_disable);
    	            mInviteButton.setEnabled(false);
    	            friend_invite_button_ll.setVisibility(View.GONE);
    	            mInviteButton.setText(R.string.invite_finish);
    	            ((HomeActivity)getActivity()).isInviteFriend = false;
    	            try{
    	            	// The friends list fragment redraws its own invite panel so it matches the
    	            	// new flag. Errors there are printed and ignored.
    	            	if(((HomeActivity)getActivity()).mFriendsListFragment != null){
        	            	((HomeActivity)getActivity()).mFriendsListFragment.showFriendInviteView();
        	            }
    	            }catch(Exception e){
    	            	e.printStackTrace();
    	            }
	            }
				// The spinner is hidden after both the error and the success branch.
				mLoadingView.setVisibility(View.GONE);
			}
		}

		@Override
		protected void handCancelled(Object result) {
		}
	}
    
	private class PrivacyGetWorkerTask extends Worker {
		public PrivacyGetWorkerTask() {
		}
		
		@Override
		protected Object processResult(Object data) {
			if(mPrivacyGetCommand == null){
				mPrivacyGetCommand = new PrivacyGetCommand(getActivity());
			}
			// The privacy query takes no parameters, so the target is null.
			return mPrivacyGetCommand.initWithTarget(null);
		}

		@Override
		protected void progressUpdate(Integer num) {
		}

		@Override
		protected void handResult(Object result) {
			if( result instanceof PrivacyGetCommand) {
				PrivacyGetCommand rs = (PrivacyGetCommand) result;
				if( rs.getResult() instanceof ErrorMsg ) {
					ErrorMsg result1 =(ErrorMsg)(rs.getResult());
					mLoadingView.setVisibility(View.GONE);
					// The failure panel replaces the screen only when there is nothing to show.
					// Otherwise the existing list stays visible.
					if(mFriendReadingList == null||mFriendReadingList.isEmpty()){
						mLoadingView.setVisibility(View.GONE);
						mLoadFailView.setVisibility(View.VISIBLE);
					}
					
				}else{
					PrivacyGetData data = (PrivacyGetData) (rs.getResult());
					// Privacy "on" starts a refresh unless one is already running. Any other value
					// shows the opt-in prompt.
					if(data.getResult().equals(PRIVACY_ON)){
						hidePrivacySet();// 隐私已开启，不显示设置
						if(!isupdateing){
							if( mLoadingView.getVisibility() == View.GONE){
	            				mLoadingView.setVisibility(View.VISIBLE);
	            				mLoadFailView.setVisibility(View.GONE);
	            			}
							isUpdate = true;
							updateFriendReading();
						}
					}
					else{
						showPrivacySet();
					}
				}
			}
		}

		@Override
		protected void handCancelled(Object result) {
		}
	}
    
	private class PrivacySetWorkerTask extends Worker {
		/**
		 * Defaults to "on", and a null constructor argument keeps that default.
		 */
		private String mPrivacy = PRIVACY_ON;
		public PrivacySetWorkerTask(String mPrivacy) {
			if(mPrivacy!=null){
				this.mPrivacy = mPrivacy;
			}
		}
		
		@Override
		protected Object processResult(Object data) {
			if(mPrivacySetCommand == null){
				mPrivacySetCommand = new PrivacySetCommand(getActivity());
			}
			WeiboSetPrivacyParams mPrivacyParams = new WeiboSetPrivacyParams(); 
			mPrivacyParams.setPrivacy(mPrivacy);
			return mPrivacySetCommand.initWithTarget(mPrivacyParams);
		}

		@Override
		protected void progressUpdate(Integer num) {
		}

		@Override
		protected void handResult(Object result) {
			// A null result brings the prompt back, and the instanceof check below then does
			// nothing more.
			if(result == null){
				showPrivacySet();
			}
			if( result instanceof PrivacySetCommand) {
				PrivacySetCommand rs = (PrivacySetCommand) result;
				// On error, showPrivacySet hides the spinner again, so the end state is the prompt
				// visible with no spinner.
				if( rs.getResult() instanceof ErrorMsg ) {
					ErrorMsg result1 =(ErrorMsg)(rs.getResult());
					mLoadingView.setVisibility(View.GONE);
					mLoadingView.setVisibility(View.VISIBLE);
					showPrivacySet();
				}
				else if(this.mPrivacy.equals(PRIVACY_ON)){
					hidePrivacySet();
					mLoadingView.setVisibility(View.VISIBLE);
					isUpdate = true;
					updateFriendReading();
				}else{
					showPrivacySet();
				}
			}
		}

		@Override
		protected void handCancelled(Object result) {
		}
	}
	
	/**
	 * 更新好友阅读数据
	 */
	private void updateFriendReading(){
		// The flag is set before the task starts, so a privacy result arriving meanwhile does not
		// start a second refresh.
		isupdateing=true;
		new SectionLoadUpdateWorkerTask().startRunTask(null, mLoadingView);
	}
	
	/**
	 * 更多
	 */
	private void loadMoreFriendReading(){
		new SectionLoadMoreWorkerTask().startRunTask(null, mLoadMoreView);
	}
    
    private class SectionLoadUpdateWorkerTask extends Worker {
    	private Section section;
    	public SectionLoadUpdateWorkerTask() {
    		section = new Section();
    		// The same value as FRIENDREADING_SEC_ID.
    		section.setId_("1393");
    		section.setDisplay_type("default");
		}
		
		@Override
		protected Object processResult(Object data) {
			SectionLoadUpdateCommand mUpdateCommand = new SectionLoadUpdateCommand(getActivity());
			GetSectionInfoMsg mGetSectionInfoMsg = new GetSectionInfoMsg();
			mGetSectionInfoMsg.setSection(this.section);
			return mUpdateCommand.initWithTarget(mGetSectionInfoMsg);
		}

		@Override
		protected void progressUpdate(Integer num) {
		}

		@Override
		protected void handResult(Object result) {
			if( result instanceof SectionLoadUpdateCommand ) {
				SectionLoadUpdateCommand rs = (SectionLoadUpdateCommand) result;
				try{
					if( rs.getResult() instanceof ErrorMsg ) {
						ErrorMsg err = (ErrorMsg)rs.getResult();
						System.out.println("err = "+err.getErrMsg());
						// The error text is matched exactly. Only "open_privacy_required" shows
						// the prompt; any other error retries the same section through the local
						// update command.
						if(err.getErrMsg().equals("open_privacy_required")){
							showPrivacySet();
						}
						else{
							GetSectionInfoMsg param = new GetSectionInfoMsg();
					    	param.setSection(section);
					    	new LocSectionUpdateWorkerTask(param).startRunTask(null, mLoadingView);
				    	}	
					}else{
						// Success hides every spinner, brings back the pull-down panel if another
						// panel had replaced it, and ends the pull-down animation.
						mLoadingView.setVisibility(View.GONE);
						mLoadingViewFooter.setVisibility(View.GONE);
				        mLoadMoreButton.setVisibility(View.VISIBLE);
				        if( mPullDownView.getVisibility() == View.GONE){
		            		showmPullDownView();
		            	}
		            mPullDownView.endUpdate();
						mListView.setVisibility(View.VISIBLE);
				        mLoadMoreView.setVisibility(View.VISIBLE);
						ArrayList<Status> updateList = (ArrayList<Status>) rs.getResult();
						// An empty result leaves the current items and footer as they are, but the
						// data is still marked as loaded below.
						if( !updateList.isEmpty()) {
							if( mFriendReadingList != null) {//更新
								mFriendReadingList.clear();
								mFriendReadingList.addAll(updateList);
							}else{
								mFriendReadingList = updateList;
							}
							// The footer is added only when there are fewer than 50 items and
							// removed only when there are more than 50. At exactly 50, neither
							// branch runs and the footer stays as it was.
							if(mListView.getFooterViewsCount() == 0){
				            	if(!mFriendReadingList.isEmpty()
				            			&& mFriendReadingList.size() < 50){
				                	mListView.addFooterView(mLoadMoreView);
				            	}
				            }
				            if(mFriendReadingList.size()>50
			            			&& mListView.getFooterViewsCount() != 0){
			            		mListView.removeFooterView(mLoadMoreView);
			            	}
						}
						// After a refresh, the next load-more counts as page 2.
						curPage=2;
						mPrivacyView.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						loadok=true;
						isupdateing=false;
					}
				}finally{
					// Runs even when a cast or null result throws above, so a failed refresh does
					// not leave isupdateing stuck at true and block later refreshes.
					isupdateing=false;
				}
				isUpdate = false;
			}
		}

		@Override
		protected void handCancelled(Object result) {
		}
    }
    
    private class LocSectionUpdateWorkerTask extends Worker {
    	private GetSectionInfoMsg param;
    	public LocSectionUpdateWorkerTask(GetSectionInfoMsg p) {
    		super();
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
			if( result instanceof LocSectionUpdateCommand ) {
				LocSectionUpdateCommand rs = (LocSectionUpdateCommand) result;
				try{
					// The spinners are reset and the pull-down panel is restored before the result
					// is checked, so both the error and data paths start from the list layout.
					mLoadingView.setVisibility(View.GONE);
					mLoadingViewFooter.setVisibility(View.GONE);
			        mLoadMoreButton.setVisibility(View.VISIBLE);
			        if( mPullDownView.getVisibility() == View.GONE){
	            		showmPullDownView();
	            	}
	            mPullDownView.endUpdate();
					if( rs.getResult() instanceof ErrorMsg ) {
						ErrorMsg err = (ErrorMsg)rs.getResult();
						// If the local fallback also fails while the network is up, the invite
						// panel is shown. Offline, the failure panel appears only if no items are
						// held.
						if(Util.isNetworkConnected(getActivity())){
							showFriendInviteView();
						}else{
							if(mFriendReadingList==null||mFriendReadingList.isEmpty()){
								mLoadingView.setVisibility(View.GONE);
								mLoadFailView.setVisibility(View.VISIBLE);
							}
						}
						System.out.println("FriendReadingFragment$LocSectionUpdateWorkerTask.handResult   result = ["+err.getErrMsg()+"]");
					}else{
						mListView.setVisibility(View.VISIBLE);
				        mLoadMoreView.setVisibility(View.VISIBLE);
						ArrayList<Status> updateList = (ArrayList<Status>) rs.getResult();
						// Same handling as a successful server refresh: replace the items, adjust
						// the footer, reset curPage to 2 and mark the data as loaded.
						if( !updateList.isEmpty()) {
							if( mFriendReadingList != null) {
								mFriendReadingList.clear();
								mFriendReadingList.addAll(updateList);
							}else{
								mFriendReadingList = updateList;
							}
							if(mListView.getFooterViewsCount() == 0){
				            	if(!mFriendReadingList.isEmpty()
				            			&& mFriendReadingList.size() < 50){
				            		mListView.addFooterView(mLoadMoreView);
				            	}
				            }
				            if(mFriendReadingList.size() > 50
			            			&& mListView.getFooterViewsCount() != 0){
			            		mListView.removeFooterView(mLoadMoreView);
			            	}
						}
						curPage=2;
						mPrivacyView.setVisibility(View.GONE);
						mAdapter.notifyDataSetChanged();
						loadok=true;
					}
				}finally{
					isupdateing=false;
				}				
				isUpdate = false;
			}
		}
		@Override
		protected void handCancelled(Object result) {
		}
    }
    
    private class SectionLoadMoreWorkerTask extends Worker {
    	private Section section;
		public SectionLoadMoreWorkerTask() {
			section = new Section();
			section.setId_(FRIENDREADING_SEC_ID);
    		section.setDisplay_type("default");
		}
		
		@Override
		protected Object processResult(Object data) {
			SectionLoadMoreCommand mLoadMoreCommand = new SectionLoadMoreCommand(getActivity());
			GetSectionInfoMsg mGetSectionInfoMsg = new GetSectionInfoMsg();
	    	mGetSectionInfoMsg.setSection(section);
	    	// Needs mFriendReadingList to be non-null. The last item's id is sent as the max id,
	    	// so the server returns items after it.
	    	if(!mFriendReadingList.isEmpty()){
	    		mGetSectionInfoMsg.setSectionMaxId(mFriendReadingList.get(mFriendReadingList.size()-1).getId_());
	    	}
			return mLoadMoreCommand.initWithTarget(mGetSectionInfoMsg);
		}

		@Override
		protected void progressUpdate(Integer num) {
		}

		@Override
		protected void handResult(Object result) {
			// A null result resets the spinners and the button. The instanceof check below then
			// skips the rest.
			if(result==null){
				isupdateing=false;
				mLoadingView.setVisibility(View.GONE);
				mLoadingViewFooter.setVisibility(View.GONE);
		        mLoadMoreButton.setVisibility(View.VISIBLE);
			}
			if( result instanceof SectionLoadMoreCommand) {
				SectionLoadMoreCommand rs = (SectionLoadMoreCommand) result;
				try{
					mLoadingView.setVisibility(View.GONE);
					mLoadingViewFooter.setVisibility(View.GONE);
			        mLoadMoreButton.setVisibility(View.VISIBLE);
			        if( mPullDownView.getVisibility() == View.GONE){
	            		showmPullDownView();
	            	}
		            mPullDownView.endUpdate();
					if( rs.getResult() instanceof ErrorMsg ) {
						ErrorMsg err = (ErrorMsg)rs.getResult();
						// Each known error text picks a panel: the privacy prompt, the invite
						// panel, or the end of the feed. Other errors only reset the spinners.
						if( err.getErrMsg().equals("open_privacy_required") ){
							showPrivacySet();
						}else if(err.getErrMsg().equals("no_friend_use_friend_read")){
							showFriendInviteView();
						}else if(err.getErrMsg().equals("no_data_update")){
							// When there is no more data, the footer is removed and a long toast
							// is shown (1 is LENGTH_LONG), but only if a footer was present.
							if(mListView.getFooterViewsCount() > 0){
								mListView.removeFooterView(mLoadMoreView);
								Toast.makeText(getActivity(), R.string.no_more_article, 1).show();
	                		}
						}
					}else{
						mListView.setVisibility(View.VISIBLE);
				        mLoadMoreView.setVisibility(View.VISIBLE);
						ArrayList<Status> updateList = (ArrayList<Status>) rs.getResult();
						// New items are appended to the existing list, unlike a refresh, which
						// replaces them.
						if( !updateList.isEmpty()) {
							if( mFriendReadingList != null) {
								mFriendReadingList.addAll(updateList);
							}else{
								mFriendReadingList = updateList;
							}
						}
						// curPage goes up after every successful response, even an empty one.
						curPage++;
						mAdapter.notifyDataSetChanged();
						loadok=true;
					}
				}finally{
					isupdateing=false;
				}
			}
		}

		@Override
		protected void handCancelled(Object result) {
		}
    }

    private class FriendReadingListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter always reads the fragment's current list field, so replacing or
            // refilling it followed by notifyDataSetChanged is enough.
            return mFriendReadingList == null ? 0:mFriendReadingList.size();
        }

        @Override
        public Object getItem(int position) {
            return mFriendReadingList == null ? null:mFriendReadingList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Positions outside the held items return no row view.
            if( mFriendReadingList == null
        			|| position < 0
        			|| position >= mFriendReadingList.size() ) {
        		return null;
        	}
        	// A recycled view is reused only if it already has a tag. updateView always sets the
        	// tag, so any view it has bound can be reused.
        	if( convertView == null
        			|| convertView.getTag() == null ) {
        		convertView = mInflater.inflate(R.layout.vw_friendreading_new_item, null);
        	}
        	updateView((Status)getItem(position), convertView,position);
            return convertView;
        }
        
		private void updateView(Status data, View convertView,int position) {
			// Views found once per row are kept in the tag, so later binds skip findViewById.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			if(holder == null){
				holder = new ViewHolder();
				initViewHolder(holder, convertView);
			}
			convertView.setTag(holder);
			// "weibo" items show their article title, or when there is no article, the post text.
			// All other types show the description and the item's own title.
			if(data.getType().equals("weibo")){
				if(data.getArticle()!=null){
					if(data.getArticle().getTitle()!=null){
						holder.state_title.setVisibility(View.VISIBLE);
						holder.state_title.setText(Html.fromHtml(data.getArticle().getTitle()));
					}
					else{
						holder.state_title.setVisibility(View.GONE);
					}
					holder.state_dest.setVisibility(View.GONE);
				}
				else{
					//weibo没有文章时显示微博内容
					holder.state_dest.setVisibility(View.VISIBLE);
					holder.state_title.setVisibility(View.GONE);
					// The post text is limited to two lines. Ellipsizing is switched off below API
					// 14 and set to the end from API 14 on.
					holder.state_dest.setMaxLines(2);
					if (Build.VERSION.SDK_INT < 14) {
						holder.state_dest.setEllipsize(null);
					} else {
						holder.state_dest.setEllipsize(android.text.TextUtils.TruncateAt.END);
					}
					if(!TextUtils.isEmptyOrBlank(data.getText())){
						// A repost is joined inline. For example, text "A", reposter "B" and
						// repost text "C" become "A//@B: C" before HTML parsing. Without a repost
						// user, only the post text is shown.
						if(data.getRt()!=null&&data.getRt().getText()!=null){
							if(data.getRt().getUser() != null){
								holder.state_dest.setText(Html.fromHtml(data.getText()+"//@"+data.getRt().getUser().getUsername()+": "+ data.getRt().getText()));
							}else{
								holder.state_dest.setText(Html.fromHtml(data.getText()));
							}
						}else{
							holder.state_dest.setText(Html.fromHtml(data.getText()));
						}
					}else{
						holder.state_dest.setText("");
					}
				}
				// With an image, the right-hand thumbnail appears, the description is hidden, and
				// the title takes exactly two lines.
				if(data.getImage()!=null&&!TextUtils.isEmptyOrBlank(data.getImage().getUrl())){
					holder.right.setVisibility(View.VISIBLE);
					//有图片时只显示两行标题
					holder.state_dest.setVisibility(View.GONE);
					holder.state_title.setMinLines(2);
					holder.state_title.setMaxLines(2);
					String url = data.getImage().getUrl();
					// URLs that end in "gif" get the gif badge over the thumbnail.
					if(url.endsWith("gif")) {
						holder.gif.setVisibility(View.VISIBLE);
					}else{
						holder.gif.setVisibility(View.GONE);
					}
					// The URL is stored on the ImageView before loading it, so the view carries
					// the URL it was bound to.
					holder.img.setTag(url);
                    getBitMap(url,holder.img);
				}
				else{
					holder.state_title.setMaxLines(2);
					holder.state_title.setMinLines(1);
					holder.state_dest.setMaxLines(2);
					holder.right.setVisibility(View.GONE);
					holder.gif.setVisibility(View.GONE);
				}
				
			}
			else{
				//显示推荐语 若为空 则不显示
				if(data.getDesc()!=null){
					holder.state_dest.setVisibility(View.VISIBLE);
					holder.state_dest.setText(Html.fromHtml(data.getDesc()));
				}
				else{
					holder.state_dest.setVisibility(View.GONE);
				}
				//图片要不要显示
				if(data.getArticle()!=null&&data.getArticle().getPic_list()!=null
						&&data.getArticle().getPic_list().size()>0){
					holder.right.setVisibility(View.VISIBLE);
					//显示图片的话 就显示title 不显示dest
					holder.state_dest.setVisibility(View.GONE);
					holder.state_title.setMinLines(2);
					holder.state_title.setMaxLines(2);
					String url = (String) data.getArticle().getPic_list().get(0);
					if(url.endsWith("gif")) {
						holder.gif.setVisibility(View.VISIBLE);
					}else{
						holder.gif.setVisibility(View.GONE);
					}
					holder.img.setTag(url);
                    getBitMap(url,holder.img);
				}
				else{
					holder.right.setVisibility(View.GONE);
					holder.gif.setVisibility(View.GONE);
					holder.state_title.setMaxLines(2);
					holder.state_title.setMinLines(1);
					holder.state_dest.setMaxLines(2);
				}
				// The title is bound after the image settings, so its visibility here decides the
				// final state. Without a title, the title view is hidden whether or not an image
				// is present.
				if(data.getTitle()!=null){
					holder.state_title.setVisibility(View.VISIBLE);
					holder.state_title.setText(Html.fromHtml(data.getTitle()));
				}
				else{
					holder.state_title.setVisibility(View.GONE);
				}
			}
			if(holder.readnum!=null){
				// Shows the friend read count followed by a fixed suffix. For example, a count of
				// 3 shows "3个好友阅读过".
				holder.readnum.setText(data.getReadnum()+"个好友阅读过");
			}		
			// Only the last row shows its bottom line.
			if(position == getCount() -1){
				holder.bot_line1.setVisibility(View.VISIBLE);
			}
			else{
				holder.bot_line1.setVisibility(View.GONE);
			}
		}

		private void initViewHolder(ViewHolder holder, View convertView) {
			holder.state_dest = (TextViewEllipseEndFixed) convertView.findViewById(R.id.friend_read_title);
			holder.time = (TextView) convertView.findViewById(R.id.friendreading_time);
			holder.state_title = (TextViewEllipseEndFixed) convertView.findViewById(R.id.ame);
			holder.bot_line1 = (ImageView) convertView.findViewById(R.id.bot_line1);
			holder.readnum =(TextView) convertView.findViewById(R.id.friendreading_num);
			holder.img =(ImageView) convertView.findViewById(R.id.cover);
			holder.right = convertView.findViewById(R.id.right);
			holder.gif = (ImageView) convertView.findViewById(R.id.gif);
		}
        class ViewHolder {
			TextViewEllipseEndFixed state_dest;
			TextViewEllipseEndFixed state_title;
			TextView time;
			ImageView bot_line1;
			public ImageView gif;
			TextView readnum;
			public ImageView img;
			public View right;
        }
    }   
    
    //设置主体图片的异步读取
    private void getBitMap(String url, ImageView ivAuthor) {
    	// In no-picture mode, the row shows the placeholder and the thumbnail's parent gets a
    	// fully transparent background. Otherwise the fetcher loads the URL and shows the
    	// composing placeholder meanwhile.
    	boolean isNoPic = Util.getNoPic(getActivity());
    	if(!TextUtils.isEmpty(url)){
        	//应用在选择无图模式时，所有图片都是以默认图片显示，不从网络获取
        	if(Util.getNoPic(getActivity())){
        		ivAuthor.setImageResource(R.drawable.pic_nopic);
        		((ViewGroup)ivAuthor.getParent()).setBackgroundColor(0x00FFFFFF);
        	}else if(isNoPic){
        		ivAuthor.setImageResource(R.drawable.pic_nopic);
        	}else{
        		mImageFetcher.setLoadingImage(R.drawable.default_pic_composing);
    			mImageFetcher.loadImage(url, ivAuthor);
        	}
    	}
   }
    
    private void initImageFetcher() {
		// Thumbnails are cached under FRIENDREADING_SEC_ID/listthumbs. The memory cache is set to
		// 0.4 of the share computed by the cache class.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), FRIENDREADING_SEC_ID + File.separator + IMAGE_CACHE_DIR);
		// 设置内存缓存大小 硬编码
		cacheParams.setMemCacheSizePercent(getActivity(), 0.4f);
		mImageFetcher = new ImageFetcher(getActivity(), -1);
		mImageFetcher.addImageCache(cacheParams);
		// Images appear without the fade-in animation.
		mImageFetcher.setImageFadeIn(false);
	}

    /**
     * 隐藏状态改变时调用
     */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		handOnHiddenChanged(hidden);
	}
	
	
	/**
	 * On hide, the privacy and user state are saved. On show, they are compared again to decide
	 * whether a reload is needed.
	 */
	private void handOnHiddenChanged(boolean hidden){
		if(hidden){
			// A blank or missing privacy result is stored as null.
			oldprivacy=dataCenter.getPrivacyStatus()!=null && !TextUtils.isEmptyOrBlank(dataCenter.getPrivacyStatus().getResult()) ?  
    				dataCenter.getPrivacyStatus().getResult():null;
	    	olduser = user;
		}else{
			// The navigator listener is registered again on every show, so the activity must
			// implement NavigatorButtonClickListener.
			setNavigatorButtonClickListener((NavigatorButtonClickListener)getActivity());
			String  result=dataCenter.getPrivacyStatus()!=null && !TextUtils.isEmptyOrBlank(dataCenter.getPrivacyStatus().getResult()) ?  
		    				dataCenter.getPrivacyStatus().getResult():null;
			user = dataCenter.getUserLoginInfo();
			// Reload when nothing has loaded yet, when both users are known and the gsid has
			// changed, or when privacy is now missing or differs from the snapshot. For example,
			// loadok true, the same gsid and "on" before and after means no reload.
			if(!loadok||(user!=null&&olduser!=null&&user.getGsid()!=null&&!user.getGsid().equals(olduser.getGsid()))||
					result==null||!result.equals(oldprivacy) ){
				updateData();
			}
		}
	}
	
    /**
     * The show methods each set one panel visible and hide the others, so only one of login,
     * privacy, failure, pull-down list or invite appears at a time.
     */
    private void showPrivacySet(){
    	mLoadingView.setVisibility(View.GONE);
	    mPrivacyView.setVisibility(View.VISIBLE);
	    mNeedLoginView.setVisibility(View.GONE);
    	mLoadFailView.setVisibility(View.GONE);
    	mLoadingView.setVisibility(View.GONE);
    	mPullDownView.setVisibility(View.GONE);
    	mFriendInviteView.setVisibility(View.GONE);
    }
    
    private void showmPullDownView(){
    	mLoadingView.setVisibility(View.GONE);
	    mPrivacyView.setVisibility(View.GONE);
	    mNeedLoginView.setVisibility(View.GONE);
    	mLoadFailView.setVisibility(View.GONE);
    	mLoadingView.setVisibility(View.GONE);
    	mPullDownView.setVisibility(View.VISIBLE);
    	mFriendInviteView.setVisibility(View.GONE);
    }
    
    private void showNeedLoginView(){
	    mLoadingView.setVisibility(View.GONE);
	    mPrivacyView.setVisibility(View.GONE);
	    mNeedLoginView.setVisibility(View.VISIBLE);
	    mLoadFailView.setVisibility(View.GONE);
	    mLoadingView.setVisibility(View.GONE);
	    mPullDownView.setVisibility(View.GONE);
	    mFriendInviteView.setVisibility(View.GONE);
    }
    
    private void showLoadingView(){
    	mLoadingView.setVisibility(View.VISIBLE);
	    mPrivacyView.setVisibility(View.GONE);
	    mNeedLoginView.setVisibility(View.GONE);
	    mLoadFailView.setVisibility(View.GONE);
	    mPullDownView.setVisibility(View.GONE);
	    mFriendInviteView.setVisibility(View.GONE);
    }
    
    private void showLoadFailView(){
    	mLoadingView.setVisibility(View.GONE);
	    mPrivacyView.setVisibility(View.GONE);
	    mNeedLoginView.setVisibility(View.GONE);
	    mLoadFailView.setVisibility(View.VISIBLE);
	    mPullDownView.setVisibility(View.GONE);
	    mFriendInviteView.setVisibility(View.GONE);
    }
    
    public void showFriendInviteView(){
    	mLoadingView.setVisibility(View.GONE);
    	mPrivacyView.setVisibility(View.GONE);
	    mNeedLoginView.setVisibility(View.GONE);
	    mLoadFailView.setVisibility(View.GONE);
	    mLoadingView.setVisibility(View.GONE);
	    mPullDownView.setVisibility(View.GONE);
	    mFriendInviteView.setVisibility(View.VISIBLE);
	    // If the invite was already sent, the "done" texts are shown and the button is hidden.
	    // Otherwise the invite texts and an active button are shown.
	    if(!((HomeActivity)getActivity()).isInviteFriend){
    		mInviteText1.setText(R.string.frineds_none_text3);
    	    mInviteText2.setText(R.string.frineds_none_text4);
	        mInviteButton.setBackgroundResource(R.drawable.button_green_disable);
	        mInviteButton.setVisibility(View.GONE);
	        friend_invite_button_ll.setVisibility(View.GONE);
	        mInviteButton.setText(R.string.invite_finish);
    	}else{
    		mInviteText1.setText(R.string.frineds_none_text1);
    	    mInviteText2.setText(R.string.frineds_none_text2);
	        mInviteButton.setBackgroundResource(R.drawable.button_open_privacy);
	        mInviteButton.setEnabled(true);
	        mInviteButton.setVisibility(View.VISIBLE);
	        mInviteButton.setText(R.string.invite_friends);
	        friend_invite_button_ll.setVisibility(View.VISIBLE);
    	}
    }
    
    private void hidePrivacySet(){
    	mPrivacyView.setVisibility(View.GONE);
    }
	
	private void updateData(){
		// A login state cached on the application is used as it is. Only when none is cached is it
		// worked out from the login info and stored.
		String mLoginState = ((WboardApplication) getActivity().getApplication()).getLoginState();
		if(mLoginState==null){
			user = dataCenter.getUserLoginInfo();
			if(user==null){
		   		mLoginState="guest";
		    }
		    else if(user.getUid()==null||user.getUid().equals("")){
		   		mLoginState="guest";
		    }
		  	else{
		  		mLoginState="user";
			}
		    ((WboardApplication) getActivity().getApplication()).setLoginState(mLoginState);
		}
		// A state of "guest" shows the login prompt. "user" is checked again against the current
		// uid before going on. Any other value changes nothing on screen.
		if("guest".equals(mLoginState)){
   			 showNeedLoginView();
   		 }
		else if("user".equals(mLoginState)){//用户
       		 user = dataCenter.getUserLoginInfo();
       		 if(user==null||user.getUid()==null||user.getUid().equals("")){
       			 showNeedLoginView();
       		 }
       		 else{
       			// With a network connection, the flow continues to the privacy check. Offline, the
       			// failure panel and a short toast are shown.
       			if(Util.isNetworkConnected(getActivity())){
   	    			FriendReadingFragment.this.getPrivacy();
       			}else{
    	    		 mLoadingView.setVisibility(View.GONE);
       				mLoadFailView.setVisibility(View.VISIBLE); //失败
       				android.widget.Toast.makeText(getActivity(), R.string.network_error_no_connection, 0).show();
    	    	}
       		 }
       	}
	}
	
	private void getPrivacy(){
		// A cached privacy state skips the network request. A blank result counts as unknown and
		// is fetched.
		String privacy=dataCenter.getPrivacyStatus()!=null && !TextUtils.isEmptyOrBlank(dataCenter.getPrivacyStatus().getResult()) ?  
				dataCenter.getPrivacyStatus().getResult():null;
		if(privacy == null){
			// 获取隐私功能状态
			if( mLoadingView.getVisibility() == View.GONE
			  		&& mListView.getVisibility() != View.VISIBLE){
				showLoadingView();
			}
			new PrivacyGetWorkerTask().startRunTask(null, mLoadingView);
		}else if(privacy.equals(PRIVACY_ON)){
			hidePrivacySet();// 隐私已开启，不显示设置
			if(!isupdateing){
				if( mLoadingView.getVisibility() == View.GONE
        			  		&& mListView.getVisibility() != View.VISIBLE){
    				showLoadingView();
    			}
				
				isUpdate = true;
				updateFriendReading();
			}
		}else{
			// 隐私未开启，显示开启提示
			showPrivacySet();
		}
    }
	
	public void initBottomGroupViews(){
		// The two-button switch in the title bar. btn0 is enabled and switches to the section
		// fragment, while the disabled btn1 marks this screen.
		bottomgroup = mInflater.inflate(R.layout.vw_bottomgroup, null);
		btn0 = (Button) bottomgroup.findViewById(R.id.btn_id0);
		btn1 = (Button) bottomgroup.findViewById(R.id.btn_id1);
		btn0.setEnabled(true);
		btn0.setTextColor(0xFFA3E1FF);
		btn1.setEnabled(false);
		btn1.setTextColor(0xFFFFFFFF);
		
		btn0.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses HomeActivity's static instance, not this fragment's activity, to switch
				// fragments.
				HomeActivity.getInstance().changeSectionFragment();
			}
		});
	}
}
