/*
 * Checks the video section's list screen against a local gateway. The gateway starts with two
 * clips, and before the screen opens it is given twelve more, numbered 3 to 14. One test walks the
 * whole sequence: first load, pull to refresh, loading more from the footer, opening a clip in the
 * reader, and a final pull with nothing new. Counts are read from the adapter, while titles and
 * clicks use the child views currently laid out.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.util.Util;

import java.util.Arrays;
import java.util.LinkedList;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoListJobsTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads a laid-out child view, so row is an index among visible children, not an adapter
	 * position.
	 */
	private static String title(ListView rows, int row) {
		return ((TextView) rows.getChildAt(row).findViewById(R.id.iv_pciture_item_titleText1)).getText().toString();
	}

	@Test
	public void refreshLoadMoreAndOpenAClip() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the Video tile opened from home, the section subscribed, while the gateway holds 2 clips
		Util.saveSubscribedSectionList(context, "guest", new LinkedList<String>(Arrays.asList("1006", "1638")));
		Intent intent = HomeScreen.sectionList(VideoListActivity.class, "1638", "Video", "video");
		for (int i = 3; i <= 14; i++) {
			// Ids are padded to five digits: i=3 gives "30003" and i=14 gives "30014"; time rises
			// with i, so Clip 14 is the newest.
			server.publish("{\"id\":\"300" + (i < 10 ? "0" : "") + i + "\",\"section\":\"1638\",\"time\":" + (1349070000 + i)
					+ ",\"author\":\"Clip Desk\",\"source\":\"Clip Desk\",\"title\":\"Clip " + i + "\",\"text\":\"A short clip.\",\"video\":true}");
		}

		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class, intent).setup().get();
		ListView rows = (ListView) activity.findViewById(R.id.video_list_view);
		// Waits for both the adapter count and the laid-out children, since title reads child
		// views.
		waitFor(() -> rows.getAdapter().getCount() == 2 && rows.getChildCount() == 2);
		assertEquals("Kite festival from the air", title(rows, 0));

		// pulled down: the twelve new clips replace the list and the header closes
		HomeScreen.pull(activity, rows);
		waitFor(() -> rows.getAdapter().getCount() == 7);
		assertEquals("Clip 14", title(rows, 0));
		assertEquals(View.GONE, activity.findViewById(R.id.pull_to_refresh_progress).getVisibility());

		// the footer loads the older ones
		View footer = activity.findViewById(R.id.generic_loading_bar);
		assertEquals("Load more", ((TextView) footer.findViewById(R.id.loading)).getText().toString());
		footer.performClick();
		waitFor(() -> rows.getAdapter().getCount() == 8);
		assertEquals(3, server.requests("update").size());

		// a cell opens the reader with the list's articles in its order
		rows.getChildAt(0).findViewById(R.id.rl_pic_item2).performClick();
		Intent read = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("30013", read.getStringExtra("article_id"));
		// The reader gets all 14 ids newest first: 30014 at index 0 down to 30001 at index 13.
		assertEquals(14, read.getStringArrayListExtra("article_list").size());
		assertEquals("30014", read.getStringArrayListExtra("article_list").get(0));
		assertEquals("30001", read.getStringArrayListExtra("article_list").get(13));

		// nothing newer: the user is told so
		rows.setSelection(0);
		waitFor(() -> rows.getFirstVisiblePosition() == 0);
		HomeScreen.pull(activity, rows);
		waitFor(() -> "This section has no articles".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("This section has no articles", ShadowToast.getTextOfLatestToast());
		// The empty refresh only shows the toast; the adapter keeps its eight items.
		assertEquals(8, rows.getAdapter().getCount());
	}
}
