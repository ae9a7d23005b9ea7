/*
 * Async results arrive through the HomeAsyncHandler callbacks, and the login-related tokens among
 * them are passed on to the login processor; the SSO result from onActivityResult goes the same
 * way. Subclasses supply initContentView and, through the listener interface they inherit,
 * onLoginSuccessFinished. A subclass that overrides the completion callbacks must call super, or
 * login will stop working.
 */
package com.sina.shiye.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.controller.ITaskListener;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.service.AsyncLoginProcessor;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.ui.views.TitleBar;

/**
 * The Activity twin of BaseTitleFragment: a title bar over the content view that
 * initContentView() returns, with the async handler, task controller and login processor the
 * screens share. The content is in place when onCreate returns, so subclasses can look their
 * views up right after super.onCreate.
 */
public abstract class BaseTitleActivity extends Activity implements TitleBar.BarClickListener,
		HomeAsyncHandler.AsyncHandlerListener, ITaskListener,
		AsyncLoginProcessor.onLoginFinishedListener {
	protected LayoutInflater mInflater;
	protected HomeAsyncHandler mHandler;
	protected Handler mUIHandler;
	protected TaskController mTaskController;
	protected TitleBar mTitleBar;
	protected View mTitleShadow;
	// 头部标题
	protected TextView mTitle;
	protected AsyncLoginProcessor mLoginProcessor;
	private View mAllView;
	private ViewGroup mContentView;

	/**
	 * Called once from onCreate; the returned view must not already have a parent, because it is
	 * added to the content container.
	 */
	protected abstract View initContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		mUIHandler = new Handler();
		mTaskController = TaskController.getInstance(this);
		// mHandler and mTaskController are set before initContentView runs, so content setup may
		// use them.
		mHandler = new HomeAsyncHandler(this);
		mHandler.setAsyncHandlerListener(this);

		mAllView = mInflater.inflate(R.layout.activity_base_title, null);
		setContentView(mAllView);
		// The title bar comes first: some initContentView() implementations hide it.
		mTitleBar = (TitleBar) findViewById(R.id.activity_base_title);
		mTitleBar.setBarClickListener(this);
		mTitleShadow = findViewById(R.id.title_bar_shadow);
		mContentView = (ViewGroup) findViewById(R.id.activity_base_content);
		mContentView.addView(initContentView());
		initTitle();

		// The login processor is made only after initContentView, so that method must not call
		// showLoginView, which would dereference a null mLoginProcessor.
		mLoginProcessor = new AsyncLoginProcessor(this, this);
		mLoginProcessor.setParentView(mAllView);
		mLoginProcessor.setOnLoginFinishedListener(this);
	}

	@Override
	protected void onDestroy() {
		// The listener is detached before the handler is destroyed, and both steps run before
		// super.onDestroy.
		mHandler.clearAsyncHandlerListener();
		mHandler.destroy();
		mLoginProcessor.Destroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to the SSO handler when the login processor has one; otherwise
		// nothing here reacts to it.
		if (mLoginProcessor.getSsoHandler() != null) {
			mLoginProcessor.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void initTitle() {
		mTitle = new TextView(this);
		mTitle.setTextColor(-1575430);
		mTitle.setTextSize(21.0F);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setShadowLayer(1.0F, 0.0F, 2.0F, -16553566);
		// setTitleMiddle later changes only this view's text and keeps the style set here.
		mTitleBar.setMiddle(mTitle);
	}

	/**
	 * 设置标题栏内容
	 */
	public void setTitleMiddle(String title) {
		mTitle.setText(title);
	}

	/**
	 * 设置左按钮view
	 */
	public void setLeftView(View view) {
		mTitleBar.setLeft(view);
	}

	/**
	 * 设置右按钮view
	 */
	public void setRightView(View view) {
		mTitleBar.setRight(view);
	}

	/**
	 * 创建返回按钮
	 */
	public void addLeftButton() {
		setLeftView(mInflater.inflate(R.layout.vw_titlebar_left, null));
	}

	/**
	 * Opens the login pop window; after login, onLoginSuccessFinished gets the action code and
	 * data back.
	 */
	public void showLoginView(int actionCode, Object data) {
		mLoginProcessor.showPopWindow();
		mLoginProcessor.setActionCode(actionCode);
		mLoginProcessor.setActionData(data);
	}

	@Override
	public void onClickLeft() {
		// The left button acts as back: it calls finish and plays the reverse transition.
		finish();
		overridePendingTransition(R.anim.activity_back_enter, R.anim.activity_back_exit);
	}

	@Override
	public void onClickMiddle() {
	}

	@Override
	public void onClickRight() {
	}

	@Override
	public void onClickRight1() {
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Object result) {
		// Tokens 14, 19, 35 and 36 go to the login processor, and all other tokens are ignored
		// here, so an override that handles its own tokens should call super.
		switch (token) {
		case 14:
		case 19:
		case 35:
		case 36:// 登录相关
			mLoginProcessor.activityOnQueryComplete(token, result);
			break;
		}
	}

	@Override
	public void onInsertComplete(int token, Object cookie, int result) {
	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {
		// Token 11 is the only update result the login processor receives, together with its
		// cookie.
		switch (token) {
		case 11:
			mLoginProcessor.activityOnUpdateComplete(token, cookie, result);
			break;
		}
	}

	@Override
	public void onDeleteComplete(int token, Object result) {
	}
}
