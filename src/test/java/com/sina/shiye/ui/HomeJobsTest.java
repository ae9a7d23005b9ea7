package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static com.sina.shiye.ui.HomeScreen.tap;
import static com.sina.shiye.ui.HomeScreen.tile;
import static com.sina.shiye.ui.HomeScreen.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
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
		// It fetches the ads again too: still three, the fourth page keeps its bundled picture.
		waitFor(() -> adPager(activity).getAdapter() != ads);
		adPager(activity).setCurrentItem(4);
		HomeScreen.idle(500);
		assertEquals("64x28", size(shownAd(activity).getDrawable()));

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

	@Test
	public void tappingAnAdOpensItsLinkOrItsSection() throws Exception {
		home = HomeScreen.open();
		HomeActivity activity = home.get();
		waitFor(() -> size(shownAd(activity).getDrawable()).equals("160x120"));
		adPager(activity).setCurrentItem(1);
		shownAd(activity).performClick();
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://service.example/article/20001.html", link.getDataString());

		// The next one promotes section 1069, which opens through its section info.
		adPager(activity).setCurrentItem(2);
		shownAd(activity).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals("1069", server.requests("section_info").get(0).get("section_id"));
		assertEquals(ComposingActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("Technology", list.getStringExtra("name"));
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
