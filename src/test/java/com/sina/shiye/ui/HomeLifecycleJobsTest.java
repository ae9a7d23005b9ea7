/*
 * Tests what HomeActivity does around its life against a local GatewayServer: offering a newer
 * version, ending a session the gateway rejects, confirming a quit, and showing a crash report. On
 * quit it deletes an unsubscribed section's directory and stops OfflineService. Each test starts
 * its own server, because the version test must first point the stub.data property at an edited
 * copy of the gateway's data. tearDown clears that property, resets the static login and privacy
 * state through HomeScreen.reset, and stops the server.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sina.shiye.R;
import com.sina.shiye.bugreport.BugReportActivity;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.util.Configure;
import com.sina.shiye.util.Util;
import com.sina.wboard.data.DataCenter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

/** What HomeActivity does around its life: the version and account checks on creation, quitting, the crash report. */
@RunWith(RobolectricTestRunner.class)
public class HomeLifecycleJobsTest {
	/**
	 * Assigned in each test rather than in a setUp, so the version test can set stub.data before
	 * its server starts.
	 */
	private GatewayServer server;

	@After
	public void tearDown() {
		// Later servers read the default data again.
		System.clearProperty("stub.data");
		HomeScreen.reset();
		server.stop();
	}

	@Test
	public void aNewerVersionIsOfferedForDownload() throws Exception {
		// Copies the gateway data with version raised to 1.2.0 and its desc set; the server
		// started after setting stub.data serves this copy.
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(
				Paths.get("stubs/localserver/gateway-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		data.getAsJsonObject("version").addProperty("version", "1.2.0");
		data.getAsJsonObject("version").addProperty("desc", "Version 1.2.0");
		Path file = Files.createTempFile("gateway-data", ".json");
		Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("stub.data", file.toString());
		server = GatewayServer.start();

		// "guest" is the login state the splash screen would hand over.
		HomeActivity home = HomeScreen.open("guest").get();
		waitFor(() -> HomeScreen.dialog() != null);
		assertEquals("Version 1.2.0", shadowOf(HomeScreen.dialog()).getTitle().toString());
		// Trimmed, so whitespace around the shown message does not matter.
		assertEquals("Bug fixes.", shadowOf(HomeScreen.dialog()).getMessage().toString().trim());
		HomeScreen.press(DialogInterface.BUTTON_POSITIVE);
		// The positive button asks to view the download link, not to start a screen of the app.
		Intent download = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://service.example/download/app.apk", download.getDataString());
		Files.delete(file);
	}

	@Test
	public void aSessionTheMicroblogNoLongerAcceptsIsEnded() throws Exception {
		server = GatewayServer.start();
		// signedIn saves the user where the app keeps it; its gsid is then swapped so the gateway
		// refuses the session.
		GatewayLogin.signedIn("1000001");
		DataCenter.shareInstance().getUserLoginInfo().setGsid("gs-expired");
		HomeActivity home = HomeScreen.open("user").get();
		waitFor(() -> HomeScreen.dialog() != null);

		assertEquals("weibo_account_status_exception", shadowOf(HomeScreen.dialog()).getMessage().toString());
		// The state falls back to guest, with the login entry shown, before the dialog is
		// answered.
		assertEquals("guest", ((WboardApplication) home.getApplication()).getLoginState());
		assertEquals(View.VISIBLE, home.findViewById(R.id.navigator_login).getVisibility());
		HomeScreen.press(DialogInterface.BUTTON_NEGATIVE);
		// After the negative button the saved user is gone.
		assertNull(Util.getUser(home));
	}

	@Test
	public void quittingAsksThenCleansUpAndCloses() throws Exception {
		server = GatewayServer.start();
		HomeActivity home = HomeScreen.open("guest").get();
		// 9999 is a section directory for a section not subscribed; mkdirs() || isDirectory()
		// passes whether it is made now or left over.
		File unsubscribed = new File(TaskController.getSectionRootDirectory(), "9999");
		assertTrue(unsubscribed.mkdirs() || unsubscribed.isDirectory());

		// The menu's quit asks; cancelling keeps the app open.
		shadowOf(home).clickMenuItem(R.id.menu_quit);
		assertEquals(home.getString(R.string.quit_title), shadowOf(HomeScreen.dialog()).getTitle().toString());
		// Cancelling leaves the activity running.
		HomeScreen.press(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		// Back on the home grid asks the same.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the main looper so the dialog posted by the key press is shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getString(R.string.quit_hint), shadowOf(HomeScreen.dialog()).getMessage().toString());
		HomeScreen.press(DialogInterface.BUTTON_POSITIVE);
		// The cleanup ends in the background, so this polls until the directory is gone.
		waitFor(() -> !unsubscribed.exists());

		assertTrue(home.isFinishing());
		assertFalse(unsubscribed.exists());
		// Quitting also stops OfflineService.
		assertEquals(OfflineService.class.getName(), shadowOf(home).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void aCrashShowsItsReport() throws Exception {
		server = GatewayServer.start();
		// Opening the home screen installs the handler used below; the earlier one is restored in
		// finally, with the flag and the recorded kill, so later tests are unaffected.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Configure.isOutDebugUI = true;
		try {
			HomeActivity home = HomeScreen.open("guest").get();
			// Calls the handler directly on this thread; it starts BugReportActivity and kills the
			// process, which ShadowProcess records.
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
					new IllegalStateException("grid index -1"));
			Intent report = shadowOf(home).getNextStartedActivity();
			assertEquals(BugReportActivity.class.getName(), report.getComponent().getClassName());
			assertTrue(ShadowProcess.wasKilled(Process.myPid()));

			// Built from the report intent, the screen shows the exception's class and message.
			BugReportActivity screen = Robolectric.buildActivity(BugReportActivity.class, report).setup().get();
			String shown = ((TextView) screen.findViewById(R.id.report_text)).getText().toString();
			assertTrue(shown.contains("IllegalStateException: grid index -1"));
			screen.findViewById(R.id.send_report).performClick();
			// The started intent carries the mail in EXTRA_INTENT, as a chooser does; the mail's
			// text holds the message and the screen closes.
			Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("grid index -1"));
			assertTrue(screen.isFinishing());
		} finally {
			Configure.isOutDebugUI = false;
			Thread.setDefaultUncaughtExceptionHandler(before);
			ShadowProcess.clearKilledProcesses();
		}
	}
}
