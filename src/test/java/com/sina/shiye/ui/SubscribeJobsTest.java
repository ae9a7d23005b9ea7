/*
 * Tests subscribing to sections and editing the home grid of tiles against a local gateway. The
 * category and subscribe helpers walk the subscribe page's tabs and rows by their visible text.
 * Results are checked in the grid's tile titles and in the id lists Util saves: default sections
 * for a guest, my sections for a signed-in user. For a signed-in user they are also checked in the
 * section_set request of the account sync. The home controller lives in a field so tearDown can
 * close it; a test that closes it itself sets the field to null.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static com.sina.shiye.ui.HomeScreen.tap;
import static com.sina.shiye.ui.HomeScreen.tile;
import static com.sina.shiye.ui.HomeScreen.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.SectionDefaultCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.Section;

import java.util.Arrays;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowView;

/** Subscribing from the category page, and editing the home grid (delete, long-press menu). */
@RunWith(RobolectricTestRunner.class)
public class SubscribeJobsTest {
	private GatewayServer server;
	/**
	 * Controller of the open home screen, or null when none is open or it was already closed;
	 * tearDown hands it to HomeScreen.close.
	 */
	private ActivityController<HomeActivity> home;

	@Before
	public void setUp() throws Exception {
		HomeScreen.freshInstall();
		server = GatewayServer.start();
	}

	@After
	public void tearDown() throws Exception {
		HomeScreen.close(home);
		HomeScreen.reset();
		server.stop();
	}

