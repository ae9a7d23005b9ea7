/*
 * Sends user feedback. start accepts only a UserServiceFeedbackPostInfo with a non-blank message,
 * turns it into post parameters through the shared PostInfoGeneration and passes them to
 * postToUrl. handleResponseData parses the JSON string it receives and wraps it in a Message. It
 * sets that Message as the result only when its status is "1"; every other outcome sets an
 * ErrorMsg naming the failure.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.UserServiceFeedbackPostInfo;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackCommand extends TNF_Command {

	private PostInfoGeneration postInfo;
	private Context mContext;
	
	public FeedbackCommand(Context ctx) {
		super(ctx);
		mContext = ctx;
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (inputData != null && inputData instanceof UserServiceFeedbackPostInfo) {
			UserServiceFeedbackPostInfo params = (UserServiceFeedbackPostInfo) inputData;
			if(Util.isEmptyOrBlank(params.getMessage())) {
				// error
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			} else {
				List<NameValuePair> paramsInfo = postInfo.generateUserServiceFeedbackPostInfo(mContext, params);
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
			// A non-blank status key is needed before a Message is built. Any status other than
			// "1", such as "0", gives server_response_fail; a missing status or bad JSON gives
			// unknown_response_data.
			if(object.optString("status").trim().length() > 0) {
				Message info = new Message(object);
				if (info.getStatus().equals("1")) {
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
