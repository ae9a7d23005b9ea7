/*
 * Builds the navigation drawer: a header that shows the logged-in user's name and avatar, or a
 * guest login button, and a list of entries that report taps to a NavigatorItemTouchListener by
 * fragment name. The download entry checks storage, free space, network and service state, fills
 * the public static mList and mDownloadQueue with one DownloadItem per eligible section, and
 * starts or stops OfflineService. Avatars come from GetImageTask through TaskController; when the
 * login info has no avatar URL, LoadAvatorTask fetches the user in the background. The views are
 * found in onCreateView, and onActivityCreated relies on them, so initHeadView only works after
 * the view exists. A media receiver is registered in onCreate and removed in onDestroy.
 */
package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.ImageViewUtils;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.data.ConstantData;
import com.sina.shiye.model.DownloadItem;
import com.sina.shiye.model.UserData;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.QueryParamsBuilder;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.WeiboUserShowCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.DynamicSectionStatus;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  NavigatorNewFragment extends Fragment implements HomeAsyncHandler.AsyncHandlerListener, ITaskListener {

    private static final String TAG = "NavigatorFragment";

    /**
     * Obtained in onActivityCreated; getBitmap asks it for cached or loaded bitmaps.
     */
    private TaskController mTaskController;
    /**
     * Created in onActivityCreated with this fragment as listener, and torn down and set to null
     * in onDestroy.
     */
    private HomeAsyncHandler mHandler;;
    private LayoutInflater mInflater;
    private NavigatorItemTouchListener mNavigatorItemListener;

    private View mRootView;
    /**
     * Static, so it holds the progress TextView of whichever fragment instance ran
     * initListHeadView last; the download click, the dialog and the receiver all write to it.
     */
    public static TextView mOfflineProgressView; 

    /**
     * Created on the main thread in onActivityCreated, so runnables posted to it touch views
     * safely; it stays null before that.
     */
    private Handler mUIHandler;
    /**
     * The activity's hash code as text, used as the owner id of image tasks and as the prefix of
     * bitmap cache keys.
     */
    private String mActivityID;
    private LoginUser mLoginUser;

    /**
     * Assigned on LoadAvatorTask's background thread each time the task runs.
     */
    private TNF_Command mCommand;


    //提供对Navigator内部元素单机的事件处理
    public interface NavigatorItemTouchListener{
        /**
         * In the shown code fragmentName is one of "sections_fragment", "celebrity_fragment",
         * "subscribe_fragment", "search_fragment" or "setting_fragment", and arg is always null.
         */
        public void onNavigatorItemSelected(String fragmentName,Object arg);
    }


    /*用来存储正在下载的任务*/
    public static final String SERVICE_ON = "service_on";
    public static final String SERVICE_OFF = "service_off";
    /**
     * "service_on" after this fragment starts OfflineService and "service_off" after it stops it;
     * a download tap reads it to choose between cancelling and starting.
     */
    public static String mServiceState = SERVICE_OFF;
    /**
     * Ordered list of the items queued by the last start tap; cleared and rebuilt on each start.
     */
    public static Vector<DownloadItem> mList = new Vector<DownloadItem>();
    public static int mOfflineSize = 0;
    /**
     * The same items keyed by section id. A duplicate id replaces the map entry but adds a second
     * entry to mList.
     */
    public static Map<String, DownloadItem> mDownloadQueue = new HashMap<String, DownloadItem>();

    public static final int STATE_WAIT = 0;       //等待
    public static final int STATE_CANCEL = 1;     //已取消
    public static final int STATE_DOWNING = 2; //下载中
    public static final int STATE_COMPLETE = 3;    //完成
    public static final int STATE_FAIL = 4;       //下载失败


    private ImageView mAvatar;
    private TextView mScreenName;
    private Button mGuestLogin;
    private LoadAvatorTask mLoadAvatorTask;
    /**
     * Replaced on each start tap, either by the subscribed list or by a fixed-size list view of
     * the default ids.
     */
    private List<String> mSectionIds = new ArrayList<String>();
    /**
     * "user" when DataCenter reports a login, else "guest"; chooses which subscription list is
     * read.
     */
    private String mLoginState;
    private SdcardOrUSBReceiver mSdcardReceiver;



    /**
     * Runs after onCreateView, so mScreenName, mAvatar and mGuestLogin already exist. The handlers
     * and the task controller are set up before initHeadView, because getBitmap needs
     * mTaskController and mActivityID.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.UI.debug("navigator fragment:   ==== onCreated()");
        mHandler = new HomeAsyncHandler(getActivity());
        mHandler.setAsyncHandlerListener(this); 

        mUIHandler = new Handler();
        mActivityID = String.valueOf(getActivity().hashCode());
        mTaskController = TaskController.getInstance(getActivity());

        //组织好需要用到的view
        initHeadView();

        //监听未登录时登录按钮的事件
        mGuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login view is opened only when it is not already showing, so repeated taps
                // do not open it twice.
                if (!((HomeActivity)getActivity()).isLoginViewShow()){
                    ((HomeActivity)getActivity()).showLoginView(108, null);
                }
            }
        });

        //监听登录后点击个人头像信息的事件
        mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册sdcard广播
        IntentFilter iFilter = new IntentFilter();
        // Media broadcasts carry a file: URI, so without the "file" data scheme this filter would
        // match neither action. The receiver hears both and acts on eject only.
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.setPriority(1000);
        iFilter.addDataScheme("file");
        mSdcardReceiver = new SdcardOrUSBReceiver();
        getActivity().registerReceiver(mSdcardReceiver, iFilter); 
    } 


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        mRootView = inflater.inflate(R.layout.fragment_navigator, container, false);

        //注册UI控件
        initListHeadView();

        mAvatar = (ImageView) mRootView.findViewById(R.id.navigator_avator);
        mScreenName = (TextView) mRootView.findViewById(R.id.navigator_name);
        mGuestLogin = (Button) mRootView.findViewById(R.id.navigator_login);

        // Only logs the tap. Because a click listener makes the view clickable, taps on the menu
        // area are consumed here.
        mRootView.findViewById(R.id.navigator_menu_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("NavigatorNewFragment.onClick v = [" + v + "]");
            }
        });
        return mRootView;
    }


    @Override
    public void onDestroy() {

        mHandler.clearAsyncHandlerListener();
        mHandler.destroy();
        mHandler = null;

        if (mSdcardReceiver != null) {
            getActivity().unregisterReceiver(mSdcardReceiver);
            mSdcardReceiver = null;
        }

        super.onDestroy();
        // Cancelling a running avatar task makes AsyncTask call onCancelled instead of
        // onPostExecute, so the header views are not touched after destruction.
        if (mLoadAvatorTask != null && mLoadAvatorTask.getStatus() == AsyncTask.Status.RUNNING) {
            mLoadAvatorTask.cancel(true);
        }

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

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
        super.onStart();
    }


    @Override
    public void onStop() {
        super.onStop(); 
    }

	 
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The header is rebuilt each time the drawer becomes visible, so a login or logout that
        // happened while it was hidden shows up.
        if (!hidden){
            initHeadView();
        }
    }

    //Exposed methods
    public void setNavigatorItemListener(NavigatorItemTouchListener listener){
        mNavigatorItemListener = listener;
    }


    //ITaskListener listener 异步的获取图片
    @Override
    public void OnTaskFinished(int stateCode, final ATask task, Object result) {
        if (task instanceof GetImageTask) {
            if (mUIHandler != null) {
            mUIHandler.post(new Runnable() {

                @Override
                public void run() {
                    String url = task.getUrl();
                    getBitmap(url, mAvatar);
                }
            });
             }
        }
    }


    //AsyncHandlerListener listener  Weibo Command的query
    @Override
    public void onQueryComplete(int token, Object data, Object result) {
        // Only token 88 is handled, and only for a UserData result. A non-empty large avatar URL
        // is saved and loaded, and a non-empty name is saved and shown; an empty or null value
        // leaves the stored and shown value unchanged.
        switch (token) {
            case 88:
                if (result != null && result instanceof UserData) {
                    String largeUrl = ((UserData) result).getAvatarLarge();
                    String name = ((UserData) result).getName();
                    if (largeUrl != null && !largeUrl.equals("")) {
                        Util.saveUserLargeImage(getActivity(), largeUrl);
                        getBitmap(largeUrl, mAvatar);
                    }

                    if (name != null && !name.equals("")) {
                        Util.saveUserName(getActivity(), name);
                        if (mScreenName != null) {
                            mScreenName.setText(name);
                        }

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

    }


    @Override
    public void onDeleteComplete(int token, Object result) {

    }

    /**
     * Public entry for other screens to refresh the header, for example after login state changes.
     */
    public void updateUIView() {
        initHeadView();
    }

    private void initHeadView() {
        // A user counts as logged in only when the gsid is non-null and non-empty; a gsid of ""
        // gives the guest header. With a source URL the avatar is loaded directly, otherwise a
        // LoadAvatorTask is started with token 88 and the uid. Each such call replaces
        // mLoadAvatorTask, so onDestroy can cancel only the latest task.
        mLoginUser = DataCenter.shareInstance().getUserLoginInfo();
        if (mLoginUser != null && mLoginUser.getGsid() != null && !mLoginUser.getGsid().equals("")) {
            mScreenName.setVisibility(View.VISIBLE);
            mScreenName.setText(mLoginUser.getUsername());
            if (mLoginUser.getAvator() != null && mLoginUser.getAvator().getSource_url() != null) {
                getBitmap(mLoginUser.getAvator().getSource_url(), mAvatar);
            } else {
                mLoadAvatorTask = new LoadAvatorTask();
                mLoadAvatorTask.execute(Integer.valueOf(88), mLoginUser.getUid());
            }
            mGuestLogin.setVisibility(View.GONE);
        } else {
            resetHeadView();
        }
    }


    /**
     * The guest text is set while the name view is hidden, so it is already in place if the view
     * is shown later.
     */
    public void resetHeadView() {
        mScreenName.setVisibility(View.GONE);
        mScreenName.setText(R.string.guest);
        mAvatar.setImageResource(R.drawable.userimage_default);
        mGuestLogin.setVisibility(View.VISIBLE);
    }

    private void queryLargeAvator(String friendId) {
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
     * Builds a GetImageTask tagged "icon" with this fragment as listener. When the controller has
     * no bitmap yet it returns null, and the image arrives later through OnTaskFinished. A
     * returned bitmap is rounded with radius 8, cached and shown. For example, activity id "123"
     * and URL "u" give the key "123u117", since "u".hashCode() is 117.
     */
    private void getBitmap(String url, ImageView imageView) {
        GetImageTask task = new GetImageTask(mActivityID, url, getActivity(), "icon");
        task.setListener(this);
        Bitmap bitmap = mTaskController.getBitmapResource(task);
        if (bitmap != null) {
            Bitmap roundedBitmap = Util.getRoundedCornerBitmap(bitmap, 8.0F);

            if (roundedBitmap != null) {
                int urlcode = url.hashCode();
                ImageViewUtils.getInstance(getActivity()).addBitmapToCache(mActivityID + url + String.valueOf(urlcode),
                        roundedBitmap);
                imageView.setImageBitmap(roundedBitmap);
            }
        }
    }


    /**
     * Each entry forwards a fixed fragment name to mNavigatorItemListener; the download entry
     * instead runs the offline download logic in place.
     */
    private void initListHeadView(){

        //添加首页二级item
        View homeView = mRootView.findViewById(R.id.navigator_head_home_view);
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	//跳转至gridview页
                mNavigatorItemListener.onNavigatorItemSelected("sections_fragment", null);
            }
        });


        //添加名人堂二级item
        View famousView = mRootView.findViewById(R.id.navigator_head_famous_view);
        famousView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigatorItemListener.onNavigatorItemSelected("celebrity_fragment", null);
            }
        });

        //添加友 item
        View subscribeView = mRootView.findViewById(R.id.navigator_head_subscribe_view);
        subscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigatorItemListener.onNavigatorItemSelected("subscribe_fragment", null);
            }
        });

        //添加搜索二级item
        View searchView = mRootView.findViewById(R.id.navigator_head_search_view);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigatorItemListener.onNavigatorItemSelected("search_fragment", null);
            }
        });

        //添加关于二级item
        View settingView = mRootView.findViewById(R.id.navigator_head_setting_view);
        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigatorItemListener.onNavigatorItemSelected("setting_fragment", null);
            }
        });

        //添加下载二级item
        View downLoadView = mRootView.findViewById(R.id.navigator_head_download_view);
        // Stored in the static field so code outside this method can report progress.
        mOfflineProgressView = (TextView) (TextView)downLoadView.findViewById(R.id.offlineProgress);
        //隐藏下一级别标识
        View downLoadArr = downLoadView.findViewById(R.id.arrow_download);
        // The arrow is hidden on the download entry, since tapping it starts an action instead of
        // opening a page.
        downLoadArr.setVisibility(View.GONE);
        downLoadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*获取存储卡路径*/
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.offline_no_sdCard), 2000)
                            .show();
                } else {
                    File pathFile = Environment.getExternalStorageDirectory();
                    StatFs statfs = new StatFs(pathFile.getPath());
                    /*获取block的SIZE*/
                    long nTotalBlocks = statfs.getBlockCount();
                    // Free space uses available blocks, not free blocks. For example, 2,560
                    // available blocks of 4,096 bytes give 10,485,760 bytes, which is exactly 10
                    // MB and passes the check below; one block fewer gives 9 MB after integer
                    // division and is refused.
                    long nBlocSize = statfs.getBlockSize();
                    /*获取可供程序使用的Block的数量*/
                    long nAvailaBlock = statfs.getAvailableBlocks();
                    /*获取剩下的所有Block的数量（包括预留的一般程序无法使用的块）*/
                    long freeBlocks = statfs.getFreeBlocks();
                    /*计算SDCARD总容量大小MB*/
                    long totalMb = nTotalBlocks * nBlocSize / 1024 / 1024;
                    /*计算SDCARD剩余大小MB*/
                    long freeMb = nAvailaBlock * nBlocSize / 1024 / 1024;
                    /*预留空间10MB*/
                    if (freeMb < 10) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.offline_no_enough_space),
                                2000).show();
                    } else {
                        /*首页后台正在下载时*/
                        if (SplashActivity.mServiceState.equals(SERVICE_ON)) {
                            // While the download started from the splash screen is running, the
                            // tap only reports it and changes no state.
                            Toast.makeText(getActivity(), "正在离线下载中", 2000).show();
                        } else {
                            // A second tap while this fragment's service is on acts as cancel: the
                            // service is stopped, the state is set to off, and "下载取消" is shown for
                            // one second.
                            if (mServiceState.equals(SERVICE_ON)) {
                                Intent intent = new Intent(getActivity(), OfflineService.class);
                                getActivity().stopService(intent);
                                mServiceState = SERVICE_OFF;
                                mOfflineProgressView.setText("下载取消");
                                mUIHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mOfflineProgressView.setText("");
                                    }
                                }, 1000);

                            } else {
                                /*判断是否有网络*/
                                if (!Util.isNetworkConnected((getActivity()))) {
                                    /*初始状态没有网络
                                     * 例如：1）没有连接网络时；2）没有连接WIFI且没有使用流量设置*/
                                    Toast.makeText(getActivity(),
                                            getResources().getString(R.string.network_connection_error),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // Both collections are emptied so that no item from an earlier
                                    // run is downloaded again.
                                    mList.clear();
                                    mDownloadQueue.clear();
                                    mLoginState = "guest";
                                    if (DataCenter.shareInstance().isUserLogin()) {
                                        mLoginState = "user";
                                    } else {
                                        mLoginState = "guest";
                                    }
                                    // Subscriptions are read for the current login state; an empty
                                    // result falls back to the default section ids.
                                    mSectionIds = Util.getSubscribedSectionList(getActivity(), mLoginState);
                                    if (mSectionIds.isEmpty()) {
                                        mSectionIds = Arrays.asList(ConstantData.defaultSectionIds);
                                    }
                                    //过滤显示不全的频道
                                    ArrayList<Section> temp = new ArrayList<Section>();
                                    for (int i = 0; i < mSectionIds.size(); i++) {
                                        Section section = DataCenter.shareInstance().getSubcribedSection(mSectionIds.get(i));
                                        if (section == null) {
                                            section = new Section();
                                        }
                                        if (section != null) {
                                            // A section is kept only when its id is none of the
                                            // five listed and its display type is neither video
                                            // nor photo. Kept sections stay in the order of
                                            // mSectionIds.
                                            if (!section.getId_().equals("962") && !section.getId_().equals("1556")
                                                    && !section.getId_().equals("1632") && !section.getId_().equals("1965")
                                                    && !section.getId_().equals("1642") && !section.getDisplay_type().equals("video")
                                                    && !section.getDisplay_type().equals("photo")) {
                                                temp.add(section);
                                            }
                                        }
                                    }
                                    //筛选出上次下载不晚于上次更新的频道（本地存储的频道的结束时间小于当前时间）
                                    for (Section data : temp) {
                                        // Dynamic sections ("1") take their time from
                                        // DynamicSectionStatus, the others from the stored section
                                        // update time. A missing or empty time leaves updateTime
                                        // at 0, so the section is always queued; a stored time
                                        // later than now skips it. A non-numeric stored time makes
                                        // Long.valueOf throw NumberFormatException.
                                        Long currentTime = System.currentTimeMillis(); //返回UTC时间
                                        Long updateTime = 0L;
                                        if (data.getDynamic().equals("1")) {
                                            if (DataCenter.shareInstance().getOneDynamicSectionStatus(data.getId_()) != null) {
                                                DynamicSectionStatus dSectionStatus = DataCenter.shareInstance().getOneDynamicSectionStatus(data.getId_());
                                                if (dSectionStatus.getTime() != null && !dSectionStatus.getTime().equals("")) {

                                                    updateTime = Long.valueOf(dSectionStatus.getTime());
                                                }
                                            }
                                        } else {
                                            String sTime = DataCenter.shareInstance().getSectionUpdateTime(data.getId_());
                                            if (sTime != null && !sTime.equals("")) {
                                                updateTime = Long.valueOf(DataCenter.shareInstance().getSectionUpdateTime(data.getId_()));
                                            }
                                        }
                                        if (currentTime > updateTime) {
                                            // Each queued item starts at progress 0 and not
                                            // cancelled, and is added to both the map and the
                                            // list.
                                            DownloadItem item = new DownloadItem();
                                            item.progress = 0;
                                            item.setCancel(false);
                                            item.section = data;
                                            item.sectionid = data.getId_();
                                            mDownloadQueue.put(data.getId_(), item);
                                            mList.add(item);
                                        }

                                    }

                                    // The total is set before any service start, so the service
                                    // and the dialog can read it.
                                    OfflineService.totalSize = mList.size();   // 保存后台总数量
                                    // With nothing to download, "下载完成" is shown for one second and
                                    // no service starts.
                                    if (OfflineService.totalSize == 0) {
                                        mOfflineProgressView.setText("下载完成");
                                        mUIHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                mOfflineProgressView.setText("");
                                            }
                                        }, 1000);

                                    } else {
                                        //后台开始
                                        if (Util.is2gOr3g(getActivity())) {
                                            showMobileNetDialog();
                                        }
                                        if (Util.isWifi(getActivity())) {
                                            Intent articleIntent = new Intent(getActivity(), OfflineService.class);
                                            getActivity().startService(articleIntent);
                                            OfflineService.auto = 1;
                                            mServiceState = SERVICE_ON;
                                            mOfflineProgressView.setText("0%");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    
    //检测移动网络下是否允许离线下载
    private void showMobileNetDialog() {
        //create the AlertDailog 
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(getActivity());
        alertbBuilder.setTitle(getString(R.string.notice_warnning)).setMessage(getString(R.string.mobile_network_warnning));
        alertbBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent articleIntent = new Intent(getActivity(), OfflineService.class);
                getActivity().startService(articleIntent);
                OfflineService.auto = 1;
                mServiceState = SERVICE_ON;
                if (OfflineService.totalSize == 0) {
                    mOfflineProgressView.setText("下载完成");
                } else {
                    mOfflineProgressView.setText("0%");
                }
                dialog.cancel();
            }
        });

        alertbBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertbBuilder.create();
        alertbBuilder.show();
    }


    //sdcard卸载时，后台停止下载
    public class SdcardOrUSBReceiver extends BroadcastReceiver {
        /**
         * Registered for eject and mounted, but anything other than an eject returns at once.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
                return;
            }
            // On every eject the toast is shown and the progress text cleared, whether or not a
            // download was running.
            Toast.makeText(getActivity(), getResources().getString(R.string.offline_no_sdCard), Toast.LENGTH_SHORT)
                    .show();
            // The service is stopped only when OfflineService.mState is 2. The toast and cleared
            // progress text happen on every eject broadcast.
            if (OfflineService.mState == 2) {
                Intent intent2 = new Intent(getActivity(), OfflineService.class);
                getActivity().stopService(intent2);
            }
            mOfflineProgressView.setText("");

        }
    }

    /**
     * Background lookup of a user, started from initHeadView with token 88 and a uid.
     * doInBackground returns whatever initWithTarget returns, and onPostExecute casts that to
     * TNF_Command.
     */
    private class LoadAvatorTask extends AsyncTask<Object, Void, Object> {

        private Object param;
        private int token;

        @Override
        protected Object doInBackground(Object... params) {
            // The token is stored but not used later by this task.
            token = (Integer)params[0];
            param = params[1];
            // Runs off the main thread and assigns the fragment's shared mCommand field.
            mCommand = new WeiboUserShowCommand(getActivity().getApplicationContext());
            return mCommand.initWithTarget(param);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A User result fills the name and, when present, loads the avatar's source URL. An
            // ErrorMsg result, or any other result, leaves the header as it was.
            Object obj = ((TNF_Command) result).getResult();
            if (obj instanceof User) {
                String name = ((User) obj).getUsername();
                mScreenName.setText(name);
                if (((User) obj).getAvator() != null) {
                    String imageUrl = ((User) obj).getAvator().getSource_url();
                    getBitmap(imageUrl, mAvatar);
                }
            } else if (obj instanceof ErrorMsg) {
            }
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    };


}
