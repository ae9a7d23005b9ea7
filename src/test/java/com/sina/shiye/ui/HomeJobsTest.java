package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static com.sina.shiye.ui.HomeScreen.tap;
import static com.sina.shiye.ui.HomeScreen.tile;
import static com.sina.shiye.ui.HomeScreen.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.sina.shiye.R;
import com.sina.shiye.ui.views.HdDragView;
import com.sina.shiye.ui.views.ScrollLayout;
import com.sina.wboard.dataCenterDefine.Status;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The guest's home grid: its sections, covers and ad gallery, and what a tap on them opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
	private GatewayServer server;
	private ActivityController<HomeActivity> home;

	@Before
	public void setUp() throws Exception {
		HomeScreen.freshInstall();
		server = GatewayServer.start();
	}

	@After
	public void tearDown() throws Exception {
		HomeScreen.close(home);
		server.stop();
	}

	/** The picture a view shows, by its size: the gateway's pictures are 160x120, the bundled ones smaller. */
	private static String size(Drawable d) {
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : "none";
	}

	private static ViewPager adPager(HomeActivity activity) {
		return ((HdDragView) ((ScrollLayout) activity.findViewById(R.id.scroll_view)).getChildAt(0)).getViewPager();
	}

	/** The ad the gallery shows now (the page its adapter made for the current item). */
	private static ImageView shownAd(HomeActivity activity) {
		try {
			Object adapter = adPager(activity).getAdapter();
			Method page = adapter.getClass().getMethod("getViewFromPosition", int.class);
			page.setAccessible(true);
			return (ImageView) ((View) page.invoke(adapter, adPager(activity).getCurrentItem())).findViewById(R.id.gallery_image);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void guestGridShowsDefaultSectionsCoversAndAdsAndOpensTappedSections() throws Exception {
		home = HomeScreen.open();
		HomeActivity activity = home.get();
		assertEquals(Arrays.asList("Headlines", "Photos", "Friends reading", "Subscribe"), tiles(activity));
		// The first ad is the gateway's picture, fetched into the gallery.
		waitFor(() -> size(shownAd(activity).getDrawable()).equals("160x120"));
		assertEquals("160x120", size(shownAd(activity).getDrawable()));

		// The refresh button fetches the covers of the shown sections.
		ImageView cover = (ImageView) tile(activity, "Headlines").findViewById(R.id.drag_image);
		assertEquals("48x36", size(cover.getDrawable()));
		Object ads = adPager(activity).getAdapter();
		activity.findViewById(R.id.refresh_button).performClick();
		waitFor(() -> size(cover.getDrawable()).equals("160x120"));
		assertEquals("160x120", size(cover.getDrawable()));
		// It fetches the ads again too: the last of the seven pages shows the gateway's picture.
		waitFor(() -> adPager(activity).getAdapter() != ads);
		adPager(activity).setCurrentItem(7);
		waitFor(() -> size(shownAd(activity).getDrawable()).equals("160x120"));
		assertEquals("160x120", size(shownAd(activity).getDrawable()));

		// A text section opens its article list with the gateway's statuses, a photo section the picture list.
		tap(activity, tile(activity, "Headlines"));
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComposingActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1006", list.getStringExtra("section_id"));
		assertEquals("10006", ((ArrayList<Status>) list.getSerializableExtra("list")).get(0).getId_());
		waitFor(() -> !activity.findViewById(R.id.fragment_base_title_loading_view).isShown());
		tap(activity, tile(activity, "Photos"));
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(PictureListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * A finger drawn two thirds of the banner's width to the left, then lifted, across its upper part:
	 * lower down, the home's side menu takes a sideways drag.
	 */
	private static void swipe(Activity activity, View v) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		float x = loc[0] + v.getWidth() * 5 / 6f, y = loc[1] + v.getHeight() / 4f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 4; step++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x - step * v.getWidth() / 6f, y, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x - v.getWidth() * 2 / 3f, y, 0));
		// the pager settles as the screen is redrawn
		for (int frame = 0; frame < 2; frame++) {
			HomeScreen.idle(600);
			activity.getWindow().getDecorView().draw(new Canvas());
		}
	}

	@Test
	public void eachAdPageSwipedToAndTappedOpensItsLinkOrItsSection() throws Exception {
		HomeScreen.forgetSections();
		home = HomeScreen.open();
		HomeActivity activity = home.get();
		// the banner's own timer held, so that only the finger moves it
		((HdDragView) ((ScrollLayout) activity.findViewById(R.id.scroll_view)).getChildAt(0)).stopTimerTask();
		waitFor(() -> size(shownAd(activity).getDrawable()).equals("160x120"));
		assertTrue(shownAd(activity).isShown() && shownAd(activity).getWidth() > 0);

		// two ads open their links, then five promoted sections open their lists
		String[] targets = {"http://service.example/article/20001.html", "http://service.example/article/10101.html",
				"Technology", "Video", "Sports", "Photos", "Headlines"};
		for (int page = 1; page <= 7; page++) {
			assertEquals(page, adPager(activity).getCurrentItem());
			tap(activity, shownAd(activity));
			waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent next = HomeScreen.started(activity);
			assertEquals(targets[page - 1], page <= 2 ? next.getDataString() : next.getStringExtra("name"));
			waitFor(() -> !activity.findViewById(R.id.fragment_base_title_loading_view).isShown());
			swipe(activity, adPager(activity));
		}
	}

	@Test
	public void withoutNetworkTheGridShowsTheBuiltInSections() throws Exception {
		HomeScreen.offline();
		home = HomeScreen.open();
		HomeActivity activity = home.get();
		assertEquals(Arrays.asList("Headlines", "Technology", "Photos", "Video", "Subscribe"), tiles(activity));
		assertEquals(activity.getString(R.string.network_connection_error_retry), ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("section_default").isEmpty());
	}
}
