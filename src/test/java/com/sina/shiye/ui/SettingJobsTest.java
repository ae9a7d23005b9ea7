/*
 * Exercises the home screen's Settings list row by row against a local gateway. The rows are:
 * switches at 1 to 3, clear cache at 4, About, Feedback and the guide at 5 to 7, friend privacy at
 * 8, and account sync at 9. Preferences are checked through Util and the DataCenter singleton,
 * server effects through the server's request log, and feedback through toasts and the loading
 * view. The helpers box, sync and lastGuidePage wrap repeated steps. Unlike the other suites,
 * setUp does no fresh install; tearDown resets HomeScreen and then stops the server.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.util.Util;
import com.sina.wboard.data.DataCenter;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Settings page of the home screen: switches, clear cache, friend privacy, account sync, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {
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
	 * Reads the CheckBox inside the settings row at the given adapter position.
	 */
	private static CheckBox box(ListView settings, int row) {
		return (CheckBox) HomeScreen.row(settings, row).findViewById(R.id.setting_checkbox);
	}

	/**
	 * Opens the account-sync dialog from row 9, ticks the given radio button and confirms; the
	 * local choice uploads the device's list, the network choice takes the server's, as the sync
	 * test shows.
	 */
	private static void sync(ListView settings, int choice) {
		HomeScreen.click(settings, 9);
		((RadioButton) HomeScreen.dialog().findViewById(choice)).setChecked(true);
		HomeScreen.press(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Builds a new guide activity and moves its pager to the last page; one second of main-looper
	 * idle lets the page change settle before its finish button is clicked.
	 */
	private static WelcomeActivity lastGuidePage() {
		WelcomeActivity guide = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_page);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return guide;
	}

	@Test
	public void switchesAreKept() throws Exception {
		// Guest state: the three switches need no login.
		HomeActivity home = HomeScreen.open("guest").get();
		ListView settings = HomeScreen.settings(home);
		HomeScreen.click(settings, 1);
		HomeScreen.click(settings, 2);
		HomeScreen.click(settings, 3);

		// Each switch is saved through Util; no-picture mode is also pushed into DataCenter's
		// shared instance, so both places are checked.
		assertTrue(Util.getOfflineSwitch(home));
		assertTrue(Util.getNoPic(home));
		assertTrue(DataCenter.shareInstance().isNo_pic_mode());
		assertTrue(Util.getMobileSwitch(home));
		assertTrue(box(settings, 1).isChecked() && box(settings, 2).isChecked() && box(settings, 3).isChecked());

		// A second click on row 2 turns it off again in the preference, in DataCenter and on the
		// checkbox.
		HomeScreen.click(settings, 2);
		assertFalse(Util.getNoPic(home) || DataCenter.shareInstance().isNo_pic_mode() || box(settings, 2).isChecked());

		// A row scrolled away and reused for another switch leaves the setting it showed alone.
		View recycled = settings.getAdapter().getView(1, null, settings);
		settings.getAdapter().getView(2, recycled, settings);
		assertTrue(Util.getOfflineSwitch(home));
	}

	@Test
	public void clearCacheEmptiesTheCacheFolders() throws Exception {
		HomeActivity home = HomeScreen.open("guest").get();
		// createNewFile returning true shows the file did not exist before, so its absence
		// afterwards proves the clear removed it.
		File cached = new File(TaskController.getDownloadDirectory(), "cached.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		ListView settings = HomeScreen.settings(home);
		HomeScreen.click(settings, 4);
		// The loading text is shown right after the click, before the clear has finished.
		assertEquals(home.getString(R.string.clear_cache_loading),
				((TextView) home.findViewById(R.id.setting_loading_text)).getText().toString());
		// The end of the clear is seen as the loading view turning GONE; only then are the toast,
		// the file and the isClearCaching flag checked.
		waitFor(() -> home.findViewById(R.id.setting_loading_view).getVisibility() == View.GONE);

		assertEquals(home.getString(R.string.clear_cache_success), ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertFalse(SettingFragment.isClearCaching);
	}

	@Test
	public void friendPrivacyIsHeldByTheServer() throws Exception {
		GatewayLogin.signedIn("1000001");
		HomeActivity home = HomeScreen.open("user").get();
		ListView settings = HomeScreen.settings(home);
		// The account starts with privacy on as the server reports it, so the test waits until the
		// checkbox reflects that.
		waitFor(() -> box(settings, 8).isChecked());

		// Turning it off asks first.
		HomeScreen.click(settings, 8);
		assertEquals(home.getString(R.string.pravicy_set_title), shadowOf(HomeScreen.dialog()).getTitle().toString());
		// Confirming sends the first privacy_set request, with privacy=off.
		HomeScreen.press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> server.requests("privacy_set").size() == 1);
		assertFalse(box(settings, 8).isChecked());

		// Turning it back on opens no dialog here; the test waits on DataCenter's privacy status
		// instead of the request count.
		HomeScreen.click(settings, 8);
		waitFor(() -> DataCenter.shareInstance().getPrivacyStatus().isOpen());
		assertTrue(box(settings, 8).isChecked());
		assertEquals("off", server.requests("privacy_set").get(0).get("privacy"));
		assertEquals("on", server.requests("privacy_set").get(1).get("privacy"));

		// A change the server does not take is undone.
		server.stop();
		HomeScreen.click(settings, 8);
		HomeScreen.press(DialogInterface.BUTTON_POSITIVE);
		// With the server stopped the request fails, so the checkbox returns to checked and
		// DataCenter still reports open.
		waitFor(() -> box(settings, 8).isChecked());
		assertTrue(box(settings, 8).isChecked() && DataCenter.shareInstance().getPrivacyStatus().isOpen());
	}

	@Test
	public void accountSyncUploadsOrTakesTheServerSections() throws Exception {
		GatewayLogin.signedIn("1000001");
		HomeActivity home = HomeScreen.open("user").get();
		ListView settings = HomeScreen.settings(home);
		// Waits for the account's sections to arrive from the server before overwriting them
		// locally.
		waitFor(() -> !Util.getMySections(home).isEmpty());

		Util.saveMySections(home, Arrays.asList("1069", "962", "1638"));
		// The upload sends the local ids joined by commas in their saved order: "1069,962,1638".
		sync(settings, R.id.synchronize_size_radio_local);
		waitFor(() -> home.getString(R.string.sychronize_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1069,962,1638", server.requests("section_set").get(0).get("list"));

		// Cleared so the next wait sees the second sync's toast, not the first one that is still
		// the latest.
		ShadowToast.reset();
		Util.saveMySections(home, Arrays.asList("1006"));
		// The network choice replaces the local ["1006"] with the server's list, which is the
		// three ids uploaded just before.
		sync(settings, R.id.synchronize_size_radio_network);
		waitFor(() -> home.getString(R.string.sychronize_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("1069", "962", "1638"), Util.getMySections(home));
		assertEquals(View.GONE, home.findViewById(R.id.setting_loading_view).getVisibility());
	}

	@Test
	public void accountRowsNeedALoginAndTheNetwork() throws Exception {
		HomeActivity guest = HomeScreen.open("guest").get();
		ListView settings = HomeScreen.settings(guest);
		// For a guest the privacy switch is disabled, and clicking the sync row opens no dialog:
		// it is either null or not showing.
		assertFalse(HomeScreen.row(settings, 8).findViewById(R.id.setting_show).isEnabled());
		HomeScreen.click(settings, 9);
		assertTrue(HomeScreen.dialog() == null || !HomeScreen.dialog().isShowing());

		GatewayLogin.signedIn("1000001");
		HomeActivity home = HomeScreen.open("user").get();
		settings = HomeScreen.settings(home);
		waitFor(() -> !Util.getMySections(home).isEmpty());
		// The server keeps no list of fewer than three sections.
		Util.saveMySections(home, Arrays.asList("1069", "962"));
		// With two sections the failure toast appears and no section_set request is logged at all.
		sync(settings, R.id.synchronize_size_radio_local);
		waitFor(() -> home.getString(R.string.sychronize_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(home.getString(R.string.sychronize_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(server.requests("section_set").isEmpty());

		int gets = server.requests("section_get").size();
		// Offline, the network choice fails at once with the retry toast; the section_get count is
		// unchanged and the loading view stays hidden.
		HomeScreen.offline();
		sync(settings, R.id.synchronize_size_radio_network);
		assertEquals(home.getString(R.string.network_connection_error_retry), ShadowToast.getTextOfLatestToast());
		assertEquals(gets, server.requests("section_get").size());
		assertEquals(View.GONE, home.findViewById(R.id.setting_loading_view).getVisibility());
	}

	@Test
	public void settingsOpensAboutFeedbackAndTheGuideWhichSharesWhenAsked() throws Exception {
		GatewayLogin.signedIn("1000001");
		HomeActivity home = HomeScreen.open("user").get();
		ListView settings = HomeScreen.settings(home);
		// Rows 5, 6 and 7 each start one activity; getNextStartedActivity consumes them in click
		// order.
		HomeScreen.click(settings, 5);
		assertEquals(AboutActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		HomeScreen.click(settings, 6);
		assertEquals(FeedBackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		HomeScreen.click(settings, 7);
		assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The guide's last page: its button closes it, sharing the app on the user's microblog unless unticked.
		WelcomeActivity unticked = lastGuidePage();
		((CheckBox) unticked.findViewById(R.id.vw_login_share_checkbox)).setChecked(false);
		unticked.findViewById(R.id.login_finish_btn).performClick();
		// With the box unticked, the button only finishes the guide and sends nothing.
		assertTrue(unticked.isFinishing());
		WelcomeActivity guide = lastGuidePage();
		guide.findViewById(R.id.login_finish_btn).performClick();
		// Ticked, which is the default, the finish sends one weibo_status_share request carrying
		// the signed-in user's id.
		waitFor(() -> server.requests("weibo_status_share").size() == 1);
		assertTrue(guide.isFinishing());
		assertEquals("1000001", server.requests("weibo_status_share").get(0).get("user_id"));
		assertEquals(1, server.requests("weibo_status_share").size());
	}
}
