package com.sina.shiye.net;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.sina.shiye.data.ConstantData;
import com.sina.shiye.util.TextUtils;
import com.sina.wboard.controller.PostInfoGeneration;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Transport of NetEngine: every action is a form POST to the one gateway that the wboard commands
 * use, sent and read through the wboard NetUtil.
 */
public class NetUtil {

	private static final String GATEWAY_URL = "http://service.example/api/gateway.php";

	public static HttpClient initHttpClient(Context context) {
		return com.sina.wboard.net.NetUtil.initHttpClient(context);
	}

	/**
	 * The client of initHttpClient: its DefaultHttpClient already speaks https.
	 */
	public static HttpClient getSslHttpClient(Context context) {
		return initHttpClient(context);
	}

	/**
	 * The fields every request carries, as PostInfoGeneration builds them, for the given user:
	 * user_id, auth_type and auth_key_0 only when both uid and gsid are set. The list is new, so
	 * callers append their own fields.
	 */
	public static List<NameValuePair> generateCommentPostParams(Context context, String action,
			String uid, String gsid) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("version", "1"));
		params.add(new BasicNameValuePair("device_id", getDeviceId(context, uid)));
		params.add(new BasicNameValuePair("device_type", "11"));
		params.add(new BasicNameValuePair("client_version", "1.1.0"));
		params.add(new BasicNameValuePair("wm", ConstantData.CHANNEL_WM));
		params.add(new BasicNameValuePair("from", ConstantData.FROM_ID));
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(gsid)) {
			params.add(new BasicNameValuePair("user_id", uid));
			params.add(new BasicNameValuePair("auth_type", "2"));
			params.add(new BasicNameValuePair("auth_key_0", gsid));
		}
		params.add(new BasicNameValuePair("skey",
				PostInfoGeneration.shareInstance().generateWeikanSecurityKey(context, action)));
		return params;
	}

	public static List<NameValuePair> gengerateLoginPostParams(Context context, String account,
			String psw, String c, String appkey, String version, String clientVersion,
			String deviceId, String cpt, String code) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("psw", psw));
		params.add(new BasicNameValuePair("c", c));
		params.add(new BasicNameValuePair("appkey", appkey));
		params.add(new BasicNameValuePair("version", version));
		params.add(new BasicNameValuePair("client_version", clientVersion));
		params.add(new BasicNameValuePair("device_id", deviceId));
		params.add(new BasicNameValuePair("cpt", cpt));
		params.add(new BasicNameValuePair("code", code));
		return params;
	}

	/**
	 * Posts params plus action=action to url, or to the gateway when url is null, and returns the
	 * reply text; null when the request fails or the status is not 200.
	 */
	public static String openUrlWithParams(Context context, String action,
			List<NameValuePair> params, String url) {
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		if (params != null) {
			postParams.addAll(params);
		}
		postParams.add(new BasicNameValuePair("action", action));
		String result = null;
		try {
			Object response = com.sina.wboard.net.NetUtil.httpPostRequest(context,
					url == null ? GATEWAY_URL : url, postParams);
			if (response instanceof InputStream) {
				try {
					result = com.sina.wboard.net.NetUtil.getResponseContent((InputStream) response);
				} finally {
					((InputStream) response).close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The user id when logged in, else the IMEI, else the Wi-Fi MAC address.
	 */
	public static String getDeviceId(Context context, String uid) {
		if (!TextUtils.isEmpty(uid)) {
			return uid;
		}
		String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		if (deviceId == null) {
			deviceId = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
		}
		return deviceId;
	}
}
