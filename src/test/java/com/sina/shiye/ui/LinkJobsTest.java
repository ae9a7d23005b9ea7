package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static com.sina.shiye.ui.HomeScreen.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.sina.shiye.R;
import com.sina.wboard.command.SectionDefaultCommand;

import java.util.List;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Desktop shortcuts of home tiles, and the shiyesina:// links they and the browser carry. */
@RunWith(RobolectricTestRunner.class)
public class LinkJobsTest {
	private GatewayServer server;
	/**
	 * Set only by the test that opens the home screen; in the other test it stays null and
	 * tearDown still passes it to HomeScreen.close.
	 */
	private ActivityController<HomeActivity> home;
	private Application app;

	@Before
	public void setUp() throws Exception {
		HomeScreen.freshInstall();
		server = GatewayServer.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		HomeScreen.close(home);
		server.stop();
	}

	/**
	 * Looks through every broadcast the shadow application recorded and returns the first launcher
	 * INSTALL_SHORTCUT intent, or null while none has been sent; the shortcut test polls this
	 * until the menu choice has produced one.
	 */
	private Intent installedShortcut() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (Intent intent : sent) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** What the system starts for a link: the activity its intent filter names. */
	private String target(String link) {
		// resolveActivity returns null when no intent filter matches, so a link no activity claims
		// fails here with a NullPointerException rather than a failed assertion.
		return app.getPackageManager().resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), 0).activityInfo.name;
	}

	@Test
	public void aTilesShortcutOpensItsListFromTheLauncher() throws Exception {
		home = HomeScreen.open();
		HomeActivity activity = home.get();
		HomeScreen.longPress(activity, tile(activity, "Headlines"));
		// The long-press menu entry at 1 is expected to install the shortcut, as the wait below
		// shows.
		HomeScreen.choose(1);
		waitFor(() -> installedShortcut() != null);
		Intent shortcut = installedShortcut();
		assertEquals("Headlines", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Bitmap icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
		assertEquals(72, icon.getWidth());
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("shiyesina://list?section_id=1006", launch.getDataString());
		assertEquals(ComposingActivity.class.getName(), launch.getComponent().getClassName());

		// The launcher starts it: the list fetches the section afresh.
		ComposingActivity list = Robolectric.buildActivity(ComposingActivity.class, launch).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.compose_listview);
		// Waiting for more than two rows lets the fresh fetch finish, so the exact count of 7 is
		// checked against the complete list.
		waitFor(() -> rows.getCount() > 2);
		assertEquals("Headlines", ((android.widget.TextView) list.findViewById(R.id.compose_title_text)).getText().toString());
		assertEquals(7, rows.getCount());
	}

	@Test
	public void photoAndVideoLinksOpenTheirListsForSubscribedSectionsOnly() throws Exception {
		// Runs SectionDefaultCommand with no target before any list opens, so the sections that
		// the link activities check against are in place.
		new SectionDefaultCommand(app).initWithTarget(null);
		assertEquals(ComposingActivity.class.getName(), target("shiyesina://list?section_id=1006"));
		assertEquals(PictureListActivity.class.getName(), target("shiyesina://photolist?section_id=1590"));
		assertEquals(VideoListActivity.class.getName(), target("shiyesina://videolist?section_id=1638"));

		PictureListActivity photos = Robolectric.buildActivity(PictureListActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("shiyesina://photolist?section_id=1590"))).setup().get();
		// The first update request must name 1590 in its update_list, which shows the photo list
		// fetched its own section.
		waitFor(() -> !server.requests("update").isEmpty());
		assertTrue(server.requests("update").get(0).get("update_list").contains("1590"));
		assertTrue(!photos.isFinishing());

		// Video (1638) is not among the guest's sections, Weibo (962) needs a login: both close at once.
		VideoListActivity video = Robolectric.buildActivity(VideoListActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("shiyesina://videolist?section_id=1638"))).create().get();
		// Only create() runs: the finish and its toast already happen there, before the activity
		// would be resumed.
		assertTrue(video.isFinishing());
		assertEquals("没订阅此源，此源不可查看", ShadowToast.getTextOfLatestToast());
		ComposingActivity culture = Robolectric.buildActivity(ComposingActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("shiyesina://list?section_id=962"))).create().get();
		assertTrue(culture.isFinishing());
	}
}
