/*
 * Builds DetailPageActivity from an intent like the section list's, with article 10001 and its
 * neighbour 10002, against a local GatewayServer. One test checks the first article's title and
 * text, one log_article request, a left fling to 10002 and the subscribe result handed back.
 * Others enlarge the text through the font panel and collect the article as a signed-in user,
 * confirmed through CollectionStateCommand. tearDown clears DataCenter's login and stops the
 * server.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.wboard.command.CollectionStateCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.sina.wboard.dataCenterDefine.Status;

import java.util.ArrayList;
import java.util.Arrays;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailPageActivityTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		DataCenter.shareInstance().setUserLoginInfo(null);
		server.stop();
	}

	/** Opened from section 1006's list as ComposingActivity opens it: the first of two articles. */
	private DetailPageActivity open() {
		Status status = new Status();
		status.setId_("10001");
		status.setTitle("River bridge reopens after repairs");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailPageActivity.class);
		intent.putExtra("article_id", "10001");
		intent.putExtra("section_id", "1006");
		intent.putExtra("name", "Headlines");
		// article_list and title_list run in parallel; index 1 is the article the fling opens.
		intent.putStringArrayListExtra("article_list", new ArrayList<String>(Arrays.asList("10001", "10002")));
		intent.putStringArrayListExtra("title_list", new ArrayList<String>(Arrays.asList(
				"River bridge reopens after repairs", "Autumn rain brings relief to farms")));
		intent.putExtra("original", "compose");
		intent.putExtra("status", status);
		intent.putExtra("display_type", "text");
		return Robolectric.buildActivity(DetailPageActivity.class, intent).setup().get();
	}

	private static String text(DetailPageActivity activity) {
		LinearLayout content = (LinearLayout) activity.findViewById(R.id.detail_add_view);
		// The article text is the first child of detail_add_view; before it is added the child
		// count is zero, so polling sees an empty string instead of failing.
		return content.getChildCount() == 0 ? "" : ((TextView) content.getChildAt(0)).getText().toString();
	}

	@Test
	public void showsTheArticleAndPagesToTheNextOne() throws Exception {
		DetailPageActivity activity = open();
		// Waits for the log request as well as the body, since it may arrive after the text.
		waitFor(() -> text(activity).contains("eight months")
				&& server.requests("log_article").size() == 1);
		assertEquals("River bridge reopens after repairs",
				((TextView) activity.findViewById(R.id.article_title)).getText().toString());
		assertTrue(text(activity).contains("eight months of repairs"));
		// Only the suffix of the relative date is compared, so the count in front of it is free to
		// vary.
		assertTrue(((TextView) activity.findViewById(R.id.time)).getText().toString().endsWith("天前"));
		// Still exactly one log_article after loading, so the article was logged once.
		assertEquals(1, server.requests("log_article").size());

		// A fling to the left opens the next article of the list.
		long t = SystemClock.uptimeMillis();
		// Down at x 400, two moves and up at x 100 within 30 ms on one row: a fast 300 px leftward
		// fling.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 300, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
		waitFor(() -> text(activity).contains("steady rain"));
		assertEquals("Autumn rain brings relief to farms",
				((TextView) activity.findViewById(R.id.article_title)).getText().toString());
		assertTrue(text(activity).contains("Two days of steady rain"));

		// Subscribing the section from here is reported to the list that opened the page.
		activity.findViewById(R.id.article_sub_button).performClick();
		// The subscribe outcome is put on the activity's result intent as subResult, for the list
		// that opened the page.
		assertEquals("successful", shadowOf(activity).getResultIntent().getStringExtra("subResult"));
	}

	@Test
	public void theFontPanelsLargeEnlargesTheText() throws Exception {
		DetailPageActivity activity = open();
		waitFor(() -> text(activity).contains("eight months"));
		TextView content = (TextView) ((LinearLayout) activity.findViewById(R.id.detail_add_view)).getChildAt(0);
		// The size is read before the panel opens, so the comparison sees only the large option's
		// change.
		float before = content.getTextSize();
		HomeScreen.tap(activity, activity.findViewById(R.id.detail_tool_view));
		// Lets the panel open before its radio button is tapped.
		HomeScreen.idle(100);
		HomeScreen.tap(activity, activity.findViewById(R.id.front_size_radio_large));
		assertTrue(content.getTextSize() > before);
		// Choosing a size also hides the radio group.
		assertEquals(View.GONE, activity.findViewById(R.id.front_size_radio_group).getVisibility());
	}

	@Test
	public void collectsTheArticle() throws Exception {
		GatewayLogin.login("1000001");
		DetailPageActivity activity = open();
		// The click waits for the first collection_state request and for the button to be enabled.
		waitFor(() -> server.requests("collection_state").size() == 1
				&& activity.findViewById(R.id.article_collection).isEnabled());

		activity.findViewById(R.id.article_collection).performClick();
		// The button enabled again marks the end of the add.
		waitFor(() -> activity.findViewById(R.id.article_collection).isEnabled());

		assertEquals(1, server.requests("collection_add").size());
		CollectionInfo info = new CollectionInfo();
		info.setSection_id("1006");
		info.setArticle_id("10001");
		// initWithTarget runs the state check for section 1006 and article 10001, and getResult
		// gives it as a string.
		CollectionStateCommand state = new CollectionStateCommand(activity);
		state.initWithTarget(info);
		assertEquals("true", state.getResult());
	}
}
