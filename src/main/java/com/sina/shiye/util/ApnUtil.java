package com.sina.shiye.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Proxy;
import android.net.Uri;

import com.sina.shiye.net.Base64;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;

/**
 * Apn status util, to get current apn status.
 */
public class ApnUtil {

	/**
	 * Both methods read only the first row of this preferred-APN query.
	 */
	private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * Get the name of the preferred APN.
	 * 
	 * @param context
	 *            for contentResolver
	 * @return the trimmed, lower-cased APN name, "N/A" if there is none,
	 *         or an empty string if the name is empty
	 */
	public static String getApnName(Context context) {
		String apntype = "";
		Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null,
				null);
		if (c == null) {
			apntype = "N/A";
		} else {
			// The result of moveToFirst is ignored; isAfterLast then catches an empty cursor.
			c.moveToFirst();
			if (c.isAfterLast()) {
				apntype = "N/A";
			} else {
				String name = c
						.getString(c.getColumnIndex("name"));
				if (name != null && !name.equals("")) {
					Logger.NET.info("getApnType:" + name);
					apntype = name.trim().toLowerCase();
				}
			}
			c.close();
		}
		return apntype;
	}

	/**
	 * Routes the client through the APN proxy when not on Wi-Fi.
	 * 
	 * @return a Basic proxy authorization value, or null if no proxy user is set
	 */
	public static String userProxy(final Context context, HttpClient client) {
		String authorization = null;
		// On Wi-Fi the client is left unchanged and null is returned.
		if (!Util.isWifi(context)) {
			String proxyStr = null;
			int proxyPort = -1;
			Cursor c = null;
			// A failing query is treated like a null cursor and falls through to the system
			// default proxy.
			try {
				c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
			} catch (Exception e) {
			}
			if (c != null) {				
				if (c.moveToFirst()) {
					int offset = c.getColumnIndex("proxy");
					if (-1 != offset) {
						proxyStr = c.getString(offset);
						int portOffset = c.getColumnIndex("port");
						if (proxyStr != null && -1 != portOffset) {
							try {
								proxyPort = Integer.parseInt(c.getString(portOffset).trim());
							} catch (Exception e) {
							}
						}
						String user = c.getString(c.getColumnIndex("user"));
						String password = c.getString(c.getColumnIndex("password"));
						if (user != null && !user.equals("")) {
							// A null password becomes the text "null" in the credentials.
							String auth = user + ":" + password;
							final String proxyProperty = new String(Base64.encode(
									auth.getBytes()));
							// The value begins with a space before "Basic".
							authorization = " Basic " + proxyProperty;
						}
					}
				}
				c.close();
			}
			// A missing proxy column, an empty cursor or a null proxy value all fall back to
			// Proxy.getDefaultHost.
			if (proxyStr == null) {
				proxyStr = Proxy.getDefaultHost();
			}
			
			if (proxyStr != null && proxyStr.trim().length() > 0) {
				// The port comes from the APN when it sets one, else from Proxy.getDefaultPort,
				// and is 80 when neither is set.
				HttpHost proxy = new HttpHost(proxyStr, (proxyPort > 0 ? proxyPort : (Proxy
						.getDefaultPort() > 0 ? Proxy.getDefaultPort() : 80)));
				// This key is the Apache HttpClient default-proxy route parameter.
				client.getParams().setParameter("http.route.default-proxy", proxy);
			}
		}
		return authorization;
	}
}
