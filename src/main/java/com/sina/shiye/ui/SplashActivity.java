/*
 * Launch screen that prepares shared offline state and then routes the user onward. onCreate may
 * start StartPushService and may jump straight to a section screen when started with "toSection".
 * Otherwise it continues only when it is the base activity of the current task. On that path it
 * fills the static download queue from the subscribed sections, starts OfflineService on Wi-Fi
 * when the offline switch is on, and requests the section list in the background. onStart
 * schedules, after three seconds, either the first-run guide pager or the move to HomeActivity.
 * onStop cancels that timer and finishes the activity.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.sina.shiye.R;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.data.ConstantData;
import com.sina.shiye.model.DownloadItem;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.SectionListCommand;
import com.sina.wboard.command.WeiboStatusShareCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.Section;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class SplashActivity extends Activity {
    
    public static final int     STATE_WAIT = 0;
    public static final int     STATE_CANCEL = 1;
    public static final int     STATE_DOWNING = 2;
    public static  final int    STATE_COMPLETE = 3;
    public static final int     STATE_FAIL = 4;
    /**
     * Replaced with a new Vector on every onCreate. It holds one DownloadItem per eligible
     * section, in subscription order.
     */
    public static Vector<DownloadItem> mList;
    /**
     * Keyed by section id and created once per process. This class never clears it, so items from
     * earlier launches stay, and a repeated id overwrites its item.
     */
    public static Map<String, DownloadItem> mDownloadQueue =
                new HashMap<String, DownloadItem>();
    public static final String SERVICE_ON = "service_on";
    public static final String SERVICE_OFF = "service_off";
    
    /**
     * Set to SERVICE_ON only when this activity starts OfflineService; nothing here resets it.
     */
    public static String mServiceState = SERVICE_OFF;
    public static int mOfflineSize = 0;

    /**
     * Compared with the class name of the task's base activity to decide whether the splash flow
     * should run.
     */
    private static final String TAG_ACTIVITY =
            "com.sina.shiye.ui.SplashActivity";
    private static final String TAG_WM = "com.sina.shiye.wm";
    private static final String TAG_FROM = "com.sina.shiye.from";
    private static final String WITH_AD = "1";
    private MyPagerAdapter mAdapter;
    private List<View> mListViews;
    private ViewPager mViewPager;
    private Context mContext;
    private LayoutInflater mInflater;
    private WboardApplication mWboardApplication = null;
    private DataCenter mDataCenter;

    private String mLoginState;

    /**
     * Mirrors the guide's share checkbox. It defaults to true, so the status share runs unless the
     * user unticks it.
     */
    private boolean mCheckState = true;
    private List<String> mSectionIds = new ArrayList<String>();
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setWindowHardWareAccelerated(this);
        mContext = this;              
        mList = new Vector<DownloadItem>();
        String flag = Util.getPushState(getApplicationContext());
        // Push state "1" starts StartPushService before any routing decision.
        if (flag.equals("1")) {
            Intent is = new Intent();
            is.setClass(this, StartPushService.class);
            startService(is);
        }

        boolean value = false;
        Bundle b = null;
        String sectionid = null;

        b = getIntent().getExtras();
        if (b != null) {
            value = b.getBoolean("toSection");
            if (value) {
                sectionid = b.getString("sectionid");
            }
        }
        // The shortcut path is tried only when "toSection" is true. If go2Composing returns false,
        // the normal splash flow runs instead.
        if (value && go2Composing(sectionid)) {
            finish();
        } else {
            ActivityManager activityManager = 
                    (ActivityManager) this
                    .getSystemService(Context.ACTIVITY_SERVICE);
        // Entry 0 is the current task. If its base is another activity, the splash was opened on
        // top of an existing task, so it finishes and leaves that task as it was.
        List<ActivityManager.RunningTaskInfo> tasksInfo = 
                activityManager.getRunningTasks(10);
        String baseName = tasksInfo.get(0).baseActivity.getClassName();
        if (!TAG_ACTIVITY.equals(baseName)) {
            finish();
        } else {
            mDataCenter = DataCenter.shareInstance();
            // requestWindowFeature has to come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mWboardApplication = (WboardApplication) getApplication();
            setContentView(R.layout.activity_splash);
            mHandler = new Handler();
            mLoginState = "guest";
            // The login state selects which stored subscription list is read next.
            if (DataCenter.shareInstance().isUserLogin()) {
                mLoginState = "user";
            } else {
                mLoginState = "guest";
            }
            mSectionIds = Util.getSubscribedSectionList(
                    this, mLoginState);
           
            if (mSectionIds.isEmpty()) {
                // Falls back to ConstantData.defaultSectionIds when nothing is subscribed. This
                // list is fixed-size.
                mSectionIds = Arrays.asList(ConstantData.defaultSectionIds);
            }
            ArrayList<Section> temp = new ArrayList<Section>();
            for (int i = 0; i < mSectionIds.size(); i++) {
                Section ss = DataCenter.shareInstance()
                        .getSubcribedSection(mSectionIds.get(i));
                // Keeps only sections DataCenter knows, whose id is not one of the five listed and
                // whose display type is neither video nor photo. Only those are queued for offline
                // download.
                if (null != ss && !ss.getId_().equals("962")&&!ss.getId_().equals("1556")
                		
                         && !ss.getId_().equals("1632")
                         &&!ss.getId_().equals("1965")
                         &&!ss.getId_().equals("1642")
                         &&!ss.getDisplay_type().equals("video")
                         &&!ss.getDisplay_type().equals("photo")) {
                	
                	temp.add(ss);                	
                }
            }
            for (Section data: temp) {
                // Each item starts at progress 0 and not cancelled, and is added to both the map
                // and the vector.
                DownloadItem item = new DownloadItem();
                item.progress = 0;
                item.setCancel(false);
                item.section = data;
                item.sectionid = data.getId_();
                mDownloadQueue.put(data.getId_(), item);
                mList.add(item);
            }
            
            // totalSize equals the queued item count and is set before the service is started. For
            // example, 12 subscribed sections with 3 filtered out gives 9.
            OfflineService.totalSize = mList.size();
            // The service starts only when both conditions hold; auto is then set to 0 and
            // mServiceState to SERVICE_ON.
            if (Util.isWifi(mContext) 
                               && Util.getOfflineSwitch(mContext)) {
                Intent articleIntent = new Intent(this, OfflineService.class);
                startService(articleIntent);
                OfflineService.auto = 0;
                mServiceState = SERVICE_ON;
            }
            mInflater = (LayoutInflater) getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Screen density is stored on the application object.
            float density = dm.density;
            mWboardApplication.setDensity(density);
            // The request carries with_ad "1" and isFromLocal false. Its result is not used in
            // this class.
            queryCategoryFromNetwork();
        }
    }
    }
    

    
    /**
     * Returns true only when it started a section screen. The id must be non-empty and the
     * subscription list non-empty. A guest is refused for "962" and "1556". The section must be
     * one DataCenter knows. Photo sections open PictureListActivity, video sections
     * VideoListActivity, and all others ComposingActivity. Any exception makes it return false.
     */
    public boolean go2Composing(String sectionid) {
        Section section = null;

        boolean value = false;
        if (sectionid != null && sectionid.length() > 0) {
            section = DataCenter.shareInstance().getSubcribedSection(sectionid);
            if (DataCenter.shareInstance().getSubscribedSectionList().size() == 0) {

            } else if (!DataCenter.shareInstance().isUserLogin()
                    && sectionid.equals("962")) {

            } else if(!DataCenter.shareInstance().isUserLogin()
                    && sectionid.equals("1556")){
            } else {
                if (section != null) {
                    try {
                        // The section's stored data is deleted before the screen opens. If a later
                        // step throws, that data is already gone and false is returned.
                        DataCenter.shareInstance().deleteAllSectionData(
                                section.getId_(), mContext);

                        Intent intent = new Intent();
                    
                        if ("photo".equals(section
                                .getDisplay_type())) {
                            intent.setClass(this, PictureListActivity.class);
                        } else if("video".equals(section
                                .getDisplay_type())) {
                            intent.setClass(this, VideoListActivity.class);                     
                        } else {
                            intent.setClass(this, ComposingActivity.class);
                        }
                        intent.putExtra("section", section);
                        intent.putExtra("section_id", section.getId_());
                        intent.putExtra("name", section.getName());
                        intent.putExtra("display_type",
                                section.getDisplay_type());
                        intent.putExtra("subscribed", true);
                        
                        // Marks the launch as coming from this shortcut route.
                        intent.putExtra("shortcut", true);
                        
                        startActivity(intent);
                       
                        value = true;
                    } catch (Exception e) {
                        
                        e.printStackTrace();
                    }
                }
            }
        }
        return value;

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private Handler mHandler;

    @Override
    protected void onStart() {
        super.onStart();
        // The home-screen shortcut is added once; the flag is cleared right after.
        if (Util.isFirstInstall(mContext)) {
            add2HomeScreen();

            Util.setFirstInstall(mContext, false);
        }
        if (null == mHandler) {
            mHandler = new Handler();
        }
        // Fires three seconds after onStart unless onStop has removed it first. On first use it
        // shows the guide and clears the flag, so the guide appears once. Otherwise it goes
        // straight home. Either way, the temporary image file is then deleted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Util.isFirstUseApp(mContext)) {
                    showGuideView();
                    Util.setFirstUseApp(getApplicationContext(), false);
                } else {
                    chooseState2HomeActivity();
                }
                clearTempFile();
            }
        }, 3000);
        // Both network-control flags are set back to true on every start.
        Util.setShowPicOrVideoNetControl(getApplicationContext(), true);
        Util.setShowNetControl(getApplicationContext(), true);
    } 

    /**
     * The "user" state requires a stored login with a non-empty gsid; a null login or an empty
     * gsid gives "guest".
     */
    private void chooseState2HomeActivity() {

        LoginUser userData = DataCenter.shareInstance().getUserLoginInfo();

        if (userData != null) {
            String wsid = userData.getGsid();
            if (wsid != null && wsid.length() > 0) {
                go2HomeActivity("user");
            } else {
                go2HomeActivity("guest");
            }
        } else {
            go2HomeActivity("guest");
        }
    }

    private void showGuideView() {

        // Relies on mInflater, which onCreate sets only on the full splash path.
        View guideView = mInflater.inflate(R.layout.vw_guide_page, null);
        mViewPager = (ViewPager) guideView.findViewById(R.id.guide_page);
        mListViews = new ArrayList<View>();
        mAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mAdapter);
        View lastView = mInflater.inflate(R.layout.vw_login_in_guide, null);
        // Three image pages followed by the login page, four pages in all; the last one holds the
        // share checkbox and finish button.
        ImageView[] iv = new ImageView[3];
        for (int n = 0; n < iv.length; n++) {
            iv[n] = new ImageView(this);
            iv[n].setBackgroundResource(R.drawable.login_background);
            mListViews.add(iv[n]);
        }

        mListViews.add(lastView);
        // The adapter was attached before the list was filled, so it must be told the count
        // changed.
        mAdapter.notifyDataSetChanged();
        iv[0].setImageResource(R.drawable.guide_1);
        iv[1].setImageResource(R.drawable.guide_2);
        iv[2].setImageResource(R.drawable.guide_3);
        setContentView(guideView);

        CheckBox c = (CheckBox) lastView
                .findViewById(R.id.vw_login_share_checkbox);
        c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                mCheckState = isChecked;
            }
        });
        Button btn = (Button) lastView.findViewById(R.id.login_finish_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The share runs only while the box is ticked; the move home happens either way.
                if (mCheckState) {
                    updateWeiboStatus();
                }
                chooseState2HomeActivity();
            }
        });
    }

    /**
     * Pages are the views themselves, so instantiateItem returns the view as its key and
     * isViewFromObject compares identity.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));// 删除页卡

        }

        @Override
        public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡

            ((ViewPager) container).addView(mListViews.get(position), 0);// 添加页卡

            return mListViews.get(position);
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public void startUpdate(View container) {

        }

    }

    /**
     * Runs the status-share command off the main thread; the result is not used.
     */
    private class UpdateWeiboAsyncTask extends AsyncTask<Void, Void, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(Void... params) {
            TNF_Command mCommand = new WeiboStatusShareCommand(
                    getApplicationContext());
            Object result;
            result = mCommand.initWithTarget(null);
            

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);

        }

        @Override
        protected void onCancelled() {

            super.onCancelled();

        }
    }

    /**
     * params[0] is the Bundle built in queryCategoryFromNetwork.
     */
    private class LoadSectionListAsyncTask extends AsyncTask<Object, Void, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
        }
        @Override
        protected Object doInBackground(Object... params) {
            TNF_Command mCommand = new SectionListCommand(getApplicationContext());
            Object result;
            result = mCommand.initWithTarget(params[0]);
            
            return result;
        }
        @Override
        protected void onPostExecute(Object result) {
        
        	super.onPostExecute(result);
        
        }
        @Override
        protected void onCancelled() {
            super.onCancelled();   
        }
    }
    
    private void updateWeiboStatus() {

        new UpdateWeiboAsyncTask().execute();
    }

    private void queryCategoryFromNetwork() {
        Bundle b = new Bundle();
        b.putString("with_ad", WITH_AD);
        b.putBoolean("isFromLocal", false);
        new LoadSectionListAsyncTask().execute(b);
        
    }

    private void add2HomeScreen() {
        // Asks the launcher to install a shortcut. "duplicate" false asks it not to add a second
        // copy, and the shortcut's target intent opens this activity.
        Intent addShortCutIntent = new Intent(
                "com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                getString(R.string.app_name));
        addShortCutIntent.putExtra("duplicate", false); // 不允许重复创建
        Intent myIntent = new Intent(Intent.ACTION_MAIN);

        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        myIntent.setComponent(new ComponentName(getPackageName(),
                getPackageName() + ".ui.SplashActivity"));
        addShortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
        addShortCutIntent.putExtra(
                Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(SplashActivity.this,
                        R.drawable.appicon));
        sendBroadcast(addShortCutIntent);

    }

    /**
     * Stores the login state and clears towhere on the application object. It then drops
     * fullscreen, opens HomeActivity with "state", finishes this screen, and applies the custom
     * enter and exit animations.
     */
    private void go2HomeActivity(String loginState) {

        mWboardApplication.setLoginState(loginState);
        mWboardApplication.setTowhere(null);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        intent.putExtra("state", loginState);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing callbacks stops the delayed routing if the user leaves within three seconds.
        // finish() keeps the splash out of the back stack.
        mHandler.removeCallbacksAndMessages(null);
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns without calling super, so the default back handling never runs and Back is
            // ignored here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Deletes temp.jpg from TaskController's cache directory when it exists.
     */
    private void clearTempFile() {
        String tempFileName = "/temp.jpg";
        TaskController.getInstance(getApplicationContext());
        File file = TaskController.getCacheFilesDirectory(getApplicationContext());
        tempFileName = file.getAbsolutePath() + tempFileName;
        file = new File(tempFileName);
        if (file != null && file.exists()) {
            file.delete();
        }
    }
}
