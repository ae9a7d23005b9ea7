/*
 * Checks that TitleBar wires each of its four slot views to the matching BarClickListener method.
 * It also checks that setting a new right view detaches the one it replaces.
 */
package com.sina.shiye.ui.views;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TitleBarTest {

	@Test
	public void slotClicksReachTheirListenerMethod() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TitleBar bar = new TitleBar(activity);
		final StringBuilder clicks = new StringBuilder();
		bar.setBarClickListener(new TitleBar.BarClickListener() {
			public void onClickLeft() { clicks.append("L"); }
			public void onClickMiddle() { clicks.append("M"); }
			public void onClickRight() { clicks.append("R"); }
			public void onClickRight1() { clicks.append("1"); }
		});
		View left = new View(activity);
		View middle = new TextView(activity);
		View right = new View(activity);
		View right1 = new View(activity);
		bar.setLeft(left);
		bar.setMiddle(middle);
		bar.setRight(right);
		bar.setRight1(right1);
		// A new right view replaces the old one in its slot.
		View refresh = new View(activity);
		// The replaced right view is not clicked; it must end up with no parent, while the new
		// view takes its click handler.
		bar.setRight(refresh);

		left.performClick();
		middle.performClick();
		refresh.performClick();
		right1.performClick();
		// Each click appends one letter in order, so a slot wired to the wrong method or not wired
		// shows up as a changed or missing letter.
		assertEquals("LMR1", clicks.toString());
		assertEquals(null, right.getParent());
	}
}
