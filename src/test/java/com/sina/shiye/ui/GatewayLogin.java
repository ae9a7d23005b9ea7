package com.sina.shiye.ui;

import com.sina.shiye.model.LoginUser;
import com.sina.shiye.util.Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Test helpers at the gateway: a form posted as another client would post it, and signing a user in. */
final class GatewayLogin {

	/** Posts the form to the gateway stand-in; returns its reply. */
	static String post(String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://service.example/api/gateway.php").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Exchanges a token for a gsid at the gateway stand-in and makes uid the logged-in user; returns that user. */
	static LoginUser login(String uid) throws Exception {
		String reply = post("action=token_exchange&access_token=token-" + uid);
		LoginUser user = new LoginUser();
		user.setUid(uid);
		user.setGsid(new JSONObject(new JSONObject(reply).getString("result")).getString("gsid"));
		Util.setDataCenterUser(user);
		return user;
	}

	/** A user signed in earlier: logged in, and kept where the app keeps its user. */
	static void signedIn(String uid) throws Exception {
		Util.saveUser(RuntimeEnvironment.getApplication(), login(uid));
	}
}
