/*
 * Drives the friend features from the home screen against a local GatewayServer. These are the
 * friend-reading list and its load-more footer, the privacy prompt and friend invitation, and the
 * friend list leading to a friend's history and sections. They also cover a guest's login notices
 * and the kept lists shown once the gateway is gone. Each test builds HomeActivity through
 * HomeScreen.home, which signs the given uid in, then polls with waitFor because loads finish in
 * the background. It checks both the texts the screens show and the requests the server recorded.
 * The privacy status, login and section files live in singletons or fixed files, so setUp and
 * tearDown clear them around every test.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static com.sina.shiye.ui.HomeScreen.home;
import static com.sina.shiye.ui.HomeScreen.started;
import static com.sina.shiye.ui.HomeScreen.tapRow;
import static com.sina.shiye.ui.HomeScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.ui.views.PullDownView;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.PrivacyGetData;

import java.util.List;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Friend reading, the friend list and a friend's history, from the home screen on. */
@RunWith(RobolectricTestRunner.class)
public class FriendJobsTest {
	/**
	 * Set to null by the test that stops the gateway itself, which is why tearDown checks before
	 * stopping.
	 */
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		// DataCenter keeps the privacy answer across tests; cleared so each starts with none,
		// unless a test puts one in itself.
		DataCenter.shareInstance().setPrivacyStatus(null);
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		DataCenter.shareInstance().setUserLoginInfo(null);
		// Deletes the listed sections' files and update times, so the next test does not start
		// from the lists this one kept.
		HomeScreen.forgetSections();
		// The offline test has already stopped the server and nulled this field.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * btn_id1 switches the home screen to friend reading; the page is the view of the
	 * FriendReadingFragment singleton, which HomeScreen replaces on each open.
	 */
	private static View friendReading(HomeActivity home) {
		home.findViewById(R.id.btn_id1).performClick();
		return FriendReadingFragment.getInstance().getView();
	}

