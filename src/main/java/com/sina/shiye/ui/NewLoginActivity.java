/*
 * Runs a login screen. init wires the account and password fields, their clear icons, the captcha
 * controls and both buttons. The login button checks the input, then passes the account, password
 * and any captcha reply to HomeAsyncHandler as query token 19. Results come back through
 * onQueryComplete: a LoginUser with status "1" is saved and broadcast, and a result goes back
 * through back2Result, while an ErrorMessage carrying a Captcha reveals the verification area and
 * loads its image. Captcha images come through getBitmap and TaskController, and OnTaskFinished
 * repeats getBitmap on the UI thread when an image task completes.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
 * Implements both listener interfaces so that one object receives HomeAsyncHandler query results
 * and GetImageTask completions.
 */
public class NewLoginActivity extends Activity implements
		HomeAsyncHandler.AsyncHandlerListener, ITaskListener {

	private static final String TAG = "LoginActivity";

	private String mActivityId; // 网络请求的Activity标签

	private AutoCompleteTextView mAccountHint;
	private ImageView mAccountClearIcon;
	private EditText mPasswordText;
	private ImageView mPswClearIcon;
	private Button mLoginBtn;
	private Button mRegisterBtn;
	private TaskController mTaskController;
	private Handler mUIHandler;
 
	private LayoutInflater mInflater;

	private View mLoginWindow_up = null;
	private View mLoginWindow_down = null;
	private View mLoginLoading = null;

	private View mCetificationView; // 验证信息区域

	private HomeAsyncHandler mHandler;

	private EditText mCetificationInputText; // 验证编辑框
	private ProgressBar mCetificationLoading;
	private ImageView mCetificationImage;
	private Button mCetificationText;
	/**
	 * Starts as an empty Captcha from init and is replaced when a login error or a captcha refresh
	 * returns one; a non-null cpt makes every later login also send the typed code.
	 */
	private Captcha mCaptcha;

	/**
	 * Suffixes from R.array.email_addrs_list; onTextChanged appends each one to the text typed
	 * before the last "@".
	 */
	private String[] mAutoHints; // 账号补全提示数组

	private Bundle mData; // 传递的数据
	private LoginUser mLoginUser;
	/**
	 * Read from the "requestCode" extra with 0 as the default; back2Result uses it to choose the
	 * result intent's target class.
	 */
	private int mRequestCode; // 请求码类型
	/**
	 * Only the guide finish button reads this; true sends query 36 and lets onQueryComplete open
	 * the home screen, false opens it directly.
	 */
	private boolean mCheckState = true; // 是否显示引导界面

	private WboardApplication mWboardApplication;

	/**
	 * 当view显示层级改变是，用来重新布局该界面，解决软键盘弹出时挡住视图的问题
	 */
	private ResizeFrameLayout mResizeView;

	private View mRootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = mInflater.inflate(R.layout.activity_login, null);
		setContentView(mRootView);
		// init only registers views and listeners, so reading the intent afterwards is fine;
		// nothing in init uses mRequestCode or mData.
		init();

		mRequestCode = getIntent().getIntExtra("requestCode", 0);
		// Whenever a requestCode extra was supplied this bundle is non-null, because it contains
		// that key.
		mData = getIntent().getExtras();

		// The cast requires the application class to be WboardApplication; it is read only in
		// onQueryComplete, after a user-started query.
		mWboardApplication = (WboardApplication) getApplication();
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

	private void init() {

		mLoginUser = new LoginUser();
		mCaptcha = new Captcha();
		mHandler = new HomeAsyncHandler(this);
		mHandler.setAsyncHandlerListener(this);
		mUIHandler = new Handler();
		// The hash code string tags every GetImageTask this screen creates, giving its image
		// requests a per-instance label.
		mActivityId = String.valueOf(this.hashCode());
		mTaskController = TaskController.getInstance(this);

		/**
		 * 注册监听，解决软键盘弹出时挡住视图的问题
		 */
		mResizeView = (ResizeFrameLayout) findViewById(R.id.resize_layout);
		// mCetificationView is assigned a few lines later, but this callback fires only after the
		// keyboard appears, by which time the field is set; focus then jumps to the code box if it
		// is visible.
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
		mAccountHint.setThreshold(1); // 输入1个字符时就弹出补全提示框
		mAccountHint.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, mAutoHints));
		mLoginWindow_up = findViewById(R.id.login_second_view);
		mLoginWindow_down = findViewById(R.id.login_forth_view);
		mLoginLoading = findViewById(R.id.login_loading);
		mAccountHint.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// onTextChanged runs before afterTextChanged and always shows the icon, so when
				// the text becomes empty it is shown and then hidden again here.
				if (s.toString().length() == 0)
					mAccountClearIcon.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (s.toString().length() == 0) {
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mAccountClearIcon.setVisibility(View.VISIBLE);
				// Restores the grey hint that the login click may have turned red for an empty
				// field.
				mAccountHint.setHint(R.string.sina_account);
				mAccountHint.setHintTextColor(0xffb9b9b9);

				String[] tmp = new String[mAutoHints.length];
				if (s.toString().contains("@")) {
					for (int i = 0; i < mAutoHints.length; i++) {
						tmp[i] = s.toString().substring(0,
								s.toString().lastIndexOf("@"))
								+ mAutoHints[i];
					}

					// A fresh adapter is built on every change that contains "@", so the
					// suggestions always follow the current prefix.
					mAccountHint.setAdapter(new ArrayAdapter<String>(
							getApplicationContext(),
							R.layout.vw_auto_complete_item, tmp));
				}
			}

		});
		mAccountHint.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The clear icon shows only while the field is focused and non-empty; losing focus
				// always hides it.
				if (hasFocus == true) {
					if (mAccountHint.getText().toString().length() != 0)
						mAccountClearIcon.setVisibility(View.VISIBLE);
					else
						mAccountClearIcon.setVisibility(View.GONE);
				} else {
					mAccountClearIcon.setVisibility(View.GONE);
				}
			}
		});
		mPasswordText = (EditText) findViewById(R.id.user_psw);
		mPasswordText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() == 0)
					mPswClearIcon.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPswClearIcon.setVisibility(View.VISIBLE);
				mPasswordText.setHintTextColor(0xffb9b9b9);
				mPasswordText.setHint(R.string.password);
			}
		});

		mPasswordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Same rule as the account field: the icon appears only when this field has focus
				// and holds text.
				if (hasFocus == true) {
					if (mPasswordText.getText().toString().length() != 0)
						mPswClearIcon.setVisibility(View.VISIBLE);
					else
						mPswClearIcon.setVisibility(View.GONE);
				} else {
					mPswClearIcon.setVisibility(View.GONE);
				}
			}
		});
		mRegisterBtn = (Button) findViewById(R.id.register_btn);
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri
						.parse("http://weibo.cn/dpool/ttt/h5/reg.php?from=YOUR_APP_ID@wm=3008");
				// ACTION_VIEW on the registration URL hands the page to whatever app handles web
				// links.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) NewLoginActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Both windows are asked to hide the keyboard because either field may hold it.
				imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0); // 强制隐藏键盘
				imm.hideSoftInputFromWindow(mAccountHint.getWindowToken(), 0);
				final Animation shake = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.shake);
				// One shake animation serves both fields; its start hides both clear icons and the
				// suggestion list, and its end dismisses the list once more.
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
				// With no network, only the settings dialog appears and the fields are not checked
				// at all.
				if (!Util.isNetworkConnected(getApplicationContext())) {
					showNetworkSetting();
				} else {

					String sCount = mAccountHint.getText().toString();
					// Each empty field is flagged and shaken on its own, so both can shake at
					// once; the request goes out only when both are non-empty.
					if (sCount.length() == 0) {
						mAccountHint.setHintTextColor(Color.RED);
						mAccountHint
								.setHint(getString(R.string.login_account_input_null));
						mAccountHint.startAnimation(shake);
					}
					String sPsw = mPasswordText.getText().toString();
					if (sPsw.length() == 0) {
						mPasswordText.setHintTextColor(Color.RED);
						mPasswordText
								.setHint(getString(R.string.login_password_input_null));
						mPasswordText.startAnimation(shake);
					}
					if (sCount.length() != 0 && sPsw.length() != 0) {

						// The fields stay unfocusable while the request runs; onQueryComplete
						// restores touch-mode focus for every token 19 result.
						mAccountHint.setFocusable(false);
						mPasswordText.setFocusable(false);

						mLoginUser.setUserAccount(sCount);
						mLoginUser.setPassWord(sPsw);

						Bundle data = new Bundle();
						data.putString("account", sCount);
						data.putString("psw", sPsw);
						// Captcha data is added only after a captcha has been received: cpt comes
						// from mCaptcha and code from what the user typed.
						if (mCaptcha.getCpt() != null) {
							data.putString("cpt", mCaptcha.getCpt());
							data.putString("code",
									mCetificationInputText.getText().toString());
						}
						// The spinner stays up until onQueryComplete hides it for token 19,
						// whether the result is success, error or null.
						mLoginLoading.setVisibility(View.VISIBLE);
						mHandler.startQuery(19, data); // 登录
					}
				}
			}
		});

		/**
		 * 300毫秒后弹出输入法
		 */
		final Timer timer = new Timer();
		// Runs on the Timer's own thread about 300 ms after init and toggles the keyboard;
		// cancelling the timer after this single run lets the thread end.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}
		}, 300);

		mAccountClearIcon = (ImageView) findViewById(R.id.user_account_clear);
		mAccountClearIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing with null fires the watcher, whose afterTextChanged then hides this
				// icon.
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
				// Token 35 asks for a new captcha; onQueryComplete stores it and loads its image.
				mHandler.startQuery(35, null);
				InputMethodManager imm = (InputMethodManager) NewLoginActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mPasswordText.getWindowToken(), 0); // 强制隐藏键盘
				imm.hideSoftInputFromWindow(mAccountHint.getWindowToken(), 0);
			}
		});
		mCetificationLoading = (ProgressBar) findViewById(R.id.cetify_image_loading);
		mCetificationImage = (ImageView) findViewById(R.id.cetify_image);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置网络
	 */
	public void showNetworkSetting() {
		// The dialog can be dismissed; the positive button opens the wireless settings screen and
		// the negative one just cancels.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(
				getApplicationContext().getString(
						R.string.network_error_without_network))
				.setCancelable(true)
				.setPositiveButton(
						getApplicationContext().getString(
								R.string.fragment_setting_title),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								startActivity(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS));
							}
						})
				.setNegativeButton(
						getApplicationContext().getString(
								R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		builder.show();
	}

	@Override
	public void onInsertComplete(int token, Object data, int result) {

	}

	@Override
	public void onQueryComplete(int token, Object requestData, Object result) {
		if (token == 19) { // 登录
			// Reached for every login result, so the fields become touchable again even on
			// failure.
			mAccountHint.setFocusableInTouchMode(true);
			mPasswordText.setFocusableInTouchMode(true);
			mLoginLoading.setVisibility(View.GONE);
			if (result != null) {
				if (result instanceof LoginUser) {
					// Only status "1" counts as success; any other LoginUser status shows a toast
					// and re-enables the fields.
					if (((LoginUser) result).getStatus().equals("1")) {
						// 登录成功
						mLoginUser.setUid(((LoginUser) result).getUid());
						mLoginUser.setScreenName(((LoginUser) result)
								.getScreenName());
						mLoginUser.setGsid(((LoginUser) result).getGsid());
						mLoginUser.setWeiboUser(((LoginUser) result)
								.getWeiboUser());

						// 存储登录信息
						Util.saveUser(this, mLoginUser);
						Util.setDataCenterUser(mLoginUser);

						Intent broadIntent = new Intent();
						broadIntent.setAction("login_success");
						sendBroadcast(broadIntent);
						mWboardApplication.setLoginState("user");

						// Finishes this screen with RESULT_OK once the user is stored, the
						// broadcast is sent and the login state is set.
						back2Result(Activity.RESULT_OK);
					} else {
						// 该登录账号没有关联微博账号
						Toast.makeText(getApplicationContext(),
								R.string.login_use_weibo_account,
								Toast.LENGTH_SHORT).show();
						mAccountHint.setFocusable(true);
						mPasswordText.setFocusable(true);
					}
				} else if (result instanceof ErrorMessage) {// 登录未成功，验证码或用户名错误

					mAccountHint.setFocusable(true);
					mPasswordText.setFocusable(true);
					// Only an error carrying a captcha changes the screen: the verification area
					// appears and mCaptcha is replaced, so the next login sends cpt and code.
					if (((ErrorMessage) result).getCaptcha() != null) {
						mCetificationView.setVisibility(View.VISIBLE);
						mCaptcha = ((ErrorMessage) result).getCaptcha();
						getBitmap(((ErrorMessage) result).getCaptcha()
								.getPic(), mCetificationImage);
					}
				}
			} else { // 网络错误
				// A null result is treated as a network failure and brings up the settings dialog.
				showNetworkSetting();
			}
		}
		if (token == 35) { // 验证码
			// The captcha spinner is hidden whatever comes back; a non-Captcha result leaves the
			// old captcha in place.
			mCetificationLoading.setVisibility(View.GONE);
			if (result != null) {
				if (result instanceof Captcha) {
					mCaptcha = (Captcha) result;
					getBitmap(mCaptcha.getPic(), mCetificationImage);
				}
			} else { // 网络错误
				showNetworkSetting();
			}

		}
		// 引导结束后进入首页
		if (token == 36) {
			// Token 36 comes only from the guide finish button when mCheckState is true.
			go2HomeActivity();
		}
	}

	@Override
	public void onUpdateComplete(int token, Object data, int result) {

	}

	@Override
	public void onDeleteComplete(int token, Object result) {

	}

	/**
	 * 显示引导信息
	 */
	private void showGuideView() {

		// Builds three image pages plus an inflated final page and replaces the whole content
		// view, so the login views are no longer shown.
		GuideScrollLayout scrollView = new GuideScrollLayout(this);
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

				if (mCheckState) {
					mHandler.startQuery(36, null);
				} else {
					go2HomeActivity();
				}
			}
		});
	}

	/**
	 * 进入首页
	 */
	private void go2HomeActivity() {
		// Opens HomeActivity and finishes this screen, so Back does not return to login.
		Intent intent = new Intent();
		intent.setClass(NewLoginActivity.this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 返回给各个界面结果
	 * 
	 * @param resultCode
	 */
	private void back2Result(int resultCode) {
		// Request code 100 copies the incoming extras and targets HomeActivity; 105 and 106 target
		// DetailPageActivity; any other code returns an empty intent. The result is set before
		// finish so the caller receives it.
		int code = mRequestCode;
		Intent backIntent = new Intent();
		switch (code) {
		case 100:
			backIntent.putExtras(mData);
			backIntent.setClass(this, HomeActivity.class);
			break;
		case 105:
		case 106:
			backIntent.setClass(this, DetailPageActivity.class);
			break;
		}
		setResult(resultCode, backIntent);
		finish();
	}

	private void getBitmap(String url, ImageView imageView) {
		// Each call builds a new GetImageTask tagged with mActivityId and this activity as its
		// listener; whatever bitmap TaskController returns is placed on the view at once.
		GetImageTask task = new GetImageTask(mActivityId, url, this);
		task.setListener(this);
		Bitmap b = mTaskController.getBitmapResource(task);
		imageView.setImageBitmap(b);
	}

	@Override
	public void OnTaskFinished(int stateCode, final ATask task, Object result) {
		// mUIHandler was created on the main thread in init, so the posted getBitmap call touches
		// the view there; it always reuses the finished task's URL and targets the captcha image.
		if (mUIHandler != null)
			mUIHandler.post(new Runnable() {
				@Override
				public void run() {
					getBitmap(task.getUrl(), mCetificationImage);
				}
			});
	}
}
