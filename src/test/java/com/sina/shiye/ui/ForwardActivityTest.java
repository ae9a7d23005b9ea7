/*
 * Checks ForwardActivity for a signed-in user against a local GatewayServer. An emptied forward
 * text is refused with a toast and sends no upload. The prefilled text is posted once, as the
 * article title in 【】 followed by a short link, and the activity then finishes. Each test gets its
 * own server, and tearDown clears the login that DataCenter keeps.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sina.shiye.R;
import com.sina.wboard.data.DataCenter;

import java.util.List;
import java.util.Map;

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
public class ForwardActivityTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, so requests() holds only what this test sent.
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		// DataCenter is a singleton that outlives the test's application, so the login set below
		// would otherwise carry into later tests.
		DataCenter.shareInstance().setUserLoginInfo(null);
		server.stop();
	}

	@Test
	public void postsTheArticleWithItsShortLink() throws Exception {
		// Signs 1000001 in at the gateway before either activity is built, so DataCenter already
		// holds that user when they start.
		GatewayLogin.login("1000001");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardActivity.class);
		intent.putExtra("section_name", "Headlines");
		intent.putExtra("title", "River bridge reopens after repairs");
		intent.putExtra("url", "http://service.example/article/10001.html");
		intent.putExtra("status_id", "10001");
		intent.putExtra("display_type", "text");
		// An emptied text is refused with its own message, without a request.
		ForwardActivity emptied = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
		emptied.findViewById(R.id.forward_delete_button).performClick();
		emptied.findViewById(R.id.forward_send).performClick();
		assertEquals(emptied.getString(R.string.forward_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requests("weibo_status_upload").size());

		// A second activity built from the same intent starts again with the full prefilled text.
		ForwardActivity activity = Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();

		activity.findViewById(R.id.forward_send).performClick();
		// Polls until the activity finishes itself, so the upload has been recorded before the
		// requests are read.
		waitFor(() -> activity.isFinishing());

		List<Map<String, String>> posts = server.requests("weibo_status_upload");
		assertEquals(1, posts.size());
		// Only the prefix is pinned: the title in 【】, a space, then a link under /s/ whose
		// remainder is not checked.
		assertTrue(posts.get(0).get("status").startsWith("【River bridge reopens after repairs】 http://service.example/s/"));
		assertTrue(activity.isFinishing());
	}
}
