/*
 * Loads one article of a section, first from the local database and only from the network when no
 * stored copy exists or the stored JSON does not parse into MediaCardArticle. start checks the
 * MediaWeiboArticleDetailParams and records the section and article ids in fields.
 * handleResponseData later uses those ids as the key when it stores a fresh reply with
 * insertArticle, so start must have filled them first. A reply counts as an article when it has a
 * "content" key.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.MediaCardArticle;
import com.sina.wboard.dataCenterDefine.MediaWeiboArticleDetailParams;
import com.sina.wboard.db.DatabaseProvider;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboMediaArticleCommand extends TNF_Command{
	private PostInfoGeneration postInfo;
	private DatabaseProvider mProvider;
	/**
	 * Filled by start and used as the database key when a network reply is stored.
	 */
	private String mSection_id;                        
	private String mArticle_id;	
	public WeiboMediaArticleCommand(Context context) {
		super(context);
		mProvider = DatabaseProvider.getInstance(context);
		postInfo = PostInfoGeneration.shareInstance();
	}
	@Override
	protected Object start(Object requestParams) {
		ErrorMsg err = new ErrorMsg();
		if (requestParams == null || !(requestParams instanceof MediaWeiboArticleDetailParams)) {
			err.setErrMsg("unknown_input_param");
			setResult(err);
		} else {
			MediaWeiboArticleDetailParams params = (MediaWeiboArticleDetailParams)requestParams;
			if (dataCenter.isStringNull(params.getSection_id()) || dataCenter.isStringNull(params.getArticle_id())) {
				err.setErrMsg("unknown_input_param");
				setResult(err);
			} else {
				mSection_id = params.getSection_id();
				mArticle_id = params.getArticle_id();

				// Passes the same trailing true flag as insertArticle below, so reads and writes
				// use matching arguments.
				String result = mProvider.getArticle(mSection_id, mArticle_id, true);
				if (!dataCenter.isStringNull(result)){
					try {
						MediaCardArticle mediaArticle = new MediaCardArticle(result);
						setResult(mediaArticle);
					} catch (JSONException e) {
						getArticleFromNetwork(params);
					}
				} else {
					getArticleFromNetwork(params);
				}
			}
		}
		return this;
	}

	/**
	 * The argument is the checked request params; the method returns this so it can stand in for
	 * start's return value.
	 */
	public Object getArticleFromNetwork(MediaWeiboArticleDetailParams thread) {
		List<NameValuePair> param = postInfo.generateWeiboMediaArticleParams(mContext, thread);
		super.postToUrl(null, param);
		return this;
	}
	
	@Override
	protected void handleResponseData(Object result) {
		ErrorMsg error = new ErrorMsg();
		String response = (String)result;
		try {
			if (Util.isJsonObject(response)) {
				JSONObject saj = new JSONObject(response);
				if (saj.has("content")) {
					MediaCardArticle mediaArticle = new MediaCardArticle(saj);
					// Stored only after MediaCardArticle parsed the reply without a JSONException,
					// and as saj.toString(), the re-serialized object rather than the raw response
					// text.
					mProvider.insertArticle(mSection_id, mArticle_id,saj.toString(), true);
					setResult(mediaArticle);
				} else if (saj.optString("status").trim().length() > 0) {
					error.setErrMsg("server_response_fail");
					setResult(error);
				} else {
 					error.setErrMsg("unknown_response_data");	
					setResult(error);
				}
			}    else {
				error.setErrMsg("unknown_response_data");	
				setResult(error);
			}
		} catch(JSONException e) {
				error.setErrMsg("unknown_response_data");	
				setResult(error);
		}
	}
}
