package com.sina.shiye.widget;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.ui.DetailPageActivity;
import com.sina.shiye.ui.SplashActivity;
import com.sina.wboard.controller.FileManager;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.util.Util;

import java.time.Duration;

import localserver.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** The home-screen widget as the launcher and the system drive it: section 1006's headlines. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetJobsTest.Launcher.class)
public class WidgetJobsTest {
	private static final int WIDGET = 7;
	private Application app;
	private GatewayServer gateway;
	private ServiceController<WidgetDataUpdateService> service;

	/** The launcher: shows what a provider posts on each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class Launcher extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		gateway = GatewayServer.start();
		// The app keeps a section's article index under a fixed path, and when it was loaded in a
		// static, both outliving a test: the section is loaded afresh.
		Util.writeToInternalStorage(FileManager.getSectionPlistPath("1006"), "");
		DataCenter.shareInstance().deleteSectionUpdateTime("1006");
		// The widget's state lives in statics, which outlive a test's application.
		WidgetDataUpdateService.CompostingData.clear();
		new WidgetProvider().setLoop(false);
		ReflectionHelpers.setStaticField(WidgetProvider.class, "mIndex", 0);
		shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(WIDGET, new ComponentName(app, WidgetProvider.class));
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetProvider.class);
		app.sendBroadcast(update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET}));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		gateway.stop();
		DataCenter.shareInstance().deleteSectionUpdateTime("1006");
	}

	@Test
	public void showsTheHeadlinesPagesThroughThemAndOpensOne() throws Exception {
		assertEquals(View.VISIBLE, view().findViewById(R.id.textView1).getVisibility());
		assertEquals(View.GONE, view().findViewById(R.id.data).getVisibility());

		// The hourly fetch alarm comes due: the widget loads section 1006, newest first.
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (shadowOf(a.operation).getSavedIntent().getAction().endsWith("click3"))
				shadowOf(am).fireAlarm(a);
		}
		shadowOf(Looper.getMainLooper()).idle();
		runService();
		waitFor(() -> text(R.id.page).equals("1/6"));
		assertEquals("1/6", text(R.id.page));
		assertEquals("Schools add a second language from grade three", text(R.id.title));
		assertEquals(View.GONE, view().findViewById(R.id.textView1).getVisibility());

		click(R.id.next);
		assertEquals("2/6", text(R.id.page));
		assertEquals("Marathon route announced", text(R.id.title));
		click(R.id.pre);
		assertEquals("1/6", text(R.id.page));
		// Previous stops at the first item.
		view().findViewById(R.id.pre).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		// Opening the shown item brings up the reader on that article.
		click(R.id.next);
		view().findViewById(R.id.main).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("10005", open.getStringExtra("article_id"));
		DetailPageActivity reader = Robolectric.buildActivity(DetailPageActivity.class, open).setup().get();
		assertEquals("Marathon route announced", ((TextView) reader.findViewById(R.id.article_title)).getText().toString());

		// Removing the last widget stops its alarms.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, WidgetProvider.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
	}

	@Test
	public void withoutNetworkOrDataTheWidgetSaysSoAndOpensTheSection() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.refresh);
		assertEquals(app.getString(R.string.load_failed), text(R.id.textView1));

		// With nothing loaded, opening goes to the section through the start screen and asks for data.
		view().findViewById(R.id.main).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("toSection", false));
		assertEquals("1006", open.getStringExtra("sectionid"));
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("ismanual", false));
	}

	/** Taps a widget button as the launcher does, then runs the start it causes. */
	private void click(int id) throws Exception {
		view().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		runService();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private void runService() {
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(WidgetDataUpdateService.class.getName(), start.getComponent().getClassName());
		if (service == null) {
			service = Robolectric.buildService(WidgetDataUpdateService.class, start).create().startCommand(0, 1);
		} else {
			service.withIntent(start).startCommand(0, 1);
		}
	}

	private View view() {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET);
	}

	private String text(int id) {
		return ((TextView) view().findViewById(id)).getText().toString();
	}
}
