/*
 * FrameLayout login form with account, password and verification-code panels, driven by slide
 * animations. init wires the listeners: the account field offers address completions, the clear
 * icons follow text and focus, and the login button checks the input, then passes account,
 * password, code and share flag to an OnButtonListener. It also disables the login and exit
 * buttons until closeLoadingView or resetView runs. showCetifView and closeCetifView swap the
 * input and verification panels, and finishView slides everything out, then resets and clears the
 * form. setOnButtonListener must be called before the login or refresh button is pressed, because
 * their handlers call the listener directly.
 */
package com.sina.shiye.ui.views;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.util.Util;

public class LoginView extends FrameLayout {

    private static final String TAG = "LoginView";

    private Context mContext;
    private LayoutInflater mInflater;

    private View mRootView;

    private AutoCompleteTextView mAccountHint;

    private EditText mPasswordText;

    private CheckBox mShareBox;

    private Button mLoginBtn;

    private View mInputView;

    private ImageView mAccountClearIcon;

    private ImageView mPswClearIcon;

    private ImageButton mExitBtn;

    private View mCetificationView;

    private EditText mCetificationInputText;

    private ImageButton mCetificationRefreshBtn;

    private ProgressBar mCetificationLoading;

    private ImageView mCetificationImage;

    /**
     * Set only by the two-argument constructor, from the Activity's display metrics; the
     * one-argument constructor leaves it at 0.
     */
    private float mScreenDensity;

    /**
     * Loaded from the email_addrs_list array; completion entries are built by appending each entry
     * to the typed text before its last '@'.
     */
    private String[] mAutoHints;

    private OnButtonListener mListener;

    public LoginView(Context context) {
        super(context);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        init();
    }