	/** The subscribe page: picks the category tab, its sections' list shown. */
	private static ListView category(HomeActivity activity, String category) throws InterruptedException {
		ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.subscribe2_catory_view);
		// Tabs appear only after the category data loads, so the helper waits for at least one.
		waitFor(() -> tabs.getChildCount() > 0);
		// Every tab whose label matches is clicked; the detail list view is returned whether or
		// not any tab matched.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (((TextView) tabs.getChildAt(i).findViewById(R.id.tab_view_text)).getText().toString().equals(category)) {
				tabs.getChildAt(i).performClick();
			}
		}
		return (ListView) activity.findViewById(R.id.subscribe2_category_detail_list_view);
	}

	/** Presses the add button of the named section under the category. */
	private static void subscribe(HomeActivity activity, String category, String section) throws InterruptedException {
		ListView sections = category(activity, category);
		// Starts after the header rows so only section rows are read; the first row with a
		// matching title gets its add button pressed and the loop stops.
		for (int i = sections.getHeaderViewsCount(); i < sections.getCount(); i++) {
			View row = HomeScreen.row(sections, i);
			if (((TextView) row.findViewById(R.id.sub_detail_item_title)).getText().toString().equals(section)) {
				row.findViewById(R.id.sub_detail_item_btn).performClick();
				return;
			}
		}
		// No match fails the test, naming both the section and the category.
		throw new AssertionError("no " + section + " under " + category);
	}

	@Test
	public void guestSubscribesByCategoryThenDeletesTheTileInEditMode() throws Exception {
		home = HomeScreen.open();
		HomeActivity activity = home.get();
		tap(activity, tile(activity, "Subscribe"));
		// A tap on a section's row, its + button showing, opens its list.
		HomeScreen.tapRow(category(activity, "Pictures and video"), "Video");
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// HomeScreen.started reads the started intent; the Video section's id is 1638.
		assertEquals("1638", HomeScreen.started(activity).getStringExtra("section_id"));
		subscribe(activity, "Pictures and video", "Video");
		// Subscribing appends 1638 after the three first-run sections.
		assertEquals(Arrays.asList("1006", "1590", "1393", "1638"), Util.getDefaultSections(activity));

		// Back on the grid the new section has its tile.
		HomeScreen.back(activity);
		// The grid is refreshed after going back, so the test waits for the Video tile to appear.
		waitFor(() -> tiles(activity).contains("Video"));
		assertEquals(Arrays.asList("Headlines", "Photos", "Friends reading", "Video", "Subscribe"), tiles(activity));

		// Long press → "edit": the first three sections stay, the later ones can be deleted.
		HomeScreen.longPress(activity, tile(activity, "Video"));
		// Menu entry 0 turns on edit mode, read back through the fragment's singleton.
		HomeScreen.choose(0);
		assertTrue(((HdSectionsFragment) HdSectionsFragment.getInstance()).isEdit());
		// Photos is among the first three sections, so its delete mark is GONE; Video is the
		// fourth, so its mark is VISIBLE.
		assertEquals(View.GONE, tile(activity, "Photos").findViewById(R.id.drag_delete).getVisibility());
		View delete = tile(activity, "Video").findViewById(R.id.drag_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Finishing edit mode applies the delete to both the grid and the saved default list.
		activity.findViewById(R.id.edit_finish_button).performClick();
		assertFalse(((HdSectionsFragment) HdSectionsFragment.getInstance()).isEdit());
		assertEquals(Arrays.asList("Headlines", "Photos", "Friends reading", "Subscribe"), tiles(activity));
		assertEquals(Arrays.asList("1006", "1590", "1393"), Util.getDefaultSections(activity));
	}

	@Test
	public void editModeDragsATileToAnotherPlace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Seeds DataCenter before home opens: the default-section command runs first, then Video
		// and Technology are added as subscribed sections with the ids, names and display types in
		// the table.
		new SectionDefaultCommand(app).initWithTarget(null);
		for (String[] s : new String[][] {{"1638", "Video", "video"}, {"1069", "Technology", "text"}}) {
			Section section = new Section();
			section.setId_(s[0]);
			section.setName(s[1]);
			section.setDisplay_type(s[2]);
			section.setDynamic("0");
			DataCenter.shareInstance().addSubcribedSection(section);
		}
		// The saved order, five ids, matches the tiles the grid is expected to show next.
		Util.saveDefaultSections(app, Arrays.asList("1006", "1590", "1393", "1638", "1069"));
		home = HomeScreen.open();
		HomeActivity activity = home.get();
		assertEquals(Arrays.asList("Headlines", "Photos", "Friends reading", "Video", "Technology", "Subscribe"), tiles(activity));

		HomeScreen.longPress(activity, tile(activity, "Technology"));
		HomeScreen.choose(0);
		// The lifted tile fades in as a window of its own, which Robolectric's stand-in animation cannot run.
		ShadowView.setUseRealViewAnimations(true);
		// The finally block turns real view animations off again even if the drag fails, so the
		// setting does not carry into later tests.
		try {
			HomeScreen.drag(activity, tile(activity, "Technology"), tile(activity, "Video"));
		} finally {
			ShadowView.setUseRealViewAnimations(false);
		}
		activity.findViewById(R.id.edit_finish_button).performClick();
		// Dropping Technology on Video's place puts Technology before Video.
		assertEquals(Arrays.asList("Headlines", "Photos", "Friends reading", "Technology", "Video", "Subscribe"), tiles(activity));
		// The grid keeps its order when the home screen ends.
		HomeScreen.close(home);
		// Cleared so tearDown does not close the same controller a second time.
		home = null;
		// The saved ids follow the dragged order, with 1069 now ahead of 1638.
		assertEquals(Arrays.asList("1006", "1590", "1393", "1069", "1638"), Util.getDefaultSections(app));
	}

	@Test
	public void aSignedInUsersSubscriptionReachesTheServerWithTheAccountSync() throws Exception {
		GatewayLogin.signedIn("1000001");
		home = HomeScreen.open("user");
		HomeActivity activity = home.get();
		waitFor(() -> tiles(activity).contains("Headlines"));
		// The first section_get request the signed-in home sends has force_init set to "1".
		assertEquals("1", server.requests("section_get").get(0).get("force_init"));
		tap(activity, tile(activity, "Subscribe"));
		subscribe(activity, "Pictures and video", "Video");
		// For a signed-in user the new id goes into my sections, not the default list checked in
		// the guest test.
		assertEquals(Arrays.asList("1006", "1590", "1393", "1638"), Util.getMySections(activity));

		ListView settings = HomeScreen.settings(activity);
		HomeScreen.click(settings, 9);
		((RadioButton) HomeScreen.dialog().findViewById(R.id.synchronize_size_radio_local)).setChecked(true);
		// Choosing local uploads the four ids joined by commas in subscription order.
		HomeScreen.press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !server.requests("section_set").isEmpty());
		assertEquals("1006,1590,1393,1638", server.requests("section_set").get(0).get("list"));
	}
}
