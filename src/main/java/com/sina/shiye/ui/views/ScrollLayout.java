/*
 * Pages full-size children vertically: onMeasure gives every child exactly this view's size,
 * onLayout stacks them one height apart, and the scroll offset in whole heights selects the page.
 * onInterceptTouchEvent decides whether a gesture is a page drag, and onTouchEvent follows the
 * finger and picks the page on release. snapToScreen then animates there through the Scroller and
 * computeScroll. mCurScreen, copied into Configure, is the page the view is on or moving to.
 */
package com.sina.shiye.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.sina.shiye.util.Configure;

/**
 * 分页滚动: each child is one page of this view's size, stacked top to bottom. A vertical drag
 * moves the pages and snaps to the nearest one on release, or to the next one after a fling.
 * The current page and page count are kept in Configure, which the drag views read.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Pixels per second, since velocity is computed over 1000 ms; a release faster than this moves
	 * one page whatever distance was dragged.
	 */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * True while a gesture belongs to this view; it also stops onLayout from jumping the scroll
	 * back to the page in the middle of a drag.
	 */
	private boolean mIsBeingDragged;
	private OnViewScrollListener mListener;

	public ScrollLayout(Context context) {
		super(context);
		init(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewScrollListener(OnViewScrollListener aListener) {
		mListener = aListener;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
		Configure.setCountPages(getChildCount());
		// Only when no animation or drag is moving the scroll; otherwise a relayout would snap the
		// pages out from under the finger.
		if (mScroller.isFinished() && !mIsBeingDragged) {
			scrollTo(0, mCurScreen * height);
		}
	}

	/**
	 * Jumps to the page without animation or callbacks.
	 */
	public void setToScreen(int whichScreen) {
		mScroller.forceFinished(true);
		// Clamped to the valid pages; with no children, min gives -1 and max turns it into 0.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		Configure.setCurrentPage(mCurScreen);
		scrollTo(0, mCurScreen * getHeight());
	}

	/**
	 * Scrolls to the page: onViewScroll reports it at once, onViewScrollEnd when the scroll stops.
	 */
	public void snapToScreen(int whichScreen) {
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		Configure.setCurrentPage(mCurScreen);
		int delta = mCurScreen * getHeight() - getScrollY();
		// The duration in milliseconds equals the distance in pixels, so a full 800-pixel page
		// takes 800 ms.
		mScroller.startScroll(0, getScrollY(), 0, delta, Math.abs(delta));
		if (mListener != null) {
			mListener.onViewScroll(mCurScreen);
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			if (!mScroller.isFinished()) {
				postInvalidate();
			} else if (mListener != null) {
				mListener.onViewScrollEnd(mCurScreen);
			}
		}
	}

	/**
	 * Takes over a gesture that moves vertically more than the touch slop, unless a long press on
	 * a page has started an item drag (Configure.isStateScroll).
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = ev.getX();
			mLastMotionY = ev.getY();
			// A DOWN during a running snap is taken at once, so the user can catch the moving
			// pages.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mLastMotionX);
			float dy = Math.abs(ev.getY() - mLastMotionY);
			// Only a move steeper than it is wide counts; horizontal moves stay with the children.
			if (!mIsBeingDragged && dy > mTouchSlop && dy > dx && !Configure.isStateScroll()) {
				mIsBeingDragged = true;
				// Tracking restarts here so the pages do not jump by the slop distance when
				// onTouchEvent takes over.
				mLastMotionY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastMotionY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = (int) (mLastMotionY - ev.getY());
			mLastMotionY = ev.getY();
			int maxY = Math.max(0, (getChildCount() - 1) * getHeight());
			// Clamped between the first and last page, so dragging past either end moves nothing.
			scrollTo(0, Math.max(0, Math.min(getScrollY() + deltaY, maxY)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityY = mVelocityTracker.getYVelocity();
			// A positive velocity is a downward fling and goes to the previous page; a negative
			// one goes to the next.
			if (velocityY > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityY < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				int height = getHeight();
				// Otherwise the nearest page: with height 800 and scrollY 1300, (1300 + 400) / 800
				// = 2.
				snapToScreen(height > 0 ? (getScrollY() + height / 2) / height : 0);
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mIsBeingDragged = false;
			break;
		}
		return true;
	}

	public interface OnViewScrollListener {
		public void onViewScroll(int position);

		public void onViewScrollEnd(int position);
	}
}
