/*
 * Posts a section query built from a SectionGetPostInfo and turns the returned array into Section
 * objects. When target_id is blank, the result is treated as the subscribed list. It refills the
 * dataCenter list in place, stores it back and writes it to the my-section file. When target_id is
 * set, a new list is returned and shared state and the file stay untouched. params is kept from
 * start so handleResponseData can make that choice.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionGetPostInfo;
import com.sina.wboard.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionGetCommand extends TNF_Command {
	private PostInfoGeneration postInfo;
	private SectionGetPostInfo params;

	public SectionGetCommand(Context pContext) {
		super(pContext);
		this.postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object pInput) {
		ErrorMsg errorMsg = new ErrorMsg();
		// A null input or one of another type gets an unknown_input_param error and no request is
		// posted.
		if (pInput != null && pInput instanceof SectionGetPostInfo) {
			this.params = (SectionGetPostInfo) pInput;
			List<NameValuePair> postInfo = this.postInfo
					.generateSectionGetInfo(mContext, this.params);
			this.postToUrl(null, postInfo);
		} else {
			errorMsg.setErrMsg("unknown_input_param");
			this.setResult(errorMsg);
		}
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
				// A blank target_id means the reply replaces the subscribed sections, so the
				// shared list and its file are overwritten.
				if (this.dataCenter.isStringNull(this.params.getTarget_id())) {
					successList = this.dataCenter.getSubscribedSectionList();
					Section temp;
					if (successList != null) {
						successList.clear();
					} else {
						successList = new ArrayList<Section>();
					}
					for (int i = 0; i < responseArray.length(); i++) {
						temp = new Section(responseArray.getJSONObject(i));
						successList.add(temp);
					}
					this.dataCenter.setSubscribedSectionList(successList);
					Util.writeToInternalStorage(
							FileManager.getMySectionPlistPath(),
							successList.toString());
					this.setResult(successList);
				} else {
					// A set target_id builds a separate list, so the subscribed list is not
					// cleared by this reply.
					successList = new ArrayList<Section>();
					Section temp;
					for (int i = 0; i < responseArray.length(); i++) {
						temp = new Section(responseArray.getJSONObject(i));
						successList.add(temp);
					}
					this.setResult(successList);
				}
			} else if (Util.isJsonObject(jsonStr)) {
				resJson = new JSONObject(jsonStr);
				// A non-blank status in a JSON object reply gives server_response_fail, and
				// anything else gives unknown_response_data.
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
