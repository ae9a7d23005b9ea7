/*
 * Registers a push token. start accepts a String token that dataCenter.isStringNull does not
 * reject and posts the parameters built by generatePushAddParams. On a reply with status "1",
 * handleResponseData records the push state as PUSH_ON through Util.setPushState and sets the
 * Message as the result. Any other status gives server_response_fail; a missing status or an
 * unparsable reply gives unknown_response_data.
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

public class PushAddCommand extends TNF_Command {

	/**
	 * Value stored as the push state after a successful registration; PushDeleteCommand stores
	 * "off" the same way.
	 */
	public static final String PUSH_ON="on";
	
	private PostInfoGeneration postInfo;
	public PushAddCommand(Context ctx) {
		super(ctx);
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (inputData != null && inputData instanceof String) {
			String token = (String) inputData;
			// Non-String input, null, or a token rejected by isStringNull all end with
			// unknown_input_param, and nothing is posted.
			if (dataCenter.isStringNull(token)) {
				// error
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			} else {
				List<NameValuePair> paramsInfo = postInfo.generatePushAddParams(mContext, token);
				postToUrl(null, paramsInfo);
			}
		} else {
			// error
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
		}
		return this;
	}
	
	//common data parse
	@Override
	protected void handleResponseData(Object responseData) {
		ErrorMsg msg = new ErrorMsg();
		String response = (String)responseData;
		try {
			JSONObject object = new JSONObject(response);
			if(object.optString("status").trim().length() > 0) {
				Message info = new Message(object);
				if (info.getStatus().equals("1")) {
					Util.setPushState(mContext, PUSH_ON);
					setResult(info);
				} else {
					msg.setErrMsg("server_response_fail");
					setResult(msg);
				}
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
