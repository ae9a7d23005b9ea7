package com.sina.shiye.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sina.wboard.data.DataCenter;
import com.sina.wboard.dataCenterDefine.LoginUser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Test helpers: signs a user in at the local gateway, and waits for the screens' AsyncTasks. */
final class GatewayLogin {

	/** Exchanges a token for a gsid at the gateway stand-in and makes uid the logged-in user. */
	static void login(String uid) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://service.example/api/gateway.php").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("action=token_exchange&access_token=token-" + uid).getBytes(StandardCharsets.UTF_8));
		}
		String reply;
		try (InputStream in = conn.getInputStream()) {
			reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		LoginUser user = new LoginUser();
		user.setUid(uid);
		user.setGsid(new JSONObject(new JSONObject(reply).getString("result")).getString("gsid"));
		DataCenter.shareInstance().setUserLoginInfo(user);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
