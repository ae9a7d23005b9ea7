/*
 * Follows the app's start over a fresh install and a local gateway. The first launch shows the
 * guide and fetches the section list once. After the guide's finish button it opens home as a
 * guest, showing the served sections. A second launch skips the guide, and a splash paused and
 * stopped before its delay ends must start nothing. tearDown stops the server, then closes any
 * home screen.
 */
package com.sina.shiye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sina.shiye.R;

import java.util.List;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The start: launcher → splash → guide on first use → home with the gateway's sections. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		HomeScreen.freshInstall();
		server = GatewayServer.start();
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		HomeScreen.close(null);
	}

	@Test
	public void firstStartShowsTheGuideThenHomeWithTheServedSections() throws Exception {
		Activity splash = AppStart.launch();
		// Idling 3500 ms runs past the splash delay, so the guide is on screen and the first
		// section_list request has been made.
		AppStart.idle(3500);
		assertNotNull(splash.findViewById(R.id.guide_page));
		assertEquals(1, server.requests("section_list").size());

		((android.support.v4.view.ViewPager) splash.findViewById(R.id.guide_page)).setCurrentItem(3);
		// A short idle lets the pager settle on page 3 before its finish button is clicked.
		AppStart.idle(200);
		splash.findViewById(R.id.login_finish_btn).performClick();
		// startNext builds the activity the splash asked to start, which must be home in guest
		// state.
		Activity home = AppStart.startNext(splash);
		assertTrue(home instanceof HomeActivity);
		assertEquals("guest", home.getIntent().getStringExtra("state"));
		AppStart.idle(3000);
		List<String> shown = HomeScreen.texts(home.findViewById(R.id.host));
		assertTrue(shown.toString(), shown.contains("Headlines") && shown.contains("Photos"));

		Activity again = AppStart.launch();
		AppStart.idle(3500);
		// On the second launch the guide has been seen, so no guide_page view exists and home
		// follows directly.
		assertNull(again.findViewById(R.id.guide_page));
		assertTrue(AppStart.startNext(again) instanceof HomeActivity);

		// left within its three seconds, the splash opens nothing
		ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class, again.getIntent()).setup();
		// Pausing and stopping before the delay runs out must cancel the pending start, checked
		// after the same 3500 ms of idle.
		left.pause().stop();
		AppStart.idle(3500);
		assertNull(shadowOf(left.get()).getNextStartedActivity());
	}
}
