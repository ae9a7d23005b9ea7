/*
 * Runs offline downloads end to end under Robolectric. A local GatewayServer answers update
 * requests, the shadow environment and StatFs give a mounted card, and network() switches the
 * shadow ConnectivityManager between wifi, mobile and none. Robolectric never runs a started
 * service by itself. So each test clicks a start control and then calls runService, which builds
 * or reuses the OfflineService controller and delivers the start intent the app recorded. setUp
 * saves the DataCenter's subscribed list and resets static state; tearDown destroys the service
 * and home activity, stops the gateway, resets statics again and restores the list. Outcomes are
 * read from the progress text, the offline page's rows and button, the database, the offline
 * directory and counts of update requests.
 */
package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.controller.TaskController;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.db.DatabaseProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Offline download: started from the navigator, by the start screen on wifi, and from the offline page. */
@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {
	/**
	 * The progress text the navigator shows when a run completes.
	 */
	private static final String DONE = "下载完成";
	private Application app;
	private GatewayServer gateway;
	private ActivityController<HomeActivity> home;
	private ServiceController<OfflineService> service;
	private ArrayList<Section> subscribed;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		gateway = GatewayServer.start();
		// Saved so tearDown can restore it, since subscribe replaces the singleton's list in every
		// test.
		subscribed = DataCenter.shareInstance().getSubscribedSectionList();
		resetStatics();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers stats for the external storage directory, so any free-space check the app
		// makes on that path has values to read.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		network(ConnectivityManager.TYPE_WIFI);
		// Headlines is a plain section (dynamic "0") and Technology a dynamic one ("1"); tests
		// that need other sections subscribe again.
		subscribe(section("1006", "Headlines", "0"), section("1069", "Technology", "1"));
	}

	@After
	public void tearDown() throws Exception {
		// Either may be null: some tests never open home, and others destroy and null the service
		// themselves.
		if (service != null) service.destroy();
		if (home != null) home.pause().stop().destroy();
		gateway.stop();
		resetStatics();
		DataCenter.shareInstance().setSubscribedSectionList(subscribed);
	}

	/** Singletons and the service's run state outlive a test's application. */
	private static void resetStatics() throws Exception {
		// Clears the DatabaseProvider singleton, so the next getInstance builds one for the
		// current test's application.
		ReflectionHelpers.setStaticField(DatabaseProvider.class, "INST", null);
		// Clears the cached offline directory, so it is worked out again for the current
		// application.
		ReflectionHelpers.setStaticField(TaskController.class, "OffLineDirectory", null);
		HomeScreen.newFragments();
		// The service, splash and navigator keep run state in static fields, and a run left on
		// would stop the next test from starting one.
		OfflineService.mState = OfflineService.STATE_OFF;
		SplashActivity.mServiceState = NavigatorNewFragment.mServiceState = "service_off";
		// Every section id the tests subscribe to; clearing its update time and dynamic status
		// makes each run treat it as not yet downloaded.
		for (String id : new String[] {"1006", "1069", "5465", "5629"}) {
			DataCenter.shareInstance().deleteSectionUpdateTime(id);
			DataCenter.shareInstance().deleteDynamicSectionStatus(id);
		}
	}

	@Test
	public void navigatorItemStoresTheSubscribedSections() throws Exception {
		TextView progress = openHome();
		home.get().findViewById(R.id.navigator_head_download_view).performClick();
		// Progress reads 0% as soon as the item is clicked, before the service has done anything.
		assertEquals("0%", progress.getText().toString());
		runService();
		waitFor(() -> progress.getText().toString().equals(DONE));
		assertEquals(DONE, progress.getText().toString());

		// Both sections' articles are stored, the dynamic one (1069) through its id list, and their pictures saved.
		assertStored("10006", "10101");
		// Only the dynamic section 1069 asks for its article id list, so exactly one
		// update_article_id request is expected.
		assertEquals(1, gateway.requests("update_article_id").size());
		// A saved picture's file name is TextUtils.getTempFileName of its URL, inside the offline
		// directory.
		assertTrue(new File(TaskController.getOffLineDirectory(), TextUtils.getTempFileName("http://service.example/img/a10006.png")).exists());
	}

	@Test
	public void startScreenDownloadsOnWifiAndTheNotificationLeadsToTheOfflinePage() throws Exception {
		subscribe(section("5629", "Travel", "0"), section("1069", "Technology", "1"));
		Util.setOfflineSwitch(app, true);
		// A run that finds the phone gone over to mobile data fetches nothing.
		AppStart.launch();
		network(ConnectivityManager.TYPE_MOBILE);
		runService();
		waitFor(() -> SplashActivity.mServiceState.equals("service_off"));
		assertEquals(0, offlineRequests("5629"));

		network(ConnectivityManager.TYPE_WIFI);
		AppStart.launch();
		runService();
		// While running, the service posts its notification under OfflineService.NOTIFICATION with
		// the offline_download ticker; its content intent is used below.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(OfflineService.NOTIFICATION);
		assertEquals(app.getString(R.string.offline_download), n.tickerText.toString());
		waitFor(() -> SplashActivity.mServiceState.equals("service_off"));
		assertStored("10101", "10103");

		// Tapping the notification brings the home screen to its offline page, both sections checked.
		openHome();
		// The notification's saved intent is delivered as a new intent to the running home, which
		// must switch to the offline page.
		home.pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
		ListView list = (ListView) home.get().findViewById(R.id.offline_listview);
		assertTrue(list.isShown());
		assertEquals(2, list.getAdapter().getCount());
		// Away in the background and back, the page listens once.
		home.pause().stop().restart().start().resume();
		// After a full stop and restart, exactly one OfflineBroadcastReceiver must be registered,
		// so the page's registrations are undone when it goes away.
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver instanceof OfflineDownloadFragment.OfflineBroadcastReceiver).count());

		// There, with Travel unchecked, the page's button downloads Technology alone, showing its progress.
		HomeScreen.row(list, 0).findViewById(R.id.item_check).performClick();
		Button start = OfflineDownloadFragment.getInstance().mRefreshButton;
		// Request counts are taken before the run, so the run's own requests can be told apart.
		int travel = offlineRequests("5629"), technology = offlineRequests("1069");
		start.performClick();
		runService();
		// Row 1, Technology, shows a percentage while its download is in progress.
		waitFor(() -> state(list, 1).endsWith("%"));
		assertTrue(state(list, 1).endsWith("%"));
		waitFor(() -> start.getText().toString().equals("开始下载"));
		assertEquals("开始下载", start.getText().toString());
		assertEquals(travel, offlineRequests("5629"));
		// Technology gets exactly one new update request and Travel none, so the unchecked section
		// was skipped.
		assertEquals(technology + 1, offlineRequests("1069"));
	}

	@Test
	public void withoutCardOrNetworkNothingStartsAndAFailedSectionIsReported() throws Exception {
		TextView progress = openHome();
		View item = home.get().findViewById(R.id.navigator_head_download_view);
		// With the card removed the click only toasts offline_no_sdCard; with no network it toasts
		// the connection error, and in neither case is a service started.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		item.performClick();
		assertEquals(app.getString(R.string.offline_no_sdCard), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		network(-1);
		item.performClick();
		assertEquals(app.getString(R.string.network_connection_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		// A section the server has nothing for fails, and a run where every section failed says so.
		network(ConnectivityManager.TYPE_WIFI);
		// The server has nothing for 5465, and since it is the only section, every section in the
		// run fails.
		subscribe(section("5465", "Finance", "0"));
		item.performClick();
		runService();
		waitFor(() -> progress.getText().toString().equals("下载失败"));
		assertEquals("下载失败", progress.getText().toString());
	}

	@Test
	public void tappingAgainStopsTheRunAndTheNextRunStartsOver() throws Exception {
		subscribe(section("1069", "Technology", "1"), section("1006", "Headlines", "0"));
		TextView progress = openHome();
		View item = home.get().findViewById(R.id.navigator_head_download_view);
		item.performClick();
		runService();
		// Stopped in the second section.
		waitFor(() -> progress.getText().toString().equals("54%"));
		item.performClick();
		// The second tap cancels at once: progress changes without runService, and a stopService
		// for OfflineService is recorded.
		assertEquals("下载取消", progress.getText().toString());
		assertEquals(OfflineService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Destroying and nulling the controller makes runService build a fresh service for the
		// next run.
		service.destroy();
		service = null;

		// The next run, with only 1069 subscribed, must start over and reach DONE.
		subscribe(section("1069", "Technology", "1"));
		item.performClick();
		runService();
		waitFor(() -> progress.getText().toString().equals(DONE));
		assertEquals(DONE, progress.getText().toString());

		// Losing the network mid-run stops the service.
		item.performClick();
		runService();
		network(-1);
		// With no active network, the connectivity broadcast is delivered when the main looper
		// idles, and the service must toast and stop itself.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.network_error_without_network), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/** Under native graphics, as the start command runs, saved pictures are decoded from their files. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sectionsSavedFromTheOfflinePageReadWithoutNetworkAndCancelStopsTheNextRun() throws Exception {
		openHome();
		// Opens the offline page by the same route the notification uses, then runs a download of
		// every listed section.
		ListView list = offlinePage();
		Button start = OfflineDownloadFragment.getInstance().mRefreshButton;
		start.performClick();
		runService();
		waitFor(() -> start.getText().toString().equals("开始下载"));

		// With the network off, each saved section opens its list, with its saved picture, and its articles.
		network(-1);
		HomeScreen.back(home.get());
		HomeScreen.idle(1000);
		home.get().findViewById(R.id.navigator_head_home_view).performClick();
		// Each entry holds the tile name, the title of the article in row 2, and a line of its
		// body.
		for (String[] s : new String[][] {{"Headlines", "Museum extends its opening hours", "Entry after six is free."},
				{"Technology", "Phone makers race to thinner screens", "Battery life remains the weak point."}}) {
			HomeScreen.idle(1000);
			HomeScreen.tap(home.get(), HomeScreen.tile(home.get(), s[0]));
			Activity section = AppStart.startNext(home.get());
			ListView rows = (ListView) section.findViewById(R.id.compose_listview);
			Drawable picture = ((ImageView) HomeScreen.row(rows, 0).findViewById(R.id.img)).getDrawable();
			// The picture in the first row must have its full 160x120 size, which only a decode of
			// the saved file gives under native graphics.
			assertEquals("160x120", picture.getIntrinsicWidth() + "x" + picture.getIntrinsicHeight());
			HomeScreen.click(rows, 2);
			Activity article = AppStart.startNext(section);
			waitFor(() -> HomeScreen.texts(article.findViewById(R.id.detail_add_view)).toString().contains(s[2]));
			assertEquals(s[1], ((TextView) article.findViewById(R.id.article_title)).getText().toString());
			assertTrue(HomeScreen.texts(article.findViewById(R.id.detail_add_view)).toString().contains(s[2]));
		}

		// A second run, cancelled in its first section, ends there: the service is stopped and no further section fetched.
		network(ConnectivityManager.TYPE_WIFI);
		offlinePage();
		// Requests made so far for both sections, compared after the cancelled run.
		int fetched = offlineRequests("1006") + offlineRequests("1069");
		start.performClick();
		runService();
		// Either row showing a percentage means the second run is under way in its first section.
		waitFor(() -> state(list, 0).endsWith("%") || state(list, 1).endsWith("%"));
		start.performClick();
		assertEquals("开始下载", start.getText().toString());
		assertEquals(OfflineService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		// Idling lets any work still queued finish; the count must rise by only the one section
		// already started, so no later section is fetched.
		AppStart.idle(10000);
		assertEquals(fetched + 1, offlineRequests("1006") + offlineRequests("1069"));
	}

	private TextView openHome() throws InterruptedException {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		return (TextView) home.get().findViewById(R.id.offlineProgress);
	}

	/** The offline page, as the download notification opens it. */
	private ListView offlinePage() {
		// The towhere extra set to "offline" makes the home activity show its offline page.
		home.pause().newIntent(new Intent(app, HomeActivity.class).addFlags(0x11).putExtra("towhere", "offline")).resume();
		return (ListView) home.get().findViewById(R.id.offline_listview);
	}

	/** Runs the OfflineService start the app just asked for, as Android would. */
	private void runService() {
		// Idling first lets posted work reach its startService call before the recorded starts are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		// Skips starts of other services until an OfflineService intent is found.
		while (start != null && !start.getComponent().getClassName().equals(OfflineService.class.getName()))
			start = shadowOf(app).getNextStartedService();
		// A service that stopped itself is replaced, as Android would create a new instance for
		// the next start.
		if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
			service.destroy();
			service = null;
		}
		if (service == null) {
			service = Robolectric.buildService(OfflineService.class, start).create();
		}
		// Delivers the start intent with flags 0 and start id 1.
		service.withIntent(start).startCommand(0, 1);
	}

	/** The update requests OfflineTask made for a section. */
	private int offlineRequests(String sectionId) {
		int n = 0;
		for (java.util.Map<String, String> r : gateway.requests("update")) {
			// Counts update requests whose update_list names the quoted section id and has no
			// since_id; for example, an update_list containing "1069" and no since_id adds 1.
			n += !r.get("update_list").contains("since_id") && r.get("update_list").contains("\"" + sectionId + "\"") ? 1 : 0;
		}
		return n;
	}

	private static String state(ListView list, int position) {
		return ((TextView) HomeScreen.row(list, position).findViewById(R.id.offline_download_state)).getText().toString();
	}

	private void assertStored(String... articleIds) {
		for (String id : articleIds) {
			// Ids beginning with "100" are looked up in Headlines and all others in Technology:
			// 10006 goes to 1006 and 10101 to 1069.
			String section = id.startsWith("100") ? "1006" : "1069";
			String article = DatabaseProvider.getInstance(app).getArticle(section, id, false);
			// The stored article must be present and carry its own id as "id":"<id>".
			assertTrue(id + " stored", article != null && article.contains("\"id\":\"" + id + "\""));
		}
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type leaves no active network; otherwise a connected NetworkInfo of that type
		// becomes active.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The guest's subscriptions, as the app keeps them, none yet downloaded. */
	private void subscribe(Section... sections) {
		ArrayList<String> ids = new ArrayList<String>();
		for (Section s : sections) {
			ids.add(s.getId_());
			// Clearing update time and dynamic status makes each run treat the section as never
			// downloaded.
			DataCenter.shareInstance().deleteSectionUpdateTime(s.getId_());
			DataCenter.shareInstance().deleteDynamicSectionStatus(s.getId_());
		}
		// The subscription is written both to the app's stored guest list and to the DataCenter
		// singleton, since different code may read either one.
		Util.saveSubscribedSectionList(app, "guest", ids);
		DataCenter.shareInstance().setSubscribedSectionList(new ArrayList<Section>(Arrays.asList(sections)));
	}

	private static Section section(String id, String name, String dynamic) {
		Section s = new Section();
		s.setId_(id);
		s.setName(name);
		s.setDisplay_type("text");
		// "1" marks a dynamic section, which fetches its article id list before its articles; "0"
		// marks a plain one.
		s.setDynamic(dynamic);
		return s;
	}
}
