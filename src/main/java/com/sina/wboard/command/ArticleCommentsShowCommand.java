/*
 * Fetches a page of comments for an article URL. start checks the ArticleGetCommentParams,
 * normalises page and count in place, and posts the generated parameters. handleResponseData maps
 * the reply to GetArticle_Comments or to an ErrorMsg, with a separate no comments code when the
 * server reports that case.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.ArticleGetCommentParams;
import com.sina.wboard.dataCenterDefine.GetArticle_Comments;
import com.sina.wboard.dataCenterDefine.Message;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入ArticleGetCommentParams 输出GetArticle_Comments
 *
 */
public class ArticleCommentsShowCommand extends TNF_Command {
	private PostInfoGeneration postInfo;

	private Context mContext;

	public ArticleCommentsShowCommand(Context context) {
		super(context);
		mContext = context;
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (inputData != null && inputData instanceof ArticleGetCommentParams) {
			// 检测URL参数为空时
			ArticleGetCommentParams params = (ArticleGetCommentParams) inputData;
			// A null or blank URL is rejected before any request is made.
			if (params.getUrl() == null
					|| params.getUrl().trim().length() == 0) {
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			} else {
				// page为空或小于0时，page为1
				// count不在1~20之间时，count为6
				if (params.getPage() == null
						|| Integer.parseInt(params.getPage()) < 0) {
					// A page of -2 or null becomes 1 here, while a page of 0 passes the check
					// unchanged. The new value is written into the caller's params object.
					params.setPage("1");
				}
				// A count of 0 or 25 is replaced by 6 and a count of 20 is kept, so the accepted
				// range is 1 to 20.
				if (params.getCount() == null
						|| Integer.parseInt(params.getCount()) > 20
						|| Integer.parseInt(params.getCount()) <= 0) {
					params.setCount("6");
				}
				List<NameValuePair> paramsInfo = postInfo
						.generateArticleGetCommentParams(mContext, params);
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
		System.out.println("ArticleCommentsShowCommand.handleResponseData responseData = ["
						+ responseData + "]");
		try {
			JSONObject object = new JSONObject(response);
			// A non-blank comments_list field is enough to accept the reply, and the whole object
			// goes to GetArticle_Comments.
			if (object.optString("comments_list").trim()
					.length() > 0) {
				GetArticle_Comments article_Comments = new GetArticle_Comments(
						object);
				setResult(article_Comments);
			} else if (object.optString("status").trim()
					.length() > 0) {
				// Message is rebuilt from the raw text so its status info can be compared. Only
				// the exact text no comments is passed on as its own error code; any other status
				// becomes server_response_fail.
				Message info = new Message(response);
				if (info.getStatus() != null) {
					if (info.getStatusInfo().equals("no comments")) {
						msg.setErrMsg("no comments");
						setResult(msg);
					} else {
						msg.setErrMsg("server_response_fail");
						setResult(msg);
					}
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
