/*
 * Exercises sign-in on the home screen and the login screen, and logout from Settings, under
 * Robolectric. A local GatewayServer logs each request by action, so tests can read back the
 * parameters the app sent. The weibo.sso.* system properties feed the token, uid and outcome of
 * the sign-in, and GatewayLogin prepares accounts or server data before HomeScreen.open picks a
 * login state. Assertions read navigator views, toasts, the application's login state, the user,
 * sections and privacy stored through Util, and the gateway's request log. tearDown clears the
 * properties, resets the home screen and stops the server.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.util.Util;
import com.sina.wboard.data.DataCenter;

import java.util.Arrays;
import java.util.List;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login through the sign-in stand-in from the navigator or with a password on the login screen, and logout from Settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	private GatewayServer server;

	@Before
	public void setUp() throws Exception {
		server = GatewayServer.start();
	}

	@After
	public void tearDown() {
		// System properties outlive the test's application, so a token, uid or result left by one
		// test would reach the next sign-in.
		System.clearProperty("weibo.sso.token");
		System.clearProperty("weibo.sso.uid");
		System.clearProperty("weibo.sso.result");
		HomeScreen.reset();
		server.stop();
	}

	private static String name(HomeActivity home) {
		TextView name = (TextView) home.findViewById(R.id.navigator_name);
		// Returns "" while the name view is hidden, so leftover text in a hidden view never
		// matches "Reader Li".
		return name.getVisibility() == View.VISIBLE ? name.getText().toString() : "";
	}

	@Test
	public void loginFromTheNavigatorShowsTheUserAndTakesTheServerSections() throws Exception {
		System.setProperty("weibo.sso.token", "token-1000001");
		System.setProperty("weibo.sso.uid", "1000001");
		// Puts sections 1069, 962 and 1638 on the server for uid 1000001 before sign-in; the sync
		// step later expects exactly this list, in this order.
		GatewayLogin.post("action=section_set&user_id=1000001&list=1069,962,1638");
		HomeActivity home = HomeScreen.open("guest").get();
		home.findViewById(R.id.navigator_login).performClick();
		// Both the sync dialog and the signed-in name must be present before the dialog is used.
		waitFor(() -> HomeScreen.dialog() != null && name(home).equals("Reader Li"));

		// The sync dialog: take the sections the server holds for this account.
		((RadioButton) HomeScreen.dialog().findViewById(R.id.synchronize_size_radio_network)).setChecked(true);
		HomeScreen.press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowToast.showedToast(home.getString(R.string.sychronize_success)));
		assertTrue(ShadowToast.showedToast(home.getString(R.string.login_success)));

		assertEquals("Reader Li", name(home));
		assertEquals(View.GONE, home.findViewById(R.id.navigator_login).getVisibility());
		assertEquals("user", ((WboardApplication) home.getApplication()).getLoginState());
		assertEquals("1000001", Util.getUser(home).getUid());
		// The token from the sign-in property must reach the gateway as access_token in the first
		// token_exchange request.
		assertEquals("token-1000001", server.requests("token_exchange").get(0).get("access_token"));
		assertEquals("1", server.requests("section_get").get(0).get("force_init"));
		assertEquals(Arrays.asList("1069", "962", "1638"), Util.getMySections(home));
		assertEquals("on", Util.getPrivacy(home));
	}

	@Test
	public void aFinishedLoginTakesTheFriendPrivacyTheServerHolds() throws Exception {
		// Sets up uid 1000001 as signed in, so HomeScreen.open("user") starts with that account.
		GatewayLogin.signedIn("1000001");
		HomeActivity home = HomeScreen.open("user").get();
		Util.setPrivacy(home, "off");
		// The login-finished callback is called directly with 104 and a null intent; privacy was
		// first set to "off", so seeing "on" proves the server's value was taken.
		home.onLoginSuccessFinished(104, null);
		waitFor(() -> "on".equals(Util.getPrivacy(home)));
		assertEquals("on", Util.getPrivacy(home));
	}

	@Test
	public void cancelledOrFailedSignInLeavesTheGuest() throws Exception {
		HomeActivity home = HomeScreen.open("guest").get();
		// The cancelled attempt must show no toast and the failed one exactly one, which the later
		// count of 1 checks; the wait only needs at least one.
		System.setProperty("weibo.sso.result", "cancel");
		home.findViewById(R.id.navigator_login).performClick();
		System.setProperty("weibo.sso.result", "error");
		home.findViewById(R.id.navigator_login).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);

		assertEquals("sign-in failed", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		// An empty token_exchange log shows that neither attempt reached the gateway.
		assertTrue(server.requests("token_exchange").isEmpty());
		assertEquals(View.VISIBLE, home.findViewById(R.id.navigator_login).getVisibility());
		assertEquals("guest", ((WboardApplication) home.getApplication()).getLoginState());
		assertNull(Util.getUser(home));
	}

	@Test
	public void logoutFromSettingsKeepsTheSectionsAndReturnsToGuest() throws Exception {
		GatewayLogin.signedIn("1000001");
		HomeActivity home = HomeScreen.open("user").get();
		waitFor(() -> name(home).equals("Reader Li"));
		ListView settings = HomeScreen.settings(home);
		// Row 10 of the Settings list is the login row; after logout its title is checked to read
		// login_notice.
		HomeScreen.click(settings, 10);
		assertEquals(home.getString(R.string.login_out), shadowOf(HomeScreen.dialog()).getTitle().toString());
		// The sections are read before confirming, so the list the logout posts and the guest
		// sections it leaves can both be compared with them.
		List<String> mine = Util.getMySections(home);
		HomeScreen.press(DialogInterface.BUTTON_POSITIVE);
		// Exactly one section_set request is awaited, so the logout posted its sections once.
		waitFor(() -> server.requests("section_set").size() == 1);

		// The user's sections are kept at the server and become the guest's.
		assertEquals(String.join(",", mine), server.requests("section_set").get(0).get("list"));
		assertEquals(home.getString(R.string.quit_success), ShadowToast.getTextOfLatestToast());
		assertFalse(DataCenter.shareInstance().isUserLogin());
		assertNull(Util.getUser(home));
		assertEquals("guest", ((WboardApplication) home.getApplication()).getLoginState());
		assertEquals(mine, Util.getDefaultSections(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.navigator_login).getVisibility());
		assertEquals(home.getString(R.string.login_notice),
				((TextView) HomeScreen.row(settings, 10).findViewById(R.id.setting_title)).getText().toString());
	}

	@Test
	public void theLoginScreenShowsACaptchaAfterAWrongPasswordAndLogsInWithTheRightOne() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.user_account_hint)).setText("li@mail.example");
		((TextView) login.findViewById(R.id.user_psw)).setText("wrong");
		login.findViewById(R.id.login_btn).performClick();
		ImageView captcha = (ImageView) login.findViewById(R.id.cetify_image);
		// The captcha counts as shown only once the image holds a decoded bitmap, not merely any
		// drawable.
		waitFor(() -> captcha.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) captcha.getDrawable()).getBitmap() != null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.cetification_view).getVisibility());
		assertNull(Util.getUser(login));

		((TextView) login.findViewById(R.id.cetify_text_input)).setText("k7p2");
		((TextView) login.findViewById(R.id.user_psw)).setText("bus-reader");
		// The second attempt carries the captcha text, which must reach the gateway as code in the
		// second login request (index 1).
		login.findViewById(R.id.login_btn).performClick();
		// a first login shows the guide; its last page's button leads home
		waitFor(() -> login.findViewById(R.id.login_finish_btn) != null);
		login.findViewById(R.id.login_finish_btn).performClick();
		HomeScreen.newFragments();
		// AppStart.startNext builds whatever the login screen started next, which must be
		// HomeActivity for the cast to hold.
		HomeActivity home = (HomeActivity) AppStart.startNext(login);
		waitFor(() -> name(home).equals("Reader Li"));

		assertEquals("Reader Li", name(home));
		assertEquals("1000001", Util.getUser(home).getUid());
		assertEquals("k7p2", server.requests("login").get(1).get("code"));
	}
}
