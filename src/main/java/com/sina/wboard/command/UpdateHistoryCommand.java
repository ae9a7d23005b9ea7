/*
 * Asks the server for a section's newer timeline entries and reports either the list of statuses
 * or an ErrorMsg through setResult. start checks the request and fills in a default count. It then
 * encodes the request with parserGetSectionInfoMsg and posts it. It also keeps the request in
 * input_params, so handleResponseData depends on start having gone down its valid path first. The
 * reply can be a JSON array of UpdateSection objects or a JSON status object. Each one maps to a
 * single result.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Message;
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

public class UpdateHistoryCommand extends TNF_Command {
	private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();
	/**
	 * Set only when start posts a request; handleResponseData reads its max id to decide whether
	 * the first status is dropped.
	 */
	private GetSectionInfoMsg input_params;

	public UpdateHistoryCommand(Context context) {
		super(context);
	}

	@Override
	protected Object start(Object params) {
		ErrorMsg errMsg = new ErrorMsg();
		if (params == null || !(params instanceof GetSectionInfoMsg)) {
			errMsg.setErrMsg("unknown_input_param");
			setResult(errMsg);
		} else {
			GetSectionInfoMsg update_section_info = (GetSectionInfoMsg) params;
			Section section = update_section_info.getSection();
			// A missing section or a blank section id ends the command here with
			// unknown_input_param, and no request is posted.
			if (section == null || dataCenter.isStringNull(section.getId_())) {
				errMsg.setErrMsg("unknown_input_param");
				setResult(errMsg);
			} else {
				// A blank or non-positive count is replaced by "8": "0" or "-3" becomes "8", while
				// "12" is kept as is.
				if (dataCenter.isStringNull(update_section_info.getSectionCount())
						|| Integer.parseInt(update_section_info.getSectionCount()) <= 0) {
					// The default is written back into the caller's GetSectionInfoMsg, so the
					// caller's object also carries "8" afterwards.
					update_section_info.setSectionCount("8");
				}
				input_params = (GetSectionInfoMsg) params;
				String update_history = parserGetSectionInfoMsg(update_section_info);
				List<NameValuePair> urlParams = postInfo.generateSectionPostInfo(mContext, update_history, "0", "4", "0");
				postToUrl(null, urlParams);
			}
		}
		return this;
	}
	
	/**
	 * Produces a one-element array such as [{"section_id":"s1","max_id":"m1","count":"8"}]. If a
	 * put throws, the object is never added and "[]" is returned; a null max id leaves the key
	 * out, because JSONObject.put removes a key whose value is null.
	 */
	public String parserGetSectionInfoMsg(GetSectionInfoMsg update_section_info){
		JSONArray json_array = new JSONArray();
		JSONObject json_obj = new JSONObject();
		try{
			json_obj.put("section_id", update_section_info.getSection().getId_());
			json_obj.put("max_id", update_section_info.getSectionMaxId());
			json_obj.put("count", update_section_info.getSectionCount());
			json_array.put(json_obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json_array.toString();
	}

	@Override
	protected void handleResponseData(Object data) {
		ErrorMsg errMsg = new ErrorMsg();
		String responseDate = (String) data;
		try {
			if (Util.isJsonArray(responseDate)) {
				ArrayList<UpdateSection> updateSectionList = new ArrayList<UpdateSection>();
				JSONArray json_array = new JSONArray(responseDate);
				for (int i = 0; i < json_array.length(); i++) {
					UpdateSection aUpdateSection = new UpdateSection(json_array.getJSONObject(i));
					updateSectionList.add(aUpdateSection);
				}
				// Only the first section's timeline is used; an empty reply array yields an empty
				// list and so no_data_update.
				ArrayList<Status> statusList = updateSectionList.isEmpty() ? new ArrayList<Status>() : updateSectionList.get(0).getTimeline();
				if(statusList.size() <= 0){
					errMsg.setErrMsg("no_data_update");
					setResult(errMsg);
				} else {
					// When a max id was sent, the first returned status is removed: three statuses
					// become two, and a single one becomes none and falls through to
					// no_data_update.
					if(!dataCenter.isStringNull(input_params.getSectionMaxId()))
						statusList.remove(statusList.get(0));
					
					if(statusList.size() <= 0){
						errMsg.setErrMsg("no_data_update");
						setResult(errMsg);
					} else {
						setResult(statusList);
					}
				}
			} else if (Util.isJsonObject(responseDate)) {
				JSONObject json_obj = new JSONObject(responseDate);
				if (!dataCenter.isStringNull(json_obj.optString("status"))) {
					Message message = new Message(json_obj);
					// Two known status texts get their own error codes; any other status text
					// becomes server_response_fail.
					if (message.getStatusInfo().equals("open privacy required")) {
						errMsg.setErrMsg("open_privacy_required");
						setResult(errMsg);
					} else if (message.getStatusInfo().equals("no available update")) {
						errMsg.setErrMsg("no_friend_use_friend_read");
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
