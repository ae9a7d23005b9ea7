/*
 * Fetches the full list of article ids for one section and resets that section's local data. start
 * requires a GetSectionArticleIdListMsg with a section id. It clamps the count, keeps the message
 * in the params field and posts the built parameters. handleResponseData reads that same field to
 * know which section the reply is for. It then saves the id list in dataCenter, deletes the
 * section's stored data and sets the next dynamic article list as the result.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionArticleIdListMsg;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 频道文章更新ID
 * 
 */
public class SectionUpdateArticleIdCommand extends TNF_Command{

	private PostInfoGeneration postInfo;
	
	/**
	 * Written by start and read back by handleResponseData, which uses its section id to match the
	 * reply to a section.
	 */
	private GetSectionArticleIdListMsg params;
	public SectionUpdateArticleIdCommand(Context ctx) {
		super(ctx);
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if ( (inputData != null) && (inputData instanceof GetSectionArticleIdListMsg) ){
			params = (GetSectionArticleIdListMsg)inputData;
			if (dataCenter.isStringNull(params.getSection_id())){
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
				return this;
			}else {
				if (dataCenter.isStringNull(params.getCount())){
					params.setCount("200");
				}
				// Count must lie in 1..200, so "0", "-5" or "350" all become "200", as does a
				// missing count.
				if ( (Integer.parseInt(params.getCount())<=0) || (Integer.parseInt(params.getCount())>200) ){
					params.setCount("200");
				}
				
				//组织需要发送的参数
				List<NameValuePair> paramsInfo = postInfo.generateSectionUpdateArticlePostInfo(mContext, params);
				postToUrl(null, paramsInfo);
			}
		} else {
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
			return this;
		}
		return this;
	}
	
	@Override
	protected void handleResponseData(Object responseData) {
		ErrorMsg msg = new ErrorMsg();
		String response = (String)responseData;
		try {
			if (Util.isJsonObject(response)){
				JSONObject object = new JSONObject(response);
				// optString returns the array as text, or "" when id_list is absent. A blank value
				// therefore means no id list, and the reply is checked for a status field instead.
				if (object.optString("id_list").trim().length()>0){
					JSONArray jsonArray = new JSONArray(object.optString("id_list"));
					ArrayList<String> array = new ArrayList<String>();
					for (int i=0; i<jsonArray.length(); i++){
						array.add(jsonArray.getString(i));
					}
					//保存该频道的文章id列表，清除该频道的数据库数据
					dataCenter.addOneDynamicSectionStatus(params.getSection_id(), array);
					dataCenter.deleteAllSectionData(params.getSection_id(), mContext);
					setResult(dataCenter.getNextDynamicArticleList(params.getSection_id()));
				}	
				else if (object.optString("status").trim().length()>0){
					msg.setErrMsg("server_response_fail");
					setResult(msg);
					return;
				}else{
					msg.setErrMsg("unknown_response_data");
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
