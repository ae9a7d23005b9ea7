/*
 * Fetches the latest version information. start needs no input and posts the parameters from
 * generateGetLastVersionParams. handleResponseData builds a Get_LastVersion from a reply with a
 * non-blank version key, records a save time through Util.setSaveTime and sets the Get_LastVersion
 * as the result.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Get_LastVersion;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLastVersionCommand extends TNF_Command {
	/**
	 * Key passed to Util.setSaveTime when a check ends with version data or with a no update
	 * status.
	 */
	public static final String REQUEST_TIME="getLastVersionTime";
	private PostInfoGeneration postInfo;
	private Context mContext;
	
	public GetLastVersionCommand(Context ctx) {
		super(ctx);
		mContext = ctx;
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		List<NameValuePair> paramsInfo = postInfo.generateGetLastVersionParams(mContext);
		postToUrl(null, paramsInfo);
		return this;
	}
	
	//common data parse
	@Override
	protected void handleResponseData(Object responseData) {
		ErrorMsg msg = new ErrorMsg();
		String response = (String)responseData;
		try {
			JSONObject object = new JSONObject(response);
			if(object.optString("version").trim().length() > 0) {
				Get_LastVersion getLastVersion = new Get_LastVersion(object);
				Util.setSaveTime(mContext, REQUEST_TIME);
				setResult(getLastVersion);
			} else if(object.optString("status").trim().length() > 0) {
				// A no update reply still records the save time, but the result is an ErrorMsg, so
				// callers see server_response_fail here as well.
				if(object.optString("status_info").equals("no update")) {
					Util.setSaveTime(mContext, REQUEST_TIME);
				}
				msg.setErrMsg("server_response_fail");
				setResult(msg);				
			} else {
				msg.setErrMsg("unknown_response_data");
				setResult(msg);				
			}
		} catch (JSONException e) {
			msg.setErrMsg("unknown_response_data");
			setResult(msg);
		}
	}

}
