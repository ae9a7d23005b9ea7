package com.sina.shiye.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sina.shiye.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import localserver.GatewayServer;
import localserver.PushServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays Android's part for the app under Robolectric. With the stub servers up and the
 * app freshly installed (its data folder empty), the application (WboardApplication, from the
 * manifest) is created, the launcher starts SplashActivity as its task's base, and every activity
 * the app then starts is started in turn; last, the user taps the first section of the home grid.
 * Each screen's visible text is printed and the screen is saved as a PNG under target/screens/.
 * Run: mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		GatewayServer gateway = GatewayServer.start();
		PushServer push = PushServer.start(gateway);
		try {
			HomeScreen.freshInstall();
			Activity splash = launch();
			show(splash, "splash");
			idle(3500);
			show(splash, "guide");
			ViewPager guide = (ViewPager) splash.findViewById(R.id.guide_page);
			if (guide != null) {
				guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				idle(500);
				show(splash, "guide-last");
				splash.findViewById(R.id.login_finish_btn).performClick();
			}
			Activity home = startNext(splash);
			waitFor(() -> HomeScreen.tiles((HomeActivity) home).size() > 1);
			show(home, "home");
			HomeScreen.tap(home, HomeScreen.tile((HomeActivity) home, HomeScreen.tiles((HomeActivity) home).get(0)));
			Activity list = startNext(home);
			idle(2000);
			show(list, "section-list");
		} finally {
			push.stop();
			gateway.stop();
		}
	}

	/** The launcher's start: a new task whose base is SplashActivity. */
	public static Activity launch() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class);
		ActivityManager am = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
		shadowOf(am).setTasks(Collections.singletonList(task));
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
		return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
	}

	/** Starts the activity that from asks for next (waiting for it as waitFor does), as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity startNext(Activity from) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			return from;
		}
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Lets the app's clock run for ms, with its background tasks. */
	public static void idle(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			step();
		}
	}

	/** Lets the app's clock and its background tasks run until done, for 20 s at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			step();
		}
	}

	/** 100 ms of the app's clock, with 50 ms of real time for its background tasks. */
	private static void step() throws InterruptedException {
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Prints the screen's visible text and saves it to target/screens/name.png. */
	public static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		StringBuilder text = new StringBuilder();
		for (String line : HomeScreen.texts(root)) {
			text.append("\n  ").append(line);
		}
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + text);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
