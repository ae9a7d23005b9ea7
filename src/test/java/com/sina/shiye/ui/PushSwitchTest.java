package com.sina.shiye.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.sina.push.PushSystemMethod;
import com.sina.push.net.NetworkState;
import com.sina.push.service.SinaPushService;
import com.sina.push.utils.PreferenceUtil;
import com.sina.push.utils.PushLogMgr;
import com.sina.push.utils.SinaPushDB;
import com.sina.shiye.R;
import com.sina.shiye.data.ConstantData;
import com.sina.shiye.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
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
import org.robolectric.shadows.ShadowAlarmManager;

/** Push turned on from the Settings switch, and the push service brought back after it is killed. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {
	private Application app;
	private GatewayServer gateway;
	private PushServer push;

	@Before
	public void setUp() throws Exception {
		// The push library keeps its singletons in statics, which outlive a test's application.
		for (Class<?> c : Arrays.asList(PreferenceUtil.class, PushSystemMethod.class, PushLogMgr.class, SinaPushDB.class)) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		NetworkState.netStatus = NetworkState.NetStatus.UNKNOW;
		ConstantData.CLIENT_ID = "";
		app = RuntimeEnvironment.getApplication();
		gateway = GatewayServer.start();
		push = PushServer.start(gateway);
	}

	@After
	public void tearDown() {
		push.stop();
		gateway.stop();
	}

	@Test
	public void switchTurnsPushOnAndTheKilledServiceComesBack() throws Exception {
		Util.savePushState(app, "0");
		FragmentActivity settings = Robolectric.buildActivity(SettingsHost.class).setup().get();
		settings.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SettingFragment.getInstance()).commit();
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox box = (CheckBox) settings.findViewById(R.id.setting_checkbox);
		assertFalse(box.isChecked());

		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Robolectric.buildService(StartPushService.class, started(StartPushService.class.getName()::equals)).create().startCommand(0, 1);
		SinaPushService service = Robolectric.buildService(SinaPushService.class,
				started(SinaPushService.class.getName()::equals)).create().startCommand(0, 1).get();
		fireAlarm(SinaPushService.PUSHTASK_ISRUNING_ACTION_PREFIX + "1015");
		String gdid = PreferenceUtil.getInstance(app).getGdid();
		waitFor(() -> push.loggedIn().contains(gdid) && gateway.pushTokens().contains(gdid) && box.isChecked());
		assertEquals(Collections.singletonList(gdid), push.loggedIn());
		assertTrue(gateway.pushTokens().contains(gdid));
		assertTrue(box.isChecked());
		assertTrue(box.isEnabled());

		// The system kills the service: its restart broadcast brings it back.
		shadowOf(app).clearStartedServices();
		service.onDestroy();
		shadowOf(Looper.getMainLooper()).idle();
		started(SinaPushService.class.getName()::equals);
	}

	/** Hosts SettingFragment, as HomeActivity does. */
	public static class SettingsHost extends FragmentActivity implements BaseTitleFragment.NavigatorButtonClickListener {
		@Override
		public void onNavigatorButtonClick() {
		}

		@Override
		public void onFriendButtonClick() {
		}
	}

	/** Waits for the start of a service of the matching class, then clears the list of starts. */
	private Intent started(Predicate<String> className) throws InterruptedException {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i : shadowOf(app).getAllStartedServices()) {
				if (i.getComponent() != null && className.test(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		if (found[0] == null)
			throw new AssertionError("service not started");
		shadowOf(app).clearStartedServices();
		return found[0];
	}

	/** Lets the app run, its clock and drawing included, until done. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	private void fireAlarm(String action) {
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
				shadowOf(am).fireAlarm(a);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
