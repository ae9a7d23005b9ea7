/*
 * Drives a PullDownView with synthetic touch gestures and checks two things after each step: how
 * many times the update handle was called, and the top margin of the view's first child. A long
 * released pull should start exactly one update and leave that margin at 0. Further pulls start
 * nothing until endUpdate() restores the closed margin. A short pull restores the margin without
 * an update.
 */
package com.sina.shiye.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {

	private PullDownView mPullView;
	private int mUpdates;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mPullView = new PullDownView(activity);
		// The child is given LinearLayout.LayoutParams, and headerMargin() casts child 0's params
		// to that type, so any child 0 with other params would throw there.
		mPullView.addView(new ListView(activity), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mPullView.setUpdateHandle(new PullDownView.UpdateHandle() {
			@Override
			public void onUpdate() {
				mUpdates++;
			}
		});
		// Touches are only meaningful once the view has a size, so every test relies on this exact
		// 480x800 measure and layout running first.
		mPullView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		mPullView.layout(0, 0, 480, 800);
	}

	/**
	 * Sends one gesture: all four events share a downTime, starting at y=10, moving to 40, then to
	 * 10+distance and lifting there; pull(600) ends at 610 and pull(80) at 90.
	 */
	private void pull(float distance) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, 10);
		touch(down, MotionEvent.ACTION_MOVE, 40);
		touch(down, MotionEvent.ACTION_MOVE, 10 + distance);
		touch(down, MotionEvent.ACTION_UP, 10 + distance);
	}

	private void touch(long downTime, int action, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 100, y, 0);
		mPullView.dispatchTouchEvent(event);
		// The obtained event goes back to the pool once dispatched; the view must not keep it.
		event.recycle();
	}

	private int headerMargin() {
		return ((LinearLayout.LayoutParams) mPullView.getChildAt(0).getLayoutParams()).topMargin;
	}

	@Test
	public void releasedPullUpdatesUntilEndUpdate() {
		// The closed margin is captured rather than hard-coded, so the asserts hold whatever
		// header height the view computes.
		int closed = headerMargin();
		pull(600);
		assertEquals(1, mUpdates);
		assertEquals(0, headerMargin());

		// A pull during the update starts no second one.
		pull(600);
		assertEquals(1, mUpdates);

		// endUpdate() both closes the header back to the captured margin and lets the next long
		// pull count again, which the count of 2 confirms.
		mPullView.endUpdate();
		assertEquals(closed, headerMargin());
		pull(600);
		assertEquals(2, mUpdates);

		// The title-bar refresh goes through update() and reaches the same handle.
		mPullView.endUpdate();
		// update() starts the handle with no gesture, giving the third call and opening the header
		// to margin 0 just like a released pull.
		mPullView.update();
		assertEquals(3, mUpdates);
		assertEquals(0, headerMargin());
	}

	@Test
	public void shortPullClosesWithoutUpdate() {
		int closed = headerMargin();
		// An 80px pull, ending at y=90, is too short, so the margin returns to closed and the
		// handle is never called.
		pull(80);
		assertEquals(0, mUpdates);
		assertEquals(closed, headerMargin());
	}
}