    /**
     * Casts the context to Activity to read the display density, so this constructor requires an
     * Activity context.
     */
    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenDensity = dm.density;
        init();
    }

    private void init() {
        // Because inflate is given this view as parent, it returns this view, so mRootView is the
        // LoginView itself.
        mRootView = mInflater.inflate(R.layout.vw_login_view, this);
        mInputView = findViewById(R.id.vw_login_input);
        mCetificationView = findViewById(R.id.vw_cetification_view);

        mShareBox = (CheckBox) findViewById(R.id.vw_login_share_checkbox);
        mAutoHints = mContext.getResources().getStringArray(R.array.email_addrs_list);
        mAccountHint = (AutoCompleteTextView) findViewById(R.id.vw_user_account_hint);
        // Suggestions start after a single typed character.
        mAccountHint.setThreshold(1);
        mAccountHint.setAdapter(new ArrayAdapter<String>(mContext,
                android.R.layout.simple_dropdown_item_1line, mAutoHints));
        mAccountHint.setDropDownBackgroundResource(R.drawable.auto_drop_box);
        mAccountHint.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit restores the normal hint and grey colour, undoing the red error hint
                // that the login button may have set.
                mAccountClearIcon.setVisibility(View.VISIBLE);
                mAccountHint.setHint(R.string.sina_account);
                mAccountHint.setHintTextColor(0xffb9b9b9);
                // Example: for input "joe@x" and an entry e, the completion is "joe" + e, because
                // only the text before the last '@' is kept.
                String[] a2 = new String[mAutoHints.length];
                if (s.toString().contains("@")) {
                    for (int i = 0; i < mAutoHints.length; i++) {
                        a2[i] =
                                s.toString().substring(0, s.toString().lastIndexOf("@"))
                                        + mAutoHints[i];
                    }
                    // The adapter is replaced on each edit whose text contains '@', using a
                    // different item layout from the initial adapter; without '@' the previous
                    // adapter stays.
                    mAccountHint.setAdapter(new ArrayAdapter<String>(mContext,
                            R.layout.vw_auto_complete_item, a2));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().length() == 0) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // onTextChanged has just made the clear icon visible, so this hides it again when
                // the edit left the field empty.
                if (s.toString().length() == 0) {
                    mAccountClearIcon.setVisibility(View.GONE);
                }
            }
        });
        mAccountHint.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a completion moves focus straight to the password field.
                mPasswordText.requestFocus();
            }
        });
        mAccountHint.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear icon shows only while the field has focus and holds text.
                if (!hasFocus || mAccountHint.getText().toString().length() == 0) {
                    mAccountClearIcon.setVisibility(View.GONE);
                } else {
                    mAccountClearIcon.setVisibility(View.VISIBLE);
                }

            }
        });

        mPasswordText = (EditText) findViewById(R.id.vw_user_psw);
        mPasswordText.setFocusableInTouchMode(true);
        mPasswordText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPswClearIcon.setVisibility(View.VISIBLE);
                mPasswordText.setHintTextColor(0xffb9b9b9);
                mPasswordText.setHint(R.string.password);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    mPswClearIcon.setVisibility(View.GONE);
                }
            }
        });
        mPasswordText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus || mPasswordText.getText().toString().length() == 0) {
                    mPswClearIcon.setVisibility(View.GONE);
                } else {
                    mPswClearIcon.setVisibility(View.VISIBLE);
                }

            }
        });
        mLoginBtn = (Button) findViewById(R.id.vw_login_btn);
        mLoginBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A fresh shake is loaded per click; its start hides both clear icons and the
                // drop-down, and its end dismisses the drop-down again.
                final Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
                shake.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        mPswClearIcon.setVisibility(View.GONE);
                        mAccountClearIcon.setVisibility(View.GONE);
                        mAccountHint.dismissDropDown();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mAccountHint.dismissDropDown();
                    }
                });
                // Without a network connection the click does nothing: no hints, no shake and no
                // callback.
                if (Util.isNetworkConnected(mContext)) {
                    String sCount = mAccountHint.getText().toString();
                    // Both fields are checked before the early return, so an empty account and an
                    // empty password are flagged together.
                    if (sCount.length() == 0) {
                        mAccountHint.setHintTextColor(0xffff0000);
                        mAccountHint.setHint(mContext.getString(R.string.login_account_input_null));
                        mAccountHint.startAnimation(shake);
                    }
                    String sPsw = mPasswordText.getText().toString();
                    if (sPsw.length() == 0) {
                        mPasswordText.setHintTextColor(0xffff0000);
                        mPasswordText.setHint(mContext.getString(R.string.login_password_input_null));
                        mPasswordText.startAnimation(shake);
                    }
                    // The verification code is passed on as typed and may be empty; only account
                    // and password are required.
                    String sCetif = mCetificationInputText.getText().toString();
                    if (sCount.length() == 0 || sPsw.length() == 0) {
                        return;

                    }
                    boolean isShare = mShareBox.isChecked();

                    // The buttons are disabled after dispatch to block repeat submits, and stay
                    // disabled until closeLoadingView or resetView re-enables them.
                    mListener.onLoginButtOnClicked(sCount, sPsw, sCetif, isShare);
                    mLoginBtn.setClickable(false);
                    mExitBtn.setClickable(false);
                }
            }
        });
        mExitBtn = (ImageButton) findViewById(R.id.vw_login_exit);
        mExitBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishView();
                InputMethodManager imm =
                        (InputMethodManager) (mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mAccountHint.getWindowToken(), 0);
            }
        });
        // The share box starts checked only when Util.isFirstLogin reports a first login.
        if (Util.isFirstLogin(mContext)) {
            mShareBox.setChecked(true);
        } else {
            mShareBox.setChecked(false);
        }
        mShareBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        mAccountClearIcon = (ImageView) findViewById(R.id.vw_user_account_clear);
        mAccountClearIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, whose afterTextChanged then hides this
                // icon.
                mAccountHint.setText(null);
            }
        });
        mPswClearIcon = (ImageView) findViewById(R.id.vw_user_psw_clear);
        mPswClearIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mPasswordText.setText(null);
            }
        });
        mCetificationInputText = (EditText) findViewById(R.id.vw_cetify_text_input);
        mCetificationRefreshBtn = (ImageButton) findViewById(R.id.vw_cetify_text);
        mCetificationRefreshBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the listener for a new verification code, then hides the keyboard from both
                // fields; the listener can reach the code image through getCetifImageView.
                mListener.onCetifButOnClicked();
                InputMethodManager imm =
                        (InputMethodManager) (mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(mAccountHint.getWindowToken(), 0);
            }
        });
        mCetificationLoading = (ProgressBar) findViewById(R.id.vw_cetify_image_loading);
        mCetificationImage = (ImageView) findViewById(R.id.vw_cetify_image);
        TextView shareCheckText = (TextView) findViewById(R.id.vw_login_share_checkboxtext);
        shareCheckText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the label toggles the checkbox, so the label works as part of it.
                boolean fromShare = mShareBox.isChecked();
                mShareBox.setChecked(!fromShare);
            }
        });
    }

    public void showInputView() {
        // setAnimation only attaches the one-second slide-in, so it runs when the view next draws;
        // the listener set right after still receives its end.
        setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.trans_down_in);
        animation.setDuration(1000);
        this.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Focus, the exit button and the keyboard appear only once the slide-in has
                // finished.
                mAccountHint.setFocusable(true);
                mAccountHint.setFocusableInTouchMode(true);
                mAccountHint.requestFocus();
                mExitBtn.setVisibility(View.VISIBLE);
                InputMethodManager imm =
                        (InputMethodManager) (mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mAccountHint, 0);
            }
        });
    }

    public boolean isCetifViewVisible() {
        // Reports whether the verification panel is currently visible.
        if (mCetificationView.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * The verification panel slides up in while the input panel slides up out, both over one
     * second. The input panel is set GONE only when the incoming animation ends, so both panels
     * are visible during the transition.
     */
    public void showCetifView() {
        mCetificationView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.trans_up_in);
        animation.setDuration(1000);
        mCetificationView.setAnimation(animation);
        Animation animation1 = AnimationUtils.loadAnimation(mContext, R.anim.trans_up_out);
        animation1.setDuration(1000);
        mInputView.setAnimation(animation1);
        mInputView.startAnimation(animation1);
        mCetificationView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mInputView.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Empties the code field and focuses it, leaving the account and password untouched.
     */
    public void clearCetifInputView() {
        mCetificationInputText.setText(null);
        mCetificationInputText.requestFocus();
    }

    /**
     * Re-enables the buttons disabled by a login click, leaving panels and text as they are.
     */
    public void closeLoadingView() {
        mLoginBtn.setClickable(true);
        mExitBtn.setClickable(true);
    }

    /**
     * Reverse of showCetifView: the input panel becomes visible at once and slides down in, while
     * the verification panel slides down out. When the outgoing animation ends, the verification
     * panel is hidden and focus returns to the account field.
     */
    public void closeCetifView() {
        mInputView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.trans_down_in);
        animation.setDuration(1000);
        mCetificationView.setAnimation(animation);
        Animation animation1 = AnimationUtils.loadAnimation(mContext, R.anim.trans_down_out);
        animation1.setDuration(1000);
        mCetificationView.setAnimation(animation1);
        mCetificationView.startAnimation(animation1);
        mInputView.startAnimation(animation);
        animation1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCetificationView.setVisibility(View.GONE);
                mAccountHint.setFocusable(true);
                mAccountHint.setFocusableInTouchMode(true);
                mAccountHint.requestFocus();
                mPasswordText.setFocusableInTouchMode(true);
            }
        });
    }

    public ImageView getCetifImageView() {
        return mCetificationImage;
    }

    public interface OnButtonListener {
        public void onLoginButtOnClicked(String auth, String psw, String cetification,
                boolean isShareInfo);

        public void onCetifButOnClicked();
    }

    public void setOnButtonListener(OnButtonListener aListener) {
        mListener = aListener;
    }

    /**
     * Slides the whole view out over one second and hides the keyboard immediately. When the
     * animation ends, resetView restores the input panel and the buttons, and then the view is
     * hidden and all three text fields are cleared.
     */
    public void finishView() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.trans_up_out);
        animation.setDuration(1000);
        mRootView.setAnimation(animation);
        mRootView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                resetView();
                mRootView.setVisibility(View.GONE);
                // Clearing the fields fires their watchers, which hide the clear icons.
                mAccountHint.setText(null);
                mPasswordText.setText(null);
                mCetificationInputText.setText(null);
                mExitBtn.setVisibility(View.GONE);
            }
        });
        InputMethodManager imm = (InputMethodManager) (mContext).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mAccountHint.getWindowToken(), 0);
    }

    /**
     * Returns to the plain input state without animation: input panel shown, verification panel
     * hidden, buttons clickable. Text fields are left as they are.
     */
    public void resetView() {
        mInputView.setVisibility(View.VISIBLE);
        mLoginBtn.setClickable(true);
        mExitBtn.setClickable(true);
        mInputView.clearAnimation();
        mCetificationView.setVisibility(View.GONE);
        mPasswordText.setFocusableInTouchMode(true);
    }
}
