/*
 * Runs the login screen: the user types an account (with email-suffix suggestions) and a password,
 * and the screen sends them as a token 19 query through a HomeAsyncHandler. Results come back in
 * onQueryComplete, which splits on the token. On success the user is saved and the screen goes to
 * HomeActivity, or on first use to a guide screen first. A reply carrying a captcha shows the
 * captcha panel and loads its image through TaskController. The credentials, the captcha id and
 * the typed code then travel together on the next login attempt. Other async callbacks are empty,
 * and OnTaskFinished only re-requests the captcha image on the main thread.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.controller.GetImageTask;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.model.Captcha;
import com.sina.shiye.model.ErrorMessage;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.ui.views.GuideScrollLayout;
import com.sina.shiye.ui.views.ResizeFrameLayout;
import com.sina.shiye.util.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as listener for both HomeAsyncHandler query results and TaskController image tasks, so both
 * kinds of completion land in this one object.
 */
public class LoginActivity extends Activity implements HomeAsyncHandler.AsyncHandlerListener, ITaskListener {

    private static final String TAG = "LoginActivity";

    /**
     * Runs queries 19, 35 and 36 off the main thread and reports each back to onQueryComplete with
     * the same token.
     */
    private HomeAsyncHandler mHandler;
    // 根视图
    private View mRootView;

    private View mLoginWindow_up = null;
    private View mLoginWindow_down = null;
    private View mLoginLoading = null;
    /**
     * Filled with account and password before the login query and completed from the server reply,
     * then persisted by Util.saveUser on success.
     */
    private LoginUser mLoginUser;

    /**
     * Starts true and nothing in this class reassigns it, so the guide's finish button always
     * takes the token 36 path.
     */
    private boolean mCheckState = true;

    private LayoutInflater mInflater;

    private EditText mPasswordText;
    private AutoCompleteTextView mAccountHint;
    private Button mLoginBtn;
    private Button mRegisterBtn;
    private ImageView mAccountClearIcon;
    private ImageView mPswClearIcon;

    private TaskController mTaskController;
    private Handler mUIHandler;
    /**
     * Identity string handed to every GetImageTask so the controller can tie image requests to
     * this activity instance.
     */
    private String mActivityId;

    // 自定义布局实现事件监听
    private ResizeFrameLayout mResizeView;

    // 验证码
    private View mCetificationView;
    private EditText mCetificationInputText;
    /**
     * Replaced whenever a reply carries a captcha; a non-null getCpt() makes the next login
     * include the captcha id and the typed code.
     */
    private Captcha mCaptcha;
    private Button mCetificationText;
    private ProgressBar mCetificationLoading;
    private ImageView mCetificationImage;

