/*
 * Builds a feedback screen whose text box is prefilled with the app version, device maker and
 * model, Android release and network type, then sends the text in the background. The send button
 * reads the login state from WboardApplication: "guest" runs FeedBackAsyncTask with token 73,
 * which posts a FeedbackCommand, and any other state uses token 34 and WeiboStatusUpdateCommand. A
 * text watcher keeps a remaining-character counter against a 140 limit and disables sending when
 * the counter goes negative. The loading overlay is shown before each send and hidden again on
 * each result path; a Message result counts as success and closes the screen.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.service.AsyncLoginProcessor;
import com.sina.shiye.ui.views.LoginView;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.FeedbackCommand;
import com.sina.wboard.command.WeiboStatusUpdateCommand;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.UserServiceFeedbackPostInfo;
import com.sina.wboard.dataCenterDefine.WeiboUpdateParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 用户反馈
 *
 */
public class FeedBackActivity extends Activity implements AsyncLoginProcessor.onLoginFinishedListener {
	/**
	 * log tag
	 */
	private static final String TAG = "FeedBackActivity";

	private LayoutInflater mLayoutInflater;

	private View mHomeView;

	/**
	 * action bar部分
	 */
	private View mCancelButton;
	private Button mSendButton;

	/**
	 * 反馈内容相关部分
	 */
	private EditText mEditText;
	private TextView mCountView;
	private ImageView mDeleteButton;

	/**
	 * loading view
	 */
	private FrameLayout mLoadingView;

	/**
	 * login view
	 */
	private LoginView mLoginView;

	/**
	 * Login Processor
	 */
	private AsyncLoginProcessor mLoginProcessor;

	/**
	 * WboardApplication
	 */
	private WboardApplication mWboardApplication;

	/**
	 * 最大字数:140
	 */
	private static final int MAX_COUNT = 140;

	/**
	 * Handler
	 */
	private HomeAsyncHandler mHandler;

	/**
	 * Holds only the task started by sendWeibo; onDestroy cancels it if it is still running.
	 */
	private FeedBackAsyncTask mFeedBackAsyncTask;

	private int token;

	/**
	 * Compared with the literal "guest"; set in init to choose the prefilled text and read again
	 * on every send click.
	 */
	private String mLoginState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
		mLayoutInflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// The inflated root is kept so the same view can be handed to the login processor as its
		// parent.
		mHomeView = mLayoutInflater.inflate(R.layout.activity_feedback, null);
		setContentView(mHomeView);
		// Destroyed and set to null in onDestroy.
		mHandler = new HomeAsyncHandler(this);

		// The cast requires the application class to be WboardApplication, otherwise it throws
		// ClassCastException.
		mWboardApplication = (WboardApplication) getApplication();

		/**
		 * LoginProcessor
		 */
		mLoginProcessor = new AsyncLoginProcessor(FeedBackActivity.this, FeedBackActivity.this);

		// findViews must come first: init dereferences the views it looks up.
		findViews();
		init();

