/*
 * Fetches one page of comments for a tweet. start checks that a tweet id is present, clamps the
 * page and count, and posts the request. handleResponseData turns a JSON array into a list of
 * WeiboComment, or a status object into an ErrorMsg.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.WeiboComment;
import com.sina.wboard.dataCenterDefine.WeiboGetCommentParams;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class WeiboCommentsCommand extends TNF_Command {
	private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

	public WeiboCommentsCommand(Context context) {
		super(context);
	}

	@Override
	protected Object start(Object params) {
		ErrorMsg errMsg = new ErrorMsg();
		if (params == null || !(params instanceof WeiboGetCommentParams)) {
			errMsg.setErrMsg("unknown_input_param");
			setResult(errMsg);
		} else {
			WeiboGetCommentParams wbCommentParams = (WeiboGetCommentParams) params;
			// A null or whitespace-only tweet id is rejected before any request is built.
			if (wbCommentParams.getTweet_id() == null || wbCommentParams.getTweet_id().trim().length() == 0) {
				errMsg.setErrMsg("unknown_input_param");
				setResult(errMsg);
			} else {
				// Normalization runs in order and writes back into the caller's params. Page 0
				// with count 0 becomes page 1 and count 8. A count of 500 becomes 8. Page -2
				// becomes 1. Page 0 with count 20 stays at page 0, because only negative pages are
				// reset.
				if ((wbCommentParams.getPage() <= 0 && wbCommentParams.getCount() <= 0)) {
					wbCommentParams.setPage(1);
					wbCommentParams.setCount(8);
				}
				if (wbCommentParams.getCount() < 1 || wbCommentParams.getCount() > 200)
					wbCommentParams.setCount(8);
				if (wbCommentParams.getPage() < 0)
					wbCommentParams.setPage(1);
				List<NameValuePair> urlParams = postInfo.generateWeiboGetCommentParams(mContext, wbCommentParams);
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
			// An empty array still succeeds with an empty list, so callers must handle zero
			// comments as a normal result.
			if (Util.isJsonArray(responseDate)) {
				ArrayList<WeiboComment> commmentList = new ArrayList<WeiboComment>();
				JSONArray json_array = new JSONArray(responseDate);
				for (int i = 0; i < json_array.length(); i++) {
					WeiboComment commment = new WeiboComment(json_array.getJSONObject(i));
					commmentList.add(commment);
				}
				setResult(commmentList);
			} else if (Util.isJsonObject(responseDate)) {
				// A status object without a status value is treated as unknown data instead of a
				// server error.
				Message message = new Message(responseDate);
				if (message.getStatus() != null) {
					// "no comments" is passed on verbatim, with a space, as the error text; other
					// statuses become server_response_fail.
					if (message.getStatusInfo().equals("no comments")) {
						errMsg.setErrMsg("no comments");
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
