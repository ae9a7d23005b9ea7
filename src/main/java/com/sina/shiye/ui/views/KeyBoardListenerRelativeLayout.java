/*
 * RelativeLayout that infers soft-keyboard visibility from changes in its own height and reports
 * them through an IMEListener. Each onSizeChanged posts a check to a Handler, so the check runs
 * after the current layout pass; the check compares the new and old heights, calls the listener if
 * one is set, and updates mState.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyBoardListenerRelativeLayout extends RelativeLayout{

	public static final int KEYBOARD_INIT = 0;
	public static final int KEYBOARD_HIDE = 1;
	public static final int KEYBOARD_SHOW = 2;
	
	private int mState = KEYBOARD_INIT;
	
	private Handler mUIHandler = new Handler();
	
	public KeyBoardListenerRelativeLayout(Context context) {
		super(context);
	}

	public KeyBoardListenerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				// Close fires only when the height grows by more than 100 px while the state is
				// SHOW; for example, 800 to 1200 reports close. Any shrink reports show whatever
				// the amount or the state.
				if (h > oldh && Math.abs(h - oldh) > 100 && mState == KEYBOARD_SHOW) {
					if (mListener != null) {
						mListener.onIMECloseFinished();
					}
					mState = KEYBOARD_HIDE;
				} else if (h < oldh) {
					if (mListener != null) {
						mListener.onIMEShowFinished();
					}
					mState = KEYBOARD_SHOW;
				}
			}
		});
	}
	
	public interface IMEListener{
		public void onIMEShowFinished();
		public void onIMECloseFinished();
	}
	
	private IMEListener mListener;
	public void setIMEListener(IMEListener aListener){
		mListener = aListener;
	}

	public void setKeyboardState(int state){
		mState = state;
	}
	
}
