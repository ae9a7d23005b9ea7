/*
 * Fetches a page of mutual friends for the current account. The first page is also cached and used
 * as a fallback. start stores the request in params and posts it. handleResponseData saves the raw
 * page-1 reply to internal storage. onNetworkFailed serves that saved reply when page 1 cannot be
 * fetched.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.WeiboFriendBilateralData;
import com.sina.wboard.dataCenterDefine.WeiboFriendShipsBilateral;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboFriendshipsBilateralCommand extends TNF_Command {
	private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();
	/**
	 * The start argument shares this name, so start assigns it through this. Both response paths
	 * read getPage() from it, which requires start to have accepted a WeiboFriendShipsBilateral
	 * first.
	 */
	private WeiboFriendShipsBilateral params;

	public WeiboFriendshipsBilateralCommand(Context context) {
		super(context);
	}

	@Override
	protected Object start(Object params) {
		ErrorMsg errMsg = new ErrorMsg();
		if (params == null || !(params instanceof WeiboFriendShipsBilateral)) {
			errMsg.setErrMsg("unknown_input_param");
			setResult(errMsg);
		} else {
			this.params = (WeiboFriendShipsBilateral) params;
			getFriendshipsFromNetWork();
		}
		return this;
	}

	private void getFriendshipsFromNetWork() {
		List<NameValuePair> urlParams = postInfo.generateGetFriendshipBilateral(mContext, params);
		postToUrl(null, urlParams);
	}

	@Override
	protected void handleResponseData(Object data) {
		ErrorMsg errMsg = new ErrorMsg();
		String responseDate = (String) data;
		try {
			if (!Util.isJsonObject(responseDate)) {
				errMsg.setErrMsg("unknown_response_data");
				setResult(errMsg);
			} else {
				JSONObject json_obj = new JSONObject(responseDate);
				// A non-blank "friend" value marks a successful reply, even if a "status" key is
				// also present.
				if (json_obj.optString("friend").trim().length() > 0) {
					WeiboFriendBilateralData friendList = new WeiboFriendBilateralData(json_obj);
					// Only the page-1 reply is cached, and each successful page-1 fetch overwrites
					// the previous copy. Later pages are never stored.
					if (params.getPage().equals("1")) {
						Util.writeToInternalStorage(FileManager.getFriendListPlistPath(), responseDate);
					}
					setResult(friendList);
				} else if (json_obj.optString("status").trim().length() > 0) {
					Message message = new Message(json_obj);
					if (message.getStatusInfo().equals("no friends")) {
						errMsg.setErrMsg("no_friend_use_sinaView");
						setResult(errMsg);
					} else {
						errMsg.setErrMsg("server_response_fail");
						setResult(errMsg);
					}
				} else {
					errMsg.setErrMsg("unknown_response_data");
					setResult(errMsg);
				}
			}
		} catch (JSONException e) {
			errMsg.setErrMsg("unknown_response_data");
			setResult(errMsg);
		}
	}

	/**
	 * When page 1 cannot be fetched, the cached reply is parsed again and returned as if it were
	 * fresh. An empty cache, an unparsable cache or any other page reports http_response_fail.
	 */
	@Override
	protected void onNetworkFailed() {
		ErrorMsg errMsg = new ErrorMsg();
		if (params.getPage().equals("1")) {
			String responseDate = Util.readFromInternalStorage(FileManager.getFriendListPlistPath());
			if (!dataCenter.isStringNull(responseDate)) {
				try {
					WeiboFriendBilateralData friendList = new WeiboFriendBilateralData(responseDate);
					setResult(friendList);
				} catch (JSONException e) {
					errMsg.setErrMsg("http_response_fail");
					setResult(errMsg);
				}
			} else {
				errMsg.setErrMsg("http_response_fail");
				setResult(errMsg);
			}
		} else {
			errMsg.setErrMsg("http_response_fail");
			setResult(errMsg);
		}
	}
}
