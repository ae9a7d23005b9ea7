package com.sina.shiye.ui;

import static com.sina.shiye.ui.AppStart.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.shiye.R;
import com.sina.shiye.ui.views.HdDragView;
import com.sina.shiye.ui.views.ScrollLayout;
import com.sina.wboard.command.SectionLoadUpdateCommand;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.db.DatabaseProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers for the screens: a fresh install and the static state a test leaves, the home screen and
 * its Settings list, a section's list as its tile opens it, taps, long presses, drags and dialogs, and
 * what a screen shows.
 */
final class HomeScreen {

	/**
	 * A new install: the app keeps its section files under the absolute /data/data/com.sina.shiye,
	 * and its database, subscribed sections and home fragments in statics that outlive a test's application.
	 */
	static void freshInstall() throws Exception {
		ReflectionHelpers.setStaticField(DatabaseProvider.class, "INST", null);
		newFragments();
		Path root = Paths.get("/data/data/com.sina.shiye");
		if (Files.exists(root)) {
			try (Stream<Path> all = Files.walk(root)) {
				all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		// DataCenter read the old files when this test's application started.
		DataCenter.shareInstance().getSubscribedSectionList().clear();
		DataCenter.shareInstance().initLocData(RuntimeEnvironment.getApplication());
	}

	/** HomeActivity's end kills the process on a device, and with it the static fragments of its screen. */
	static void newFragments() {
		ReflectionHelpers.setStaticField(HdSectionsFragment.class, "ourInstance", new SectionsFragment());
		ReflectionHelpers.setStaticField(FriendReadingFragment.class, "ourInstance", ReflectionHelpers.callConstructor(FriendReadingFragment.class));
		ReflectionHelpers.setStaticField(OfflineDownloadFragment.class, "mFragmentInstance", null);
	}

	/** Clears what a test leaves in the static state that outlives its application. */
	static void reset() {
		((WboardApplication) RuntimeEnvironment.getApplication()).setLoginState(null);
		DataCenter.shareInstance().setUserLoginInfo(null);
		DataCenter.shareInstance().setPrivacyStatus(null);
		DataCenter.shareInstance().setNo_pic_mode(false);
	}

	/** Drops the sections the friend, celebrity, media and banner tests load: their files and when they were last loaded. */
	static void forgetSections() {
		for (String sid : new String[] {"1006", "1069", "1393", "1590", "1638", "1965"}) {
			DataCenter.shareInstance().deleteAllSectionData(sid, RuntimeEnvironment.getApplication());
			DataCenter.shareInstance().deleteSectionUpdateTime(sid);
		}
	}

	/** Starts HomeActivity as the splash screen does and waits for its grid. */
	static ActivityController<HomeActivity> open() throws Exception {
		newFragments();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		waitFor(() -> tiles(home.get()).size() > 1);
		return home;
	}

	/** Splash's hand-over: the login state it sets, then HomeActivity, with a home screen of its own. */
	static ActivityController<HomeActivity> open(String loginState) throws Exception {
		((WboardApplication) RuntimeEnvironment.getApplication()).setLoginState(loginState);
		newFragments();
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	/**
	 * The home screen for uid (null: a guest), as on a fresh start. Singletons (the fragments,
	 * DataCenter, the login state) outlive an activity, and section files live in the app's fixed
	 * directory while the database is new each test: all start over here.
	 */
	static HomeActivity home(String uid) throws Exception {
		forgetSections();
		DataCenter.shareInstance().setUserLoginInfo(null);
		if (uid != null) {
			GatewayLogin.login(uid);
		}
		return open(null).get();
	}

	/** Ends the home screen, and with it (as the process on a device) its fragments. */
	static void close(ActivityController<HomeActivity> home) throws Exception {
		if (home != null) {
			home.pause().stop().destroy();
		}
		newFragments();
	}

	/** A section's list screen as a tap on its tile opens it: its first page fetched afresh, then the screen. */
	@SuppressWarnings("unchecked")
	static Intent sectionList(Class<? extends Activity> screen, String id, String name, String displayType) {
		Context app = RuntimeEnvironment.getApplication();
		Section section = new Section();
		section.setId_(id);
		section.setName(name);
		section.setDisplay_type(displayType);
		section.setDynamic("0");
		DataCenter.shareInstance().deleteAllSectionData(id, app);
		GetSectionInfoMsg first = new GetSectionInfoMsg();
		first.setSection(section);
		TNF_Command load = new SectionLoadUpdateCommand(app);
		load.initWithTarget(first);
		return new Intent(app, screen).putExtra("section", section).putExtra("list", (ArrayList<Status>) load.getResult())
				.putExtra("section_id", id).putExtra("name", name).putExtra("display_type", displayType);
	}

	/** Home menu → Settings; returns its list. */
	static ListView settings(HomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.menu_setting);
		idle(0);
		return (ListView) home.findViewById(R.id.setting_list_view);
	}

	/** The row a list shows at that position (header rows count), laid out as on a 480x800 screen. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A tap on a list row. */
	static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		idle(0);
	}

	/** Taps the row of list that shows text, as a finger would. */
	static void tapRow(ListView list, String text) {
		// laid out again as its screen has it (row() lays a list out on its own)
		list.requestLayout();
		idle(100);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				tap((Activity) list.getContext(), list.getChildAt(i));
				idle(ViewConfiguration.getPressedStateDuration());
				return;
			}
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A tap on an item of the dialog showing now (a menu). */
	static void choose(int item) {
		click(dialog().getListView(), item);
	}

	/** A tap on a button of the latest dialog. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		idle(0);
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The activity a screen asked to start. */
	static Intent started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", next);
		return next;
	}

	/** Runs the app's clock on by millis (its background tasks are not waited for). */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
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
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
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

	/** Menu → item: the home title bar's left button slides the navigator in, a tap on the item brings its page. */
	static void menu(HomeActivity home, int item) {
		tap(home, home.findViewById(R.id.host).findViewById(R.id.fl_title_left));
		idle(1000);
		tap(home, home.findViewById(item));
		idle(1000);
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

	/** The texts shown inside v, in order. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v != null && v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
