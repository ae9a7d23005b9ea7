package com.sina.shiye.ui.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that reports the soft keyboard: when the window resizes it smaller, the keyboard
 * has come up (the same rule as KeyBoardListenerRelativeLayout).
 */
public class ResizeFrameLayout extends FrameLayout {

	private Handler mUIHandler = new Handler();

	private IMEListener mListener;

	public ResizeFrameLayout(Context context) {
		super(context);
	}

	public ResizeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIMEListener(IMEListener aListener) {
		mListener = aListener;
	}

	@Override
	protected void onSizeChanged(int w, final int h, int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Posted so the listener runs after the current layout pass finishes.
		mUIHandler.post(new Runnable() {
			@Override
			public void run() {
				if (h < oldh && mListener != null) {
					mListener.onIMEShowFinished();
				}
			}
		});
	}

	public interface IMEListener {
		public void onIMEShowFinished();
	}
}
