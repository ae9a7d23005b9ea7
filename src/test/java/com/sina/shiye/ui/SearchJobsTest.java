/*
 * Drives the navigator's search page against a local gateway server. For each test, setUp builds
 * the same state: a fresh install, a started server, an open home screen, and the search page
 * chosen from the menu. Both tests go through the search helper, then check three things: the
 * request the server logged, what the results list and toasts show, and which intents were
 * started. tearDown closes the home screen before it stops the server.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.util.Util;
import com.sina.wboard.dataCenterDefine.Status;

import java.util.ArrayList;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The search page of the navigator: a typed keyword, its sections, subscribing and opening one. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {
	/**
	 * Local gateway the app talks to; its requests(name) log lets a test read back the parameters
	 * the app sent.
	 */
	private GatewayServer server;
	private ActivityController<HomeActivity> home;
	private HomeActivity activity;

	@Before
	public void setUp() throws Exception {
		// Runs before the server and home screen start, so every test begins from first-run state.
		HomeScreen.freshInstall();
		server = GatewayServer.start();
		home = HomeScreen.open();
		activity = home.get();
		// The search box and button are looked up on the activity, so this page must be shown
		// before search is called.
		HomeScreen.menu(activity, R.id.navigator_head_search_view);
	}

	@After
	public void tearDown() throws Exception {
		HomeScreen.close(home);
		server.stop();
	}

	/**
	 * Typing and clicking happen at once, but results arrive later, so callers wait with waitFor
	 * before reading the list.
	 */
	private void search(String keyword) {
		((EditText) activity.findViewById(R.id.search_text)).setText(keyword);
		activity.findViewById(R.id.search_search_btn).performClick();
	}

	@Test
	public void aKeywordFindsSectionsToSubscribeAndOpen() throws Exception {
		search("sport");
		ListView results = (ListView) activity.findViewById(R.id.search_list_view);
		// More than one row is required, not just a non-empty list, because the list also counts
		// footer views even when nothing was found.
		waitFor(() -> results.getCount() > 1);
		// The first logged section_search request carries the typed keyword unchanged.
		assertEquals("sport", server.requests("section_search").get(0).get("keyword"));
		View sports = HomeScreen.row(results, 0);
		assertEquals("Sports", ((TextView) sports.findViewById(R.id.category_detail_item_title)).getText().toString());

		// A tap on the row, its + button showing, opens the section's list.
		HomeScreen.tapRow(results, "Sports");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComposingActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("1965", list.getStringExtra("section_id"));
		// The list activity receives its first page as a serialized ArrayList of Status, twelve
		// entries for this section.
		assertEquals(12, ((ArrayList<Status>) list.getSerializableExtra("list")).size());

		// A tap on its + button subscribes it.
		HomeScreen.tap(activity, results.getChildAt(0).findViewById(R.id.category_detail_item_btn));
		// The subscription is saved at once, while the disabled + button is only checked after a
		// second of idle time lets the row redraw.
		assertTrue(Util.getDefaultSections(activity).contains("1965"));
		HomeScreen.idle(1000);
		assertFalse(HomeScreen.row(results, 0).findViewById(R.id.category_detail_item_btn).isEnabled());
	}

	@Test
	public void anEmptyOrUnknownKeywordFindsNothing() throws Exception {
		search("");
		// An empty keyword is refused on the device: a toast appears and no section_search request
		// reaches the server.
		assertEquals(activity.getString(R.string.search_text_null), ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("section_search").isEmpty());

		search("zeppelin");
		// After the no-result toast the list holds only its footer views, so getCount equals
		// getFooterViewsCount.
		waitFor(() -> activity.getString(R.string.search_result_null).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(activity.getString(R.string.search_result_null), ShadowToast.getTextOfLatestToast());
		ListView results = (ListView) activity.findViewById(R.id.search_list_view);
		assertEquals(results.getFooterViewsCount(), results.getCount());
	}
}
