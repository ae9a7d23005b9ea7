/*
 * Posts a new comment on a tweet and reports the server's Message on success or an ErrorMsg
 * otherwise. start requires a non-blank tweet id and comment text. handleResponseData reads a
 * single JSON status object.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.WeiboPubCommentParams;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class WeiboCommentsCreateCommand extends TNF_Command {
	private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

	public WeiboCommentsCreateCommand(Context context) {
		super(context);
	}

	@Override
	protected Object start(Object params) {
		ErrorMsg errMsg = new ErrorMsg();
		if (params == null || !(params instanceof WeiboPubCommentParams)) {
			errMsg.setErrMsg("unknown_input_param");
			setResult(errMsg);
		} else {
			WeiboPubCommentParams commentParams = (WeiboPubCommentParams) params;
			// Both the tweet id and the comment text must be non-blank; either one missing gives
			// unknown_input_param and no request.
			if (dataCenter.isStringNull(commentParams.getTweet_id()) || dataCenter.isStringNull(commentParams.getComment())) {
				errMsg.setErrMsg("unknown_input_param");
				setResult(errMsg);
			} else {
				List<NameValuePair> urlParams = postInfo.generateWeiboPubCommentParams(mContext, commentParams);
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
				Message message = new Message(responseDate);
				if (message.getStatus() != null) {
					// Status "1" is checked before the status text, so a successful reply is never
					// mapped to an error. A failed reply is then matched against two known texts.
					if (message.getStatus().equals("1")) {
						setResult(message);
					} else if (message.getStatusInfo().equals("weibo account error")) {
						// An account error shares its error code with the account status check, so
						// callers can treat both the same way.
						errMsg.setErrMsg("weibo_account_status_exception");
						setResult(errMsg);
					} else if (message.getStatusInfo().equals("repeated comment text")) {
						// A repeated comment is reported with the server's own text, spaces
						// included, as the error string.
						errMsg.setErrMsg("repeated comment text");
						setResult(errMsg);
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
