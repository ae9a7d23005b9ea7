/*
 * Runs one HTTP request and reports the result to its listener: code 200 on success, 3 when types
 * 5 or 19 yield 0, and 1 on failure. An optional before-request processor can answer without any
 * network call, and a non-null result from it is reported as success. Otherwise a GET or POST is
 * sent on the given client, or on a new SSL client from Util when none is given. On status 200 the
 * optional after-request processor turns the response into the listener's payload. The setters
 * must be called before run.
 */
package com.sina.shiye.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import com.sina.shiye.util.ApnUtil;
import com.sina.shiye.util.Logger;
import com.sina.shiye.util.PostParameter;
import com.sina.shiye.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Descriptor of one http network request command
 */
public class RequestTask extends ATask {
	/**
	 * Multipart body markers: MP_BOUNDARY opens each part and END_MP_BOUNDARY closes the body.
	 */
	public static final String MULTIPART_FORM_DATA = "multipart/form-data";
	public static final String BOUNDARY = "7cd4a6d158c";
	public static final String MP_BOUNDARY = "--" + BOUNDARY;
	public static final String END_MP_BOUNDARY = "--" + BOUNDARY + "--";
	/**
	 * Any method value other than GET_METHOD is sent as a POST.
	 */
	public static final int POST_METHOD = 2;
	public static final int GET_METHOD = 1;
	/**
	 * Starting capacity of the multipart buffer (50 KB); the stream grows past it when needed.
	 */
	private static final int BUFFER_SIZE = 50 * 1024;
	private static String mXauth = null;
	
	private int mMethod;
	private IProcessCommand mProcessBeforeRequest = null;
	private IProcessCommand mProcessAfterRequest = null;
	private List<PostParameter> mPostParameters = null;
	private Bitmap mPicFile = null;
	private String mContent = null;
	private Context mContext;

	/**
	 * Tasks of type 11 get priority 2; all other types keep ATask's default.
	 */
	public RequestTask(int type, Context context, String url,
			ITaskListener listener, int method) {
		super();
		super.setType(type);
		mUrl = url;
		mListener = listener;
		mContext = context;
		mMethod = method;
		if(type == 11)
			this.setPriority(2);
	}

	@Override
	public void run() {

	}

	@Override
	public void run(HttpClient client) {
		Object resultObject = null;

		// 请求前处理
		if (mProcessBeforeRequest != null) {
			// The before-request processor receives null as its argument.
			resultObject = mProcessBeforeRequest.excute(null);
		}

		if (resultObject != null) {
			if (mListener != null) {
				mListener.OnTaskFinished(200, this,
						resultObject);
			}
		} else {
			if (client == null) {
				// A null client is replaced with a fresh SSL client from Util.
				client = Util.getSslHttpClient(mContext);
			}
			try {
				Logger.NET.info("doGetRequest start:"+mUrl);
				HttpResponse reponse;
				if (mMethod == GET_METHOD) {
					// GET is retried once on IOException with a new SSL client; a second failure
					// reaches the IOException handler and reports code 1. POST is never retried.
					try{
						reponse = doGetRequest(client, mUrl);
					}catch(IOException e){
						// retry once with a fresh client
						client = Util.getSslHttpClient(mContext);
						reponse = doGetRequest(client, mUrl);
					}
				} else {
					reponse = doPostRequest(client, mUrl);
				}
				Logger.NET.info("doGetRequest end:"+mUrl);
				// Any status other than 200, e.g. 404, reports code 1 with a null payload and
				// skips the after-request processor.
				int status_code = reponse.getStatusLine().getStatusCode();

				if (status_code == 200) {
					// 请求成功结果数据处理
					Object suc_obj = null;

					// Without an after-request processor the payload is null, and other types
					// still report it as code 200.
					if (mProcessAfterRequest != null) {
						suc_obj = mProcessAfterRequest.excute(reponse);
					}
					if (mListener != null) {
						if((getType() == 5)
								|| (getType() == 19)) {
							// For types 5 and 19 the after-request processor must return a
							// non-null Integer. Otherwise the cast or unboxing throws and the
							// generic catch logs it and reports code 1. A result of 0 is
							// reported as code 3.
							if((Integer)suc_obj == 0) {
								mListener.OnTaskFinished(
										3, this,suc_obj);
							} else {
								mListener.OnTaskFinished(
										200, this,suc_obj);
							}
						} else {
							mListener.OnTaskFinished(
									200, this, suc_obj);
						}
					}
				} else {
					if (mListener != null) {
						mListener.OnTaskFinished(
								1, this,
								null);
					}
				}
			} catch (IOException e) {
				// Network and I/O failures are logged and reported as code 1 with no payload.
				Logger.NET.error("doGetRequest IOException:"+e.getMessage());
				if (mListener != null) {
					mListener.OnTaskFinished(
							1, this, null);
				}
			} catch (OutOfMemoryError e) {
				// Out-of-memory errors and other exceptions are logged and reported as code 1.
				Logger.NET.error("doGetRequest OutOfMemoryError:"+e.getMessage());
				if (mListener != null) {
					mListener.OnTaskFinished(
							1, this, null);
				}
			} catch(Exception e) {
				Logger.NET.error("doGetRequest Exception:"+e.getMessage());
				if (mListener != null) {
					mListener.OnTaskFinished(
							1, this, null);
				}
			}

		}
	}

