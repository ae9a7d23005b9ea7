/*
 * Requests a section's profile photos. When the reply has a non-blank "pics" value, the raw reply
 * is cached under the section id and returned as MediaProfilePhotosListData. start saves the
 * section id in a field because handleResponseData needs it for the cache path. This class writes
 * that cache but never reads it, since it has no network-failure fallback.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.MediaProfilePhotosListData;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboMediaProfilePhotosCommand extends TNF_Command {
	private PostInfoGeneration postInfo;
	/**
	 * Assigned in start before the parameters are checked, and read in handleResponseData to name
	 * the cache file.
	 */
	private String section_id;
	public WeiboMediaProfilePhotosCommand(Context context) {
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
			WeiboMediaParams params = (WeiboMediaParams)requestParams;
			List<NameValuePair> param;
			section_id = params.getSection_id();
			if (dataCenter.isStringNull(params.getSection_id()) || dataCenter.isStringNull(params.getMedia_uid())) {
				err.setErrMsg("unknown_input_param");
				setResult(err);
			} else {
				param = postInfo.generateWeiboMediaProfilePhotosParams(mContext, params);
				super.postToUrl(null, param);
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
				// optString yields "" for a missing key, so "pics" must be present with non-blank
				// text.
				if (saj.optString("pics").trim().length() > 0) {
					// The reply is written before parsing, so it stays on disk even if
					// MediaProfilePhotosListData then throws.
					Util.writeToInternalStorage(FileManager.getMediaWeiboPhotosIndex(section_id),response);
					MediaProfilePhotosListData mediaPhotos = new MediaProfilePhotosListData(saj);
					setResult(mediaPhotos);
				} else if (saj.optString("status").trim().length() > 0) {
					error.setErrMsg("server_response_fail");
					setResult(error);
				} else {
					error.setErrMsg("unknown_response_data");
					setResult(error);
				}
			} else {
				error.setErrMsg("unknown_response_data");
				setResult(error);
			}
		} catch(JSONException e) {
			error.setErrMsg("unknown_response_data");
			setResult(error);
		}
	}
}
