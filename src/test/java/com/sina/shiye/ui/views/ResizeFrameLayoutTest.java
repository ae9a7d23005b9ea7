/*
 * Checks that ResizeFrameLayout calls its IMEListener only when a new layout is shorter than the
 * one before it, as when the soft keyboard opens. The first layout and a layout that grows again
 * report nothing.
 */
package com.sina.shiye.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResizeFrameLayoutTest {

	private int mShows;

	@Test
	public void shrinkingReportsKeyboardShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ResizeFrameLayout layout = new ResizeFrameLayout(activity);
		layout.setIMEListener(new ResizeFrameLayout.IMEListener() {
			public void onIMEShowFinished() {
				mShows++;
			}
		});
		// The first 800px layout only sets the baseline height; with nothing to compare against,
		// no show is reported.
		resize(layout, 800);
		assertEquals(0, mShows);
		resize(layout, 500);
		assertEquals(1, mShows);
		// Growing back (keyboard hidden) is not reported.
		resize(layout, 800);
		assertEquals(1, mShows);
	}

	/**
	 * Each resize measures and lays out at full width, then idles the main looper, so any callback
	 * the layout posted runs before the caller asserts.
	 */
	private void resize(View layout, int height) {
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, height);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
