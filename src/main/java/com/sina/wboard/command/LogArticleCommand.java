/*
 * Uploads article reading history. start checks that each JSONObject entry has a non-blank
 * section_id and id, then appends it to the list held by dataCenter. When the network is
 * connected, it uploads the newest entries through uploadReadHistory; otherwise it writes the
 * whole list to internal storage. handleResponseData clears the held list and the stored history
 * when the server reports status "1". On any other outcome it writes the list back to storage.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogArticleCommand extends TNF_Command {

	private Context mContext;
	private PostInfoGeneration postInfo;
	private JSONArray logArticleList;
	/**
	 * Set when an entry with section_id and id both "-1" is logged. While it is true,
	 * handleResponseData returns at once and touches neither the list nor storage.
	 */
	private boolean mIgnore = false;
	private static final int LOG_ARTICLE_MAX_SIZE = 50;
	
	public LogArticleCommand(Context ctx) {
		super(ctx);
		mContext = ctx;
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (inputData != null && inputData instanceof JSONObject) {
			JSONObject params = (JSONObject) inputData;
			if(params.optString("section_id").trim().length() == 0 || params.optString("id").trim().length() == 0) {
				// error
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			} else {
				// An entry whose ids are both "-1" is first posted on its own. It then falls
				// through and is still appended and uploaded with the rest.
				if (params.optString("section_id").equals("-1") && params.optString("id").equals("-1")) {
					mIgnore = true;
					JSONArray jsonArray = new JSONArray();
					jsonArray.put(params);
					uploadReadHistory(jsonArray);
				}
				logArticleList = dataCenter.getLogArticleList();
				// When no list is held yet, a new one is started; the entry is appended to it.
				if(logArticleList == null) {
					logArticleList = new JSONArray();
				} 
				logArticleList.put(params);
				if (Util.isNetworkConnected(mContext)) {
					JSONArray array = new JSONArray();
					// only the newest LOG_ARTICLE_MAX_SIZE entries are uploaded
					if(logArticleList.length() > LOG_ARTICLE_MAX_SIZE) {
						// With 63 held entries, the loop starts at index 13 and copies indexes 13
						// to 62, exactly 50 entries. The older entries stay in logArticleList.
						for (int i=(logArticleList.length()-LOG_ARTICLE_MAX_SIZE); i<logArticleList.length(); i++) {
							try {
								array.put(logArticleList.get(i));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} else {
						// At or under the cap, the held list itself is sent, since the assignment
						// shares the same JSONArray reference.
						array = logArticleList;
					}
					uploadReadHistory(array);
				} else {
					Util.writeReadHistoryToInternalStorage(logArticleList.toString(), false);
				}
			}
		} else {
			// error
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
		}
		return this;
	}
	
	/**
	 * Serialises the array to JSON text for generateUserBrowserLogParams and posts the resulting
	 * parameters. start calls it for the "-1" entry and for the main batch.
	 */
	public Object uploadReadHistory(JSONArray jArray) {
		List<NameValuePair> paramsInfo = postInfo.generateUserBrowserLogParams(mContext, jArray.toString());
		postToUrl(null, paramsInfo);
		return this;
	}
	
	//common data parse
	@Override
	protected void handleResponseData(Object responseData) {
		if(mIgnore) return;
		ErrorMsg msg = new ErrorMsg();
		String response = (String)responseData;
		try {
			JSONObject object = new JSONObject(response);
			if(object.optString("status").trim().length() > 0) {
				if(object.optString("status").equals("1")) {
					JSONArray array = new JSONArray();
					dataCenter.setLogArticleList(array);
					Util.writeReadHistoryToInternalStorage("", true);
					setResult(object);
				}
				else {
					Util.writeReadHistoryToInternalStorage(logArticleList.toString(), false);
					msg.setErrMsg("server_response_fail");
					setResult(msg);
				}
			} else {
				Util.writeReadHistoryToInternalStorage(logArticleList.toString(), false);
				msg.setErrMsg("unknown_response_data");
				setResult(msg);				
			}
		} catch (JSONException e) {
			Util.writeReadHistoryToInternalStorage(logArticleList.toString(), false);
			msg.setErrMsg("unknown_response_data");
			setResult(msg);
		}
	}

}
