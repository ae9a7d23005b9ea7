/*
 * Fetches the latest single article of one section. start requires a GetSectionInfoMsg with a
 * section, a section id and a max id. It forces count to one, serialises these with
 * parserGetSectionInfoMsg into a one-element JSON array and posts it through PostInfoGeneration.
 * handleResponseData reads a JSON array of UpdateSection entries. It sets the first Status of the
 * first entry's timeline as the result, or an ErrorMsg when there is none or the reply is not an
 * array.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.dataCenterDefine.UpdateSection;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 频道文章单个更新
 * 
 */
public class SectionUpdateOneCommand extends TNF_Command{

	private PostInfoGeneration postInfo;
	
	public SectionUpdateOneCommand(Context ctx) {
		super(ctx);
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if ( (inputData != null) && (inputData instanceof GetSectionInfoMsg) ){
			GetSectionInfoMsg params = (GetSectionInfoMsg)inputData;
			Section section = params.getSection();
			if ( (section==null) || (dataCenter.isStringNull(section.getId_())) || (dataCenter.isStringNull(params.getSectionMaxId())) ){
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
				return this;
			}else {
				// Any count other than 1 is replaced, so "5" or a missing count both become "1".
				// The change is written back into params.
				if (dataCenter.isStringNull(params.getSectionCount()) || Integer.parseInt(params.getSectionCount())!=1){
					params.setSectionCount("1");
				}

				String update_list = parserGetSectionInfoMsg(params);
				
				String compare = "0";										
				//组织需要发送的参数
				List<NameValuePair> paramsInfo = postInfo.generateSectionPostInfo(mContext, 
						update_list, compare, "4", "0");
				postToUrl(null, paramsInfo);
			}
		} else {
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
			return this;
		}
		return this;
	}
	
	
	
	/**
	 * Produces text such as [{"section_id":…,"max_id":…,"count":"1"}]. If a put throws, the array
	 * stays empty and "[]" is returned.
	 */
	public String parserGetSectionInfoMsg(GetSectionInfoMsg params ){
		JSONArray jsonArray = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			object.put("section_id", params.getSection().getId_());
			object.put("max_id", params.getSectionMaxId());
			object.put("count", params.getSectionCount());
			jsonArray.put(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}
	
	

	@Override
	protected void handleResponseData(Object responseData) {
		ErrorMsg msg = new ErrorMsg();
		String response = (String)responseData;
		try {
			if (Util.isJsonArray(response)){
				ArrayList<UpdateSection> updateList = new ArrayList<UpdateSection>();
				JSONArray jsonArray = new JSONArray(response);
				for (int i=0; i<jsonArray.length(); i++){
					UpdateSection update = new UpdateSection(jsonArray.getJSONObject(i));
					updateList.add(update);
				}
				// Only the first entry and its first status are used. An empty reply array yields
				// an empty list, so the code ends in "no_data_update" instead of reading past the
				// end.
				ArrayList<Status> statusList = updateList.isEmpty() ? new ArrayList<Status>() : updateList.get(0).getTimeline();
				if (statusList.size()>0){
					Status status = statusList.get(0);
					setResult(status);
				}else{
					msg.setErrMsg("no_data_update");
					setResult(msg);
					return;
				}
			} else if (Util.isJsonObject(response)){
				msg.setErrMsg("server_response_fail");
				setResult(msg);
			} else {
				msg.setErrMsg("server_response_fail");
				setResult(msg);
			}
		} catch (JSONException e) {
			msg.setErrMsg("unknown_response_data");
			setResult(msg);
			return;
		}
	}
}
