/*
 * Fetches a section's friend-article items and builds one MediaFriendsArticleData for each entry
 * of the reply's "item_list" array. The raw reply is cached under the section id. start stores the
 * params in a field so that both handlers can find that cache path. On network failure the cached
 * reply is parsed again. An empty "item_list" is a valid empty result and is cached, and a cached
 * object without the key yields an empty list.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.MediaFriendsArticleData;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboMediaFriendsArticleCommand extends TNF_Command {
	private PostInfoGeneration postInfo;
	private WeiboMediaParams params;
	public WeiboMediaFriendsArticleCommand(Context context) {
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
			// Only the section id is required here; the media uid is not checked before the
			// request is built.
			if (params.getSection_id() == null || params.getSection_id().equals("")) {
				err.setErrMsg("unknown_input_param");
				setResult(err);
			} else {
				getFriendsArticleFromNetWork();
			}
		}
		return this;
	}
	@Override
	protected void handleResponseData(Object result) {
		ErrorMsg error = new ErrorMsg();
		String response = (String)result;
		try {
			if (Util.isJsonObject(response)) {
				JSONObject saj = new JSONObject(response);
				ArrayList<MediaFriendsArticleData> mediaFriendsArticle = new ArrayList<MediaFriendsArticleData>();
				// has() tests only that the key exists; an empty array gives an empty list and
				// still overwrites the cache.
				if (saj.has("item_list")) {
					JSONArray jsonArr = saj.getJSONArray("item_list");
					MediaFriendsArticleData articleData;
					for(int i = 0; i < jsonArr.length(); i ++) {
						articleData = new MediaFriendsArticleData(jsonArr.getJSONObject(i));
						mediaFriendsArticle.add(articleData);
					}
					// The cache is written only after every item parsed, so a JSONException from
					// any item leaves the previous cache untouched.
					Util.writeToInternalStorage(FileManager.getSectionMediaFriendsArticle(params.getSection_id()), response);
					setResult(mediaFriendsArticle);
				} else if (saj.optString("status").trim().length() > 0) {
					error.setErrMsg("server_response_fail");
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
	
	protected void getFriendsArticleFromNetWork() {
		List<NameValuePair> param = postInfo.generateWeiboMediaFriendsArticleParams(mContext, params);
		super.postToUrl(null, param);
	}
	
	@Override
	protected void onNetworkFailed() {
		ErrorMsg error = new ErrorMsg();
		String result = Util.readFromInternalStorage(FileManager.getSectionMediaFriendsArticle(params.getSection_id()));
		if (!dataCenter.isStringNull(result)) {
			try {
				// There is no isJsonObject check here; a cached value that is not a JSON object
				// throws JSONException and is handled below.
				JSONObject saj = new JSONObject(result);
				ArrayList<MediaFriendsArticleData> mediaFriendsArticle = new ArrayList<MediaFriendsArticleData>();
				// A cached object without "item_list" produces an empty list rather than an error.
				if (saj.has("item_list")) {
					JSONArray jsonArr = saj.getJSONArray("item_list");
					MediaFriendsArticleData articleData;
					for(int i = 0; i < jsonArr.length(); i ++) {
						articleData = new MediaFriendsArticleData(jsonArr.getJSONObject(i));
						mediaFriendsArticle.add(articleData);
					}
				}
				setResult(mediaFriendsArticle);
			} catch(JSONException e) {
				// Because the network call has already failed, a cache parse failure is reported
				// as http_response_fail.
				error.setErrMsg("http_response_fail");
				setResult(error);
			}
		} else {
			error.setErrMsg("http_response_fail");
			setResult(error);
		}
	}
}
