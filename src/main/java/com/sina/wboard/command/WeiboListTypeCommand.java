/*
 * Fetches a section's PraiseItemData list from the server and caches the raw JSON reply on disk
 * under the section id. start checks the WeiboMediaParams and keeps them in the params field,
 * which handleResponseData and onNetworkFailed both read to build the cache path. On network
 * failure the cached copy is parsed with the same rules, so one earlier successful call lets the
 * list load offline. Every outcome, whether data or an ErrorMsg, goes out through setResult.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.PraiseItemData;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboListTypeCommand extends TNF_Command {
	/**
	 * Set only in start, and read by both handlers for the section id.
	 */
	private PostInfoGeneration postInfo;
	private WeiboMediaParams params;
	public WeiboListTypeCommand(Context context) {
		super(context);
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object requestParams) {
		ErrorMsg err = new ErrorMsg();
		if (requestParams == null || !(requestParams instanceof WeiboMediaParams)) {
			err.setErrMsg("unknown_input_param");
			setResult(err);
		} else {
			params = (WeiboMediaParams)requestParams;
			// Only null is checked here, not blank strings; the section id later names the cache
			// file.
			if (params.getSection_id() == null || params.getMedia_uid() == null) {
				err.setErrMsg("unknown_input_param");
				setResult(err);
			} else {
					getWeiboListTypeFromNetWork();
			}
		}
		// Every branch returns the command itself; the outcome is carried by setResult, not by
		// this return value.
		return this;
	}
	@Override
	protected void handleResponseData(Object result) {
		ErrorMsg error = new ErrorMsg();
		String response = (String)result;
		try {
			if (Util.isJsonObject(response)) {
				JSONObject saj = new JSONObject(response);
				// has() only checks that the key exists, so the array may still be empty; the
				// empty case is handled below.
				if (saj.has("pro_items")) {
					JSONArray jsonArr = saj.getJSONArray("pro_items");
					PraiseItemData[] item = new PraiseItemData[jsonArr.length()];
					PraiseItemData itemData;
					// An empty "pro_items" array is reported as unknown_response_data and is not
					// cached, so any earlier cached copy stays in place.
					if (jsonArr.length() > 0) {
						for(int i = 0; i < jsonArr.length(); i ++) {
							itemData = new PraiseItemData(jsonArr.getJSONObject(i));
							item[i] = itemData;
						}
						// The whole response string is cached, not the parsed items, so the
						// offline path has to repeat the parsing.
						Util.writeToInternalStorage(FileManager.getSectionMediaLikeTypePath(params.getSection_id()), response);
						setResult(item);
					} else {
						error.setErrMsg("unknown_response_data");
						setResult(error);
					}
				} else if (saj.optString("status").trim().length() > 0) {
					error.setErrMsg("server_response_fail");
					error.setErrIndex(saj.optString("message"));
					setResult(error);
				} else {
					error.setErrMsg("unknown_response_data");
					setResult(error);
				}
			}   else {
				error.setErrMsg("unknown_response_data");
				setResult(error);
			}
		} catch(JSONException e) {
			error.setErrMsg("unknown_response_data");
			setResult(error);
		}
	}
	protected void getWeiboListTypeFromNetWork() {
		List<NameValuePair> param = postInfo.generateWeiboMediaLikeTypeParams(mContext,params);
		super.postToUrl(null, param);
	}
	@Override
	protected void onNetworkFailed() {
		super.onNetworkFailed();
		ErrorMsg error = new ErrorMsg();
		// Reads the file written by handleResponseData for the same section id.
		String result = Util.readFromInternalStorage(FileManager.getSectionMediaLikeTypePath(params.getSection_id()));
		if (!dataCenter.isStringNull(result)) {
			try {
				if (Util.isJsonObject(result)) {
					JSONObject saj = new JSONObject(result);
					// Same checks as handleResponseData, but nothing is written back to the cache.
					if (saj.has("pro_items")) {
						JSONArray jsonArr = saj.getJSONArray("pro_items");
						PraiseItemData[] item = new PraiseItemData[jsonArr.length()];
						PraiseItemData itemData;
						if (jsonArr.length() > 0) {
							for(int i = 0; i < jsonArr.length(); i ++) {
								itemData = new PraiseItemData(jsonArr.getJSONObject(i));
								item[i] = itemData;
							}
							setResult(item);
						} else {
							error.setErrMsg("unknown_response_data");
							setResult(error);
						}
					} else if (saj.optString("status").trim().length() > 0) {
						error.setErrMsg("server_response_fail");
						error.setErrIndex(saj.optString("message"));
						setResult(error);
					} else {
						error.setErrMsg("unknown_response_data");
						setResult(error);
					}
				}   else {
					error.setErrMsg("unknown_response_data");
					setResult(error);
				}
			} catch(JSONException e) {
				e.printStackTrace();
				error.setErrMsg("unknown_response_data");
				setResult(error);
			}
			
		} else {
			// No cached copy exists, so the network failure is reported as it is.
			error.setErrMsg("http_response_fail");
			setResult(error);
		}
	}
}
