/*
 * Fetches the likes for a media item in a section. Up to two kinds of likes come back, "book" and
 * "place", as a map of PraiseData. start stores the section id and posts the request.
 * handleResponseData parses the reply and caches it in a file named for that section.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.PraiseData;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;
import com.sina.wboard.util.Util;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLikelistCommand extends TNF_Command {
	private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();
	/**
	 * Assigned in start before validation, and used later to pick the per-section cache file.
	 */
	private String section_id;

	public WeiboLikelistCommand(Context context) {
		super(context);
	}

	@Override
	protected Object start(Object params) {
		ErrorMsg errMsg = new ErrorMsg();
		if (params == null || !(params instanceof WeiboMediaParams)) {
			errMsg.setErrMsg("unknown_input_param");
			setResult(errMsg);
		} else {
			WeiboMediaParams likelistParams = (WeiboMediaParams) params;
			this.section_id = likelistParams.getSection_id();
			// Both the section id and the media uid must be non-blank, otherwise
			// unknown_input_param is set and nothing is posted.
			if (dataCenter.isStringNull(likelistParams.getSection_id())
					|| dataCenter.isStringNull(likelistParams.getMedia_uid())) {
				errMsg.setErrMsg("unknown_input_param");
				setResult(errMsg);
			} else {
				List<NameValuePair> urlParams = postInfo.generateWeiboMediaLikeListParams(mContext, likelistParams);
				postToUrl(null, urlParams);
			}
		}
		return this;
	}

	@Override
	protected void handleResponseData(Object data) {
		ErrorMsg errMsg = new ErrorMsg();
		String responseDate = (String) data;
		try {
			if (Util.isJsonObject(responseDate)) {
				JSONObject json_obj = new JSONObject(responseDate);
				// Either key is enough, and each one present becomes a PraiseData under the same
				// key. A reply with only "place" gives a one-entry map, and the result has no
				// "book" entry.
				if (json_obj.optString("book").trim().length() > 0 || json_obj.optString("place").trim().length() > 0) {
					PraiseData praiseData;
					HashMap<String, Object>praiseList = new HashMap<String, Object>();
					if(json_obj.optString("book").trim().length() > 0){
						praiseData = new PraiseData(json_obj.optString("book"));
						praiseList.put("book", praiseData);
					}
					if(json_obj.optString("place").trim().length() > 0){
						praiseData = new PraiseData(json_obj.optString("place"));
						praiseList.put("place", praiseData);
					}
					// The full raw reply is written to the section's cache file on every
					// successful parse, replacing whatever was stored before.
					Util.writeToInternalStorage(FileManager.getMediaWeiboLikeListIndex(section_id), responseDate);
					setResult(praiseList);
				} else if (json_obj.optString("status").trim().length() > 0) {
					errMsg.setErrMsg("server_response_fail");
					setResult(errMsg);
				} else {
					errMsg.setErrMsg("unknown_response_data");
					setResult(errMsg);
				}
			} else {
				errMsg.setErrMsg("unknown_response_data");
				setResult(errMsg);
			}
		} catch (JSONException e) {
			errMsg.setErrMsg("unknown_response_data");
			setResult(errMsg);
		}
	}
}
