/*
 * Exercises ScrollLayout's vertical paging over three blank children in a 100x200 frame.
 * Programmatic snaps and jumps are checked, along with drag gestures with controlled timing.
 * Results are read from scrollY, getCurScreen(), the page counters kept in Configure, and a string
 * that records listener calls in order. finishScroll() moves the clock 2s ahead and calls
 * computeScroll(), so a running snap animation finishes in one step.
 */
package com.sina.shiye.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.sina.shiye.util.Configure;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScrollLayoutTest {

	private ScrollLayout mLayout;
	/**
	 * Reports are appended in call order as "scrollN " then "endN ", so a whole sequence is
	 * checked with one string compare.
	 */
	private final StringBuilder mReports = new StringBuilder();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		mLayout = new ScrollLayout(activity);
		for (int i = 0; i < 3; i++) {
			mLayout.addView(new View(activity));
		}
		mLayout.setOnViewScrollListener(new ScrollLayout.OnViewScrollListener() {
			public void onViewScroll(int position) { mReports.append("scroll" + position + " "); }
			public void onViewScrollEnd(int position) { mReports.append("end" + position + " "); }
		});
		mLayout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		// Pages are 200px tall, so page n rests at scrollY n*200; page 2 gives 400 and page 1
		// gives 200.
		mLayout.layout(0, 0, 100, 200);
	}

	private void finishScroll() {
		// Advancing the shadow clock past the animation's end lets one computeScroll() land on the
		// final position and fire the end report.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		mLayout.computeScroll();
	}

	@Test
	public void snapScrollsToPageAndReportsIt() {
		mLayout.snapToScreen(2);
		// The scroll report comes at once on snapToScreen(); the end report only arrives once
		// computeScroll() finishes the motion.
		assertEquals("scroll2 ", mReports.toString());
		finishScroll();
		assertEquals(400, mLayout.getScrollY());
		assertEquals("scroll2 end2 ", mReports.toString());
		assertEquals(2, mLayout.getCurScreen());
		assertEquals(2, Configure.getCurrentPage());
		assertEquals(3, Configure.getCountPages());

		// Past the last page it stays on the last one.
		mLayout.snapToScreen(7);
		// With three pages, a request for page 7 clamps to the last index, 2.
		assertEquals(2, mLayout.getCurScreen());

		// setToScreen() jumps without animation, so scrollY and Configure's page are 0 before any
		// computeScroll().
		mLayout.setToScreen(0);
		assertEquals(0, mLayout.getScrollY());
		assertEquals(0, Configure.getCurrentPage());
	}

	@Test
	public void slowDragSnapsToNearestPage() {
		long down = SystemClock.uptimeMillis();
		// Explicit event times spread the drag over 1.5s to keep it slow. The finger moves up
		// 120px of a 200px page, 60%, so page 1 is the nearest.
		touch(down, down, MotionEvent.ACTION_DOWN, 150);
		touch(down, down + 500, MotionEvent.ACTION_MOVE, 100);
		touch(down, down + 1000, MotionEvent.ACTION_MOVE, 30);
		touch(down, down + 1500, MotionEvent.ACTION_UP, 30);
		// The target page is chosen on release, before the animation runs.
		assertEquals(1, mLayout.getCurScreen());
		finishScroll();
		assertEquals(200, mLayout.getScrollY());
		assertEquals("scroll1 end1 ", mReports.toString());
	}

	@Test
	public void shortDragReturnsToCurrentPage() {
		long down = SystemClock.uptimeMillis();
		// Only 50px up, a quarter page, so the nearest page is still 0 and the layout scrolls
		// back.
		touch(down, down, MotionEvent.ACTION_DOWN, 150);
		touch(down, down + 500, MotionEvent.ACTION_MOVE, 120);
		touch(down, down + 1000, MotionEvent.ACTION_MOVE, 100);
		touch(down, down + 1500, MotionEvent.ACTION_UP, 100);
		finishScroll();
		assertEquals(0, mLayout.getCurScreen());
		assertEquals(0, mLayout.getScrollY());
	}

	private void touch(long downTime, long time, int action, float y) {
		MotionEvent event = MotionEvent.obtain(downTime, time, action, 50, y, 0);
		mLayout.dispatchTouchEvent(event);
		event.recycle();
	}
}
