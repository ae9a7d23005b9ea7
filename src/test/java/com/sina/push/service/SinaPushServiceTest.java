/*
 * Drives the push services under Robolectric against a GatewayServer and a PushServer started
 * fresh for each test. setUp first clears library statics with newProcess, so no state leaks from
 * the previous test's application, then starts the servers. turnOn is the shared entry: it starts
 * StartPushService, builds SinaPushService from the intent that service sent, fires the
 * running-check alarm and waits for the login. The waitForService helpers find service starts and
 * then clear the list, so each wait sees only starts made after the previous one. tearDown
 * destroys the service controller if one is still held, then stops both servers.
 */
package com.sina.push.service;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.sina.push.PushSystemMethod;
import com.sina.push.net.NetworkState;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushLogMgr;
import com.sina.push.utils.SinaPushDB;
import com.sina.shiye.R;
import com.sina.shiye.data.ConstantData;
import com.sina.shiye.ui.BaseTitleFragment;
import com.sina.shiye.ui.PushDetailPageActivity;
import com.sina.shiye.ui.PushService;
import com.sina.shiye.ui.SettingFragment;
import com.sina.shiye.ui.SinaMsgService;
import com.sina.shiye.ui.StartPushService;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Predicate;

import localserver.GatewayServer;
import localserver.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The push chain against the local push server: turning push on, the connection, a pushed message
 * on its way to a notification, and the rules the connection keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class SinaPushServiceTest {
	/**
	 * App id used as the suffix of every alarm and intent action below and as "appid" in pushed
	 * messages.
	 */
	private static final String APP = "1015";

	private Application app;
	private GatewayServer gateway;
	private PushServer push;
	private ServiceController<StartPushService> starter;
	/**
	 * Set by turnOn or a test; tearDown destroys it only while non-null, so a test that destroys
	 * it itself must null it.
	 */
	private ServiceController<SinaPushService> service;

	@Before
	public void setUp() throws Exception {
		newProcess();
		app = RuntimeEnvironment.getApplication();
		// The push server is started with the gateway; tearDown stops them in reverse order.
		gateway = GatewayServer.start();
		push = PushServer.start(gateway);
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		push.stop();
		gateway.stop();
	}

	/** The library keeps singletons and caches in statics, which outlive a test's application: they start over. */
	public static void newProcess() throws Exception {
		// Only non-final statics are reset, so constants keep their values while cached instances
		// are dropped.
		for (Class<?> c : Arrays.asList(PreferenceUtil.class, PushSystemMethod.class, PushLogMgr.class, SinaPushDB.class)) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// Puts the heartbeat back to 300000 ms, the starting interval
		// heartBeatIntervalFollowsTheServer checks, since a previous test may have changed it.
		ReflectionHelpers.setStaticField(PushTask.class, "mHeartBeatInterval", 5 * 60 * 1000L);
		// Unknown network state and an empty client id make the next start behave like a first
		// start with nothing cached.
		NetworkState.netStatus = NetworkState.NetStatus.UNKNOW;
		ConstantData.CLIENT_ID = "";
	}

	@Test
	public void pushOnRegistersTheGdidAndLogsIn() throws Exception {
		String gdid = turnOn();
		// Exactly one login, made with the gdid SinaPushService stored.
		assertEquals(Collections.singletonList(gdid), push.loggedIn());
		// The token reaches the gateway on another thread, hence the wait before the check.
		waitFor(() -> gateway.pushTokens().contains(gdid));
		assertTrue(gateway.pushTokens().contains(gdid));

		// a new process registers the gdid it finds stored
		StartPushService.mGdid = "";
		// Simulates a new process: the service field is cleared but the stored client id remains.
		ConstantData.CLIENT_ID = gdid;
		// Counts earlier push_add requests, so the new one is at index sent; with one earlier
		// request it is at index 1.
		int sent = gateway.requests("push_add").size();
		Robolectric.buildService(StartPushService.class).create().startCommand(0, 1);
		waitFor(() -> gateway.requests("push_add").size() > sent);
		assertEquals(gdid, gateway.requests("push_add").get(sent).get("token"));
	}

	@Test
	public void pushedMessageBecomesANotificationThatOpensTheArticle() throws Exception {
		turnOn();
		assertEquals("10002", notifiedArticle("m-1"));
	}

	/** Sends a push for article 10002 and follows it to its notification; returns the article it opens. */
	private String notifiedArticle(String msgId) throws Exception {
		// The payload's appid 1015 matches APP, and its sectionId 1006 and articleId 10002 are
		// what the notification's intent is checked for.
		assertEquals(1, push.sendPush(msgId, "{\"appid\":1015,\"extra\":{\"type\":\"3\",\"content\":\"Flood warning lifted\","
				+ "\"sectionId\":\"1006\",\"articleId\":\"10002\",\"displayType\":\"article\",\"name\":\"Headlines\"}}"));

		// With no client registered yet, SinaPushService starts the app's receiving service, which
		// binds and registers; the retried message then reaches it.
		Intent receive = waitForService(i -> "sina.push.action.msgreceive.1015".equals(i.getAction()));
		// Binding to SinaPushService now returns the running service's own binder, so
		// SinaMsgService registers with that instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinaPushService.class),
				service.get().onBind(null));
		Robolectric.buildService(SinaMsgService.class, receive).create().startCommand(0, 1);
		// PushService is the app service that builds the notification from the message.
		Intent show = waitForService(i -> i.getComponent() != null && i.getComponent().getClassName().equals(PushService.class.getName()));
		Robolectric.buildService(PushService.class, show).create().startCommand(0, 1);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up under the id Integer.MAX_VALUE.
		Notification n = shadowOf(nm).getNotification(Integer.MAX_VALUE);
		assertEquals("Flood warning lifted", shadowOf(n).getContentText().toString());
		// The feedback for msgId reaches the push server asynchronously.
		waitFor(() -> push.feedbacks().contains(msgId));
		assertTrue(push.feedbacks().contains(msgId));

		// The intent the notification's PendingIntent would launch.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PushDetailPageActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1006", open.getStringExtra("section_id"));
		return open.getStringExtra("article_id");
	}

	@Test
	public void heartBeatIntervalFollowsTheServer() throws Exception {
		turnOn();
		// The starting interval set in newProcess.
		assertEquals(5 * 60 * 1000, alarm(SinaPushService.HEART_BEAT_ACTION_PREFIX + APP).getIntervalMs());
		fireAlarm(SinaPushService.HEART_BEAT_ACTION_PREFIX + APP);
		// The service cancels and sets the alarm again, so it may be missing for a moment; the
		// wait ends once the new one carries the server's HEARTBEAT_SECONDS converted to ms.
		waitFor(() -> scheduled(SinaPushService.HEART_BEAT_ACTION_PREFIX + APP) != null
				&& scheduled(SinaPushService.HEART_BEAT_ACTION_PREFIX + APP).getIntervalMs() == PushServer.HEARTBEAT_SECONDS * 1000L);
		assertEquals(PushServer.HEARTBEAT_SECONDS * 1000L, alarm(SinaPushService.HEART_BEAT_ACTION_PREFIX + APP).getIntervalMs());
	}

	@Test
	public void refusedGdidIsReplacedAndTheClientLogsInWithTheNewOne() throws Exception {
		PushSystemMethod method = PushSystemMethod.getInstance(app);
		method.initialize(APP, "com.sina.shiye", "ua", "sina.push.action.service.1015", "sina.push.action.msgreceive.1015", "wm", "from");
		// A gdid the push server does not know, so the login is refused.
		PreferenceUtil.getInstance(app).setGdid("unknown-gdid");
		method.setPushServiceEnabled(true);
		service = Robolectric.buildService(SinaPushService.class).create().startCommand(0, 1);
		// Firing the running-check alarm makes the push task connect with the stored gdid.
		fireAlarm(SinaPushService.PUSHTASK_ISRUNING_ACTION_PREFIX + APP);

		// After the refusal the service sends itself CMD_GET_GDID with a replacement gdid.
		Intent newGdid = waitForService(i -> i.getIntExtra(SinaPushService.KEY_COMMAND, 0) == SinaPushService.CMD_GET_GDID);
		String gdid = newGdid.getStringExtra(SinaPushService.KEY_GET_GDID);
		assertFalse(gdid.equals("unknown-gdid"));
		// Delivering that command is what makes the client log in again with the new gdid.
		service.withIntent(newGdid).startCommand(0, 2);
		waitFor(() -> push.loggedIn().contains(gdid));
		assertEquals(Collections.singletonList(gdid), push.loggedIn());

		// The command again restarts the runner: its old thread ends, and one connection stays.
		Thread old = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "mPushTaskRunner"), "runner");
		service.withIntent(newGdid).startCommand(0, 3);
		// Bounded so a thread that never stops fails the assert below instead of hanging.
		old.join(10000);
		assertFalse(old.isAlive());
		// After the restart the server still sees exactly one login.
		waitFor(() -> push.loggedIn().equals(Collections.singletonList(gdid)));
		assertEquals(Collections.singletonList(gdid), push.loggedIn());
	}

	@Test
	public void anOlderMasterTakesThePushAndGivesItBackWhenItLeaves() throws Exception {
		String gdid = turnOn();
		PushServiceInfo other = new PushServiceInfo();
		other.setState(SinaPushService.ServiceState.Master);
		other.setAppId("2000");
		other.setAppPackageName("com.example.other");
		other.setAction("sina.push.action.service.2000");
		// Create time 1 is older than this service's, so the other side is the older master.
		other.setCreateTime(1);
		// Binding to the other master's action fails in Robolectric, as no such service is
		// installed.
		shadowOf(app).declareActionUnbindable(other.getAction());
		app.sendBroadcast(new Intent(SinaPushService.DETECT_MASTER_ACTION).putExtra(SinaPushService.KEY_SERVICE_INFO, other));
		// The broadcast is delivered on the main looper, so it must be idled before the state
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SinaPushService.ServiceState.Slave, service.get().getServiceInfo().getState());
		// The running check, now made as a slave, drops the connection.
		fireAlarm(SinaPushService.PUSHTASK_ISRUNING_ACTION_PREFIX + APP);
		waitFor(() -> push.loggedIn().isEmpty());
		assertTrue(push.loggedIn().isEmpty());

		// The master stops: after its detection window this service is master and connects again.
		new Messenger(service.get().onBind(null)).send(Message.obtain(null, ServiceConnMgr.MSG_DISCONNECT));
		// Runs the disconnect message on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> push.loggedIn().contains(gdid));
		assertEquals(Collections.singletonList(gdid), push.loggedIn());
		assertEquals(SinaPushService.ServiceState.Master, service.get().getServiceInfo().getState());
	}

	@Test
	public void pushOffInSettingsDeletesTheTokenAndStopsTheService() throws Exception {
		String gdid = turnOn();
		waitFor(() -> gateway.pushTokens().contains(gdid));
		CheckBox box = pushSwitch();
		assertTrue(box.isChecked());
		// A lone ACTION_UP is dispatched as the tap that toggles the switch off.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		waitFor(() -> !gateway.pushTokens().contains(gdid));
		assertFalse(gateway.pushTokens().contains(gdid));
		// The box unchecks only after the token is deleted.
		waitFor(() -> !box.isChecked());

		// Settings stops StartPushService, which disables push: SinaPushService is told to stop,
		// logs out, and its restart broadcast does not bring it back.
		assertEquals(StartPushService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Destroying the starter disables push, which leads to the CMD_STOPSELF start awaited
		// next.
		starter.destroy();
		Intent stop = waitForService(i -> i.getIntExtra(SinaPushService.KEY_COMMAND, 0) == SinaPushService.CMD_STOPSELF);
		service.withIntent(stop).startCommand(0, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		// Already destroyed, so tearDown must not destroy it again.
		service = null;
		waitFor(() -> push.loggedIn().isEmpty());
		assertTrue(push.loggedIn().isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, no service was started again, so the restart broadcast did not revive
		// SinaPushService.
		assertTrue(shadowOf(app).getAllStartedServices().isEmpty());

		// On again: the client logs in anew and a push reaches it.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The same gdid comes back, as it stays in preferences across the off and on.
		assertEquals(gdid, turnOn());
		waitFor(() -> gateway.pushTokens().contains(gdid) && box.isChecked());
		assertTrue(box.isChecked());
		// A new message id, so its feedback cannot be confused with an earlier one.
		assertEquals("10002", notifiedArticle("m-2"));
	}

	/** The push switch of the Settings page, hosted as HomeActivity hosts it. */
	public static CheckBox pushSwitch() {
		// setup runs the activity through create, start and resume before the fragment is added.
		FragmentActivity activity = Robolectric.buildActivity(SettingsHost.class).setup().get();
		// Added into the content view, then the looper is idled so the commit runs and the view
		// exists.
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SettingFragment.getInstance()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return (CheckBox) activity.findViewById(R.id.setting_checkbox);
	}

	/** Hosts SettingFragment, as HomeActivity does. */
	public static class SettingsHost extends FragmentActivity implements BaseTitleFragment.NavigatorButtonClickListener {
		/**
		 * The listener callbacks do nothing; only the switch is used.
		 */
		@Override
		public void onNavigatorButtonClick() {
		}

		@Override
		public void onFriendButtonClick() {
		}
	}

	/** Push turned on as the app does it; returns the gdid SinaPushService logged in with. */
	private String turnOn() throws Exception {
		// Kept so pushOffInSettingsDeletesTheTokenAndStopsTheService can destroy it.
		starter = Robolectric.buildService(StartPushService.class).create().startCommand(0, 1);
		Intent start = waitForService(SinaPushService.class);
		service = Robolectric.buildService(SinaPushService.class, start).create().startCommand(0, 1);
		fireAlarm(SinaPushService.PUSHTASK_ISRUNING_ACTION_PREFIX + APP);
		// Read only after the alarm fired, once the service has stored its gdid.
		String gdid = PreferenceUtil.getInstance(app).getGdid();
		waitFor(() -> push.loggedIn().contains(gdid));
		return gdid;
	}

	private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
		ShadowAlarmManager.ScheduledAlarm a = scheduled(action);
		// Fails with the action name when no alarm is set.
		if (a == null)
			throw new AssertionError("no alarm " + action);
		return a;
	}

	/** The alarm set for action, or null while there is none (between a cancel and its new set). */
	private static ShadowAlarmManager.ScheduledAlarm scheduled(String action) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			// Alarms without a PendingIntent are skipped, as they carry no action to match.
			if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				return a;
		}
		return null;
	}

	public static void fireAlarm(String action) {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		shadowOf(am).fireAlarm(alarm(action));
		// Idling runs the broadcast the alarm sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a start of that service, then clears the list of starts. */
	public static Intent waitForService(Class<?> service) throws InterruptedException {
		return waitForService(i -> i.getComponent() != null && service.getName().equals(i.getComponent().getClassName()));
	}

	/** Waits for a matching service start, then clears the list of starts. */
	public static Intent waitForService(Predicate<Intent> match) throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the lambda hand back the match.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i : shadowOf(app).getAllStartedServices()) {
				if (match.test(i)) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		// If the wait ends without a match, found[0] stays null.
		if (found[0] == null)
			throw new AssertionError("service not started");
		// Clearing means a later wait cannot be satisfied by this start or any earlier one.
		shadowOf(app).clearStartedServices();
		return found[0];
	}
}