	public void setProcessBeforRequest(IProcessCommand processBeforeRequest) {
		mProcessBeforeRequest = processBeforeRequest;
	}

	public void setProcessAfterRequest(IProcessCommand processAfterRequest) {
		mProcessAfterRequest = processAfterRequest;
	}

	public void setPostParameters(List<PostParameter> postParameters) {
		mPostParameters = postParameters;
	}

	public void setPicFile(Bitmap picFile) {
		mPicFile = picFile;
	}
	
	public void setPostContent(String content) {
		mContent = content;
	}

	private HttpResponse doGetRequest(HttpClient client, String urlStr)
			throws IOException {

		HttpGet request = new HttpGet(urlStr);
		
		String sdk = Build.VERSION.SDK;
		Integer.valueOf(sdk).intValue();
		// A proxy credential from ApnUtil is added as Proxy-Authorization only when one is
		// returned.
		String proxy = ApnUtil.userProxy(mContext, client);
		if(proxy != null)
			request.setHeader("Proxy-Authorization", proxy);
		return client.execute(request);
	}

	private HttpResponse doPostRequest(HttpClient client, String urlStr)
			throws IOException {
		
		final HttpPost httpost = new HttpPost(urlStr);
		
		String sdk = Build.VERSION.SDK;
		Integer.valueOf(sdk).intValue();
		String proxy = ApnUtil.userProxy(mContext, client);
		if(proxy != null)
			httpost.setHeader("Proxy-Authorization", proxy);

		// With a picture the body is multipart: each parameter as a text part, then the PNG image,
		// then the closing boundary. mPostParameters must be non-null here, or the loop throws.
		if (mPicFile != null) {
			httpost.setHeader("Content-Type", MULTIPART_FORM_DATA + "; boundary=" + BOUNDARY);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(BUFFER_SIZE);

			String key = "";
			String value = "";
			for(PostParameter param:mPostParameters){
				key = param.getName();
				value = param.getValue();
				paramToUpload(baos, key, value);
			}

			try {
				imageContentToUpload(baos, mPicFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			writeEndToUpload(baos);

			// The bytes are copied out before closing; closing a ByteArrayOutputStream does not
			// discard its data.
			final byte[] result = baos.toByteArray();

			baos.flush();
			baos.close();

			ByteArrayEntity formMultiEntity = new ByteArrayEntity(result);
			
			httpost.setEntity(formMultiEntity);
		} else {
			httpost.setHeader("content-type", "application/x-www-form-urlencoded");
			// While mXauth is null the body is mContent encoded as UTF-8, and no body is set when
			// mContent is null; otherwise the parameters are URL-encoded.
			if(mXauth==null) {
				if(mContent != null) {
					byte[] results = mContent.getBytes("utf-8");
					ByteArrayEntity formEntity = new ByteArrayEntity(results);
					httpost.setEntity(formEntity);
				}				
			}
			else {					
				final byte[] results = PostParameter.encodeParameters(mPostParameters)
						.getBytes("UTF-8");
				ByteArrayEntity formEntity = new ByteArrayEntity(results);
				httpost.setEntity(formEntity);
			}
		}

		return client.execute(httpost);
	}
	
	private void paramToUpload(OutputStream baos, String key, String value)
			throws IOException {
		// Each part is the boundary line, a disposition line, "Content-Type: text", a blank line,
		// then the value and CRLF. getBytes uses the platform default charset.
		String paramString = "content-disposition: form-data; name=\""
				+ key + "\"";

		StringBuilder temp = new StringBuilder(10);
		temp.setLength(0);
		temp.append(MP_BOUNDARY).append("\r\n");
		temp.append(paramString).append("\r\n");
		temp.append("Content-Type: text").append("\r\n\r\n");

		temp.append(value).append("\r\n");

		byte[] res = temp.toString().getBytes();
		baos.write(res);

	}

	/**
	 * The image part always uses the field name "pic", the filename "news_image" and the type
	 * image/png. For PNG the quality argument of 75 is ignored.
	 */
	private void imageContentToUpload(OutputStream out, Bitmap image)
			throws IOException {

		StringBuilder temp = new StringBuilder();
		temp.append(MP_BOUNDARY).append("\r\n");
		temp.append("Content-Disposition: form-data; name=\"" + "pic" + "\"; filename=\""
				+ "news_image").append("\"\r\n");

		final String filetype = "image/png";
		temp.append("Content-Type: ").append(filetype).append("\r\n\r\n");
		byte[] res = temp.toString().getBytes();
		out.write(res);

		try {
			image.compress(Bitmap.CompressFormat.PNG, 75, out);
			out.write("\r\n".getBytes());
		} catch (IOException e) {
		}
	}
	
	private void writeEndToUpload(OutputStream baos)
			throws IOException {

		// Closes the body with CRLF followed by the end boundary.
		byte[] end_data = ("\r\n" + END_MP_BOUNDARY).getBytes();
		baos.write(end_data);
	}
}
