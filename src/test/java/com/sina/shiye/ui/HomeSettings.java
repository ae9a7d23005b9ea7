package com.sina.shiye.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.sina.shiye.R;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.util.Util;
import com.sina.wboard.data.DataCenter;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers for the jobs reached from HomeActivity's navigator and Settings list. */
final class HomeSettings {

	/** Splash's hand-over: the login state it sets, then HomeActivity, with a home grid of its own. */
	static ActivityController<HomeActivity> open(String loginState) throws Exception {
		Field grid = HdSectionsFragment.class.getDeclaredField("ourInstance");
		grid.setAccessible(true);
		grid.set(null, new SectionsFragment());
		((WboardApplication) RuntimeEnvironment.getApplication()).setLoginState(loginState);
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	/** Clears what a test leaves in the static state that outlives its application. */
	static void reset() {
		((WboardApplication) RuntimeEnvironment.getApplication()).setLoginState(null);
		DataCenter.shareInstance().setUserLoginInfo(null);
		DataCenter.shareInstance().setPrivacyStatus(null);
		DataCenter.shareInstance().setNo_pic_mode(false);
	}

	/** A user signed in earlier: gsid from the gateway, kept where the app keeps it. */
	static void signedIn(String uid) throws Exception {
		GatewayLogin.login(uid);
		LoginUser user = new LoginUser();
		user.setUid(uid);
		user.setGsid(DataCenter.shareInstance().getUserLoginInfo().getGsid());
		Util.saveUser(RuntimeEnvironment.getApplication(), user);
	}

	/** A form posted to the gateway as another device of the user would post it. */
	static void post(String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://service.example/api/gateway.php").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		conn.getInputStream().close();
	}

	/** Home menu → Settings; returns its list. */
	static ListView settings(HomeActivity home) {
		shadowOf(home).clickMenuItem(R.id.menu_setting);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) home.findViewById(R.id.setting_list_view);
	}

	/** The row as the list shows it at that position. */
	static View row(ListView list, int position) {
		list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** A tap on a row. */
	static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A tap on a button of the latest dialog. */
	static void press(int button) {
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
