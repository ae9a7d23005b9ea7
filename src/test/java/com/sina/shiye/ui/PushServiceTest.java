/*
 * Sends push payloads to PushService and reads which screen the posted notification would open.
 * opened() runs the service on one payload and returns the intent saved in the notification's
 * PendingIntent, and the test compares that intent's target and extras for each push type.
 */
package com.sina.shiye.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which screen a push notification opens, by the push's type and display type. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

	/**
	 * Wraps the given extra JSON into a payload with appid 1015 and runs the service once on it.
	 * It then reads the notification posted under id Integer.MAX_VALUE and returns the intent
	 * inside its content PendingIntent. Every call reads that same id, so each read is expected to
	 * return the latest push.
	 */
	private static Intent opened(String extra) {
		Context app = RuntimeEnvironment.getApplication();
		Intent push = new Intent(app, PushService.class);
		push.putExtra(PushService.KEY_PAYLOAD, "{\"appid\":1015,\"extra\":" + extra + "}");
		Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(Integer.MAX_VALUE);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void eachPushTypeOpensItsScreen() {
		// Type "2" with displayType "photo" opens the picture list, with sectionId passed on as
		// "section_id" together with the name.
		Intent photos = opened("{\"type\":\"2\",\"content\":\"New photos\",\"sectionId\":\"105\",\"displayType\":\"photo\",\"name\":\"Pictures\"}");
		assertEquals(PushPicListActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals("105", photos.getStringExtra("section_id"));
		assertEquals("Pictures", photos.getStringExtra("name"));

		Intent section = opened("{\"type\":\"2\",\"content\":\"New stories\",\"sectionId\":\"1006\",\"displayType\":\"article\",\"name\":\"Headlines\"}");
		assertEquals(PushComposingActivity.class.getName(), section.getComponent().getClassName());

		// Type "1" carries no section and opens the home screen.
		Intent home = opened("{\"type\":\"1\",\"content\":\"Welcome back\"}");
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
	}
}
