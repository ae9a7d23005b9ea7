/*
 * Builds an Apache HttpClient and uses it to send GET, form-encoded POST and multipart POST
 * requests, then turns a response body into a string. Every request method creates a new client
 * through initHttpClient, which sets timeouts and, on SDK levels below 14 with Wi-Fi off, a proxy
 * taken from the preferred APN row. Below SDK 15, a request also gets a Proxy-Authorization header
 * from ApnUtil. A request returns the body InputStream on HTTP 200 and otherwise the string
 * "http_response_fail", so the caller must check the result's type. A returned stream can go to
 * getResponseContent, which tries gzip decompression through unzip before decoding the bytes as
 * UTF-8.
 */
package com.sina.wboard.net;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sina.shiye.util.ApnUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * 
 * description : 网络操作工具类
 *
 */
public class NetUtil {
	
	/**
	 * Requests below this SDK level fetch a Proxy-Authorization value from ApnUtil.
	 */
	private final static int ADAPRER_SDK = 15;
	/**
	 * Connection timeout in milliseconds (10 s).
	 */
	private final static int timeOutConnection = 10000;
	/**
	 * Read (socket) timeout in milliseconds (20 s).
	 */
	private final static int timeOutSocket = 20000;

	// create HttpClient
	public static HttpClient initHttpClient(Context mContext) {
		HttpClient httpClient = null;
		HttpParams httpParameters = new BasicHttpParams();

		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeOutConnection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeOutSocket);
		HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParameters, HTTP.UTF_8);

		httpClient = new DefaultHttpClient(httpParameters);
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// The APN proxy lookup runs only when Wi-Fi is disabled and the SDK level is below 14;
		// Build.VERSION.SDK is a string, so it is parsed first.
		if(!wifiManager.isWifiEnabled()){
			if(Integer.parseInt(Build.VERSION.SDK) < 14) {
		        final Cursor cursor = mContext.getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"),
		                                          null, null, null, null);
		        if (cursor != null && cursor.moveToFirst()) {
		        	// Port 80 stays in use when the port column is empty or not a number: "8080"
		        	// gives 8080, while "abc" hits the NumberFormatException and keeps 80.
		        	int port = 80;
		        	String proxyStr = cursor.getString(cursor.getColumnIndex("proxy"));
		        	String portStr = cursor.getString(cursor.getColumnIndex("port"));
		        	if (portStr != null && portStr.trim().length() > 0) {
		        		try {
		        			port = Integer.parseInt(portStr);
		        		} catch (NumberFormatException ne) {}
		        	}
		        	// A proxy is set only when the host column is non-blank; otherwise the client
		        	// connects directly.
		        	if (proxyStr != null && proxyStr.trim().length() > 0) {
		                HttpHost proxy = new HttpHost(proxyStr, port);
		                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		            }
		        }
		        // no APN information available: no client
		        if (cursor == null) {
		        	// A null return makes each request method throw IllegalArgumentException, the
		        	// same as for a blank URL.
		        	return null;
		        }
		        // The cursor is closed only here; the null case has already returned.
		        cursor.close();
			}
		}
		
		return httpClient;

	}

	/**
	 * Returns null for a null stream or a read error; otherwise the whole body is buffered in
	 * memory before decoding.
	 */
	public static String getResponseContent(InputStream inputStream) {
		String result = null;
		if (inputStream != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				int len = 0, currentLen = 0;
				byte[] buf = new byte[10240];
				// The loop stops on 0 or -1. A read error gives null.
				while ((len = inputStream.read(buf)) > 0) {
					currentLen += len;
					baos.write(buf, 0, len);
				}
			} catch (IOException ex) {
				return null;
			}
			try {
				// unzip throws for data without a gzip header, which sends control to the
				// plain-text fallback. It returns null for bodies over 512 KB, which leaves result
				// null.
				byte[] unzip = unzip(baos.toByteArray());
				if (unzip != null) {
					result = new String(unzip, "UTF-8");
				}
			} catch (Exception ex) {
				// not gzip data: read as plain text
				try {
					// If this decoding also fails, the method returns null.
					result = new String(baos.toByteArray(), "UTF-8");
				} catch (Exception e) {

				} catch (OutOfMemoryError ex2) {
				}
			}
		}
		return result;
	}

	/**
	 * Decompresses gzip bytes only when the input is at most 524288 bytes (512 * 1024); otherwise
	 * it returns null. GZIPInputStream throws an IOException when the header is not gzip, and that
	 * exception reaches the caller. An OutOfMemoryError while inflating also yields null.
	 */
	private static byte[] unzip(byte[] _byte) throws Exception {
		byte[] bparam = null;
		if (_byte != null && _byte.length <= 512 * 1024) {
			final ByteArrayInputStream bais = new ByteArrayInputStream(_byte);
			final GZIPInputStream in = new GZIPInputStream(bais);
			final byte[] confBuff = new byte[1024];
			final ByteArrayOutputStream baos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(baos);
			
			try {
				int n = 0;
				while ((n = in.read(confBuff)) != -1) {
					dos.write(confBuff, 0, n);
				}
				bparam = baos.toByteArray();
			} catch (OutOfMemoryError ex) {
			}
			dos.close();
			baos.close();
			in.close();
			bais.close();
		}
		return bparam;
	}

	/**
	 * post请求通用类
	 */
	public static Object httpPostRequest(Context context, String url,
			List<NameValuePair> params) throws IOException{

		// Stays the result when execute throws, because the catch below is empty.
		Object objResult = "http_response_fail";

		// The client is built before the URL is checked, so a missing APN cursor and a blank URL
		// both end in the same IllegalArgumentException.
		HttpClient httpClient = initHttpClient(context);

		if (url == null || "".equals(url.trim()) || httpClient == null) {
			throw new IllegalArgumentException("request parameter error");
		}

		HttpPost mHttpPostRequest = new HttpPost(url);
		String userProxy = null;
		String SDK_VERSION = android.os.Build.VERSION.SDK;
		int sdkVersion = Integer.valueOf(SDK_VERSION).intValue();
		
		if (sdkVersion < NetUtil.ADAPRER_SDK) {
			userProxy = ApnUtil.userProxy(context, httpClient);
		} 
		//如果选中代理接口则为true
		if (userProxy != null) {
			mHttpPostRequest.setHeader("Proxy-Authorization",userProxy);
		}
		mHttpPostRequest.setHeader("Connection", "Keep-Alive");
		// Asking for gzip is why getResponseContent tries to decompress first.
		mHttpPostRequest.setHeader("Accept-Encoding", "gzip");
		if (params != null) {
			// Pairs are form-encoded as UTF-8; with null params the POST has no body.
			HttpEntity entity = new UrlEncodedFormEntity(params,
					HTTP.UTF_8);
			mHttpPostRequest.setEntity(entity);
		}
		try {
			HttpResponse httpResponse = httpClient.execute(mHttpPostRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The stream is returned open and the client is not shut down, so the caller must
				// read and close it.
				objResult = httpResponse.getEntity().getContent();
			} else {
				// On a non-200 status, the connection manager is shut down before the marker
				// string is returned.
				httpClient.getConnectionManager().shutdown();
				objResult = "http_response_fail";
			}
		} catch (Exception e) {
		}

		return objResult;
	}
	
	/**
	 * get 请求通用类
	 */
	public static Object httpGetRequest(Context context, String url,
			List<NameValuePair> params) throws IOException{

		// Every path below overwrites this value: a status branch or the catch sets it.
		Object objResult = "";

		HttpClient httpClient = initHttpClient(context);

		if (url == null || "".equals(url.trim()) || httpClient == null) {
			throw new IllegalArgumentException("request parameter error");
		}
		String strParams;
		if (params != null) {
		    // The pairs a=1 and b=2 make "a=1&b=2", so the URL becomes url + "?a=1&b=2".
		    strParams = URLEncodedUtils.format(params, HTTP.UTF_8);
			url = url + "?" + strParams;
		}
		HttpGet mHttpGetRequest = new HttpGet(url);
		String userProxy = null;
		String SDK_VERSION = android.os.Build.VERSION.SDK;
		int sdkVersion = Integer.valueOf(SDK_VERSION).intValue();
		if (sdkVersion < NetUtil.ADAPRER_SDK) {
			userProxy = ApnUtil.userProxy(context, httpClient);
		}
		if (userProxy != null){
			mHttpGetRequest.setHeader("Proxy-Authorization",userProxy);
		}
		mHttpGetRequest.setHeader("Connection", "Keep-Alive");
		mHttpGetRequest.setHeader("Accept-Encoding", "gzip");
		try {
			HttpResponse httpResponse = httpClient.execute(mHttpGetRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				objResult = httpResponse.getEntity().getContent();
			} else {
				httpClient.getConnectionManager().shutdown();
				objResult = "http_response_fail";
			}
		} catch (Exception e) {
			// Unlike the POST methods, a failure here is printed and explicitly mapped to the
			// marker string.
			e.printStackTrace();
			objResult = "http_response_fail";
		}
		
		return objResult;
	}
	
	/**
     * post请求通用类
     */
    public static Object httpPostRequest(Context context, String url,
            MultipartEntity params) throws IOException{

        // Stays the result when execute throws, because the catch below is empty.
        Object objResult = "http_response_fail";

        HttpClient httpClient = initHttpClient(context);

        if (url == null || "".equals(url.trim()) || httpClient == null) {
            throw new IllegalArgumentException("request parameter error");
        }

        HttpPost mHttpPostRequest = new HttpPost(url);
        String userProxy = null;
        String SDK_VERSION = android.os.Build.VERSION.SDK;
        int sdkVersion = Integer.valueOf(SDK_VERSION).intValue();
        
        if (sdkVersion < NetUtil.ADAPRER_SDK) {
            userProxy = ApnUtil.userProxy(context, httpClient);
        } 
        if (userProxy != null) {
            mHttpPostRequest.setHeader("Proxy-Authorization",userProxy);
        }
        mHttpPostRequest.setHeader("Connection", "Keep-Alive");
        mHttpPostRequest.setHeader("Accept-Encoding", "gzip");
        // The multipart entity is sent as given and supplies its own content type; with null, the
        // POST has no body.
        if (params != null) {
            mHttpPostRequest.setEntity(params);
        }
        try {
            HttpResponse httpResponse = httpClient.execute(mHttpPostRequest);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // The body stream is returned open, and the caller must close it.
                objResult = httpResponse.getEntity().getContent();
            } else {
                httpClient.getConnectionManager().shutdown();
                objResult = "http_response_fail";
            }
        } catch (Exception e) {
        }
        return objResult;
    }
}