    // 邮箱账号邮箱后缀
    private String[] mAutoHints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent so the view can be installed whole by setContentView and kept in
        // mRootView.
        mRootView = mInflater.inflate(R.layout.activity_login, null);
        setContentView(mRootView); // 用新引入的主布局覆盖默认布局

        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化
     */
    private void init() {

        // Builds the models, handlers and task controller before any view listener is attached,
        // because the listeners below use them.
        mLoginUser = new LoginUser();
        mCaptcha = new Captcha();
        mHandler = new HomeAsyncHandler(this);
        mHandler.setAsyncHandlerListener(this);
        mUIHandler = new Handler();
        // The hash code is stable for the life of this instance, so image tasks started at
        // different times share one id.
        mActivityId = String.valueOf(hashCode());
        mTaskController = TaskController.getInstance(this);

        mResizeView = (ResizeFrameLayout) findViewById(R.id.resize_layout);
        // The listener reads mCetificationView, which is assigned a few lines below; it only fires
        // after init has finished, once the keyboard finishes showing.
        mResizeView.setIMEListener(new ResizeFrameLayout.IMEListener() {
            @Override
            public void onIMEShowFinished() {
                if (mCetificationView.getVisibility() == View.VISIBLE) {
                    mCetificationInputText.requestFocus();
                }
            }
        });
        mCetificationView = findViewById(R.id.cetification_view);

        mAutoHints = getResources().getStringArray(R.array.email_addrs_list);
        mAccountHint = (AutoCompleteTextView) findViewById(R.id.user_account_hint);
        // Threshold 1 makes suggestions appear after the first typed character.
        mAccountHint.setThreshold(1);
        mAccountHint.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
                mAutoHints));

        mLoginWindow_up = findViewById(R.id.login_second_view);
        mLoginWindow_down = findViewById(R.id.login_forth_view);
        mLoginLoading = findViewById(R.id.login_loading);

        // Clears any sections stored from an earlier session, so a fresh login starts without
        // them.
        if (Util.getMySections(LoginActivity.this) != null) {
            Util.delMySections(LoginActivity.this);
        }

        mAccountHint.addTextChangedListener(new TextWatcher() {

            /**
             * This method is called to notify you that, somewhere within
             * <code>s</code>, the text has been changed. It is legitimate to
             * make further changes to <code>s</code> from this callback, but
             * note that this would trigger another call to the callback. This
             * is not re-entrant, as recursively changing the content of
             * <code>s</code> may cause infinite recursion; so throwing a
             * {@link TextWatcher} in this case is recommended.
             *
             * @param s
             */
            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear icon once the field is empty; onTextChanged shows it again on
                // any later edit.
                if (s.toString().length() == 0) {
                    mAccountClearIcon.setVisibility(View.GONE);
                }
            }

            /**
             * This method is called to notify you that, within <code>s</code>,
             * the <code>count</code> characters beginning at
             * <code>start</code> are about to be replaced by new text with
             * length <code>after</code>. It is an error to attempt to make
             * changes to <code>s</code> from this callback.
             *
             * @param s
             * @param start
             * @param count
             * @param after
             */
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().length() == 0) {

                }
            }

            /**
             * This method is called to notify you that, within <code>s</code>,
             * the <code>count</code> characters beginning at
             * <code>start</code> have just replaced old text that had length
             * <code>before</code>. It is an error to attempt to make changes to
             * <code>s</code> from this callback.
             *
             * @param s
             * @param start
             * @param before
             * @param count
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit also restores the normal grey hint, undoing the red warning hint set
                // by a failed empty-field check.
                mAccountClearIcon.setVisibility(View.VISIBLE);
                mAccountHint.setHint(R.string.sina_account);
                mAccountHint.setHintTextColor(0xffb9b9b9);
                String hints[] = new String[mAutoHints.length];
                // Suggestions are rebuilt from the text before the last '@'. Typing "abc@g" gives
                // "abc" plus each entry of mAutoHints. Text without '@' keeps the previous
                // adapter.
                if (s.toString().contains("@")) {
                    for (int i = 0; i < mAutoHints.length; i++) {
                        hints[i] = s.toString().substring(0, s.toString().lastIndexOf("@")) + mAutoHints[i];
                    }
                    mAccountHint.setAdapter(new ArrayAdapter<String>(LoginActivity.this.getApplicationContext(),
                            R.layout.vw_auto_complete_item, hints));
                }
            }
        });

        mAccountHint.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon is shown only while the field both has focus and holds text, so
                // an unfocused field never shows it.
                if (hasFocus && mAccountHint.getText().toString().length() != 0) {
                    mAccountClearIcon.setVisibility(View.VISIBLE);
                } else {
                    mAccountClearIcon.setVisibility(View.GONE);
                }
            }
        });

        mPasswordText = (EditText) findViewById(R.id.user_psw);
        mPasswordText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    mPswClearIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirrors the account field: any edit shows the clear icon and resets the hint to
                // grey with the normal password text.
                mPswClearIcon.setVisibility(View.VISIBLE);
                mPasswordText.setHintTextColor(0xffb9b9b9);
                mPasswordText.setHint(R.string.password);
            }
        });

        mPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mPasswordText.getText().toString().length() != 0) {
                    mPswClearIcon.setVisibility(View.VISIBLE);
                } else {
                    mPswClearIcon.setVisibility(View.GONE);
                }
            }
        });

        mRegisterBtn = (Button) findViewById(R.id.register_btn);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the registration page in whatever app handles ACTION_VIEW for this URI,
                // usually a browser.
                Uri uri = Uri.parse("http://signup.example/dpool/ttt/h5/reg.php?from=YOUR_APP_ID@wm=3008");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                startActivity(intent);
            }
        });

        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fields' windows are asked to hide the keyboard, so it closes whichever
                // field held focus.
                InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(LoginActivity.this
                        .getApplicationContext().INPUT_METHOD_SERVICE);
                // 隐藏输入法
                imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
                // 隐藏输入法
                imm.hideSoftInputFromWindow(mAccountHint.getWindowToken(), 0);

                // One shake animation serves both fields; at its start it hides the clear icons
                // and at its end it closes the suggestion list.
                Animation shake = AnimationUtils.loadAnimation(LoginActivity.this.getApplicationContext(),
                        R.anim.shake);
                shake.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mAccountHint.dismissDropDown();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mPswClearIcon.setVisibility(View.GONE);
                        mAccountClearIcon.setVisibility(View.GONE);

                        mAccountHint.dismissDropDown();
                    }
                });

                // Without a network the input is not checked at all; the settings dialog is shown
                // instead.
                if (!Util.isNetworkConnected(LoginActivity.this.getApplicationContext())) {
                    showNetworkSetting();

                } else {

                    String sCount = mAccountHint.getText().toString();

                    // The two empty checks are independent, so both fields can turn red and shake
                    // on the same click.
                    if (sCount.length() == 0) {
                        mAccountHint.setHintTextColor(0xffff0000);
                        mAccountHint.setHint(getString(R.string.login_account_input_null));
                        mAccountHint.startAnimation(shake);
                    }

                    String sPsw = mPasswordText.getText().toString();

                    if (sPsw.length() == 0) {
                        mPasswordText.setHintTextColor(0xffff0000);
                        mPasswordText.setHint(getString(R.string.login_password_input_null));
                        mPasswordText.startAnimation(shake);
                    }

                    // A request goes out only when both fields hold text. Both fields are made
                    // non-focusable until onQueryComplete handles token 19.
                    if (sCount.length() != 0 && sPsw.length() != 0) {
                        mAccountHint.setFocusable(false);
                        mPasswordText.setFocusable(false);

                        mLoginUser.setUserAccount(sCount);
                        mLoginUser.setPassWord(sPsw);
                        Bundle data = new Bundle();
                        data.putString("account", sCount);
                        data.putString("psw", sPsw);
                        // After a captcha reply, the login bundle also carries the captcha id
                        // ("cpt") and the user's entry ("code").
                        if (mCaptcha.getCpt() != null) {
                            data.putString("cpt", mCaptcha.getCpt());
                            data.putString("code", mCetificationInputText.getText().toString());
                        }
                        mLoginLoading.setVisibility(View.VISIBLE);
                        // The loading view stays visible until token 19 completes in
                        // onQueryComplete.
                        mHandler.startQuery(19, data);
                    }
                }
            }
        });

        // 启动输入法面板
        final Timer timer = new Timer();
        // After 300 ms the timer toggles the soft keyboard so it opens once the layout is up; run
        // executes on the timer's thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) LoginActivity.this
                        .getSystemService(LoginActivity.this.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Cancelling inside run ends the timer after its single use.
                timer.cancel();
            }
        }, 300);

        mAccountClearIcon = (ImageView) findViewById(R.id.user_account_clear);
        mAccountClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text makes afterTextChanged hide this icon again.
                mAccountHint.setText(null);
            }
        });

        mPswClearIcon = (ImageView) findViewById(R.id.user_psw_clear);
        mPswClearIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPasswordText.setText(null);
            }
        });

        mCetificationInputText = (EditText) findViewById(R.id.cetify_text_input);
        mCetificationText = (Button) findViewById(R.id.cetify_text);
        mCetificationText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Token 35 asks for a new captcha; its reply replaces mCaptcha and reloads the
                // image in onQueryComplete.
                mHandler.startQuery(35, null);
                InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(LoginActivity.this
                        .getApplicationContext().INPUT_METHOD_SERVICE);
                // 隐藏输入法
                imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
                // 隐藏输入法
                imm.hideSoftInputFromWindow(mAccountHint.getWindowToken(), 0);
            }
        });

        mCetificationLoading = (ProgressBar) findViewById(R.id.cetify_image_loading);
        mCetificationImage = (ImageView) findViewById(R.id.cetify_image);

    }

    // 重载返回按钮功能
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) and only a confirmation dialog appears; the activity finishes
        // only when the user presses OK. Other keys go to the default handling.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getApplicationContext().getString(R.string.logout_dialog_title)).setCancelable(true)
                    .setPositiveButton(getApplicationContext().getString(R.string.dialog_ok),
                            new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton(getApplicationContext().getString(R.string.dialog_cancel),
                            new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Shown whenever the network is down or a query returns null; the positive button opens the
     * system wireless settings.
     */
    public void showNetworkSetting() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getApplicationContext().getString(R.string.network_error_without_network))
                .setCancelable(true)
                .setPositiveButton(getApplicationContext().getString(R.string.fragment_setting_title),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LoginActivity.this.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        })
                .setNegativeButton(getApplicationContext().getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();

    }

    @Override
    public void onQueryComplete(int token, Object cookie, Object result) {

        // Token 19 carries the login reply. Touch focus is restored and the loading view hidden
        // before the result is examined, whatever it turns out to be.
        if (token == 19) {
            mAccountHint.setFocusableInTouchMode(true);
            mPasswordText.setFocusableInTouchMode(true);
            mLoginLoading.setVisibility(View.GONE);
            if (result != null) {

                if (result instanceof LoginUser) {

                    // Only status "1" counts as success; any other status shows a toast asking for
                    // a Weibo account and makes the fields focusable again.
                    if (((LoginUser) result).getStatus().equals("1")) {
                        mLoginUser.setUid(((LoginUser) result).getUid());
                        mLoginUser.setScreenName(((LoginUser) result).getScreenName()); // 显示名
                        mLoginUser.setGsid(((LoginUser) result).getGsid());
                        mLoginUser.setWeiboUser(((LoginUser) result).getWeiboUser()); // 是否是微博用户

                        // The user is saved locally and also set on the data center, so later
                        // screens read the logged-in account.
                        Util.saveUser(this, mLoginUser);
                        Util.setDataCenterUser(mLoginUser);
                        // The first-use flag is cleared right after showing the guide, so later
                        // logins go straight to HomeActivity.
                        if (Util.isFirstUseApp(getApplicationContext())) {
                            showGuideView();
                            Util.setFirstUseApp(getApplicationContext(), false);
                        } else {
                            go2HomeActivity();
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), R.string.login_use_weibo_account, Toast.LENGTH_SHORT)
                                .show();
                        mAccountHint.setFocusable(true);
                        mPasswordText.setFocusable(true);
                    }

                } else if (result instanceof ErrorMessage) {
                    mAccountHint.setFocusable(true);
                    mPasswordText.setFocusable(true);
                    // An error carrying a captcha reveals the captcha panel and stores the
                    // captcha, so the next login click sends its id and code.
                    if (((ErrorMessage) result).getCaptcha() != null) {
                        mCetificationView.setVisibility(View.VISIBLE);
                        mCaptcha = ((ErrorMessage) result).getCaptcha();
                        getBitmap(((ErrorMessage) result).getCaptcha().getPic(), mCetificationImage);
                    }

                }

            } else {
                // A null login result is treated as a network problem.
                showNetworkSetting();
            }

        }

        // Token 35 is the reply to a captcha refresh; only a Captcha result updates the image, and
        // null shows the network dialog.
        if (token == 35) {
            mCetificationLoading.setVisibility(View.GONE);
            if (result != null) {
                if (result instanceof Captcha) {
                    mCaptcha = (Captcha) result;
                    getBitmap(mCaptcha.getPic(), mCetificationImage);
                }
            } else {
                showNetworkSetting();
            }

        }

        // Token 36 is issued from the guide's finish button; its completion only moves on to
        // HomeActivity.
        if (token == 36) {
            go2HomeActivity();
        }

    }

    private void showGuideView() {

        // Replaces the whole login layout with a paging view of three placeholder images followed
        // by the guide's last page, which holds the finish button.
        GuideScrollLayout scrollView = new GuideScrollLayout(this);

        // 引导界面所需图片走本地数据
        View lastView = mInflater.inflate(R.layout.vw_login_in_guide, null);
        ImageView[] images = new ImageView[3];
        for (int i = 0; i < images.length; i++) {
            images[i] = new ImageView(this);
            scrollView.addView(images[i]);
        }
        scrollView.addView(lastView);
        images[0].setImageResource(R.drawable.default_cover);
        images[1].setImageResource(R.drawable.default_cover);
        images[2].setImageResource(R.drawable.default_cover);
        setContentView(scrollView);

        Button btn = (Button) lastView.findViewById(R.id.login_finish_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Because mCheckState stays true, the click starts query 36 and waits for
                // onQueryComplete before leaving.
                if (mCheckState) {
                    mHandler.startQuery(36, null);
                } else {
                    go2HomeActivity();
                }

            }
        });

    }

    /**
     * Finishing right after starting HomeActivity removes the login screen from the back stack.
     */
    private void go2HomeActivity() {
        Intent intent = new Intent();
        intent.setClass(LoginActivity.this, HomeActivity.class);
        LoginActivity.this.startActivity(intent);
        finish();
    }

    private void getBitmap(String url, ImageView imageview) {
        // The task carries this activity's id and registers this activity as its listener, so
        // OnTaskFinished is told when loading ends.
        GetImageTask task = new GetImageTask(mActivityId, url, LoginActivity.this);
        task.setListener(this);

        // Whatever bitmap the controller returns right now is shown at once; OnTaskFinished later
        // calls this method again for the same URL.
        Bitmap b = mTaskController.getBitmapResource(task);
        imageview.setImageBitmap(b);
    }

    @Override
    public void onInsertComplete(int token, Object cookie, int result) {

    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {

    }

    @Override
    public void onDeleteComplete(int token, Object cookie) {

    }

    @Override
    public void OnTaskFinished(int stateCode, final ATask task, Object result) {

        // Task callbacks may arrive off the main thread, so the image refresh is posted to the
        // Handler created on the UI thread in init.
        if (mUIHandler != null) {
            mUIHandler.post(new Runnable() {

                @Override
                public void run() {
                    getBitmap(task.getUrl(), mCetificationImage);
                }

            });
        }
    }

}
