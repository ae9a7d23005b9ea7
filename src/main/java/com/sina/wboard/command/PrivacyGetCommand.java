/*
 * Reads the user's privacy setting from the server. start needs no input and posts the parameters
 * from generateWeiboGetPrivacy. When the reply has a non-blank result key, handleResponseData
 * builds a PrivacyGetData, stores it in its DataCenter, saves its result through Util.setPrivacy
 * and sets it as the result. Otherwise an ErrorMsg is set.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.shiye.util.Util;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.PrivacyGetData;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyGetCommand extends TNF_Command {

	private PostInfoGeneration postInfo;
	/**
	 * Filled from DataCenter.shareInstance in the constructor; handleResponseData stores the
	 * parsed setting here.
	 */
	private DataCenter dataCenter;
	private Context mContext;
	
	public PrivacyGetCommand(Context ctx) {
		super(ctx);
		mContext = ctx;
		dataCenter = DataCenter.shareInstance();
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		List<NameValuePair> paramsInfo = postInfo.generateWeiboGetPrivacy(mContext);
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
			if(object.optString("result").trim().length() > 0) {
				PrivacyGetData data = new PrivacyGetData(object);
				dataCenter.setPrivacyStatus(data);
				Util.setPrivacy(mContext, data.getResult());
				setResult(data);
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
