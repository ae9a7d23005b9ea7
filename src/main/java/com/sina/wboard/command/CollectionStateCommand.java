/*
 * Asks the server whether an article is collected. start accepts only a CollectionInfo with
 * non-blank section and article ids, builds post parameters through the shared PostInfoGeneration
 * and passes them to postToUrl. handleResponseData parses its argument as a JSON string and sets
 * either the is_collection value, as a String, or an ErrorMsg as the result. Invalid input is
 * never posted; an ErrorMsg with unknown_input_param is set instead.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionStateCommand extends TNF_Command {

	private PostInfoGeneration postInfo;
	private Context mContext;
	
	public CollectionStateCommand(Context ctx) {
		super(ctx);
		mContext = ctx;
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (inputData != null && inputData instanceof CollectionInfo) {
			CollectionInfo params = (CollectionInfo) inputData;
			// Both ids must pass Util.isEmptyOrBlank; if either is missing, nothing is posted.
			if(!Util.isEmptyOrBlank(params.getSection_id()) && !Util.isEmptyOrBlank(params.getArticle_id())) {
				List<NameValuePair> paramsInfo = postInfo.generateCollectionStateParams(mContext, params);
				postToUrl(null, paramsInfo);
			} else {
				// error
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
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
			// is_collection is checked first, so a reply that carries it and status counts as
			// success. A status key without is_collection gives server_response_fail. Neither key,
			// or unparsable JSON, gives unknown_response_data.
			if(object.optString("is_collection").trim().length() > 0) {
				String collectionState = object.optString("is_collection");
				setResult(collectionState);
			} else if(object.optString("status").trim().length() > 0) {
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
