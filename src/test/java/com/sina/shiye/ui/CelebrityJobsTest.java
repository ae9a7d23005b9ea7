/*
 * Opens HomeActivity through HomeScreen.home and shows the navigator's celebrity list, with a
 * local GatewayServer per test. One test follows a celebrity to their sections and on to a
 * section's video list. The other shows the list still loads once the gateway is gone. tearDown
 * clears remembered sections through HomeScreen.forgetSections and stops the server unless a test
 * already did.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static com.sina.shiye.ui.HomeScreen.home;
import static com.sina.shiye.ui.HomeScreen.started;
import static com.sina.shiye.ui.HomeScreen.tapRow;
import static com.sina.shiye.ui.HomeScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.sina.shiye.R;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Celebrity pages: the navigator's celebrity list, a celebrity's sections, a section's list. */
@RunWith(RobolectricTestRunner.class)
public class CelebrityJobsTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		HomeScreen.forgetSections();
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Each call opens the menu's celebrity entry again and looks the list up inside the host view,
	 * so it sees what the menu shows at that moment.
	 */
	private static ListView celebrities(HomeActivity home) {
		HomeScreen.menu(home, R.id.navigator_head_famous_view);
		return (ListView) home.findViewById(R.id.host).findViewById(R.id.celebrity_list_view);
	}

	@Test
	public void aCelebrityOpensTheirSectionsAndASectionItsList() throws Exception {
		HomeActivity home = home(null);
		ListView list = celebrities(home);
		waitFor(() -> texts(list).contains("Daily Lens"));
		assertTrue(texts(list).contains("A photo desk"));
		tapRow(list, "Daily Lens");
		// HomeScreen.started gives the intent the tap asked for; the detail activity is then built
		// from it, as Android would.
		Intent open = started(home);
		assertEquals(CelebrityDetailActivity.class.getName(), open.getComponent().getClassName());

		CelebrityDetailActivity celebrity = Robolectric.buildActivity(CelebrityDetailActivity.class, open).setup().get();
		ListView sections = (ListView) celebrity.findViewById(R.id.activity_celebrity_detail_list_view);
		// Rows ending in " subscribers" show the celebrity's sections have loaded.
		waitFor(() -> texts(sections).stream().anyMatch(t -> t.endsWith(" subscribers")));
		assertTrue(texts(celebrity.getWindow().getDecorView()).contains("Daily Lens's sections"));
		// Headlines is left out of celebrity pages.
		assertFalse(texts(sections).contains("Headlines"));
		// A row whose section is not subscribed yet, its + button showing.
		tapRow(sections, "Video");
		waitFor(() -> shadowOf(celebrity).peekNextStartedActivity() != null);
		Intent video = started(celebrity);
		assertEquals(VideoListActivity.class.getName(), video.getComponent().getClassName());
		// The Video row's section id 1638 travels in the intent, and the server saw an update
		// request whose update_list names it.
		assertEquals("1638", video.getStringExtra("section_id"));
		assertTrue(server.requests("update").stream().anyMatch(r -> r.get("update_list").contains("\"1638\"")));
	}

	@Test
	public void withoutTheGatewayTodaysCelebritiesAreShown() throws Exception {
		ListView list = celebrities(home(null));
		waitFor(() -> texts(list).contains("Daily Lens"));
		// With the list loaded once, the server is stopped and the field cleared so tearDown skips
		// it; a second home still shows the celebrity and its description.
		server.stop();
		server = null;

		ListView again = celebrities(home(null));
		waitFor(() -> texts(again).contains("Daily Lens"));
		assertTrue(texts(again).contains("A photo desk"));
	}
}
