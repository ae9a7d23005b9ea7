/*
 * Adds an article to the user's collection. start requires a CollectionInfo with non-blank section
 * and article ids and posts the parameters from generateCollectionAddParams. handleResponseData
 * reports the server's status, and the result is the parsed Message only when that status is 1.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入CollectionInfo 输出Message或ErrorMsg
 *
 */
public class CollectionAddCommand extends TNF_Command {
	private PostInfoGeneration postInfo;

	private Context mContext;

	public CollectionAddCommand(Context context) {
		super(context);

		mContext = context;
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (inputData != null && inputData instanceof CollectionInfo) {
			CollectionInfo params = (CollectionInfo) inputData;
			// If either id fails Util.isEmptyOrBlank, the command stops with unknown_input_param
			// before any request.
			if (Util.isEmptyOrBlank(params.getSection_id())
					|| Util.isEmptyOrBlank(params.getArticle_id())) {
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			} else {
				List<NameValuePair> paramsInfo = postInfo
						.generateCollectionAddParams(mContext, params);
				postToUrl(null, paramsInfo);
			}
		} else {
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
		}
		return this;
	}

	@Override
	protected void handleResponseData(Object responseData) {
		ErrorMsg msg = new ErrorMsg();
		String response = (String) responseData;
		try {
			JSONObject object = new JSONObject(response);
			// Only the status field decides the outcome. Status 1 gives the Message, any other
			// non-blank value such as 0 gives server_response_fail, and a missing status gives
			// unknown_response_data.
			if (object.optString("status").trim()
					.length() > 0) {
				Message info = new Message(object);
				String status = info.getStatus();
				if (status.equals("1")) {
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
