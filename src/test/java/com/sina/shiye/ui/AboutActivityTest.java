/*
 * Builds AboutActivity through its full lifecycle and checks that the about_text1 view shows
 * exactly the about_text1 string resource.
 */
package com.sina.shiye.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.sina.shiye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void showsTheAboutText() {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(activity.getString(R.string.about_text1),
				((TextView) activity.findViewById(R.id.about_text1)).getText().toString());
	}
}
