/*
 * Searches sections by keyword, one page at a time. start requires a SectionSearchParams with a
 * keyword. It normalises page and count, builds the post parameters through PostInfoGeneration and
 * posts them. Bad input sets an "unknown_input_param" ErrorMsg as the result. handleResponseData
 * turns a JSON array reply into a list of Section objects. A JSON object reply becomes an ErrorMsg
 * that may carry the server's message.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionSearchParams;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 频道搜索
 * 
 */
public class SectionSearchCommand extends TNF_Command{

	private PostInfoGeneration postInfo;
	
	public SectionSearchCommand(Context ctx) {
		super(ctx);
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if ( (inputData != null) && (inputData instanceof SectionSearchParams) ){
			SectionSearchParams params = (SectionSearchParams)inputData;
			String keyword = params.getKeyword();
			if (dataCenter.isStringNull(keyword)){
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
				return this;
			}else {
				// If either value is missing, both are reset. So page "3" with no count becomes
				// page "1" and count "20".
				if (dataCenter.isStringNull(params.getCount()) || dataCenter.isStringNull(params.getPage())){
					params.setPage("1");
					params.setCount("20");
				}
				// Page must be positive and count must lie in 1..50. For example, page "0" becomes
				// "1" and count "60" becomes "20". These values are written back into the caller's
				// params object.
				if (Integer.parseInt(params.getPage())<=0){
					params.setPage("1");
				}
				int count = Integer.parseInt(params.getCount());
				if ( (count>50) || count<=0 ){
					params.setCount("20");
				}
				
				//组织需要发送的参数
				List<NameValuePair> paramsInfo = postInfo.generateSectionSearchPostInfo(mContext, params);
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
			if (Util.isJsonArray(response)){
				JSONArray jsonArray = new JSONArray(response);
				ArrayList<Section> sectionList = new ArrayList<Section>();
				// An empty array counts as bad data, not as a search with zero results.
				if (jsonArray.length()>0){
					for (int i=0; i<jsonArray.length(); i++){
						Section section = new Section(jsonArray.getJSONObject(i));
						sectionList.add(section);
					}
					setResult(sectionList);
				}else{
					msg.setErrMsg("unknown_response_data");
					setResult(msg);
				}
			} else if (Util.isJsonObject(response)){
				Message info = new Message(response);
				// Only an object with a status field counts as a server failure, and its message
				// is passed on through setErrIndex. Without a status, the object is reported as
				// unknown data.
				if (info.getStatus()!=null){
					msg.setErrMsg("server_response_fail");
					msg.setErrIndex(info.getMessage());
				}else{
					msg.setErrMsg("unknown_response_data");
				}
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
