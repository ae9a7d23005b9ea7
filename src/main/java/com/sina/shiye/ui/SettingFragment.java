package com.sina.shiye.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.push.PushSystemMethod;
import com.sina.shiye.R;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.data.ConstantData;
import com.sina.shiye.data.HomeProvider;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.ui.views.KListView;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.ClearCacheCommand;
import com.sina.wboard.command.PrivacyGetCommand;
import com.sina.wboard.command.PrivacySetCommand;
import com.sina.wboard.command.PushAddCommand;
import com.sina.wboard.command.PushDeleteCommand;
import com.sina.wboard.command.SectionGetCommand;
import com.sina.wboard.command.SectionSetCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.PrivacyGetData;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionGetPostInfo;
import com.sina.wboard.dataCenterDefine.WeiboSetPrivacyParams;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements HomeAsyncHandler.AsyncHandlerListener, but only onDeleteComplete acts, and only on
 * token 40; the query, insert and update callbacks are empty.
 */
public class SettingFragment extends BaseTitleFragment
        implements HomeAsyncHandler.AsyncHandlerListener {
    private static final String TAG = "SettingFragment";
    /**
     * 获取推送开关状态
     */
    private static final int PUSH_NOTICE = 0;
    /**
     * 获取离线开关状态
     */
    private static final int AUTO_OFFLINE = 1;
    /**
     * 获得图文模式状态
     */
    private static final int NO_PIC_MODE = 2;
    /**
     * 网络开关
     */
    private static final int MOBILE_SWITCH = 3;
    /**
     * 清理缓存
     */
    private static final int CACHE_CLEAR = 4;
    /**
     * 关于
     */
    private static final int ABOUT = 5;
    /**
     * 意见反馈
     */
    private static final int FEEDBACK = 6;
    /**
     * 欢迎页
     */
    private static final int WELCOME = 7;
    /**
     * 网友动态是否公开
     */
    private static final int FRIEND_PRIVACY = 8;
    /**
     * 同步阅读帐户设置
     */
    private static final int ACCOUNT_SYCHRONIZE = 9;
    /** 退出 */
    private static final int LOGIN_OUT = 10;

    /**
     * The two values are what Util.setPrivacy stores and what WeiboSetPrivacyParams sends to the
     * server; PrivacySetTask maps them back onto PrivacyGetData.isOpen when a request fails.
     */
    private static final String PRIVACY_ON = "on";
    private static final String PRIVACY_OFF = "off";
    /**
     * The setting list; its adapter is built once in init and refreshed through
     * notifyDataSetChanged whenever login, push or privacy state changes.
     */
    private KListView mListView;
    private SettingAdapter mAdapter;
    /**
     * 点击清理缓存时设为true,清理完成时设为false
     */
    public static boolean isClearCaching = false;
    /**
     * One overlay shared by cache clearing and account sync: clearCache and the sync dialog show
     * it, and ClearCacheTask, SectionGetTask, SectionSetTask and the delayed token-40 callback
     * hide it.
     */
    private FrameLayout mSettingLoadingView;
    private TextView mLoadingText;
    private WboardApplication mWboardApplication;
    /**
     * Recomputed from DataCenter.isUserLogin() as "user" or "guest" in onActivityCreated and on
     * each row bind, so the value read from the application just before is always replaced there.
     */
    private String mLoginState;

    /**
     * Set again each time accountSychronize builds its dialog; the dialog's OK handler compares
     * the checked id against the two buttons stored here.
     */
    private RadioGroup mRadioGroup;
    private RadioButton mNetRadioButton;
    private RadioButton mLocalRadioButton;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy, so the two calls must stay
     * paired across the fragment's life.
     */
    private PushRegisterListener mPushAddListener;
    /**
     * Each field holds only the latest task of its kind so onDestroy can cancel it; starting a new
     * task of the same kind replaces the reference, and an earlier one still running is then out
     * of reach.
     */
    private AsyncTask mSectionSetTask;
    private AsyncTask mSectionGetTask;
    private AsyncTask mAddPushTask;
    private AsyncTask mDelPushTask;
    private AsyncTask mPrivacySetTask;
    private AsyncTask mPrivacyGetTask;
    private AsyncTask mClearCacheTask;

    /**
     * Creates an instance with no arguments; everything the screen needs is read later from the
     * activity, the application and DataCenter.
     */
    public static SettingFragment getInstance() {
        SettingFragment frag = new SettingFragment();
        return frag;
    }

    /**
     * Needs the activity and the base class's root view, which is why setup is here rather than in
     * onCreate; init runs first so the list exists before the title bar is set up.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        addLeftButton();
        setTitleMiddle(getString(R.string.fragment_setting_title));
        mWboardApplication = (com.sina.shiye.ui.WboardApplication) getActivity().getApplication();
        mLoginState = mWboardApplication.getLoginState();

        // The login state comes from DataCenter, not from the application, so the application
        // value read on the line before only matters if this check is removed.
        if (DataCenter.shareInstance().isUserLogin()) {
            mLoginState = "user";
        } else {
            mLoginState = "guest";
        }
        // Privacy is a per-user server setting, so guests never start PrivacyGetTask and their
        // privacy row is drawn from whatever DataCenter holds.
        if ("user".equals(mLoginState)) {
            getPrivacy();
        }
        // 推送发送服务器成功结果广播接收器
        try {
            // The receiver re-enables the push check box once the push service reports
            // registration through a "push_add" broadcast with push_state true; see
            // switchPushState.
            mPushAddListener = new PushRegisterListener();
            IntentFilter filter = new IntentFilter("push_add");
            getActivity().registerReceiver(mPushAddListener, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Undoes what onActivityCreated set up and stops background work whose onPostExecute would
     * touch views and getActivity() after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onActivityCreated; if registration had failed there and
        // been caught, this call has no matching registration.
        getActivity().unregisterReceiver(mPushAddListener);
        // 取消网络 SectionSetTask
        if (mSectionSetTask != null && mSectionSetTask.getStatus() == AsyncTask.Status.RUNNING) {
            // Only tasks in RUNNING state are cancelled here; cancel(true) makes AsyncTask call
            // onCancelled instead of onPostExecute, which for ClearCacheTask also hides the
            // overlay and clears isClearCaching.
            mSectionSetTask.cancel(true);
        }
        // 取消网络 SectionGetTask
        if (mSectionGetTask != null && mSectionGetTask.getStatus() == AsyncTask.Status.RUNNING) {
            mSectionGetTask.cancel(true);
        }
        // 取消网络 AddPushTask
        if (mAddPushTask != null && mAddPushTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAddPushTask.cancel(true);
        }
        // 取消网络 DelPushTask
        if (mDelPushTask != null && mDelPushTask.getStatus() == AsyncTask.Status.RUNNING) {
            mDelPushTask.cancel(true);
        }
        // 取消网络 PrivacySetTask
        if (mPrivacySetTask != null && mPrivacySetTask.getStatus() == AsyncTask.Status.RUNNING) {
            mPrivacySetTask.cancel(true);
        }
        // 取消网络 PrivacyGetTask
        if (mPrivacyGetTask != null && mPrivacyGetTask.getStatus() == AsyncTask.Status.RUNNING) {
            mPrivacyGetTask.cancel(true);
        }
        // 取消网络 ClearCacheTask
        if (mClearCacheTask != null && mClearCacheTask.getStatus() == AsyncTask.Status.RUNNING) {
            mClearCacheTask.cancel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Resuming is treated like becoming visible, so the navigator listener is re-attached and rows
     * are redrawn with current login, push and privacy state.
     */
    @Override
    public void onResume() {
        super.onResume();
        handOnHiddenChanged(false);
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Redraws every row; each bind reads its state afresh from DataCenter and Util, so calling
     * this is enough to reflect changes made elsewhere.
     */
    public void resetUIView() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClickLeft() {
        super.onClickLeft();
    }

    /*
     * 初始化
     */
    private void init() {
        // mRootView comes from the base class, holding the view built from initContentView, so
        // these lookups need that layout to contain the three ids.
        mListView = (KListView) mRootView.findViewById(R.id.setting_list_view);
        mSettingLoadingView = (FrameLayout) mRootView.findViewById(R.id.setting_loading_view);
        mLoadingText = (TextView) mRootView.findViewById(R.id.setting_loading_text);
        mAdapter = new SettingAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // Routes a row tap by its position; check-box rows also have listeners from updateView, so
        // both paths must leave the same state.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case PUSH_NOTICE:
                        // Each action is wrapped so an exception from one, for example a null view
                        // or a missing activity, is printed and does not escape the click
                        // callback.
                        try {
                            switchPushState(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case AUTO_OFFLINE:
                        try {
                            switchOfflineState(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MOBILE_SWITCH:
                        try {
                            switchMobileState(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case NO_PIC_MODE:
                        try {
                            setPicMode(view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case CACHE_CLEAR:
                        try {
                        	clearCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case ABOUT:
                        try {
                            about();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case FEEDBACK:
                        try {
                            feedback();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case WELCOME:
                        try {
                            go2Welcome();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case FRIEND_PRIVACY:
                        try {
                            // Tapping the privacy row only acts for a logged-in user; the row for
                            // a guest is greyed in updateView, and the tap is ignored here.
                            mLoginState = mWboardApplication.getLoginState();
                            if (DataCenter.shareInstance().isUserLogin()) {
                                // The row view is passed down, so the check box inside it has to
                                // be found by id before setPrivacy can read its checked state.
                                CheckBox privacyBox =
                                        (CheckBox) view.findViewById(R.id.setting_checkbox);
                                setPrivacy(privacyBox);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case ACCOUNT_SYCHRONIZE:
                        try {
                            mLoginState = mWboardApplication.getLoginState();
                            if (DataCenter.shareInstance().isUserLogin()) {
                                accountSychronize();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case LOGIN_OUT:
                        try {
                            mLoginState = mWboardApplication.getLoginState();
                            // The last row doubles as a login entry: with no user it opens the
                            // login view with code 107 unless it is already shown, and with a user
                            // it asks to log out.
                            if (!DataCenter.shareInstance().isUserLogin()) {
                                if (!((HomeActivity) getActivity()).isLoginViewShow()) {
                                    ((HomeActivity) getActivity())
                                            .showLoginView(107, null);
                                }
                            } else {
                                logOut();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /*
     * 获得选择对话框
     */
    public void dialog(String title, String message, final CheckBox pravicyBox) {
        // Confirms turning friend privacy off; OK writes "off" to DataCenter, sends it to the
        // server and unchecks the box, while Cancel leaves the box and all state unchanged.
        AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(getActivity());
        alertbBuilder.setTitle(title).setMessage(message);
        alertbBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PrivacyGetData privacy = new PrivacyGetData();
                privacy.setOpen(false);
                privacy.setResult(PRIVACY_OFF);
                // The local status is set before the server answers. If the server refuses,
                // PrivacySetTask puts it back.
                DataCenter.shareInstance().setPrivacyStatus(privacy);
                setPrivacyStat(PRIVACY_OFF);
                pravicyBox.setChecked(false);
            }
        });
        // Cancel only closes the dialog, so the box stays checked and no request is sent.
        alertbBuilder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertbBuilder.create();
        alertbBuilder.show();
    }

    /*
     * 设置是否网友信息是否公开
     */
    private void setPrivacyStat(String privacy) {
        // Wraps the value in WeiboSetPrivacyParams and starts a new PrivacySetTask; that task
        // keeps the params so it can invert them if the server refuses.
        WeiboSetPrivacyParams param = new WeiboSetPrivacyParams();
        param.setPrivacy(privacy);
        mPrivacySetTask = new PrivacySetTask();
        // 17 is passed only as the task's token; PrivacySetTask stores it but its result handling
        // does not read it.
        mPrivacySetTask.execute(17, param);
    }

    /*
     * 设置隐私
     */
    private void setPrivacy(View cpBox) {
        // Reads the box's current state to decide the change: a checked box leads to the off
        // confirmation, and an unchecked box is switched on at once without a dialog.
        CheckBox privacy = (CheckBox) cpBox;
        if (privacy.isChecked()) {
            String title = getString(R.string.pravicy_set_title);
            String message = getString(R.string.pravicy_set_hint);
            dialog(title, message, privacy);
        } else {
            // From onItemClick this method is reached only with a user logged in, so there the
            // else branch runs: it saves "on" locally, sends "on" to the server and checks the
            // box.
            if (!DataCenter.shareInstance().isUserLogin()) {
                Util.setPrivacy(getActivity(), PRIVACY_OFF);
                privacy.setChecked(false);
            } else {
                Util.setPrivacy(getActivity(), PRIVACY_ON);
                setPrivacyStat(PRIVACY_ON);
                privacy.setChecked(true);
            }
        }
    }

    /*
     * 推送状态
     */
    private void switchPushState(View view) {
        // Accepts either the CheckBox itself, from its touch listener, or the row view, from
        // onItemClick. The box stays disabled until AddPushTask, DelPushTask or the "push_add"
        // broadcast re-enables it with the final state.
        CheckBox cb;
        if (view instanceof CheckBox) {
            cb = (CheckBox) view;
        } else {
            cb = (CheckBox) view.findViewById(R.id.setting_checkbox);
        }
        // Four cases: checked with a client id deletes the registration; checked without one just
        // unchecks; unchecked with an id adds it; unchecked without an id starts StartPushService
        // so an id can be obtained.
        if (cb.isChecked()) {
            // A null CLIENT_ID or one that is the same object as "" counts as not registered;
            // DelPushTask sets it to "" after a successful delete.
            if ((ConstantData.CLIENT_ID != null) && (ConstantData.CLIENT_ID != "")) {
                pushDelete();
            } else {
                cb.setChecked(false);
            }
        } else {
            if ((ConstantData.CLIENT_ID != null) && (ConstantData.CLIENT_ID != "")) {
                pushAdd();
            } else {
                // No server call is made here; the push service is started and, once it reports
                // back through the "push_add" broadcast, PushRegisterListener enables the box and
                // redraws the list.
                Intent intent = new Intent(getActivity(), StartPushService.class);
                getActivity().startService(intent);
            }

        }
        cb.setEnabled(false);
    }

    /*
     * 移动网络开关
     */
    private void switchMobileState(View view) {
        // Like switchPushState, accepts either the check box itself or the row view that contains
        // it.
        CheckBox cb;
        if (view instanceof CheckBox) {
            cb = (CheckBox) view;
        } else {
            cb = (CheckBox) view.findViewById(R.id.setting_checkbox);
        }
        // Flips the box and saves the new value; the OnCheckedChangeListener that updateView
        // attaches to this box also fires on setChecked and writes the same value.
        if (cb.isChecked()) {
            cb.setChecked(false);
            Util.setMobileSwitch(getActivity(), false);
        } else {
            cb.setChecked(true);
            Util.setMobileSwitch(getActivity(), true);
        }
    }

    /*
     * 切换离线缓存文章模式
     */
    private void switchOfflineState(View view) {
        // Same toggle pattern as switchMobileState, for the offline switch; the row's
        // OnCheckedChangeListener writes the same value again.
        CheckBox cb;
        if (view instanceof CheckBox) {
            cb = (CheckBox) view;
        } else {
            cb = (CheckBox) view.findViewById(R.id.setting_checkbox);
        }
        if (cb.isChecked()) {
            cb.setChecked(false);
            Util.setOfflineSwitch(getActivity(), false);
        } else {
            cb.setChecked(true);
            Util.setOfflineSwitch(getActivity(), true);
        }
    }

    /*
     * 切换图文模式
     */
    private void setPicMode(View view) {
        // Always looks the box up inside the given view, so this method needs the row view from
        // onItemClick and not the check box.
        CheckBox pic = (CheckBox) view.findViewById(R.id.setting_checkbox);
        if (pic.isChecked()) {
            pic.setChecked(false);
            Util.setNoPic(getActivity(), false);
            // The mode is kept in two places, the Util preference for later launches and
            // DataCenter for the running app, so both must be written together.
            DataCenter.shareInstance().setNo_pic_mode(false);
        } else {
            pic.setChecked(true);
            Util.setNoPic(getActivity(), true);
            DataCenter.shareInstance().setNo_pic_mode(true);
        }
    }

    /*
     * 清理缓存
     */
    public void clearCache() {
        // Offline downloading is stopped first so it does not write into the cache while it is
        // cleared; both static service-state fields are marked off to match.
        Intent intent = new Intent(getActivity(), OfflineService.class);
        getActivity().stopService(intent);
        SplashActivity.mServiceState = "service_off";
        NavigatorNewFragment.mServiceState = "service_off";
        // NavigatorNewFragment.mOfflineProgressView is a static view; clearing its text removes
        // any offline progress shown for the stopped service.
        NavigatorNewFragment.mOfflineProgressView.setText("");
        // The flag stays true until ClearCacheTask succeeds or is cancelled, or until
        // onDeleteComplete runs for token 40 two seconds later.
        isClearCaching = true;
        mSettingLoadingView.setVisibility(View.VISIBLE);
        mLoadingText.setText(R.string.clear_cache_loading);
        mSettingLoadingView.setBackgroundColor(R.color.background);
        // 40 is the token passed here; ClearCacheTask.doInBackground ignores its parameters.
        mClearCacheTask = new ClearCacheTask();
        mClearCacheTask.execute(40);
    }

    /*
     * 同步阅读的帐户设置
     */
    public void accountSychronize() {
        // Builds a dialog whose radio group chooses direction: the network option downloads the
        // server's section list and replaces the local one, the local option uploads the local
        // list to the server.
        if (!DataCenter.shareInstance().isUserLogin()) {
            Toast.makeText(getActivity(), R.string.login_no_login, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(getActivity());
            alertbBuilder.setTitle(getString(R.string.account_sychronize));
            // mInflater comes from the base class; the inflated view supplies the radio group and
            // both buttons the OK handler compares against.
            View syncView = mInflater.inflate(R.layout.vw_synchronized_view, null);
            mRadioGroup =
                    (RadioGroup) syncView.findViewById(R.id.synchronize_radio_group);
            mNetRadioButton =
                    (RadioButton) syncView.findViewById(R.id.synchronize_size_radio_network);
            mLocalRadioButton =
                    (RadioButton) syncView.findViewById(R.id.synchronize_size_radio_local);
            alertbBuilder.setView(syncView);
            alertbBuilder.setPositiveButton(R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each branch checks the network first; without it a toast is shown
                            // and the handler returns before the overlay is made visible, so no
                            // overlay is left waiting for a task that never started.
                            if (mRadioGroup.getCheckedRadioButtonId() == mNetRadioButton.getId()) {
                                if (!Util.isNetworkConnected(getActivity())) {
                                    Toast.makeText(getActivity(), R.string.network_connection_error_retry, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // forceInit 1 is sent as the string "1" in force_init;
                                // SectionGetTask then overwrites the local section list with the
                                // server's answer.
                                querySectionGet(1);
                            } else if (mRadioGroup.getCheckedRadioButtonId() == mLocalRadioButton
                                    .getId()) {
                                if (!Util.isNetworkConnected(getActivity())) {
                                    Toast.makeText(getActivity(), R.string.network_connection_error_retry, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Uploads the current local section list with token 11, so
                                // SectionSetTask shows a success or failure toast when it
                                // finishes.
                                querySectionSet();
                            }
                            // The overlay shown next is hidden by SectionGetTask or SectionSetTask
                            // in onPostExecute, whichever one was started.
                            dialog.cancel();
                            mSettingLoadingView.setVisibility(View.VISIBLE);
                            mLoadingText.setText(R.string.sychronize_loading);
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


    /*
     * 删除推送
     */
    public void pushDelete() {
        // Sends the current CLIENT_ID with token 82; DelPushTask unchecks the box and stops the
        // push service only when the server answers with a Message.
        mDelPushTask = new DelPushTask();
        mDelPushTask.execute(82, ConstantData.CLIENT_ID);
    }

    /*
     * 添加推送
     */
    public void pushAdd() {
        // Sends the current CLIENT_ID with token 83; AddPushTask checks the box and saves push
        // state "1" only on a Message result.
        mAddPushTask = new AddPushTask();
        mAddPushTask.execute(83, ConstantData.CLIENT_ID);

    }

    /**
     * Called during logout; it reuses AddPushTask with token 21250 and the same CLIENT_ID, and
     * AddPushTask's result handling does not look at the token.
     */
    private void pushAddWithGdid() {
        // 注销时获取新的GDID，并添加推送
        mAddPushTask = new AddPushTask();
        mAddPushTask.execute(21250, ConstantData.CLIENT_ID);
    }

    /*
     * 意见反馈
     */
    public void feedback() {
        // Opens FeedBackActivity through the hosting HomeActivity, which must be the activity here
        // for the cast to succeed.
        Intent intent = new Intent();
        intent.setClass(getActivity(), FeedBackActivity.class);
        ((HomeActivity) getActivity()).startActivity(intent);
        WboardApplication app =
                (com.sina.shiye.ui.WboardApplication) getActivity().getApplication();
        // Records the launched intent on the application through setTowhere; this is done after
        // startActivity, and only an enter animation is given, with 0 for the exit.
        app.setTowhere(intent);
        getActivity().overridePendingTransition(R.anim.activity_enter, 0);
    }

    /*
     * 关于
     */
    public void about() {
        // Same launch pattern as feedback, for AboutActivity, with both enter and exit animations.
        Intent intent = new Intent();
        intent.setClass(getActivity(), AboutActivity.class);
        ((HomeActivity) getActivity()).startActivity(intent);
        WboardApplication app =
                (com.sina.shiye.ui.WboardApplication) getActivity().getApplication();
        app.setTowhere(intent);
        getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    /*
     * 欢迎页
     */
    public void go2Welcome() {
        // Same launch pattern as about, for WelcomeActivity.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WelcomeActivity.class);
        ((HomeActivity) getActivity()).startActivity(intent);
        WboardApplication app =
                (com.sina.shiye.ui.WboardApplication) getActivity().getApplication();
        app.setTowhere(intent);
        getActivity().overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    /*
     * 退出
     */
    private void logOut() {
        // Used by the last row: asks for confirmation and, on OK, clears the user's data and
        // returns the app to guest state.
        if (!DataCenter.shareInstance().isUserLogin()) {
            Toast.makeText(getActivity(), R.string.login_no_login, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setTitle(getString(R.string.login_out)).setMessage(
                    getString(R.string.login_out_confirm));
            alertBuilder.setPositiveButton(R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                        // Order matters: the user's section list is read before deleteMySecitons
                        // removes it, and logoutUpdateSectionSet copies it into its task's list
                        // synchronously, so the later deletion cannot empty the upload or the
                        // saved guest defaults.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // 注销前获取用户分栏
                            LinkedList<String> list = (LinkedList<String>) Util
                                    .getMySections(getActivity());

                            // 注销时更新分栏到服务器
                            logoutUpdateSectionSet();

                            // Stopping offline downloads and clearing the application's offline
                            // queue and section map ends work tied to the departing user; any
                            // exception here is printed and the logout continues.
                            try {
                                Intent intent =
                                        new Intent(mWboardApplication, OfflineService.class);
                                mWboardApplication.stopService(intent);
                                ((HomeActivity) getActivity()).clearOfflineFragment();
                                if (((HomeActivity) getActivity()).mFriendReadingFragment != null) {
                                    ((HomeActivity) getActivity()).mFriendReadingFragment.loadok =
                                            false;
                                }

                                // The offline queue, section map and login state are cleared to
                                // null here; login state is set to "guest" further down, after
                                // user data has been removed.
                                mWboardApplication.setOfflineDownloadQuene(null);
                                mWboardApplication.setOfflineSectionMap(null);
                                mWboardApplication.setLoginState(null);
                                ((HomeActivity) getActivity()).clearOfflineFragment();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // 删除用户信息
                            Util.deleteUser(getActivity());
                            // 更新AccountManager的用户id
                            com.sina.wboard.util.Util.setAccountUserId(getActivity()
                                    .getApplicationContext(), "");
                            // 将用户信息清空
                            DataCenter.shareInstance().setUserLoginInfo(null);
                            // A Handler made on this UI callback's thread posts to the main
                            // looper, so deleteUserInfo runs after this click handler returns
                            // rather than inline.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DataCenter.shareInstance().deleteUserInfo();
                                }
                            });

                            // 退出需要更新推送gdid
                            pushAddWithGdid();

                            // 删除本地分栏存储
                            Util.deleteDefaultSections(getActivity());
                            // 将注销前用户分栏存储为当前未登录分栏
                            Util.saveDefaultSections(getActivity(), list);
                            // 删除用户分栏信息
                            Util.deleteMySecitons(getActivity());
                            // 将好友可见状态存储为不可见
                            PrivacyGetData privacy = new PrivacyGetData();
                            // Privacy is forced to closed both in DataCenter and in Util so that
                            // the privacy row of a later guest or user starts unchecked.
                            privacy.setOpen(false);
                            privacy.setResult(PRIVACY_OFF);
                            DataCenter.shareInstance().setPrivacyStatus(privacy);
                            Util.setPrivacy(getActivity(), PRIVACY_OFF);

                            // Section data for the three listed section ids is deleted in a posted
                            // runnable, so it also runs after this handler returns; getActivity()
                            // is read inside that later run.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    DataCenter.shareInstance().deleteAllSectionData(
                                            "962", getActivity()
                                                    .getApplicationContext());
                                    DataCenter.shareInstance().deleteAllSectionData(
                                            "1556", getActivity()
                                                    .getApplicationContext());
                                    DataCenter.shareInstance().deleteAllSectionData(
                                            "1393", getActivity()
                                                    .getApplicationContext());
                                }
                            });
                            // Cover deletion for two of those ids happens at once, unlike the
                            // posted data deletion above.
                            DataCenter.shareInstance().deleteSectionCover("962");
                            DataCenter.shareInstance().deleteSectionCover("1556");
                            // Login state becomes "guest" only once the user data is gone; reSet
                            // and the adapter refresh then redraw the screen with rows 8 and 9
                            // greyed and the last row reading as login.
                            mWboardApplication.setLoginState("guest");
                            ((HomeActivity) getActivity()).reSet();
                            mAdapter.notifyDataSetChanged();
                            Toast.makeText(getActivity(), R.string.quit_success, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
            alertBuilder.setNegativeButton(R.string.dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertBuilder.create();
            alertBuilder.show();
        }
    }

    /*
     * 退出
     */
    public void loginOut() {
        // A second logout path with the same confirmation; unlike logOut it does not upload
        // sections or clear DataCenter's user info, but it also removes offline sections, trims
        // the download folder and updates local sections through HomeProvider.
        if (!DataCenter.shareInstance().isUserLogin()) {
            Toast.makeText(getActivity(), R.string.login_no_login, Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder alertbBuilder = new AlertDialog.Builder(getActivity());
            alertbBuilder.setTitle(getString(R.string.login_out)).setMessage(
                    getString(R.string.login_out_confirm));
            alertbBuilder.setPositiveButton(R.string.dialog_ok,
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // Read before deleteMySecitons runs below, so the user's sections can be saved
                    // as the guest's defaults.
                    LinkedList<String> list = (LinkedList<String>) Util.getMySections(getActivity());

                    try {
                        Intent intent =
                                new Intent(mWboardApplication, OfflineService.class);
                        mWboardApplication.stopService(intent);
                        ((HomeActivity) getActivity()).clearOfflineFragment();
                        if (((HomeActivity) getActivity()).mFriendReadingFragment != null) {
                            ((HomeActivity) getActivity()).mFriendReadingFragment.loadok =
                                    false;
                        }
                        mWboardApplication.setOfflineDownloadQuene(null);
                        mWboardApplication.setOfflineSectionMap(null);
                        mWboardApplication.setLoginState(null);
                        ((HomeActivity) getActivity()).clearOfflineFragment();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Only the Util user record is deleted on this path; the account user id and
                    // DataCenter's login info are left as they were.
                    Util.deleteUser(getActivity());

                    // 退出需要更新推送gdid
                    pushAddWithGdid();

                    Util.deleteDefaultSections(getActivity());
                    // 将注销前用户分栏存储为当前未登录分栏
                    Util.saveDefaultSections(getActivity(), list);
                    
                    Util.deleteMySecitons(getActivity());

                    Util.setPrivacy(getActivity(), PRIVACY_OFF);
                    // This path also deletes the offline section list, which logOut leaves in
                    // place.
                    Util.deleteOffLineSections(getActivity());
                    mWboardApplication.setLoginState("guest");
                    ((HomeActivity) getActivity()).reSet();
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), R.string.quit_success, Toast.LENGTH_SHORT)
                            .show();
                    /*
                     * 下载目录超过100M时将其清理
                     */
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on its own thread because sizing and deleting a directory tree
                            // can block; any failure is printed and the logout is unaffected.
                            File downloadDirectory = TaskController.getDownloadDirectory();
                            try {
                                // The limit is 100 × 1024 × 1024 = 104,857,600 bytes; a directory
                                // at or below that size is kept, and a larger one is deleted as a
                                // whole.
                                if (Util.getFileSize(downloadDirectory) > (100 * 1024 * 1024)) {
                                    Util.deleteFile(downloadDirectory);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    // 更新本地分栏并删除同步数据
                    ArrayList<Section> upList = new ArrayList<Section>();
                    // Two blank Section objects are passed to HomeProvider.update with token 43;
                    // what that update does with them is up to HomeProvider.
                    Section weiboSection = new Section();
                    upList.add(weiboSection);
                    Section collectionSection = new Section();

                    upList.add(collectionSection);
                    HomeProvider.getInstance(getActivity()).update(
                            43, upList, null);

                    Bundle data = new Bundle();
                    // mHandler comes from the base class; token 39 is passed with an empty Bundle,
                    // and onDeleteComplete here reacts only to token 40.
                    mHandler.startDelete(39, data);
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

    /*
     * 获取网友动态是否公开
     */
    private void getPrivacy() {
        // The target is null because PrivacyGetCommand reads the logged-in user itself; the result
        // only triggers a redraw, and the privacy row reads DataCenter.getPrivacyStatus() when it
        // binds.
        mPrivacyGetTask = new PrivacyGetTask();
        mPrivacyGetTask.execute(18, null);
    }

    /*
     * 从服务器获取分栏
     */
    private void querySectionGet(int forceInit) {
        // target_id is left null and force_init carries the given number as text, for example 1
        // becomes "1"; token 14 is stored by the task but not read.
        SectionGetPostInfo param = new SectionGetPostInfo();
        param.setForce_init(String.valueOf(forceInit));
        param.setTarget_id(null);
        mSectionGetTask = new SectionGetTask();
        mSectionGetTask.execute(14, param);
    }

    /*
     * 将本地分栏上传到服务器
     */
    private void querySectionSet() {
        // Uploads with token 11, the one SectionSetTask reports to the user with toasts.
        updateSectionSet(11, (LinkedList) Util.getMySections(getActivity()));
    }

    /*
     * 注销时将本地分栏上传到服务器
     */
    private void logoutUpdateSectionSet() {
        // Uploads with token 39, which SectionSetTask treats as silent so logout shows no sync
        // toast; the application context is used for reading the sections.
        updateSectionSet(39, (LinkedList) Util.getMySections(getActivity().getApplicationContext()));
    }

    /**
     * Copies the ids into a new ArrayList before the task starts, so the upload is not affected by
     * later changes to the stored section list, as during logout.
     */
    private void updateSectionSet(int token, List<String> idList) {
        ArrayList aList = new ArrayList<>();
        aList.addAll(idList);
        mSectionSetTask = new SectionSetTask();
        mSectionSetTask.execute(token, aList);
    }
    
    /*
     * HomeAsyncHandler回调
     */
    @Override
    public void onQueryComplete(int token, Object requestData, Object result) {
    }

    @Override
    public void onInsertComplete(int token, Object data, int result) {
    }

    @Override
    public void onUpdateComplete(int token, Object data, int result) {

    }

    /**
     * Only token 40 is handled; any other delete completion is ignored.
     */
    @Override
    public void onDeleteComplete(int token, Object result) {
        switch (token) {
            // 清理缓存
            case 40:
            	// Waits 2000 ms before the toast and hiding the overlay; if the fragment has left
            	// its activity by then, getString throws and the exception is caught and printed.
            	new Handler().postDelayed(new Runnable() {
            		@Override
            		public void run() {
            			// 提示清理完成并隐藏加载框
            			try {
            				Toast.makeText(getActivity(), getString(R.string.clear_cache_success),
            						Toast.LENGTH_SHORT).show();
            				mSettingLoadingView.setVisibility(View.GONE);
            				isClearCaching = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, 2000); // 延时2秒
                break;
            default:
                break;
        }
    }

    /*
     * 获得列表内容布局
     */
    @Override
    protected View initContentView() {
        // Supplies the layout the base class uses as this fragment's root; init looks up the list
        // and overlay views inside it.
        return mInflater.inflate(R.layout.fragment_setting, null);
    }

    /*
     * 停止推送
     */
    private void stopPush() {
        // Sets the push library's can-push flag to 0; called only after the server confirms a push
        // delete.
        PushSystemMethod.getInstance(getActivity()).setCanPushFlag(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        handOnHiddenChanged(hidden);
    }

    /*
     * 处理隐藏状态变化
     */
    private void handOnHiddenChanged(boolean hidden) {
        // Only the becoming-visible case acts: the hosting activity is cast to
        // NavigatorButtonClickListener and set again, and rows are redrawn; hiding does nothing.
        if (!hidden) {
            setNavigatorButtonClickListener(((BaseTitleFragment.NavigatorButtonClickListener) getActivity()));
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /*
     * 清理缓存
     */
    private class ClearCacheTask extends AsyncTask<Object, Void, Object> {
        /**
         * The cache-clearing task has no setup step; doInBackground runs ClearCacheCommand with a
         * null target and ignores the token 40 passed to execute.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Only a Message with status "1" counts as success and hides the overlay; an ErrorMsg
            // or another status leaves the overlay and isClearCaching untouched.
            Object commandResult = ((TNF_Command) result).getResult();
            if ((commandResult instanceof Message)
                    && ((Message) commandResult).getStatus().equals("1")) {
                Toast.makeText(getActivity(), getString(R.string.clear_cache_success),
                        Toast.LENGTH_SHORT).show();
                mSettingLoadingView.setVisibility(View.GONE);
                isClearCaching = false;
            }
        }

        /**
         * Reached when onDestroy cancels a running task; the overlay is hidden and the flag reset
         * so a later clear is not seen as still running.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            isClearCaching = false;
            mSettingLoadingView.setVisibility(View.GONE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            return new ClearCacheCommand(getActivity().getApplicationContext())
                    .initWithTarget(null);
        }
    }

    /*
     * 获取网友动态是否公开
     */
    private class PrivacyGetTask extends AsyncTask<Object, Void, Object> {
        /**
         * token and data are captured from the execute arguments in doInBackground; onPostExecute
         * here reads neither.
         */
        private Object data;
        private int token;

        @Override
        protected Object doInBackground(Object... params) {
            // params[0] must be an Integer and params[1] the command target; for this task the
            // target is null, from getPrivacy.
            token = (Integer) params[0];
            data = params[1];
            TNF_Command mCommand =
                    new PrivacyGetCommand(getActivity().getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // An ErrorMsg is ignored and the row keeps its old state; only a PrivacyGetData result
            // redraws the list.
            Object commandResult = ((TNF_Command) result).getResult();
            if (commandResult instanceof ErrorMsg) {
            } else {
                if (commandResult instanceof PrivacyGetData) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /*
     * 设置网友动态是否公开
     */
    private class PrivacySetTask extends AsyncTask<Object, Void, Object> {
        /**
         * data is kept because onPostExecute needs the WeiboSetPrivacyParams that was sent in
         * order to undo it on failure.
         */
        private Object data;
        private int token;

        @Override
        protected Object doInBackground(Object... params) {
            // Set on the worker thread and read in onPostExecute on the main thread; AsyncTask
            // runs doInBackground before onPostExecute, so data is set by then.
            token = (Integer) params[0];
            data = params[1];
            TNF_Command mCommand =
                    new PrivacySetCommand(getActivity().getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // A Message result means the server accepted the change, and the state already written
            // before the request stands.
            Object commandResult = ((TNF_Command) result).getResult();
            if (commandResult instanceof ErrorMsg) {
                // The server keeps the old setting, so the row and the stored state go back to it.
                PrivacyGetData privacy = new PrivacyGetData();
                // Example: a refused "off" request gives getPrivacy() "off", so isOpen is true and
                // the result "on"; a refused "on" gives isOpen false and "off".
                privacy.setOpen(PRIVACY_OFF.equals(((WeiboSetPrivacyParams) data).getPrivacy()));
                privacy.setResult(privacy.isOpen() ? PRIVACY_ON : PRIVACY_OFF);
                DataCenter.shareInstance().setPrivacyStatus(privacy);
                Util.setPrivacy(getActivity(), privacy.getResult());
                mAdapter.notifyDataSetChanged();
            } else {
                if (commandResult instanceof Message) {
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /*
     * 删除推送
     */
    private class DelPushTask extends AsyncTask<Object, Void, Object> {
        /**
         * token and data are captured in doInBackground; data is the CLIENT_ID that was sent.
         */
        private Object data;
        private int token;

        @Override
        protected Object doInBackground(Object... params) {
            token = (Integer) params[0];
            data = params[1];
            TNF_Command mCommand =
                    new PushDeleteCommand(getActivity().getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Activity.findViewById returns the first view in the tree with this id, and every
            // row's check box shares it; the code relies on that first match being the push row's
            // box at position 0.
            CheckBox cb =
                    (CheckBox) getActivity().findViewById(R.id.setting_checkbox);
            Object commandResult = ((TNF_Command) result).getResult();
            // On failure the box goes back to checked and is enabled again, since the registration
            // is still active on the server.
            if (commandResult instanceof ErrorMsg) {
                cb.setChecked(true);
                cb.setEnabled(true);
            } else {
                // Success fully unregisters: push state "0" is saved, CLIENT_ID is set to "",
                // StartPushService is stopped and the push flag is cleared, so the next enable
                // must start the service again.
                if (commandResult instanceof Message) {
                    cb.setChecked(false);
                    cb.setEnabled(true);
                    Util.savePushState(getActivity(), "0");
                    ConstantData.CLIENT_ID = "";
                    Intent intent = new Intent(getActivity(), StartPushService.class);
                    getActivity().stopService(intent);
                    stopPush();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /*
     * 添加推送
     */
    private class AddPushTask extends AsyncTask<Object, Void, Object> {
        /**
         * token and data are captured in doInBackground; the token is 83 from the settings row or
         * 21250 from logout, and onPostExecute reads neither.
         */
        private Object data;
        private int token;
        @Override
        protected Object doInBackground(Object... params) {
            token = (Integer) params[0];
            data = params[1];
            TNF_Command mCommand =
                    new PushAddCommand(getActivity().getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Finds the push box the same way as DelPushTask, relying on the first view with this
            // id being in row 0.
            CheckBox cb =
                    (CheckBox) getActivity().findViewById(R.id.setting_checkbox);
            Object commandResult = ((TNF_Command) result).getResult();
            // On failure the box is unchecked and re-enabled, matching the still-unregistered
            // state.
            if (commandResult instanceof ErrorMsg) {
                cb.setChecked(false);
                cb.setEnabled(true);
            } else {
                // On success the saved push state becomes "1", which updateView reads to check the
                // push box on later binds.
                if (commandResult instanceof Message) {
                    cb.setChecked(true);
                    cb.setEnabled(true);
                    Util.savePushState(getActivity(), "1");
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /*
     * 获得服务器分栏
     */
    private class SectionGetTask extends AsyncTask<Object, Void, Object> {
        /**
         * data is the SectionGetPostInfo built in querySectionGet; token 14 is stored but not
         * read.
         */
        private Object data;
        private int token;

        @Override
        protected Object doInBackground(Object... params) {
            token = (Integer) params[0];
            data = params[1];
            TNF_Command mCommand =
                    new SectionGetCommand(getActivity().getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The overlay shown by the sync dialog is hidden first, whatever the result.
            mSettingLoadingView.setVisibility(View.GONE);
            Object commandResult = ((TNF_Command) result).getResult();
            if (commandResult instanceof ErrorMsg) {
                Toast.makeText(getActivity(), getString(R.string.sychronize_failed),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The result is cast to ArrayList, so the command must return that list type; only
                // each section's id is kept, in server order, for example sections with ids a, b,
                // c are saved as [a, b, c].
                if (commandResult instanceof List) {
                    ArrayList<Section> list_get = (ArrayList<Section>) commandResult;
                    LinkedList<String> sectionIdList = new LinkedList<String>();
                    // An empty list from the server saves an empty local section list and still
                    // reports success.
                    for (Section section : list_get) {
                        sectionIdList.add(section.getId_());
                    }
                    Util.saveMySections(getActivity(), sectionIdList);
                    Toast.makeText(getActivity(), getString(R.string.sychronize_success),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /*
     * 设置服务器分栏
     */
    private class SectionSetTask extends AsyncTask<Object, Void, Object> {
        /**
         * token decides whether the user is told the result: 11 from querySectionSet shows toasts,
         * 39 from logout does not.
         */
        private Object data;
        private int token;

        @Override
        protected Object doInBackground(Object... params) {
            token = (Integer) params[0];
            data = params[1];
            TNF_Command mCommand =
                    new SectionSetCommand(getActivity().getApplicationContext());
            return mCommand.initWithTarget(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The overlay is hidden for both tokens; during logout it was not shown, so this has
            // no visible effect there.
            mSettingLoadingView.setVisibility(View.GONE);
            Object commandResult = ((TNF_Command) result).getResult();
            // 注销时的上传不提示
            if (token != 39) {
                // Only a Message counts as success; any other non-error result shows no toast.
                if (commandResult instanceof ErrorMsg) {
                    Toast.makeText(getActivity(), getString(R.string.sychronize_failed),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (commandResult instanceof Message) {
                        Toast.makeText(getActivity(), getString(R.string.sychronize_success),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /*
     * 推送添加成功广播
     */
    private class PushRegisterListener extends BroadcastReceiver {
        /**
         * Handles the broadcast the push service sends after registering; if the action is null,
         * equals throws and the outer catch prints it.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction().equals("push_add")) {
                    // Only a true push_state enables the push box and redraws; false or a missing
                    // extra leaves the box as it is.
                    boolean pushState = intent.getBooleanExtra("push_state", false);
                    if (pushState) {
                        try {
                            ((CheckBox) getActivity().findViewById(R.id.setting_checkbox)).setEnabled(true);
                            mAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 次级菜单所需要的适配器
     */
    private class SettingAdapter extends BaseAdapter {
        /**
         * title has one entry per row, indexed by the position constants; summary holds the five
         * second lines in its own order, and subjects the three group headers shown above rows 0,
         * 5 and 8.
         */
        String[] title = new String[11];
        String[] summary = new String[5];
        String[] subjects = new String[3];

        /**
         * Resolves all strings once from the given context, so they stay in the language that was
         * active when the adapter was created.
         */
        public SettingAdapter(Context context) {
            // 标题定义
            title[0] = context.getString(R.string.push_notice);
            title[1] = context.getString(R.string.auto_offline);
            title[2] = context.getString(R.string.no_pic_mode);
            title[3] = context.getString(R.string.mobile_switch);
            title[4] = context.getString(R.string.clear_cache);
            title[5] = context.getString(R.string.about);
            title[6] = context.getString(R.string.feedback);
            title[7] = context.getString(R.string.welcome);
            title[8] = context.getString(R.string.friend_pravicy);
            title[9] = context.getString(R.string.account_sychronize);
            title[10] = context.getString(R.string.quit);
            // 显示的二级说明
            summary[0] = context.getString(R.string.summary_no_pic_mode);
            summary[1] = context.getString(R.string.summary_mobile_switch);
            summary[2] = context.getString(R.string.summary_clear_cache);
            summary[3] = context.getString(R.string.summary_friend_pravicy);
            summary[4] = context.getString(R.string.summary_account_sychronize);
            // 主题类型
            subjects[0] = context.getString(R.string.settting_common);
            subjects[1] = context.getString(R.string.production_info);
            subjects[2] = context.getString(R.string.account_info);
        }

        /**
         * The row count is fixed at 11 by the title array; adding a row means growing title,
         * adding a constant and handling it in onItemClick and updateView.
         */
        @Override
        public int getCount() {
            return title.length;
        }

        @Override
        public Object getItem(int position) {
            return title[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns null for a position outside 0 to 10; otherwise it reuses convertView when it
         * carries a ViewHolder tag, and inflates a new row otherwise.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (title == null) {
                return view;
            }
            if (position < 0 || position >= title.length) {
                return view;
            }
            // A view without a tag was not built by this adapter, so a fresh row is inflated;
            // updateView tags every row it binds.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(R.layout.vw_setting_item, null);
            }
            updateView((String) getItem(position), convertView, position);
            return convertView;
        }

        /*
         * 更新View
         */
        private void updateView(final String data, View convertView, final int position) {
            // Creates and fills a holder only the first time a view is bound; recycled views keep
            // theirs, so every property set below must be set on each bind, not only on some.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                initViewHolder(holder, convertView);
            }
            // The tag is what lets getView reuse this row next time instead of inflating a new
            // one.
            convertView.setTag(holder);

            holder.showView.setBackgroundResource(R.drawable.even_list_item_bg);
            // The login check is repeated here so that a redraw after login or logout shows the
            // new state without the fragment being rebuilt.
            mLoginState = mWboardApplication.getLoginState();
            if (DataCenter.shareInstance().isUserLogin()) {
                mLoginState = "user";
            } else {
                mLoginState = "guest";
            }
            // Rows 8 and 9 need an account: for a guest the row is disabled and its title greyed,
            // for a user it is enabled with the normal background.
            if ((position == 9) || (position == 8)) {
                if ("guest".equals(mLoginState)) {
                    holder.showView.setEnabled(false);
                    holder.showView.setBackgroundColor(0xfff8f9f9);
                    holder.title.setTextColor(0xffd3d3d3);
                } else {
                    holder.showView.setEnabled(true);
                    holder.showView.setBackgroundResource(R.drawable.even_list_item_bg);
                    holder.title.setTextColor(R.color.item_title);
                }
            } else {
                holder.title.setTextColor(R.color.item_title);
            }

            // Headers start the three groups: rows 0 to 4, rows 5 to 7, and rows 8 to 10, using
            // subjects 0, 1 and 2.
            if (position == PUSH_NOTICE || position == ABOUT || position == FRIEND_PRIVACY) {
                holder.subject.setVisibility(View.VISIBLE);
                if (position == PUSH_NOTICE) {
                    holder.subject.setText(subjects[0]);
                } else if (position == ABOUT) {
                    holder.subject.setText(subjects[1]);
                } else if (position == FRIEND_PRIVACY) {
                    holder.subject.setText(subjects[2]);
                }
            } else {
                holder.subject.setVisibility(View.GONE);
            }

            // 如果是清理缓存或者欢迎页还是不显示分割线
            if (position == CACHE_CLEAR || position == WELCOME) {
                // Rows 4 and 7 close a group, since the next row starts with a header, so their
                // bottom divider is hidden; row 10 keeps its divider.
                holder.line.setVisibility(View.GONE);
            } else {
                holder.line.setVisibility(View.VISIBLE);
            }
            holder.title.setText(title[position]);
            // With no user the last row reads as a login prompt, which matches onItemClick opening
            // the login view instead of logging out.
            if (position == LOGIN_OUT) {
                if (!DataCenter.shareInstance().isUserLogin()) {
                    holder.title.setText(R.string.login_notice);
                }
            }
            // Picks each row's second line: rows 2, 3 and 4 get their summaries, 8 and 9 get
            // summaries greyed for guests, 5 and 6 show an arrow instead, and all other rows show
            // neither.
            switch (position) {
                case CACHE_CLEAR:
                case NO_PIC_MODE:
                case MOBILE_SWITCH:
                    if (position == MOBILE_SWITCH) {
                        holder.summary.setText(summary[1]);
                    } else if (position == CACHE_CLEAR) {
                        holder.summary.setText(summary[2]);
                    } else {
                        holder.summary.setText(summary[0]);
                    }
                    holder.summary.setVisibility(View.VISIBLE);
                    holder.summary.setTextColor(R.color.item_text);
                    holder.arrow.setVisibility(View.GONE);
                    break;
                case ACCOUNT_SYCHRONIZE:
                    holder.summary.setText(summary[4]);
                    holder.summary.setVisibility(View.VISIBLE);
                    holder.arrow.setVisibility(View.GONE);
                    if ("guest".equals(mLoginState)) {
                        holder.summary.setTextColor(0xffd3d3d3);
                    } else {
                        holder.summary.setTextColor(R.color.item_text);
                    }
                    break;
                case FRIEND_PRIVACY:
                    holder.summary.setText(summary[3]);
                    holder.summary.setVisibility(View.VISIBLE);
                    holder.arrow.setVisibility(View.GONE);
                    if ("guest".equals(mLoginState)) {
                        holder.summary.setTextColor(0xffd3d3d3);
                    } else {
                        holder.summary.setTextColor(R.color.item_text);
                    }
                    break;

                case ABOUT:
                case FEEDBACK:
                    holder.summary.setVisibility(View.GONE);
                    holder.arrow.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.arrow.setVisibility(View.GONE);
                    holder.summary.setVisibility(View.GONE);
                    break;
            }

            // Only rows 0, 1, 2, 3 and 8 show a check box; others hide it, but their listeners
            // have already been cleared above.
            if ((position == PUSH_NOTICE) || (position == AUTO_OFFLINE) || (position == NO_PIC_MODE)
                    || (position == FRIEND_PRIVACY) || (position == MOBILE_SWITCH)) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if (holder.checkBox != null) {
                // A recycled row still carries its last row's listeners, which setChecked below
                // would run or a tap would reach.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setOnTouchListener(null);
                // Privacy row: when DataCenter has a status the box mirrors isOpen and is enabled;
                // with no status and no user it is unchecked and disabled; with no status and a
                // user it keeps its current state.
                if (position == FRIEND_PRIVACY) {
                    final CheckBox privacyBox = holder.checkBox;
                    PrivacyGetData privacy = DataCenter.shareInstance().getPrivacyStatus();
                    if (privacy != null) {
                        privacyBox.setEnabled(true);
                        if (privacy.isOpen()) {
                            privacyBox.setChecked(true);

                        } else {
                            privacyBox.setChecked(false);
                        }
                    } else {
                        if (!DataCenter.shareInstance().isUserLogin()) {
                            privacyBox.setChecked(false);
                            privacyBox.setEnabled(false);
                        }
                    }
                    // Returning true consumes every touch event, so the CheckBox's own click
                    // toggle never runs; only the ACTION_UP branch below changes state, and only
                    // for a logged-in user.
                    privacyBox.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_UP:
                                    if (DataCenter.shareInstance().isUserLogin()) {
                                        if (privacyBox.isChecked()) {
                                            String title = getString(R.string.pravicy_set_title);
                                            String message = getString(R.string.pravicy_set_hint);
                                            dialog(title, message, privacyBox);
                                        } else {
                                            if (!DataCenter.shareInstance().isUserLogin()) {
                                                Util.setPrivacy(getActivity(), PRIVACY_OFF);
                                                privacyBox.setChecked(false);
                                            } else {
                                                Util.setPrivacy(getActivity(), PRIVACY_ON);
                                                setPrivacyStat(PRIVACY_ON);
                                                privacyBox.setChecked(true);
                                            }
                                        }
                                    }
                                default:
                                    break;
                            }
                            // Consuming the whole gesture keeps the box and its stored privacy
                            // value in step, since no automatic toggle can happen alongside the
                            // dialog.
                            return true;
                        }
                    });
                } else if (position == NO_PIC_MODE) {
                    // The no-picture box mirrors DataCenter, which setPicMode and this listener
                    // keep in step with the Util preference.
                    final CheckBox noPicBox = holder.checkBox;
                    Boolean noPic = DataCenter.shareInstance().isNo_pic_mode();
                    if (noPic) {
                        noPicBox.setChecked(true);
                    } else {
                        noPicBox.setChecked(false);
                    }
                    // As with privacy, every touch is consumed and the toggle happens by hand on
                    // ACTION_UP, writing both Util and DataCenter.
                    noPicBox.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_UP:
                                    if (noPicBox.isChecked()) {
                                        noPicBox.setChecked(false);
                                        Util.setNoPic(getActivity(), false);
                                        DataCenter.shareInstance().setNo_pic_mode(
                                                false);
                                    } else {
                                        Util.setNoPic(getActivity(), true);
                                        noPicBox.setChecked(true);
                                        DataCenter.shareInstance()
                                                .setNo_pic_mode(true);
                                    }
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                } else if (position == PUSH_NOTICE) {
                    // The push box mirrors the saved push state, where "1" means checked and
                    // anything else unchecked.
                    CheckBox pushBox = holder.checkBox;
                    if (Util.getPushState(getActivity()).equals("1")) {
                        pushBox.setChecked(true);
                    } else {
                        pushBox.setChecked(false);
                    }
                    // The check box itself is passed to switchPushState, which accepts it
                    // directly; the consumed touch means the box changes only when a push task or
                    // the broadcast sets it.
                    pushBox.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {

                            int action = event.getAction();
                            switch (action) {
                                case MotionEvent.ACTION_UP:
                                    switchPushState(v);
                                default:
                                    break;
                            }
                            return true;
                        }
                    });
                } else if (position == MOBILE_SWITCH) {
                    // Mobile and offline boxes use their own toggle instead: the listener is
                    // attached after setChecked, so binding does not write the preference, and a
                    // direct tap writes the new value.
                    CheckBox switchBox = holder.checkBox;
                    if (Util.getMobileSwitch(getActivity())) {
                        switchBox.setChecked(true);
                    } else {
                        switchBox.setChecked(false);
                    }
                    switchBox
                            .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView,
                                                             boolean isChecked) {
                                    Util.setMobileSwitch(getActivity(), isChecked);
                                }
                            });
                } else if (position == AUTO_OFFLINE) {
                    // Same pattern as the mobile switch, for the offline preference; tapping the
                    // row instead goes through switchOfflineState, and this listener then writes
                    // the same value.
                    CheckBox switchBox = holder.checkBox;
                    if (Util.getOfflineSwitch(getActivity())) {
                        switchBox.setChecked(true);
                    } else {
                        switchBox.setChecked(false);
                    }
                    switchBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            Util.setOfflineSwitch(getActivity(), isChecked);
                        }
                    });
                }
            }
        }

        /*
         * 初始化ViewHolder
         */
        private void initViewHolder(ViewHolder holder, View convertView) {
            // Looks up every child once per inflated row; the ids must exist in vw_setting_item,
            // since updateView uses each field without null checks except checkBox.
            holder.subject = (TextView) convertView.findViewById(R.id.setting_header);
            holder.title = (TextView) convertView.findViewById(R.id.setting_title);
            holder.summary = (TextView) convertView.findViewById(R.id.setting_summary);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.setting_checkbox);
            holder.line = (ImageView) convertView.findViewById(R.id.setting_divide);
            holder.showView = convertView.findViewById(R.id.setting_show);
            holder.arrow = (ImageView) convertView.findViewById(R.id.setting_arrow);
        }

        /**
         * Caches a row's child views in its tag so rebinding does not repeat findViewById.
         */
        class ViewHolder {
            TextView subject;
            TextView title;
            TextView summary;
            CheckBox checkBox;
            ImageView line;
            View showView;
            ImageView arrow;
        }
    }
}
