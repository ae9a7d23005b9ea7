/*
 * Builds a small BaseTitleActivity subclass whose content is one TextView. It checks that the
 * content is in the layout, that a view set as the right view sends its click to onClickRight, and
 * that the button addLeftButton adds finishes the activity.
 */
package com.sina.shiye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseTitleActivityTest {

	/**
	 * Only rightClicks records anything; the task and login callbacks are left empty.
	 */
	public static class TitleScreen extends BaseTitleActivity {
		int rightClicks;

		@Override
		protected View initContentView() {
			TextView content = new TextView(this);
			// The id lets the test find the content inside the layout the base class builds.
			content.setId(R.id.pic_detail_title);
			return content;
		}

		@Override
		public void onClickRight() {
			rightClicks++;
		}

		public void OnTaskFinished(int code, ATask task, Object data) {
		}

		public void onLoginSuccessFinished(int actionCode, Object actionData) {
		}
	}

	@Test
	public void contentIsInPlaceAndTitleBarClicksReachTheScreen() {
		TitleScreen screen = Robolectric.buildActivity(TitleScreen.class).setup().get();
		assertTrue(screen.findViewById(R.id.pic_detail_title) != null);

		View refresh = new View(screen);
		screen.setRightView(refresh);
		refresh.performClick();
		assertEquals(1, screen.rightClicks);

		// addLeftButton's button is taken as the first child of fl_title_left, which is clicked
		// next.
		screen.addLeftButton();
		assertFalse(screen.isFinishing());
		((ViewGroup) screen.findViewById(R.id.fl_title_left)).getChildAt(0).performClick();
		assertTrue(screen.isFinishing());
	}
}
