/*
 * Holds four container slots found in the inflated layout. setLeft, setMiddle, setRight and
 * setRight1 each put one view into a slot, and the bar becomes that view's click listener. onClick
 * finds the tapped slot from the view's parent and calls the matching listener method, so routing
 * depends on the view sitting directly inside its slot.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sina.shiye.R;

/**
 * 标题栏: four slots (left, middle, right, right1) from vw_generic_title. A view placed in a slot
 * reports its clicks to the BarClickListener method of that slot.
 */
public class TitleBar extends RelativeLayout implements View.OnClickListener {

	private ViewGroup mLeftView;
	private ViewGroup mMiddleView;
	private ViewGroup mRightView;
	private ViewGroup mRight1View;
	private BarClickListener mListener;

	public TitleBar(Context context) {
		super(context);
		init(context);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.vw_generic_title, this);
		mLeftView = (ViewGroup) findViewById(R.id.fl_title_left);
		mMiddleView = (ViewGroup) findViewById(R.id.fl_title_middle);
		mRightView = (ViewGroup) findViewById(R.id.fl_title_right);
		mRight1View = (ViewGroup) findViewById(R.id.fl_title_right1);
	}

	public void setBarClickListener(BarClickListener aListener) {
		mListener = aListener;
	}

	public void setLeft(View view) {
		setSlotView(mLeftView, view);
	}

	public void setMiddle(View view) {
		setSlotView(mMiddleView, view);
	}

	public void setRight(View view) {
		setSlotView(mRightView, view);
	}

	public void setRight1(View view) {
		setSlotView(mRight1View, view);
	}

	/**
	 * The view replaces whatever the slot held and is centred in it, keeping its own size when it
	 * has layout params.
	 */
	private void setSlotView(ViewGroup slot, View view) {
		// Any earlier content of the slot is removed, so the slot shows only the latest view set.
		slot.removeAllViews();
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// A view with no layout params, such as one built in code, wraps its content.
		int width = params != null ? params.width : LayoutParams.WRAP_CONTENT;
		int height = params != null ? params.height : LayoutParams.WRAP_CONTENT;
		slot.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
		// This replaces any click listener the caller had set on the view.
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before setBarClickListener are ignored.
		if (mListener == null) {
			return;
		}
		// Compared by identity with the four slots; a view whose parent is none of them is
		// ignored.
		Object slot = v.getParent();
		if (slot == mLeftView) {
			mListener.onClickLeft();
		} else if (slot == mMiddleView) {
			mListener.onClickMiddle();
		} else if (slot == mRightView) {
			mListener.onClickRight();
		} else if (slot == mRight1View) {
			mListener.onClickRight1();
		}
	}

	public interface BarClickListener {
		public void onClickLeft();

		public void onClickMiddle();

		public void onClickRight();

		public void onClickRight1();
	}
}
