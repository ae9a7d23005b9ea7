/*
 * Turns push on from the Settings switch and follows the push service until it logs in. Once the
 * push server lists the device's gdid as logged in, the gateway lists it as a push token and the
 * box is checked, the test kills the service and waits for it to be started again. setUp prepares
 * a new process and starts the gateway before the push server, and tearDown stops them in reverse
 * order.
 */
package com.sina.shiye.ui;

import static com.sina.push.service.SinaPushServiceTest.fireAlarm;
import static com.sina.push.service.SinaPushServiceTest.waitForService;
import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.CheckBox;

import com.sina.push.service.SinaPushService;
import com.sina.push.service.SinaPushServiceTest;
import com.sina.push.utils.PreferenceUtil;
import com.sina.shiye.util.Util;

import java.util.Collections;

import localserver.GatewayServer;
import localserver.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push turned on from the Settings switch, and the push service brought back after it is killed. */
@RunWith(RobolectricTestRunner.class)
public class PushSwitchTest {
	private Application app;
	private GatewayServer gateway;
	private PushServer push;

	@Before
	public void setUp() throws Exception {
		// Called before the servers start and before anything touches push state.
		SinaPushServiceTest.newProcess();
		app = RuntimeEnvironment.getApplication();
		gateway = GatewayServer.start();
		// Started with the gateway, because the test checks both: the push server's logins and the
		// gateway's push tokens.
		push = PushServer.start(gateway);
	}

	@After
	public void tearDown() {
		push.stop();
		gateway.stop();
	}

	@Test
	public void switchTurnsPushOnAndTheKilledServiceComesBack() throws Exception {
		// Saving push state "0" makes the switch start unchecked, as asserted next.
		Util.savePushState(app, "0");
		CheckBox box = SinaPushServiceTest.pushSwitch();
		assertFalse(box.isChecked());

		// A single ACTION_UP event is all that is dispatched; the switch reacts to it.
		box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// Robolectric records service starts without running them, so each service is built and
		// started by hand from the intent waitForService returns.
		Robolectric.buildService(StartPushService.class, waitForService(StartPushService.class)).create().startCommand(0, 1);
		SinaPushService service = Robolectric.buildService(SinaPushService.class,
				waitForService(SinaPushService.class)).create().startCommand(0, 1).get();
		// The alarm action is the prefix followed by appid 1015.
		fireAlarm(SinaPushService.PUSHTASK_ISRUNING_ACTION_PREFIX + "1015");
		// The gdid is read after the service has started, and the waits below look for this value.
		String gdid = PreferenceUtil.getInstance(app).getGdid();
		waitFor(() -> push.loggedIn().contains(gdid) && gateway.pushTokens().contains(gdid) && box.isChecked());
		// Exactly one login, for this device's gdid.
		assertEquals(Collections.singletonList(gdid), push.loggedIn());
		assertTrue(gateway.pushTokens().contains(gdid));
		assertTrue(box.isChecked());
		assertTrue(box.isEnabled());

		// The system kills the service: its restart broadcast brings it back.
		shadowOf(app).clearStartedServices();
		service.onDestroy();
		// Runs the main looper so the broadcast sent on destroy is delivered.
		shadowOf(Looper.getMainLooper()).idle();
		// The test ends when a new start of SinaPushService is recorded.
		waitForService(SinaPushService.class);
	}
}
