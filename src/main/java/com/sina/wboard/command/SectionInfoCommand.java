/*
 * Fetches the details of one section by id and returns them as a single Section. start rejects a
 * null input, an input of the wrong type or a blank section_id with an unknown_input_param error,
 * without posting. handleResponseData accepts only a JSON object with a non-blank id. Every other
 * reply, including an array, becomes unknown_response_data.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.SectionInfoPostInfo;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionInfoCommand extends TNF_Command {
	private PostInfoGeneration postInfo;

	public SectionInfoCommand(Context pContext) {
		super(pContext);
		this.postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object pInput) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (pInput != null && pInput instanceof SectionInfoPostInfo) {
			SectionInfoPostInfo params = (SectionInfoPostInfo) pInput;
			if (this.dataCenter.isStringNull(params.getSection_id())) {
				errorMsg.setErrMsg("unknown_input_param");
				this.setResult(errorMsg);
			} else {
				List<NameValuePair> postInfo = this.postInfo
						.generateSectionInfoParams(mContext, params);
				this.postToUrl(null, postInfo);
			}
		} else {
			errorMsg.setErrMsg("unknown_input_param");
			this.setResult(errorMsg);
		}
		return this;
	}

	@Override
	protected void handleResponseData(Object pObject) {

		ErrorMsg errorMsg = new ErrorMsg();
		String jsonStr = (String) pObject;
		JSONObject responseArray;
		try {
			if (Util.isJsonObject(jsonStr)) {
				responseArray = new JSONObject(jsonStr);
				// The presence of a non-blank id is what marks the object as a section rather than
				// a status reply.
				if (responseArray.optString("id").trim().length() > 0) {
					Section temp = new Section(responseArray);
					this.setResult(temp);
				} else if (responseArray.optString("status").trim().length() > 0) {
					errorMsg.setErrMsg("unknown_response_data");
					this.setResult(errorMsg);
				} else {
					errorMsg.setErrMsg("unknown_response_data");
					this.setResult(errorMsg);
				}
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
