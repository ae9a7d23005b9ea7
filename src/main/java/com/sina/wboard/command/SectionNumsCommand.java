/*
 * Asks the server for a number per section and keeps the answer as a map from section id to score.
 * start accepts only a non-empty list of strings. It has PostInfoGeneration build the post
 * parameters from that list and posts them. Any other input sets an "unknown_input_param" ErrorMsg
 * as the result. handleResponseData turns a JSON array reply into the map, saves it in dataCenter
 * and sets it as the result, or sets an ErrorMsg.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 频道个数
 * 
 */
public class SectionNumsCommand extends TNF_Command{

	private PostInfoGeneration postInfo;
	
	public SectionNumsCommand(Context ctx) {
		super(ctx);
		postInfo = PostInfoGeneration.shareInstance();
	}


	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if ( (inputData != null) && (inputData instanceof ArrayList<?>) ){
			ArrayList<String> params = (ArrayList<String>)inputData;
			// An empty list is rejected before any parameters are built, so nothing is posted for
			// it.
			if (params.size()<=0){
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			}else{
				//组织需要发送的参数
				List<NameValuePair> paramsInfo = postInfo.generateSectionNumsInfo(mContext, params);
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
		String response = (String)responseData;
		try {
			if (Util.isJsonArray(response)){
				JSONArray jsonArray = new JSONArray(response);
				HashMap<String, String> map = new HashMap<String, String>();
				// An empty array is treated as bad data rather than as an empty map, so the
				// dictionary in dataCenter is left as it was.
				if (jsonArray.length()>0){
					for (int i=0; i<jsonArray.length(); i++){
						JSONObject object = jsonArray.getJSONObject(i);
						// optString gives "" for a missing key, so an entry without section_id is
						// stored under the "" key. A repeated section_id keeps the last score
						// seen.
						String section_id = object.optString("section_id");
						String number = object.optString("score");
						map.put(section_id, number);
					}
					dataCenter.setSectionNumsDictionary(map);
					setResult(map);
				}else{
					msg.setErrMsg("unknown_response_data");
					setResult(msg);
				}
			} else if (Util.isJsonObject(response)){
				msg.setErrMsg("server_response_fail");
				setResult(msg);
			} else {
				msg.setErrMsg("unknown_response_data");
				setResult(msg);
			}
		} catch (JSONException e) {
			msg.setErrMsg("unknown_response_data");
			setResult(msg);
			return;
		}
	}
}
