package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static com.sina.shiye.ui.HomeScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.util.Util;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A section's article list (ComposingActivity) as search opens it: rows, reading, load more, refresh. */
@RunWith(RobolectricTestRunner.class)
public class SectionListJobsTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		HomeScreen.freshInstall();
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Section 1965 (14 matches) as a tap on it in search opens it: its first page fetched, then the list. */
	private ComposingActivity openSports() {
		return Robolectric.buildActivity(ComposingActivity.class,
				HomeScreen.sectionList(ComposingActivity.class, "1965", "Sports", "text")).setup().get();
	}

	private static String title(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void theListShowsReadsLoadsMoreAndRefreshesWhenPulled() throws Exception {
		ComposingActivity activity = openSports();
		ListView list = (ListView) activity.findViewById(R.id.compose_listview);
		assertEquals("Sports", ((TextView) activity.findViewById(R.id.compose_title_text)).getText().toString());
		// The newest status with a picture heads the list, eleven rows follow.
		assertEquals("Round 14: River Rovers meet Old Town", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
		assertEquals("Round 13: East Park meet Harbour City", title(list, 1));
		assertEquals(13, list.getCount());

		// A row opens the reader with the list's order.
		HomeScreen.click(list, 1);
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("10313", read.getStringExtra("article_id"));
		assertEquals("10314", read.getStringArrayListExtra("article_list").get(0));

		// A guest's footer subscribes the section, then loads the older matches.
		TextView footer = (TextView) activity.findViewById(R.id.load_more_text);
		assertEquals(activity.getString(R.string.subscribe_section_for_more), footer.getText().toString());
		row(list, list.getCount() - 1).performClick();
		waitFor(() -> list.getCount() == 15);
		assertTrue(Util.getDefaultSections(activity).contains("1965"));
		assertEquals("Round 1: Hill United meet North Gate", title(list, 13));

		// No older match is left: the footer goes.
		row(list, list.getCount() - 1).performClick();
		waitFor(() -> activity.getString(R.string.no_data_update).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(14, list.getCount());

		// Pulling the list down asks for what is newer than the top status; a newer cover takes the
		// header, and the old header goes back to the top of the rows.
		server.publish("{\"id\":\"10315\",\"section\":\"1965\",\"time\":1349079000,\"author\":\"Lu Tao\",\"source\":\"Sports Desk\","
				+ "\"title\":\"Round 15: Lake Side meet Hill United\",\"text\":\"Match report of round 15.\",\"pics\":1}");
		int asked = server.requests("update").size();
		HomeScreen.pull(activity, list);
		waitFor(() -> server.requests("update").size() > asked);
		assertTrue(server.requests("update").get(asked).get("update_list").contains("\"since_id\":\"10314\""));
		waitFor(() -> !activity.findViewById(R.id.pull_to_refresh_progress).isShown());
		assertEquals("Round 15: Lake Side meet Hill United", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
		assertEquals("Round 14: River Rovers meet Old Town", title(list, 1));
		assertEquals(15, list.getCount());

		// A second cover sends the first back into the rows, shown with its thumbnail.
		server.publish("{\"id\":\"10316\",\"section\":\"1965\",\"time\":1349079600,\"author\":\"Lu Tao\",\"source\":\"Sports Desk\","
				+ "\"title\":\"Round 16: Old Town meet East Park\",\"text\":\"Match report of round 16.\",\"pics\":1}");
		HomeScreen.pull(activity, list);
		waitFor(() -> "Round 16: Old Town meet East Park".equals(((TextView) activity.findViewById(R.id.header_title)).getText().toString()));
		assertEquals("Round 15: Lake Side meet Hill United", title(list, 1));
		assertTrue(row(list, 1).findViewById(R.id.cover).isShown());
	}

	@Test
	public void loadMoreNeedsTheNetwork() throws Exception {
		ComposingActivity activity = openSports();
		ListView list = (ListView) activity.findViewById(R.id.compose_listview);
		activity.findViewById(R.id.compose_add_button).performClick();
		HomeScreen.idle(1000);
		HomeScreen.offline();
		int asked = server.requests("update").size();
		row(list, list.getCount() - 1).performClick();
		assertEquals(activity.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
		assertEquals(asked, server.requests("update").size());
		assertEquals(13, list.getCount());
	}
}