	/** The list's last entry, its footer. */
	private static View footer(ListView list) {
		// getView with no view to reuse builds the row at count − 1; with 5 entries that is
		// position 4.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Pulls the list down and waits until the refresh is over. */
	private static void pull(PullDownView pull) throws InterruptedException {
		// update() starts the refresh; the page shows "Updating…" until it ends, so the wait is
		// for that text to go.
		pull.update();
		waitFor(() -> !texts(pull).contains("Updating…"));
	}

	@Test
	public void friendReadingShowsWhatFriendsReadAndLoadsMore() throws Exception {
		// Signed in as 1000001; the three titles checked below come from the gateway's reply for
		// this user.
		View page = friendReading(home("1000001"));
		ListView list = (ListView) page.findViewById(R.id.celebrity_list_view);
		waitFor(() -> texts(list).contains("Harbour at dawn"));
		assertTrue(texts(list).contains("Autumn rain brings relief to farms"));
		assertTrue(texts(list).contains("Reading apps win more time on the commute"));

		tapRow(list, "Autumn rain brings relief to farms");
		// started() takes the intent the fragment's activity asked for; its ids are those of the
		// tapped row.
		Intent detail = started(FriendReadingFragment.getInstance().getActivity());
		assertEquals(DetailPageActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("10002", detail.getStringExtra("article_id"));
		assertEquals("1006", detail.getStringExtra("section_id"));

		// The footer asks for what is older than the last row: nothing, so it goes.
		int rows = list.getAdapter().getCount();
		// Remembered count is compared after the click: with nothing older returned the footer is
		// removed, so the count drops below rows.
		footer(list).performClick();
		waitFor(() -> list.getAdapter().getCount() < rows);
		// The load-more request names the last row's id, 10002, as max_id.
		assertTrue(server.requests("update").stream().anyMatch(r -> r.get("update_list").contains("\"max_id\":\"10002\"")));
		assertEquals("No more articles", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutFriendsPrivacyIsOpenedThenFriendsAreInvited() throws Exception {
		// User 2001 gets the privacy prompt instead of a list.
		HomeActivity home = home("2001");
		View page = friendReading(home);
		waitFor(() -> page.findViewById(R.id.friend_pravicy).getVisibility() == View.VISIBLE);

		// The button sends privacy_set with "on", and the invite panel then replaces the prompt.
		page.findViewById(R.id.friend_pravicy_button).performClick();
		waitFor(() -> page.findViewById(R.id.friend_invite_rl).getVisibility() == View.VISIBLE);
		assertEquals("on", server.requests("privacy_set").get(0).get("privacy"));

		// Two waits: first for the status request to be recorded, then for the "Sent" toast that
		// follows its reply.
		page.findViewById(R.id.invite_friend_button).performClick();
		waitFor(() -> !server.requests("weibo_status_update").isEmpty());
		waitFor(() -> "Sent".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("I am reading with News Reader 1.1.0, join me.", server.requests("weibo_status_update").get(0).get("status"));
		assertEquals("Invited", ((TextView) page.findViewById(R.id.invite_friend_button)).getText().toString());
		// The friend list, empty too, says so as well.
		assertEquals("Invitation sent.", ((TextView) home.mFriendsListFragment.getView().findViewById(R.id.friend_empty_text1)).getText().toString());
	}

	@Test
	public void friendListOpensAFriendsHistoryAndSections() throws Exception {
		HomeActivity home = home("1000001");
		// The sections fragment's right button brings up the friend list; the clock is run on a
		// second before reading it.
		HdSectionsFragment.getInstance().mRightButton.performClick();
		HomeScreen.idle(1000);
		ListView friends = (ListView) home.mFriendsListFragment.getView().findViewById(R.id.friend_read_list);
		waitFor(() -> texts(friends).contains("Zhao Ming"));
		// The tapped friend's id goes to the next activity as friendId.
		tapRow(friends, "Wang Fang");
		Intent open = started(home);
		assertEquals("1000002", open.getStringExtra("friendId"));

		// Built from that intent, FriendReadActivity loads 1000002's profile and history into the
		// list.
		FriendReadActivity friend = Robolectric.buildActivity(FriendReadActivity.class, open).setup().get();
		ListView list = (ListView) friend.findViewById(R.id.friend_read_list);
		waitFor(() -> texts(list).contains("Harbour at dawn"));
		assertTrue(texts(list).containsAll(List.of("Wang Fang", "Photographer", "Autumn rain brings relief to farms")));
		tapRow(list, "Harbour at dawn");
		assertEquals("20001", started(friend).getStringExtra("article_id"));

		// The second child's friend_section view switches the same list from history to the
		// friend's sections.
		list.getChildAt(1).findViewById(R.id.friend_section).performClick();
		// Both the section names and a subscriber count must be shown before tapping.
		waitFor(() -> texts(list).contains("Photos") && texts(list).stream().anyMatch(t -> t.endsWith("subscribers")));
		// The sections are asked for with the friend's id as target_id.
		assertTrue(server.requests("section_get").stream().anyMatch(r -> "1000002".equals(r.get("target_id"))));
		tapRow(list, "Headlines");
		// Opening a section finishes in the background, so the wait is for the started intent
		// before taking it.
		waitFor(() -> shadowOf(friend).peekNextStartedActivity() != null);
		Intent section = started(friend);
		assertEquals(ComposingActivity.class.getName(), section.getComponent().getClassName());
		assertEquals("1006", section.getStringExtra("section_id"));
	}

	@Test
	public void privacyClosedElsewhereBringsBackItsPrompt() throws Exception {
		// DataCenter is told privacy is already on before the home screen starts.
		PrivacyGetData open = new PrivacyGetData();
		open.setResult("on");
		open.setOpen(true);
		DataCenter.shareInstance().setPrivacyStatus(open);
		// For 2001 the gateway's answer still brings the prompt back.
		View page = friendReading(home("2001"));
		waitFor(() -> page.findViewById(R.id.friend_pravicy).getVisibility() == View.VISIBLE);
		// The update request includes section 1393, the friend-reading section.
		assertTrue(server.requests("update").stream().anyMatch(r -> r.get("update_list").contains("1393")));
		// While the prompt shows, the pull-down list is hidden.
		assertEquals(View.GONE, page.findViewById(R.id.fr_pull_view).getVisibility());
	}

	@Test
	public void guestsAreAskedToLogIn() throws Exception {
		// null: no login, a guest.
		HomeActivity home = home(null);
		View page = friendReading(home);
		waitFor(() -> page.findViewById(R.id.need_login).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, home.mFriendsListFragment.getView().findViewById(R.id.friend_list_notice_view).getVisibility());
		// A guest makes no friendship request and never asks for section 1393.
		assertTrue(server.requests("weibo_friendships_bilateral").isEmpty());
		assertTrue(server.requests("update").stream().noneMatch(r -> r.get("update_list").contains("1393")));
	}

	@Test
	public void withoutTheGatewayTheLastListsAreShown() throws Exception {
		HomeActivity home = home("1000001");
		View page = friendReading(home);
		ListView list = (ListView) page.findViewById(R.id.celebrity_list_view);
		ListView friends = (ListView) home.mFriendsListFragment.getView().findViewById(R.id.friend_read_list);
		waitFor(() -> texts(list).contains("Harbour at dawn") && texts(friends).contains("Zhao Ming"));
		// The gateway goes away after both lists have loaded; the field is nulled so tearDown
		// skips it.
		server.stop();
		server = null;

		// The refresh fails, yet the rows shown before are kept and no invite panel appears.
		pull((PullDownView) page.findViewById(R.id.fr_pull_view));
		assertTrue(texts(list).contains("Harbour at dawn"));
		assertEquals(View.GONE, page.findViewById(R.id.friend_invite_rl).getVisibility());
		// A new home screen lists the friends kept from the last reply.
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The friends come from what the earlier reply left behind, since no gateway answers now.
		ListView kept = (ListView) again.mFriendsListFragment.getView().findViewById(R.id.friend_read_list);
		waitFor(() -> texts(kept).contains("Zhao Ming"));
		assertTrue(texts(kept).contains("Wang Fang"));
	}
}
