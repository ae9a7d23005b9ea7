/*
 * Wraps each subclass's content view in a shared layout that has a TitleBar, a shadow strip and a
 * full-cover loading view, and lets subclasses fill the bar's left, middle and right slots.
 * onCreateView inflates the layout, inserts the view returned by initContentView, finds the bar
 * and puts a freshly styled title TextView in the middle. Bar clicks come back through
 * BarClickListener and are forwarded to a NavigatorButtonClickListener, which falls back to the
 * host activity when none was set. A HomeAsyncHandler reports to this fragment from
 * onActivityCreated until onDestroy clears and destroys it. The slot setters read mAllView, so
 * they work only after onCreateView.
 */
package com.sina.shiye.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.service.HomeAsyncHandler;
import com.sina.shiye.ui.views.TitleBar;

public abstract class BaseTitleFragment extends Fragment implements
		TitleBar.BarClickListener, HomeAsyncHandler.AsyncHandlerListener {
	private static final String TAG = "BaseTitleFragment";
	protected LayoutInflater mInflater;
	protected View mAllView;
	protected TitleBar mTitleBar;
	protected HomeAsyncHandler mHandler;
	// 头部标题
	protected TextView mTitle;
	protected ViewGroup mContentView;
	protected View mRootView;
	protected NavigatorButtonClickListener mListener;
	/** 返回按钮 */
	protected ImageButton mBackButton;
	/** 好友按钮 */
	protected ImageButton mRightButton;
	protected View mNavigatorView;
	protected View mFriendView;
	protected View mTitleBarShadow;
	/** 刷新按钮 */
	protected Button mRefreshButton;
	/** 全局loading view */
	protected View mSectionLoadView;

	/**
	 * Called by onCreateView; its result becomes mRootView and replaces whatever sits in the
	 * content container.
	 */
	protected abstract View initContentView();

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Created here, so mHandler stays null until the activity exists; onDestroy dereferences
		// it without a check.
		mHandler = new HomeAsyncHandler(getActivity());
		mHandler.setAsyncHandlerListener(this);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mAllView = mInflater.inflate(R.layout.fragment_base_title, container,
				false);

		mContentView = (ViewGroup) mAllView
				.findViewById(R.id.fragment_base_content);
		mTitleBarShadow = mAllView.findViewById(R.id.title_bar_shadow);
		mSectionLoadView = mAllView
				.findViewById(R.id.fragment_base_title_loading_view);
		// The empty listener makes the loading view consume clicks, so while it is visible the
		// views beneath it get no taps.
		mSectionLoadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// do nothing, just for blocking the view clicking
			}
		});

		mRootView = initContentView();
		addContentView(mRootView);

		initTitleBar();
		initTitle();

		// initTitle must run first, or mTitle is null and setTitleMiddle(View) leaves the middle
		// slot empty.
		setTitleMiddle(mTitle);

		return mAllView;
	}

	public void onDestroy() {
		// The listener is cleared before destroy so no later callback reaches this fragment.
		mHandler.clearAsyncHandlerListener();
		mHandler.destroy();
		mHandler = null;
		super.onDestroy();
	}

	protected void addContentView(View contentView) {
		// Replacing rather than appending keeps one content child, so a second call swaps the
		// content.
		if (mContentView.getChildCount() > 0) {
			mContentView.removeAllViews();
		}

		mContentView.addView(contentView);
	}

	protected void setNavigatorButtonClickListener(
			NavigatorButtonClickListener aListener) {
		mListener = aListener;
	}

	/**
	 * 设置左按钮view和响应事件
	 */
	public void setNavigatorView(View view) {
		// Lazy lookup lets this run before onCreateView reaches initTitleBar, but mAllView must
		// already be inflated.
		if (mTitleBar == null) {
			initTitleBar();
		}
		if (view != null) {
			mNavigatorView = view;
			// Tags mark the slot of each view: 1 left, 2 middle, 3 right, 4 second right.
			view.setTag(1);
			mTitleBar.setLeft(view);
		}
	}
    public void setNavigatorView(int resourceId) {
        // Changes the image only after addLeftButton has created mBackButton; otherwise nothing
        // happens.
        if (mBackButton != null) {
        	mBackButton.setImageResource(resourceId);
        }
    }
	/**
	 * 设置朋友圈view和响应事件
	 */
	public void setFriendView(View view) {
		if (mTitleBar == null) {
			initTitleBar();
		}
		if (view != null) {
			mFriendView = view;
			view.setTag(3);
			mTitleBar.setRight(view);
		}
	}
    public void setFriendView(int resourceId) {
        if (mRightButton != null) {
        	mRightButton.setImageResource(resourceId);
        }
    }
	/**
	 * 设置刷新按钮文字
	 */
	public void setRefreshView(int resourceId) {
		if (mRefreshButton != null) {
			mRefreshButton.setText(resourceId) ;
		}
	}

	/**
	 * 设置标题栏内容
	 */
	public void setTitleMiddle(String title) {

		if (mTitle != null) {
			mTitle.setText(title);
		}
	}
	/**
	 * mTitleBarShadow is assigned in onCreateView, so this must not be called earlier.
	 */
	public void closeTitleBarShow(){
		mTitleBarShadow.setVisibility(View.GONE) ;
	}
	/**
	 * 设置标题view和响应事件
	 */
	public void setTitleMiddle(View view) {
		if (mTitleBar == null) {
			initTitleBar();
		}
		if (view != null) {
			view.setTag(2);
			mTitleBar.setMiddle(view);
		}
	}

	private void initTitleBar() {
		mTitleBar = (TitleBar) mAllView.findViewById(R.id.fragment_base_title);
		mTitleBar.setBarClickListener(this);
	}

	/**
	 * 创建左按钮view
	 */
	public void addLeftButton() {
		initBackButton();

		// setNavigatorView places the new button in the left slot and tags it 1.
		setNavigatorView(mBackButton);
	}

	/**
	 * 创建返回按钮
	 */
	private void initBackButton() {
		mBackButton = new ImageButton(getActivity());
		mBackButton.setBackgroundResource(R.drawable.navigationbar_sidebar);
	}

	private void initTitle() {
		mTitle = new TextView(getActivity());
		mTitle.setTextColor(-1575430);
		mTitle.setTextSize(21.0F);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setShadowLayer(1.0F,
				0.0F,
				2.0F,
				-16553566);
	}

	/**
	 * 创建右按钮view
	 */
	public void addRightView() {
		mRightButton = new ImageButton(getActivity());
		mRightButton.setBackgroundResource(R.drawable.navigationbar_friends_btn);

		setFriendView(mRightButton);
	}
	/**
	 * 创建右1按钮view
	 */
	public void addRightView1() {
		ImageButton view =  new ImageButton(getActivity());
		view.setBackgroundResource(R.drawable.navigationbar_sidebar);

		if (mTitleBar == null) {
			initTitleBar();
		}
		if (view != null) {
			view.setTag(4);
			mTitleBar.setRight1(view);
		}
	}
	/**
	 * 创建右侧刷新view
	 */
	public void addRighRefreshView() {
		initRefreshButton();
		// The refresh button takes the same right slot as the friend button, and setFriendView
		// also stores it as mFriendView.
		setFriendView(mRefreshButton);
	}

	/**
	 * 创建刷新按钮
	 */
	private void initRefreshButton() {
		mRefreshButton = new Button(getActivity());
		mRefreshButton.setBackgroundResource(R.drawable.title_button_bg);
		mRefreshButton.setText(R.string.title_refresh);
	}

	@Override
	public void onClickRight1() {
	}
	public void onClickRight() {

		if (mListener == null) {
			// With no listener set, the host activity is cast to NavigatorButtonClickListener.
			mListener = (NavigatorButtonClickListener) getActivity();
		}
		mListener.onFriendButtonClick();
	}

	@Override
	public void onClickLeft() {
		try {
			// While SettingFragment.isClearCaching is true, left clicks are ignored.
			if(!SettingFragment.isClearCaching){
				if (mListener == null) {
					mListener = (NavigatorButtonClickListener) getActivity();
				}
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden first; the navigator callback then runs 200 ms later
				// through a Handler on the current thread's looper.
				imm.hideSoftInputFromWindow(mTitleBar.getWindowToken(), 0);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mListener.onNavigatorButtonClick();
					}
				}, 200);
			}
		} catch (Exception e) {
			// Any failure here, including a failed cast, is only printed, so the click has no
			// effect.
			e.printStackTrace();
		}
	}

	@Override
	public void onClickMiddle() {

	}

	public interface NavigatorButtonClickListener {
		public void onNavigatorButtonClick();

		public void onFriendButtonClick();
	}

	/**
	 * must be called in UI thread
	 */
	public boolean isSectionLoadViewVisible() {
		// Null before onCreateView, which is reported as not visible.
		if (mSectionLoadView != null) {
			return mSectionLoadView.getVisibility() == View.VISIBLE;
		} else {
			return false;
		}
	}
}
