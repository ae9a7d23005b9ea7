/*
 * Reads the activities the installed package declares and creates each one under Robolectric. It
 * collects an activity when its creation fails with a missing resource or an inflation error
 * anywhere in the cause chain. Any other failure is ignored, so an activity that throws for
 * another reason still passes.
 */
package com.sina.shiye;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.InflateException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every activity the manifest declares is created without a missing resource or a bad layout. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

	@Test
	@SuppressWarnings("unchecked")
	public void everyActivityFindsItsResources() throws Exception {
		ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.sina.shiye", PackageManager.GET_ACTIVITIES).activities;
		List<String> broken = new ArrayList<String>();
		for (ActivityInfo info : activities) {
			try {
				Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name)).create();
			} catch (Throwable t) {
				// Walks the whole cause chain, so a NotFoundException wrapped in another exception
				// still counts; the break keeps one entry per activity.
				for (Throwable c = t; c != null; c = c.getCause()) {
					if (c instanceof Resources.NotFoundException || c instanceof InflateException) {
						broken.add(info.name + ": " + c);
						break;
					}
				}
			}
		}
		// Also requires more than 20 activities, so a manifest that yields few cannot pass with an
		// empty broken list; the message shows the count and every broken entry.
		assertTrue(activities.length + " activities; " + broken, activities.length > 20 && broken.isEmpty());
	}
}
