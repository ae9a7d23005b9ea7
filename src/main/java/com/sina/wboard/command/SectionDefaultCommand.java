/*
 * Posts a parameterless request for the default sections and makes the returned array the
 * subscribed section list. It rebuilds the dataCenter list from the response, stores it back in
 * dataCenter, writes it to the my-section file and returns it. A JSON object reply or unparseable
 * text becomes an ErrorMsg.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionDefaultCommand extends TNF_Command {
	private PostInfoGeneration postInfo;

	public SectionDefaultCommand(Context pContext) {
		super(pContext);
		this.postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object pInput) {
		List<NameValuePair> postInfo = this.postInfo
				.generateSectionDefaultInfo(mContext);
		this.postToUrl(null, postInfo);
		return this;
	}

	@Override
	protected void handleResponseData(Object pObject) {

		ErrorMsg errorMsg = new ErrorMsg();
		ArrayList<Section> successList;
		String jsonStr = (String) pObject;
		JSONArray responseArray;
		try {
			JSONObject resJson;
			if (Util.isJsonArray(jsonStr)) {
				responseArray = new JSONArray(jsonStr);
				// The existing list object is cleared and refilled in place, so anything holding
				// the same reference sees the new sections.
				successList = this.dataCenter.getSubscribedSectionList();
				Section temp;
				if (successList != null) {
					successList.clear();
				} else {
					successList = new ArrayList<Section>();
				}
				// An empty array still succeeds and leaves the subscribed list empty.
				for (int i = 0; i < responseArray.length(); i++) {
					temp = new Section(responseArray.getJSONObject(i));
					successList.add(temp);
				}
				this.dataCenter.setSubscribedSectionList(successList);
				// The file receives the list's toString output, so its format follows
				// Section.toString.
				Util.writeToInternalStorage(
						FileManager.getMySectionPlistPath(),
						successList.toString());
				this.setResult(successList);
			} else if (Util.isJsonObject(jsonStr)) {
				resJson = new JSONObject(jsonStr);
				// Only a non-blank status counts as a server failure, and no message index is
				// recorded.
				if (resJson.optString("status").trim().length() > 0) {
					errorMsg.setErrMsg("server_response_fail");
				} else {
					errorMsg.setErrMsg("unknown_response_data");
				}
				this.setResult(errorMsg);
			} else {
				errorMsg.setErrMsg("unknown_response_data");
				this.setResult(errorMsg);
			}
		} catch (JSONException e) {
			errorMsg.setErrMsg("unknown_response_data");
			this.setResult(errorMsg);
		}
	}
}
