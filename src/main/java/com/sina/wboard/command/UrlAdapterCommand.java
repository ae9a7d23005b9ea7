/*
 * Posts a section id to the server and hands back the site URL it returns as a String result, or
 * an ErrorMsg when the input or the reply is unusable.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 功能: 进行url适配，获取站点url
 */
public class UrlAdapterCommand extends TNF_Command {
	private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

	public UrlAdapterCommand(Context context) {
		super(context);
	}

	@Override
	protected Object start(Object params) {
		ErrorMsg errMsg = new ErrorMsg();
		// A null, non-String or blank section id gives unknown_input_param without any network
		// call.
		if (params == null || !(params instanceof String)) {
			errMsg.setErrMsg("unknown_input_param");
			setResult(errMsg);
		} else {
			String section_id = (String) params;
			if(dataCenter.isStringNull(section_id)){
				errMsg.setErrMsg("unknown_input_param");
				setResult(errMsg);
			} else {
				List<NameValuePair> urlParams = postInfo.generateUrlAdapterParams(mContext, section_id);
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
				// A non-blank "url" wins even when a "status" is also present, and the untrimmed
				// value is returned. A reply with only "status" means the server answered with an
				// error, and a reply with neither key is unknown_response_data.
				if (json_obj.optString("url").trim().length() > 0) {
					setResult(json_obj.optString("url"));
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
