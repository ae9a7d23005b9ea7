/*
 * Asks the server for updates to one media section and caches the raw reply under the section id.
 * The request body is a one-entry JSON array built from the media uid. A JSON array reply is read
 * as UpdateSection entries, and only the first entry's timeline and total are returned, as a map
 * with "status_list" and "total". A JSON object reply is treated as a status message, where "no
 * available update" maps to no_data_update.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.UpdateSection;
import com.sina.wboard.dataCenterDefine.WeiboMediaParams;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboMediaUpdateCommand extends TNF_Command{
	private PostInfoGeneration postInfo;
	/**
	 * Number of items asked for, sent as the string value of "count".
	 */
	private static final int SIZE = 3;
	/**
	 * Set in start, even when the check below fails; handleResponseData uses it for the cache
	 * path.
	 */
	private String section_id;

	public WeiboMediaUpdateCommand(Context context) {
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
			WeiboMediaParams params = (WeiboMediaParams) requestParams;
			section_id = params.getSection_id();
			List<NameValuePair> param;
			if (dataCenter.isStringNull(params.getSection_id()) || dataCenter.isStringNull(params.getMedia_uid())) {
				err.setErrMsg("unknown_input_param");
				setResult(err);
			} else {
				// Example: media uid "123" gives [{"section_id":"w_123","max_id":"","count":"3"}].
				String update_list = parserGetSectionInfoMsg(params);
				param = postInfo.generateSectionPostInfo(mContext, update_list, "0", "1", "1");
				super.postToUrl(null, param);
			}
		}
		return this;
	}
	
	
	public String parserGetSectionInfoMsg(WeiboMediaParams params) {
		JSONArray jsonArr = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("section_id","w_"+params.getMedia_uid());
			obj.put("max_id", "");
			obj.put("count", String.valueOf(SIZE));
			jsonArr.put(obj);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return jsonArr.toString();
	}
	
	@Override
	protected void handleResponseData(Object result) {
		ErrorMsg error = new ErrorMsg();
		String response = (String)result;
		try {
			if (Util.isJsonArray(response)) {
				ArrayList<UpdateSection> updateSection = new ArrayList<UpdateSection>();
				UpdateSection section;
				JSONArray jsonArr = new JSONArray(response);
				for(int i = 0; i < jsonArr.length(); i ++) {
					section= new UpdateSection(jsonArr.getJSONObject(i));
					updateSection.add(section);
				}
				// An empty reply array produces an empty list, which then falls to no_data_update
				// below instead of failing.
				ArrayList<Status> update = updateSection.isEmpty() ? new ArrayList<Status>() : updateSection.get(0).getTimeline();
				String total = updateSection.isEmpty() ? null : updateSection.get(0).getTotal();
				if (update.size() == 0) {
					error.setErrMsg("no_data_update");
					setResult(error);
				} else {
					// Cached only when the first section has timeline entries, so a reply with no
					// updates leaves the previous cache in place.
					Util.writeToInternalStorage(FileManager.getMediaWeiboIndex(section_id), response);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("status_list", update);
					map.put("total", total);
					setResult(map);
				}
			} else if (Util.isJsonObject(response)){
				JSONObject saj = new JSONObject(response);
				// optString gives "" for a missing "status", which isStringNull treats as absent.
				if (!dataCenter.isStringNull(saj.optString("status"))) {
					Message msg = new Message(saj);
					// This is an exact match on the status text; any other message counts as a
					// server failure.
					if (msg.getStatusInfo().equals("no available update")) {
						error.setErrMsg("no_data_update");
						setResult(error);
					} else {
						error.setErrMsg("server_response_fail");
						setResult(error);
					}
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
