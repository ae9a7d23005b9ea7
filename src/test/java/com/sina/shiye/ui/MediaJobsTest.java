/*
 * Tests the media pages reached from a section's media button, against a local GatewayServer whose
 * request log the tests read. headlines() builds the Headlines section through SectionInfoCommand
 * and opens ComposingActivity with the extras the home grid uses. mediaPage() signs in, waits for
 * the card dot, clicks the media button and builds the MediaMainActivity from the intent that
 * click asked to start. Each test then taps text with tap(), which finds a TextView by its exact
 * text and clicks its nearest clickable ancestor, and it checks the next intent started. setUp and
 * tearDown clear the DataCenter login info, and tearDown also forgets sections and stops the
 * server unless a test already has.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static com.sina.shiye.ui.HomeScreen.started;
import static com.sina.shiye.ui.HomeScreen.tapRow;
import static com.sina.shiye.ui.HomeScreen.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.wboard.command.SectionInfoCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionInfoPostInfo;

import java.util.ArrayList;
import java.util.List;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Media cards: a section's media button, the media page and its tabs, the card list. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		// The DataCenter singleton keeps login info across tests, so it is cleared before the
		// gateway starts.
		DataCenter.shareInstance().setUserLoginInfo(null);
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		HomeScreen.forgetSections();
		DataCenter.shareInstance().setUserLoginInfo(null);
		// withoutTheGatewayTheLastLikesAreListed stops the server itself and nulls the field, so
		// it must not be stopped twice.
		if (server != null) {
			server.stop();
		}
	}

	/** Headlines (whose media account is Daily Lens) opened as the home grid opens a section. */
	private ComposingActivity headlines() {
		SectionInfoPostInfo info = new SectionInfoPostInfo();
		info.setSection_id("1006");
		SectionInfoCommand command = new SectionInfoCommand(RuntimeEnvironment.getApplication());
		command.initWithTarget(info);
		// The command runs synchronously inside initWithTarget, so getResult already holds the
		// Section for id 1006 here.
		Section section = (Section) command.getResult();
		// The empty list means the activity has no rows handed in and must fetch its own.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposingActivity.class)
				.putExtra("section", section).putExtra("list", new ArrayList<Object>()).putExtra("section_id", "1006")
				.putExtra("name", section.getName()).putExtra("display_type", section.getDisplay_type());
		return Robolectric.buildActivity(ComposingActivity.class, intent).setup().get();
	}

	/** The media page as the media button opens it for a signed-in reader. */
	private MediaMainActivity mediaPage() throws Exception {
		// Signs in as 1000001 first; for a guest the same button shows a login popup instead, as
		// the last test checks.
		GatewayLogin.login("1000001");
		ComposingActivity section = headlines();
		// The media user is asked for first, then the dot that tells of new cards shows.
		waitFor(() -> section.findViewById(R.id.compose_card_show).getVisibility() == View.VISIBLE);
		section.findViewById(R.id.compose_card_button).performClick();
		// started() gives the intent the click asked for; Robolectric does not start it, so the
		// media page is built from that intent.
		Intent open = started(section);
		assertEquals(MediaMainActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(MediaMainActivity.class, open).setup().get();
	}

	@Test
	public void mediaButtonOpensTheMediaPage() throws Exception {
		MediaMainActivity media = mediaPage();
		View info = media.findViewById(R.id.media_scrollview);
		// All four texts are awaited so the profile, photos and likes have loaded before the exact
		// checks below.
		waitFor(() -> texts(info).containsAll(List.of("2条微博", "2张照片", "East Pier", "2本赞过的图书")));
		List<String> shown = texts(info);
		// The leading spaces are part of the shown text, so the match must include them; the list
		// is printed if it fails.
		assertTrue(shown.toString(), shown.contains("      Daily Lens") && shown.contains("      Our camera bag"));
		assertTrue(shown.contains("Harbour Light") && shown.contains("340人赞过"));

		media.findViewById(R.id.detail_forword_btn).performClick();
		Intent forward = started(media);
		assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
		ForwardActivity share = Robolectric.buildActivity(ForwardActivity.class, forward).setup().get();
		share.findViewById(R.id.forward_send).performClick();
		waitFor(() -> !server.requests("weibo_status_upload").isEmpty());
		// The gateway receives the status text built from the section name, so the assertion
		// checks the exact text sent rather than what the screen shows.
		assertEquals("I am reading \"Headlines\", a media page worth following.",
				server.requests("weibo_status_upload").get(0).get("status"));
	}

	@Test
	public void likesAndFriendsTabsOpenWhatTheyList() throws Exception {
		MediaMainActivity media = mediaPage();
		ListView likes = (ListView) media.findViewById(R.id.celebrity_list_view);
		// Each tab is tapped by its label inside the scroll view, and its list fills only after
		// the tab's own request returns.
		tap(media.findViewById(R.id.media_scrollview), "Likes");
		waitFor(() -> texts(likes).contains("The Patient Lens"));
		tapRow(likes, "Harbour Light");
		Intent like = started(media);
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		// A like opens a VIEW intent whose data ends with its card id, not one of the app's
		// activities.
		assertTrue(like.getDataString().endsWith("cardid=WEIBO_SECOND_PROFILE_LIKE_BOOK"));

		ListView friends = (ListView) media.findViewById(R.id.media_friends_list_view);
		tap(media.findViewById(R.id.media_scrollview), "Friends reading");
		waitFor(() -> texts(friends).contains("Autumn rain brings relief to farms"));
		assertTrue(texts(friends).contains("Wang Fang"));
		tapRow(friends, "Autumn rain brings relief to farms");
		Intent article = started(media);
		assertEquals(MediaDetailPageActivity.class.getName(), article.getComponent().getClassName());
		MediaDetailPageActivity reader = Robolectric.buildActivity(MediaDetailPageActivity.class, article).setup().get();
		TextView title = (TextView) reader.findViewById(R.id.article_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("Autumn rain brings relief to farms", title.getText().toString());
		// The article page must have asked the gateway for article 10002, the id behind the
		// friend's row.
		assertEquals("10002", server.requests("weibo_media_article").get(0).get("id"));
	}

	@Test
	public void moreCardsListsTheMediasArticles() throws Exception {
		MediaMainActivity media = mediaPage();
		View info = media.findViewById(R.id.media_scrollview);
		waitFor(() -> texts(info).contains("查看更多热门信息"));
		tap(info, "查看更多热门信息");
		Intent more = started(media);
		// The more-cards intent carries the media id 2001, which the card list uses to load its
		// articles.
		assertEquals("2001", more.getStringExtra("media_id"));

		MediaCardListActivity cards = Robolectric.buildActivity(MediaCardListActivity.class, more).setup().get();
		View list = cards.findViewById(R.id.media_scrollview);
		waitFor(() -> texts(list).contains("      Behind the harbour photos"));
		tap(list, "      Behind the harbour photos");
		Intent article = started(cards);
		assertEquals(DetailPageActivity.class.getName(), article.getComponent().getClassName());
		// Articles opened from the card list are marked with original "media" and their article
		// id.
		assertEquals("media", article.getStringExtra("original"));
		assertEquals("40001", article.getStringExtra("article_id"));
	}

	@Test
	public void withoutTheGatewayTheLastLikesAreListed() throws Exception {
		MediaMainActivity media = mediaPage();
		tap(media.findViewById(R.id.media_scrollview), "Likes");
		waitFor(() -> texts(media.findViewById(R.id.celebrity_list_view)).contains("East Pier"));
		// Nulling the field keeps tearDown from stopping the server again; the second page must
		// list likes saved by the first.
		server.stop();
		server = null;

		MediaMainActivity again = Robolectric.buildActivity(MediaMainActivity.class, media.getIntent()).setup().get();
		tap(again.findViewById(R.id.media_scrollview), "Likes");
		ListView likes = (ListView) again.findViewById(R.id.celebrity_list_view);
		waitFor(() -> texts(likes).contains("East Pier"));
		assertTrue(texts(likes).contains("Harbour Light"));
	}

	@Test
	public void guestsAreAskedToLogInFirst() throws Exception {
		ComposingActivity section = headlines();
		// The section must first ask for its media user; pressing earlier would test a page still
		// loading.
		waitFor(() -> !server.requests("weibo_interface").isEmpty());
		section.findViewById(R.id.compose_card_button).performClick();
		// No activity is started for a guest; the login popup is taken from the shadow application
		// instead.
		assertNull(shadowOf(section).getNextStartedActivity());
		PopupWindow login = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(login != null && login.isShowing());
	}

	/** Taps text inside v where a finger would: the nearest view around it that takes clicks. */
	static void tap(View v, String text) {
		// Walks up from the matched text until a view with a click listener is found; a parent
		// that is not a View ends the walk with null.
		View at = find(v, text);
		while (at != null && !at.hasOnClickListeners()) {
			at = at.getParent() instanceof View ? (View) at.getParent() : null;
		}
		// performClick returns true only when a listener ran, so a text with no clickable ancestor
		// fails, and the message lists every text in v.
		assertTrue(text + " not in " + texts(v), at != null && at.performClick());
	}

	/**
	 * Depth-first, parents before children, returning the first TextView whose whole text equals
	 * the given text, or null if none does.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