		mLoginProcessor.setParentView(mHomeView);
		mLoginProcessor.setOnLoginFinishedListener(FeedBackActivity.this);
	}

	/**
	 * findViewById returns null for an id missing from the layout, and init would then throw when
	 * it uses that field.
	 */
	private void findViews() {
		mCancelButton = findViewById(R.id.feedback_cancel);
		mSendButton = (Button) findViewById(R.id.feedback_send);

		mEditText = (EditText) findViewById(R.id.feedback_text);
		mCountView = (TextView) findViewById(R.id.feedback_count_text);
		mDeleteButton = (ImageView) findViewById(R.id.feedback_delete_button);

		mLoadingView = (FrameLayout) findViewById(R.id.feedback_loading_view);

		/**
		 * login view
		 */
		mLoginView = (LoginView) findViewById(R.id.feedback_login_view);
	}

	/**
	 * 将数据加入edittext属性
	 */
	private void init() {
		/**
		 * 机型，手机系统，网络环境
		 */
		String netState = "";
		// netState stays empty when offline, so the network part is left out; a connection that is
		// neither 2G nor 3G is reported as "WIFI".
		if (Util.isNetworkConnected(this)) {
			if (Util.is2gOr3g(this)) {
				if (Util.is3gNet(this)) {
					netState = getString(R.string.net_3g);
				} else {
					netState = getString(R.string.net_2g);
				}
			} else {
				netState = "WIFI";
			}
		}
		mLoginState = mWboardApplication.getLoginState();

		String text;

		if ("guest".equals(mLoginState)) {
			text = getString(R.string.weibo_feedback1_guest);
		} else {
			text = getString(R.string.weibo_feedback1);
		}

		// The fixed part ends with ", " so the optional network part follows it; on 3G, for
		// example, the net_3g string and a comma are appended.
		text += "1.1.0, " + getString(R.string.phone_model) + Build.MANUFACTURER + " " + Build.MODEL
				+ ", " + getString(R.string.phone_system) + "Android " + Build.VERSION.RELEASE + ", ";
		if (!netState.equals("")) {
			text += netState + ",";
		}

		mEditText.setText(text);
		// Puts the cursor after the prefilled details so the user types after them.
		mEditText.setSelection(text.length());

		// The initial counter trims and rounds up the same way as the watcher below.
		// For a length of 12.5 this shows 127 here and after the first edit.
		float preTextLength = TextUtils.getExactTextLength(text.trim());
		mCountView.setText(String.valueOf(MAX_COUNT - (int) Math.ceil(preTextLength)));

		mEditText.addTextChangedListener(new TextWatcher() {
			// Clickable follows blank text and enabled follows the limit, so blank text within the
			// limit leaves the button enabled but not clickable.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0 || TextUtils.isEmptyOrBlank(s.toString())) {
					mSendButton.setClickable(false);
				} else {
					mSendButton.setClickable(true);
				}

				float textLen = TextUtils.getExactTextLength(s.toString().trim());
				// Example: a trimmed exact length of 141.2 rounds up to 142, giving -2, which
				// turns the counter red and disables sending.
				int len = MAX_COUNT - (int) Math.ceil(textLen);
				mCountView.setText(String.valueOf(len));
				if (len < 0) {
					mSendButton.setEnabled(false);

					mCountView.setTextColor(Color.parseColor("#ff0000"));
				} else {
					mSendButton.setEnabled(true);

					mCountView.setTextColor(Color.parseColor("#c8c8c8"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clearing the text fires the watcher, which makes the send button not clickable.
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedBackActivity.this.mEditText.setText("");
				FeedBackActivity.this.mEditText.setSelection(0);
			}
		});

		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back animation is set after finish so the screen leaves with the reverse
				// transition.
				FeedBackActivity.this.finish();
				overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
			}
		});

		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read again at click time so a login completed on this screen takes the non-guest
				// path.
				mLoginState = mWboardApplication.getLoginState();
				// 先隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
				}
				// Shown before the network check; the offline branch and each empty-text or
				// failed-result path hide it again.
				mLoadingView.setVisibility(View.VISIBLE);
				if (Util.isNetworkConnected(getApplicationContext())) {
					// 游客发送到BBS，否则发送wboard微博
					if ("guest".equals(mLoginState)) {
						sendWeibo2BBS();
					} else {
						sendWeibo();
					}
				} else {
					mLoadingView.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getString(R.string.network_connection_error_retry),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// After 500 ms asks the input method to show the keyboard for the text box, then cancels
		// the timer so its thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
				timer.cancel();
			}
		}, 500);
	}

	/**
	 * 弹出登录界面
	 * 
	 * @param actionCode
	 * @param data
	 */
	public void showLoginView(int actionCode, Object data) {
		// Any state other than GONE means the login view is already up, so a second popup is not
		// opened.
		if (mLoginView.getVisibility() != View.GONE) {
			return;
		}
		mLoginProcessor.showPopWindow();
		mLoginProcessor.setActionCode(actionCode);
		mLoginProcessor.setActionData(data);
	}

	/**
	 * 发送到wboard
	 */
	private void sendWeibo() {
		String status = mEditText.getText().toString();
		// Only zero-length text is rejected here; blank text is blocked earlier by the button's
		// clickable state.
		if (status == null || status.length() == 0) {
			Toast.makeText(this, getString(R.string.feedback_weibo_empty), Toast.LENGTH_SHORT).show();
			mLoadingView.setVisibility(View.GONE);
		} else {
			Bundle data = new Bundle();
			data.putString("status", status);
			mFeedBackAsyncTask = new FeedBackAsyncTask(data);
			// Token 34 selects the WeiboStatusUpdateCommand branch in doInBackground.
			mFeedBackAsyncTask.execute(34);
		}
	}

	private void sendWeibo2BBS() {
		String status = mEditText.getText().toString();
		if (status == null || status.length() == 0) {
			Toast.makeText(this, getString(R.string.feedback_weibo_empty), Toast.LENGTH_SHORT).show();
			mLoadingView.setVisibility(View.GONE);
		} else {
			Bundle data = new Bundle();
			data.putString("status", status);
			FeedBackAsyncTask fbat = new FeedBackAsyncTask(data);
			// Token 73 selects the FeedbackCommand branch in doInBackground.
			fbat.execute(73);
		}
	}

	/**
	 * AsyncTask
	 * 
	 */
	public class FeedBackAsyncTask extends AsyncTask<Object, Object, Object> {
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
		 * the later read sees the value.
		 */
		private int token;
		private Bundle data;

		public FeedBackAsyncTask(Bundle data) {
			this.data = data;
		}

		protected Object doInBackground(Object... params) {
			// The first parameter must be an Integer; any token other than 34 or 73 leaves the
			// result null, which onPostExecute reports as a failure.
			token = (Integer) params[0];
			Object result = null;
			switch (token) {
			// 发送微博
			case 34: {
				WeiboStatusUpdateCommand wsuc = new WeiboStatusUpdateCommand(FeedBackActivity.this);
				WeiboUpdateParams inputData = new WeiboUpdateParams();
				inputData.setStatus(data.getString("status"));
				wsuc.initWithTarget(inputData);
				result = wsuc.getResult();
				break;
			}
			// 发送反馈
			case 73: {
				FeedbackCommand fbc = new FeedbackCommand(FeedBackActivity.this);
				UserServiceFeedbackPostInfo inputData = new UserServiceFeedbackPostInfo();
				inputData.setMessage(data.getString("status"));
				fbc.initWithTarget(inputData);
				result = fbc.getResult();
				break;
			}
			}
			return result;
		}

		protected void onPostExecute(Object result) {
			// A null result is reported as a failure and hides the loading view.
			if (null == result) {
				mLoadingView.setVisibility(View.GONE);
				Toast.makeText(FeedBackActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
				return;
			}

			switch (token) {
			case 34:
			case 73: {
				// Only a Message result counts as sent; any other non-null object shows the
				// failure toast and keeps the screen open.
				if (result instanceof Message) {
					Toast.makeText(FeedBackActivity.this, getString(R.string.send_ok), Toast.LENGTH_SHORT).show();
					FeedBackActivity.this.finish();
				} else {
					Toast.makeText(FeedBackActivity.this, getString(R.string.send_failed), Toast.LENGTH_SHORT).show();
				}
				// Runs after finish as well, so the overlay is cleared on both outcomes.
				mLoadingView.setVisibility(View.GONE);
				break;
			}
			default:
				break;
			}
		}

		protected void onCancelled() {
			super.onCancelled();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_back, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_back:
			onBack();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Starts HomeActivity with action "back_to_menu", raw flags 13, a "towhere" of "home" and the
	 * current time; this screen is not finished here.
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLoginView.getVisibility() == View.VISIBLE) {
				mLoginView.finishView();
				flag = true;
			}
		}
		return flag || super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLoginSuccessFinished(int actionCode, Object actionData) {
		// Only action code 104 shows a login-success toast; other codes are ignored.
		switch (actionCode) {
		case 104:
			Toast.makeText(this.getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only a task still running is cancelled, with interruption allowed.
		if (null != mFeedBackAsyncTask && mFeedBackAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mFeedBackAsyncTask.cancel(true);
		}

		// The listener is cleared before destroy, and the field is nulled so the handler is not
		// reused.
		mHandler.clearAsyncHandlerListener();
		mHandler.destroy();
		mHandler = null;
	}

}
