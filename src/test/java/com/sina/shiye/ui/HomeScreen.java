package com.sina.shiye.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.ui.views.HdDragView;
import com.sina.shiye.ui.views.ScrollLayout;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Test helpers for the home grid: a fresh install, the tiles as the user sees them, taps and long presses. */
final class HomeScreen {

	/**
	 * A new install: the app keeps its section files under the absolute /data/data/com.sina.shiye,
	 * and its database and subscribed sections in singletons that outlive a test's application.
	 */
	static void freshInstall() throws Exception {
		java.lang.reflect.Field db = com.sina.wboard.db.DatabaseProvider.class.getDeclaredField("INST");
		db.setAccessible(true);
		db.set(null, null);
		Path root = Paths.get("/data/data/com.sina.shiye");
		if (Files.exists(root)) {
			try (Stream<Path> all = Files.walk(root)) {
				all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		// DataCenter read the old files when this test's application started.
		com.sina.wboard.data.DataCenter.shareInstance().getSubscribedSectionList().clear();
		com.sina.wboard.data.DataCenter.shareInstance().initLocData(org.robolectric.RuntimeEnvironment.getApplication());
	}

	/** Starts HomeActivity as the splash screen does and waits for its grid. */
	static ActivityController<HomeActivity> open() throws Exception {
		newGrid();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> tiles(home.get()).size() > 1);
		return home;
	}

	/** Ends the home screen, and with it (as the process on a device) its one grid fragment. */
	static void close(ActivityController<HomeActivity> home) throws Exception {
		if (home != null) {
			home.pause().stop().destroy();
		}
		newGrid();
	}

	/** HomeActivity's end kills the process on a device, and with it the static grid fragment. */
	private static void newGrid() throws Exception {
		java.lang.reflect.Field grid = HdSectionsFragment.class.getDeclaredField("ourInstance");
		grid.setAccessible(true);
		grid.set(null, new SectionsFragment());
	}

	/** Waits for the screens' AsyncTasks, letting the main looper's clock run with real time. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The row a list shows at that position (header rows count), laid out as on a 480x800 screen. */
	static View row(android.widget.ListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A tap on a list row. */
	static void click(android.widget.ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle(0);
	}

	/** A tap on an item of the dialog showing now (a menu). */
	static void choose(int item) {
		android.app.AlertDialog menu = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		click(menu.getListView(), item);
	}

	/** A finger held on one view past the long-press time, moved onto another, then lifted there. */
	static void drag(Activity activity, View from, View to) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(event(from, t, t, MotionEvent.ACTION_DOWN));
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		int[] a = new int[2], b = new int[2];
		from.getLocationInWindow(a);
		to.getLocationInWindow(b);
		for (int step = 1; step <= 4; step++) {
			float x = a[0] + from.getWidth() / 2f + (b[0] - a[0]) * step / 4f;
			float y = a[1] + from.getHeight() / 2f + (b[1] - a[1]) * step / 4f;
			activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			idle(100);
		}
		activity.dispatchTouchEvent(event(to, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP));
		idle(600);
	}

	/** A finger put on the top of the view and drawn 400 pixels down, then lifted. */
	static void pull(Activity activity, View v) {
		v.requestLayout();
		idle(100);
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		float x = loc[0] + v.getWidth() / 2f, y = loc[1] + 20;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 8; step++) {
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y + step * 50, 0));
		}
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 400, 0));
		idle(0);
	}

	/** A press of the back key. */
	static void back(Activity activity) {
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	/** The section names on every page of the grid, in order ("Subscribe" is the add tile). */
	static List<String> tiles(HomeActivity home) {
		List<String> names = new ArrayList<String>();
		ScrollLayout pages = (ScrollLayout) home.findViewById(R.id.scroll_view);
		for (int p = 0; pages != null && p < pages.getChildCount(); p++) {
			HdDragView page = (HdDragView) pages.getChildAt(p);
			for (int i = 0; i < page.getItemCount(); i++) {
				View item = page.getItem(i);
				TextView name = (TextView) item.findViewById(R.id.drag_text);
				if (item.getVisibility() == View.VISIBLE && name != null) {
					names.add(name.getText().toString());
				}
			}
		}
		return names;
	}

	static View tile(HomeActivity home, String name) {
		ScrollLayout pages = (ScrollLayout) home.findViewById(R.id.scroll_view);
		HdDragView page = (HdDragView) pages.getChildAt(pages.getCurScreen());
		for (int i = 0; i < page.getItemCount(); i++) {
			TextView text = (TextView) page.getItem(i).findViewById(R.id.drag_text);
			if (text != null && name.equals(text.getText().toString())) {
				return page.getItem(i);
			}
		}
		throw new AssertionError("no tile " + name + " in " + tiles(home));
	}

	private static MotionEvent event(View v, long down, long at, int action) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		return MotionEvent.obtain(down, at, action, loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f, 0);
	}

	/** A finger down and up on the middle of the view. */
	static void tap(Activity activity, View v) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(event(v, t, t, MotionEvent.ACTION_DOWN));
		activity.dispatchTouchEvent(event(v, t, t + 50, MotionEvent.ACTION_UP));
		idle(0);
	}

	/** A finger held on the middle of the view past the long-press time, then lifted. */
	static void longPress(Activity activity, View v) {
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(event(v, t, t, MotionEvent.ACTION_DOWN));
		idle(ViewConfiguration.getLongPressTimeout() + 100);
		activity.dispatchTouchEvent(event(v, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP));
		idle(0);
	}
}
