/*
 * Drives the picture section end to end under Robolectric against a local gateway server, from the
 * photo list through the picture pager, the article reader and the single-picture viewer.
 * openPictures is the shared entry: it loads the list, taps the first atlas, confirms the network
 * prompt and builds the pager, then polls with waitFor until the background loads settle. Each
 * test then checks one job: swiping, saving with a media-scanner broadcast, sharing, collecting,
 * the reading log, or viewing pictures. setUp and tearDown start and stop the gateway for each
 * test and clear the static save folder and the logged-in user, so no test inherits another's
 * state.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.wboard.command.CollectionStateCommand;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Picture sections: the list, the picture pager, saving, sharing, collecting, the reading log and zooming. */
@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {
	/**
	 * Started fresh for each test; the tests count its recorded requests by action name, such as
	 * "collection_add" or "log_article", to check what the app sent.
	 */
	private GatewayServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Must be running before any activity is built, because openPictures loads the list and
		// pictures from it.
		server = GatewayServer.start();
		context = RuntimeEnvironment.getApplication();
		// a phone with an SD card; the save folder is found again for this run's storage
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ReflectionHelpers.setStaticField(TaskController.class, "SaveDirectory", null);
	}

	@After
	public void tearDown() {
		// Tests such as the collecting one call GatewayLogin.login, so the user is cleared here
		// and the next test starts as a guest.
		DataCenter.shareInstance().setUserLoginInfo(null);
		// The save folder is a static field, so it outlives this test instance and is cleared
		// again after the test as well as before it.
		ReflectionHelpers.setStaticField(TaskController.class, "SaveDirectory", null);
		server.stop();
	}

	/** The list's first cell tapped (on the mobile network, after the user's OK): "Night market", 2 pictures. */
	private PictureContentActivity openPictures() throws Exception {
		// Section id "1590" is the same one collected() asks about, so the collection checks refer
		// to this list's articles.
		return openPictures(HomeScreen.sectionList(PictureListActivity.class, "1590", "Photos", "photo"));
	}

	/**
	 * Needs an intent for PictureListActivity. It waits for more than one row because rows arrive
	 * from the server after setup, and it taps the first cell's first picture item. It then
	 * answers the confirmation dialog with the positive button and builds the pager from the
	 * intent the list started. The final wait also needs the favourite button to be enabled, so
	 * that a test's first tap on it does not land on a disabled button.
	 */
	private PictureContentActivity openPictures(Intent photos) throws Exception {
		PictureListActivity list = Robolectric.buildActivity(PictureListActivity.class, photos).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.lv_news_pic);
		waitFor(() -> rows.getChildCount() > 1);
		assertEquals("Night market", text(rows.getChildAt(0), R.id.iv_pciture_item_titleText1));
		HomeScreen.tap(list, rows.getChildAt(0).findViewById(R.id.rl_pic_item1));
		// Without this OK the list starts no activity, and getNextStartedActivity below would
		// return null.
		HomeScreen.press(DialogInterface.BUTTON_POSITIVE);
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(PictureContentActivity.class.getName(), open.getComponent().getClassName());
		PictureContentActivity pictures = Robolectric.buildActivity(PictureContentActivity.class, open).setup().get();
		Gallery gallery = (Gallery) pictures.findViewById(R.id.gy_image);
		// A count of 2 is the "Night market" atlas; the loading view being gone means its first
		// picture has arrived.
		waitFor(() -> gallery.getCount() == 2
				&& pictures.findViewById(R.id.loading_view).getVisibility() == View.GONE
				&& pictures.findViewById(R.id.favourite_im).isEnabled());
		return pictures;
	}

	/**
	 * Works only on an Activity or a View, and the id must name a TextView; anything else makes
	 * the cast throw.
	 */
	private static String text(Object parent, int id) {
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * A leftward swipe of 280 px, from x 300 to x 20 at y 200, over 30 ms. All four events share
	 * down time t, so the activity sees them as one gesture. Each call moves the gallery on by one
	 * picture.
	 */
	private static void fling(Activity activity) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 20, 200, 0));
	}

	/**
	 * Asks the app's own CollectionStateCommand about section 1590 and the given article, and
	 * reads its result right after initWithTarget. The tests compare that result with the strings
	 * "true" and "false".
	 */
	private String collected(String articleId) {
		CollectionInfo info = new CollectionInfo();
		info.setSection_id("1590");
		info.setArticle_id(articleId);
		CollectionStateCommand state = new CollectionStateCommand(context);
		state.initWithTarget(info);
		return (String) state.getResult();
	}

	/** What user 1000002 sees of the friend 1000001's reading (friends reading, section 1393). */
	private static String friendsReading() throws Exception {
		// Returns the raw response text; callers only search it for "\"id\":\"20003\"" to see
		// whether the friend's view is listed.
		return GatewayLogin.post("action=update&user_id=1000002&update_list=[{\"section_id\":\"1393\",\"count\":\"50\"}]");
	}

	@Test
	public void aPictureOpensFromTheHomeTilesListAndPicturesSwipeOnToTheNextAtlas() throws Exception {
		// Resets the home screen so the "Photos" tile can be found and tapped by its label.
		HomeScreen.freshInstall();
		HomeScreen.forgetSections();
		ActivityController<HomeActivity> home = HomeScreen.open();
		HomeScreen.tap(home.get(), HomeScreen.tile(home.get(), "Photos"));
		// peekNextStartedActivity does not consume the intent, so HomeScreen.started can still
		// read it on the next line.
		waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
		PictureContentActivity pictures = openPictures(HomeScreen.started(home.get()));
		HomeScreen.close(home);
		Gallery gallery = (Gallery) pictures.findViewById(R.id.gy_image);
		assertEquals("1/2", text(pictures, R.id.pic_content_title));
		assertEquals("Night market", text(pictures, R.id.tv_title));
		// A non-null drawable shows that the first picture has been fetched, not just that its
		// slot exists.
		assertNotNull(((ImageView) gallery.getSelectedView()).getDrawable());

		fling(pictures);
		waitFor(() -> gallery.getSelectedItemPosition() == 1);
		assertEquals("2/2", text(pictures, R.id.pic_content_title));
		// a swipe on the last picture goes on to the next atlas of the list
		fling(pictures);
		// The next atlas, "Mountain villages in autumn", has three pictures, so the count becomes
		// 3 and the counter restarts at 1/3.
		waitFor(() -> gallery.getCount() == 3 && pictures.findViewById(R.id.loading_view).getVisibility() == View.GONE);
		assertEquals("1/3", text(pictures, R.id.pic_content_title));
		assertEquals("Mountain villages in autumn", text(pictures, R.id.tv_title));
	}

	@Test
	public void savingAPictureAnnouncesTheFileToTheMediaScanner() throws Exception {
		PictureContentActivity pictures = openPictures();
		pictures.findViewById(R.id.iv_download).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "sina/shiye/save/http___service.example_img_a20003-1-l.png");
		// A length above zero shows that bytes were written; length() is 0 for a file that does
		// not exist.
		assertTrue(saved.length() > 0);
		assertEquals("Image saved 位于：" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast is taken, because the scan request is sent after the save.
		Intent scan = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(saved), scan.getData());

		// without a card there is nothing to save to
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		pictures.findViewById(R.id.iv_download).performClick();
		// Uses the same button on the same pager; only the storage state changed.
		assertEquals("No SD card", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingGoesToWeChatWhenItIsInstalledElseToTheMicroblog() throws Exception {
		PictureContentActivity pictures = openPictures();
		// With no com.tencent.mm package installed, the forward button starts ForwardActivity
		// instead of showing the share menu.
		pictures.findViewById(R.id.iv_forward).performClick();
		assertEquals(ForwardActivity.class.getName(), shadowOf(pictures).getNextStartedActivity().getComponent().getClassName());

		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(context.getPackageManager()).installPackage(wechat);
		// Only requests sent after this count, so requests left over from earlier are ignored.
		int before = WXAPIFactory.sentRequests().size();
		pictures.findViewById(R.id.iv_forward).performClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		GridView grid = (GridView) menu.findViewById(R.id.gridview);
		// Picks the grid cell at position 1; the assertions below show that this cell sends to the
		// timeline scene.
		grid.performItemClick(null, 1, 1);
		waitFor(() -> WXAPIFactory.sentRequests().size() > before);
		SendMessageToWX.Req req = WXAPIFactory.sentRequests().get(before);
		assertEquals("Night market", req.message.title);
		assertEquals("Lanterns and food stalls along the canal.", req.message.description);
		assertEquals("http://service.example/article/20003.html", req.message.mediaObject.webpageUrl);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		// A non-empty thumbData shows that a thumbnail of the picture went with the share.
		assertTrue(req.message.thumbData.length > 0);
		// Choosing a cell also dismisses the menu.
		assertFalse(menu.isShowing());
	}

	@Test
	public void collectedHereUncollectedInTheReaderAndGuestsAreAskedToLogIn() throws Exception {
		// Collecting needs a logged-in user; as a guest the "more" button shows the login prompt
		// instead, as the end of this test checks.
		GatewayLogin.login("1000001");
		PictureContentActivity pictures = openPictures();
		pictures.findViewById(R.id.more).performClick();
		assertEquals(View.VISIBLE, pictures.findViewById(R.id.more_rl).getVisibility());
		pictures.findViewById(R.id.favourite_im).performClick();
		// Waiting for the button to be enabled again makes sure the request finished before the
		// toast and state are read.
		waitFor(() -> server.requests("collection_add").size() == 1 && pictures.findViewById(R.id.favourite_im).isEnabled());
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		// Asks the app's stored state, not the server, so it checks what the app recorded after
		// the add.
		assertEquals("true", collected("20003"));

		// the article opened in the reader from the picture's caption shows it collected; the reader uncollects it
		pictures.findViewById(R.id.ll_menu_bar).performClick();
		Intent read = shadowOf(pictures).getNextStartedActivity();
		DetailPageActivity reader = Robolectric.buildActivity(DetailPageActivity.class, read).setup().get();
		// Three collection_state requests in total for this test, and the collection button
		// enabled, mean the reader has its state before it is tapped.
		waitFor(() -> server.requests("collection_state").size() == 3 && reader.findViewById(R.id.article_collection).isEnabled());
		reader.findViewById(R.id.article_collection).performClick();
		waitFor(() -> server.requests("collection_delete").size() == 1 && reader.findViewById(R.id.article_collection).isEnabled());
		assertEquals("false", collected("20003"));
		// These are static fields of DetailPageActivity, so they keep the change after the reader
		// instance is gone.
		assertTrue(DetailPageActivity.isChangeCollectionState);
		assertEquals("20003", DetailPageActivity.mArticleId);

		// a guest gets the login prompt from either button and nothing is sent
		DataCenter.shareInstance().setUserLoginInfo(null);
		// Reuses the same intent as the logged-in reader, so only the login state differs.
		DetailPageActivity guestReader = Robolectric.buildActivity(DetailPageActivity.class, read).setup().get();
		guestReader.findViewById(R.id.article_collection).performClick();
		// The latest popup window is the login prompt; a guest's tap shows it instead of sending a
		// request.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PictureContentActivity guest = openPictures();
		guest.findViewById(R.id.more).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// For a guest the "more" panel stays hidden and only the prompt appears.
		assertEquals(View.GONE, guest.findViewById(R.id.more_rl).getVisibility());
		// The counts are still those from the logged-in part, so neither guest button sent
		// anything.
		assertEquals(1, server.requests("collection_add").size());
		assertEquals(1, server.requests("collection_delete").size());
	}

	@Test
	public void aViewIsLoggedAndItsTraceRemoved() throws Exception {
		GatewayLogin.login("1000001");
		// Privacy "on" lets views be logged and shown to friends; the end of the test sets it
		// "off".
		Util.setPrivacy(context, "on");
		PictureContentActivity pictures = openPictures();
		// Opening the pager alone logs one view.
		waitFor(() -> server.requests("log_article").size() == 1);
		assertTrue(friendsReading().contains("\"id\":\"20003\""));

		pictures.findViewById(R.id.more).performClick();
		pictures.findViewById(R.id.article_open_rl).performClick();
		waitFor(() -> !pictures.findViewById(R.id.iv_clear).isEnabled());
		// The second log_article request is the removal; its log_list carries "typeid" "2", unlike
		// the view logged on open.
		assertTrue(server.requests("log_article").get(1).get("log_list").contains("\"typeid\":\"2\""));
		assertEquals("Reading trace removed", text(pictures, R.id.remove_note));
		assertEquals("Reading trace removed", ShadowToast.getTextOfLatestToast());
		// After the removal the friend no longer sees article 20003.
		assertFalse(friendsReading().contains("\"id\":\"20003\""));

		// with a closed privacy setting there is no trace to remove: the entry is shown disabled
		Util.setPrivacy(context, "off");
		PictureContentActivity closed = openPictures();
		closed.findViewById(R.id.more).performClick();
		// With privacy off, the entry for removing the trace is disabled.
		assertFalse(closed.findViewById(R.id.article_open_rl).isEnabled());
	}

	@Test
	public void theReadersPicturesOpenZoomableAndSave() throws Exception {
		// an atlas read as an article: its two pictures, the second tapped, open in the pager
		PictureContentActivity pictures = openPictures();
		pictures.findViewById(R.id.ll_menu_bar).performClick();
		DetailPageActivity reader = Robolectric.buildActivity(DetailPageActivity.class,
				shadowOf(pictures).getNextStartedActivity()).setup().get();
		LinearLayout content = (LinearLayout) reader.findViewById(R.id.detail_add_view);
		assertEquals("Lanterns and food stalls along the canal.", ((TextView) content.getChildAt(0)).getText().toString());
		// Three children: the caption text first, then one view for each of the two pictures, so
		// child 2 is the second picture.
		assertEquals(3, content.getChildCount());
		content.getChildAt(2).performClick();
		PictureDetailActivity2 pager = Robolectric.buildActivity(PictureDetailActivity2.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		// The pager opens on the tapped picture, the second of two.
		assertEquals("2/2", text(pager, R.id.tag));
		waitFor(() -> pager.findViewById(R.id.pic_save).isEnabled());
		// Pages in the ViewPager are tagged with their picture URL, which is how the second page
		// is found.
		View page = ((android.support.v4.view.ViewPager) pager.findViewById(R.id.pic_list))
				.findViewWithTag("http://service.example/img/a20003-2-l.png");
		assertNotNull(((ImageView) page.findViewById(R.id.show_image)).getDrawable());
		pager.findViewById(R.id.pic_save).performClick();
		// Runs main-looper work scheduled up to 2 seconds ahead, so the save's toast and broadcast
		// are in place before they are read.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		File saved = new File(TaskController.getSaveDirectory(), "http___service.example_img_a20003-2-l.png");
		// The save folder comes from TaskController.getSaveDirectory, not a fixed path, because
		// setUp cleared it and it is worked out again.
		assertEquals("保存成功!" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Uri.fromFile(saved), sent.get(sent.size() - 1).getData());

		// an article with a single picture opens it in the single viewer
		Intent article = new Intent(context, DetailPageActivity.class);
		article.putExtra("article_id", "40001");
		article.putExtra("section_id", "w_2001");
		article.putExtra("name", "Daily Lens");
		DetailPageActivity single = Robolectric.buildActivity(DetailPageActivity.class, article).setup().get();
		LinearLayout singleContent = (LinearLayout) single.findViewById(R.id.detail_add_view);
		// Children load after setup; two means the caption and the single picture, and child 1 is
		// the picture that gets tapped.
		waitFor(() -> singleContent.getChildCount() == 2);
		singleContent.getChildAt(1).performClick();
		PictureDetailActivity viewer = Robolectric.buildActivity(PictureDetailActivity.class,
				shadowOf(single).getNextStartedActivity()).setup().get();
		waitFor(() -> viewer.findViewById(R.id.pic_save).isEnabled());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.show_image).getVisibility());
		assertNotNull(((ImageView) viewer.findViewById(R.id.show_image)).getDrawable());

		// a picture that cannot be fetched closes the viewer with a notice
		Intent missing = new Intent(context, PictureDetailActivity.class);
		// The viewer takes only an "originUrl" extra; this URL points at an article path, not a
		// picture.
		missing.putExtra("originUrl", "http://service.example/article/99999.jpg");
		PictureDetailActivity failed = Robolectric.buildActivity(PictureDetailActivity.class, missing).setup().get();
		waitFor(() -> failed.isFinishing());
		assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
	}

	/** Under native graphics, so that bytes that are no picture do not decode. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theViewerShowsWhatDoesNotDecodeInItsPageAndRefusesAnErrorPage() throws Exception {
		// Every request under /files/ gets the text body "not a picture". The status is 404 when
		// the path contains "gone" and 200 otherwise, so only "gone.jpg" is an error page.
		server.addContext("/files/", ex -> {
			byte[] body = "not a picture".getBytes();
			ex.sendResponseHeaders(ex.getRequestURI().getPath().contains("gone") ? 404 : 200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		// a .jpg that does not decode is shown in the page
		PictureDetailActivity broken = viewer("http://service.example/files/broken.jpg");
		waitFor(() -> broken.findViewById(R.id.pic_save).isEnabled());
		// Bytes that do not decode are still shown, in the web view.
		assertEquals(View.VISIBLE, broken.findViewById(R.id.webview).getVisibility());
		assertEquals(View.GONE, broken.findViewById(R.id.loading_view).getVisibility());

		// an error page is no picture: the viewer closes and keeps no file for the next open
		PictureDetailActivity gone = viewer("http://service.example/files/gone.jpg");
		waitFor(() -> gone.isFinishing());
		assertEquals("下载出错", ShadowToast.getTextOfLatestToast());
		// The kept file's name comes from TextUtils.getTempFileName of the URL, the same name the
		// viewer would reuse on the next open.
		assertFalse(new File(TaskController.getSaveDirectory(), TextUtils.getTempFileName("http://service.example/files/gone.jpg")).exists());

		// a GIF kept from before shows at once, uncovered
		String kept = "http://service.example/files/kept.gif";
		// Creates an empty file under the name the viewer would use. The assertion also shows that
		// no file with that name was there before.
		assertTrue(new File(TaskController.getSaveDirectory(), TextUtils.getTempFileName(kept)).createNewFile());
		PictureDetailActivity gif = viewer(kept);
		// Read right after setup with no waitFor, so the kept file is shown without fetching
		// anything.
		assertEquals(View.VISIBLE, gif.findViewById(R.id.webview).getVisibility());
		assertEquals(View.GONE, gif.findViewById(R.id.loading_view).getVisibility());
	}

	/**
	 * Opens the single-picture viewer directly, with only the picture's URL as the "originUrl"
	 * extra.
	 */
	private PictureDetailActivity viewer(String url) {
		Intent open = new Intent(context, PictureDetailActivity.class);
		open.putExtra("originUrl", url);
		return Robolectric.buildActivity(PictureDetailActivity.class, open).setup().get();
	}
}
