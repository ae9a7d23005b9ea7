/*
 * Checks whether the stored Weibo account session is still usable. It ignores its input, posts a
 * check request built from the context, and turns the status reply into a Message or an ErrorMsg.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboAccountStatusCommand extends TNF_Command {

	private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

	public WeiboAccountStatusCommand(Context context) {
		super(context);
	}

	@Override
	protected Object start(Object params) {
		// params is never read, so any value, including null, starts the same request.
		List<NameValuePair> urlParams = postInfo.generateWeiboCheckGsidAvailable(mContext);
		postToUrl(null, urlParams);
		return this;
	}

	@Override
	protected void handleResponseData(Object data) {
		ErrorMsg errMsg = new ErrorMsg();
		String responseDate = (String) data;
		try {
			if (Util.isJsonObject(responseDate)) {
				JSONObject json_obj = new JSONObject(responseDate);
				if (json_obj.optString("status").trim().length() > 0) {
					Message message = new Message(json_obj);
					// Status "1" counts as success and the whole Message becomes the result;
					// otherwise the status text decides the error.
					if (message.getStatus().equals("1")) {
						setResult(message);
						// The check time is saved under "getGsidAvailableTime" only for a definite
						// answer, here or on "error". A server failure, bad JSON or a missing
						// status leaves the last saved time unchanged.
						Util.setSaveTime(mContext, "getGsidAvailableTime");
					} else if (message.getStatusInfo().equals("error")) {
						errMsg.setErrMsg("weibo_account_status_exception");
						setResult(errMsg);
						Util.setSaveTime(mContext, "getGsidAvailableTime");
					} else {
						errMsg.setErrMsg("server_response_fail");
						setResult(errMsg);
					}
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
