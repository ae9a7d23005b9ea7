/*
 * Sends feedback from FeedBackActivity under a set login state against a local GatewayServer. A
 * guest's text goes to service_feedback and a signed-in user's to weibo_status_update; each
 * success finishes the screen with the send_ok toast. The last test covers an empty text, a
 * session the gateway rejects and no network, and none of these finishes the screen. tearDown
 * resets app state through HomeScreen.reset before stopping the server.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sina.shiye.R;
import com.sina.wboard.data.DataCenter;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback from Settings: a guest's goes to the service, a user's is posted on the microblog. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackJobsTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		HomeScreen.reset();
		server.stop();
	}

	/**
	 * Sets the application's login state, empties the text box with the delete button, types the
	 * text and sends; one pass of the main looper lets the click's posted work, such as a toast,
	 * run before the caller checks it.
	 */
	private static FeedBackActivity send(String loginState, String text) {
		((WboardApplication) RuntimeEnvironment.getApplication()).setLoginState(loginState);
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.feedback_delete_button).performClick();
		((EditText) feedback.findViewById(R.id.feedback_text)).append(text);
		feedback.findViewById(R.id.feedback_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return feedback;
	}

	@Test
	public void aGuestsFeedbackReachesTheService() throws Exception {
		FeedBackActivity feedback = send("guest", "Pictures load slowly");
		// Finishing marks a completed send, so the test waits on it before reading the server.
		waitFor(feedback::isFinishing);

		assertEquals("Pictures load slowly", server.requests("service_feedback").get(0).get("message"));
		assertEquals(feedback.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aUsersFeedbackIsPostedOnTheMicroblog() throws Exception {
		GatewayLogin.signedIn("1000001");
		FeedBackActivity feedback = send("user", "Please add a night mode");
		waitFor(feedback::isFinishing);

		assertEquals("Please add a night mode", server.requests("weibo_status_update").get(0).get("status"));
		assertEquals(feedback.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());
		// A signed-in user's feedback does not also go to the service.
		assertTrue(server.requests("service_feedback").isEmpty());
	}

	@Test
	public void feedbackIsRefusedWhenEmptyOfflineOrRejected() throws Exception {
		FeedBackActivity empty = send("guest", "");
		// An empty text leaves the send button unclickable and shows the empty-feedback toast.
		assertFalse(empty.findViewById(R.id.feedback_send).isClickable());
		assertEquals(empty.getString(R.string.feedback_weibo_empty), ShadowToast.getTextOfLatestToast());

		// A session the microblog no longer accepts.
		GatewayLogin.signedIn("1000001");
		DataCenter.shareInstance().getUserLoginInfo().setGsid("gs-expired");
		FeedBackActivity rejected = send("user", "Thanks for the app");
		// The rejected post is still recorded, so the test waits for that request and for the
		// loading view to hide before reading the toast.
		waitFor(() -> server.requests("weibo_status_update").size() == 1
				&& rejected.findViewById(R.id.feedback_loading_view).getVisibility() == View.GONE);
		assertEquals(rejected.getString(R.string.send_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(rejected.isFinishing());

		// With the network off, sending shows the retry toast and the loading view stays hidden.
		HomeScreen.offline();
		FeedBackActivity offline = send("guest", "Offline note");
		assertEquals(offline.getString(R.string.network_connection_error_retry), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, offline.findViewById(R.id.feedback_loading_view).getVisibility());
		// Neither the empty nor the offline screen finishes, and the service received no feedback
		// from any of the three attempts.
		assertFalse(empty.isFinishing() || offline.isFinishing());
		assertTrue(server.requests("service_feedback").isEmpty());
	}
}
