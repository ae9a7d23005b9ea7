/*
 * Loads the category list as a MixedCategoryList. It reads a fixed local file when the isFromLocal
 * flag is set and the file parses, and otherwise posts a request carrying the MD5 of the last
 * accepted reply. A non-empty array reply updates the stored MD5 and the cache file, then becomes
 * the result. A JSON object reply is wrapped in a Message, which is returned as is when its status
 * is "1", so callers can receive either type.
 */
package com.sina.wboard.command;

import android.content.Context;
import android.os.Bundle;

import com.sina.shiye.model.MixedCategoryList;
import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.shiye.util.MD5;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class SectionListCommand extends TNF_Command {
	private PostInfoGeneration postInfo;
	private String with_ad;

	public SectionListCommand(Context pContext) {
		super(pContext);
		this.postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object pInput) {
		// pInput must be a Bundle; a null input or another type throws here. with_ad is kept in a
		// field because the network request needs it later.
		Bundle paramsBundle = (Bundle) pInput;
		this.with_ad = paramsBundle.getString("with_ad");
		boolean isFromLocal = paramsBundle.getBoolean("isFromLocal");
		if (isFromLocal) {
			String localContent = Util.readFromInternalStorage("/data/data/com.sina.shiye/Category/Category.json");
			if (!this.dataCenter.isStringNull(localContent)) {
				try {
					JSONArray localSectionArray = new JSONArray(localContent);
					MixedCategoryList localSection = new MixedCategoryList(localSectionArray);
					this.setResult(localSection);
					return this;
				} catch (JSONException e) {
					this.getCategoryFromNetWork();
				}
			} else {
				this.getCategoryFromNetWork();
			}
		} else {
			this.getCategoryFromNetWork();
		}
		return this;
	}

	private void getCategoryFromNetWork() {
		// The MD5 stored after the last successful reply is sent with the request under the name
		// isUpToDate.
		String isUpToDate = Util.getSectionListMD5(mContext);
		List<NameValuePair> postInfo = this.postInfo.generateCategoryPostInfo(mContext, isUpToDate,
				this.with_ad);
		this.postToUrl(null, postInfo);
	}

	@Override
	protected void handleResponseData(Object pObject) {
		ErrorMsg errorMsg = new ErrorMsg();
		String jsonStr = (String) pObject;
		try {
			if (Util.isJsonArray(jsonStr)) {
				JSONArray responseArray = new JSONArray(jsonStr);
				if (responseArray.length() > 0) {
					// The hash is taken of the raw reply text, not the re-serialized array, and is
					// stored before the file write.
					Util.setSectionListMD5(mContext, MD5.hexdigest(jsonStr));
					Util.writeToInternalStorage(FileManager.getCategoryInfoPlistPath(),
							responseArray.toString());
					MixedCategoryList successList = new MixedCategoryList(responseArray);
					this.setResult(successList);
				} else {
					errorMsg.setErrMsg("unknown_response_data");
					this.setResult(errorMsg);
				}
			} else if (Util.isJsonObject(jsonStr)) {
				Message msg = new Message(jsonStr);
				// A status of "1" passes the Message through as the result; any other status gives
				// server_response_fail.
				if (msg.getStatus().equals("1")) {
					this.setResult(msg);
				} else {
					errorMsg.setErrMsg("server_response_fail");
					this.setResult(errorMsg);
				}
			} else {
				errorMsg.setErrMsg("unknown_response_data");
				this.setResult(errorMsg);
			}
		} catch (JSONException e) {
			errorMsg.setErrMsg("unknown_response_data");
			this.setResult(errorMsg);
		} catch (Exception e) {
			errorMsg.setErrMsg("unknown_response_data");
			this.setResult(errorMsg);
		} catch (OutOfMemoryError e) {
			// When memory runs out while parsing a large reply, a collection is requested and an
			// error result is still set.
			System.gc();
			errorMsg.setErrMsg("unknown_response_data");
			this.setResult(errorMsg);
		}
	}
}
