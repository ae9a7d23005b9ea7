/*
 * Encodes the bundle as a URL-encoded body and posts it over HttpURLConnection with 20-second
 * connect and read timeouts. It reads the whole reply as UTF-8. The connection is disconnected in
 * finally, also when the status check or a read throws.
 */
package com.sina.push.net;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Form POSTs to the push API. Blocking: call it off the main thread.
 */
public class HttpManager {
	private static final int TIMEOUT = 20 * 1000;

	/**
	 * Sends the bundle's values as an application/x-www-form-urlencoded body and returns the
	 * response text; an answer other than 200 throws.
	 */
	public static String post(String url, Bundle params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Pairs follow the bundle's key order, and a null value is sent empty; for example,
		// {app_id:"5", wm:null} gives "app_id=5&wm=", in some order.
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// A non-200 status throws before any of the body is read.
			if (code != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + code + " from " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The loop ends when read returns -1 at end of stream.
			while ((n = in.read(buf)) > 0)
				data.write(buf, 0, n);
			in.close();
			return data.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
