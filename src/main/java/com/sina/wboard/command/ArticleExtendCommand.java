/*
 * Loads the extended section for an article. Given ArticleSubSectionParams with a section id and
 * an article id, start posts the parameters from generateArticleExtendParams, and
 * handleResponseData turns the sectioninfo part of the reply into a Section. Every other outcome
 * is reported as an ErrorMsg.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.ArticleSubSectionParams;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入：ArticleSubSectionParams
 * 输出: Section或ErrorMsg
 *
 */
public class ArticleExtendCommand extends TNF_Command {
	private PostInfoGeneration postInfo;
	private ArticleSubSectionParams params;

	public ArticleExtendCommand(Context context) {
		super(context);
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (inputData != null && inputData instanceof ArticleSubSectionParams) {
			params = (ArticleSubSectionParams) inputData;
			// Both ids must pass isStringNull, or the command ends with unknown_input_param and
			// sends no request.
			if (dataCenter.isStringNull(params.getSection_id())
					|| dataCenter.isStringNull(params.getArticle_id())) {
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			} else {
				List<NameValuePair> paramsInfo = postInfo
						.generateArticleExtendParams(mContext, params);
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
		String response = (String) responseData;
		try {
			// The reply is checked to be a JSON object first, so an array or plain text goes to
			// unknown_response_data without throwing.
			if (Util.isJsonObject(response)) {
				JSONObject object = new JSONObject(response);
				if (object.optString("sectioninfo")
						.trim().length() > 0) {
					// Section receives sectioninfo as text and parses it itself.
					Section section = new Section(object.getString("sectioninfo"));
					setResult(section);
				} else if (object.optString("status").trim()
						.length() > 0) {
					msg.setErrMsg("server_response_fail");
					setResult(msg);
				} else {
					msg.setErrMsg("unknown_response_data");
					setResult(msg);
				}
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
