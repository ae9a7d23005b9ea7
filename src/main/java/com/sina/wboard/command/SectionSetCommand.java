/*
 * Sends a section setting to the server. start accepts a list of at least three strings, has
 * PostInfoGeneration turn it into post parameters and posts them. Anything else sets an
 * "unknown_input_param" ErrorMsg. handleResponseData accepts only a JSON object reply whose status
 * is "1", and sets the parsed Message as the result. Every other reply becomes an ErrorMsg.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

/**
 * 
 * 频道设置
 * 
 */
public class SectionSetCommand extends TNF_Command{

	private PostInfoGeneration postInfo;
	
	public SectionSetCommand(Context ctx) {
		super(ctx);
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if ( (inputData != null) && (inputData instanceof ArrayList<?>) ){
			@SuppressWarnings("unchecked")
			ArrayList<String> input = (ArrayList<String>)inputData;
			// Fewer than three entries are rejected here. What each entry means is left to
			// generateSectionSetInfo.
			if ( input.size()<3 ){
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
				return this;
			}else{
				//组织需要发送的参数
				List<NameValuePair> params = postInfo.generateSectionSetInfo(mContext, input);
				postToUrl(null, params);
				return this;
			}
		} else {
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
			return this;
		}
	}
	
	@Override
	protected void handleResponseData(Object responseData) {
		ErrorMsg msg = new ErrorMsg();
		String response = (String)responseData;
		try {
			if (Util.isJsonObject(response)){
				Message info = new Message(response);
				// Comparing from the literal side means a missing status falls into the failure
				// branch instead of throwing.
				if ("1".equals(info.getStatus())){
					setResult(info);
				}else{
					msg.setErrMsg("server_response_fail");
					setResult(msg);
					return;
				}
			} else {
				msg.setErrMsg("unknown_response_data");
				setResult(msg);
				return;
			}
		} catch (JSONException e) {
			msg.setErrMsg("unknown_response_data");
			setResult(msg);
			return;
		}
	}
}
