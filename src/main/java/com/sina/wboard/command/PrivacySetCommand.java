/*
 * Changes the privacy setting. start requires a WeiboSetPrivacyParams whose privacy value is
 * non-blank and posts the parameters built from it. On a reply with status "1", handleResponseData
 * does not read the setting from the reply. Instead it builds a PrivacyGetData from the privacy
 * value of the stored input, saves it locally and in dataCenter, and sets the Message as the
 * result.
 */
package com.sina.wboard.command;

import android.content.Context;
import android.text.TextUtils;

import com.sina.shiye.util.Util;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.PrivacyGetData;
import com.sina.wboard.dataCenterDefine.WeiboSetPrivacyParams;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySetCommand extends TNF_Command {

	private PostInfoGeneration postInfo;
	
	public PrivacySetCommand(Context ctx) {
		super(ctx);
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		ErrorMsg errorMsg = new ErrorMsg();
		if (inputData != null && inputData instanceof WeiboSetPrivacyParams) {
			WeiboSetPrivacyParams params = (WeiboSetPrivacyParams) inputData;
			if (params.getPrivacy() == null || params.getPrivacy().trim().length() == 0) {
				// error
				errorMsg.setErrMsg("unknown_input_param");
				setResult(errorMsg);
			} else {
				List<NameValuePair> paramsInfo = postInfo.generateWeiboSetPrivacy(mContext, params);
				postToUrl(null, paramsInfo);
			}
		} else {
			// error
			errorMsg.setErrMsg("unknown_input_param");
			setResult(errorMsg);
		}
		return this;
	}
	
	//common data parse
	@Override
	protected void handleResponseData(Object responseData) {
		ErrorMsg msg = new ErrorMsg();
		String response = (String)responseData;
		try {
			JSONObject object = new JSONObject(response);
			if(object.optString("status").trim().length() > 0) {
				Message info = new Message(object);
				if (info.getStatus().equals("1")) {
					PrivacyGetData data = new PrivacyGetData();
					// input_ is cast back to WeiboSetPrivacyParams, so this step depends on the
					// input that start accepted. The requested value is taken as the new state.
					data.setResult(((WeiboSetPrivacyParams)input_).getPrivacy());
					if(!TextUtils.isEmpty(data.getResult())) {
						Util.setPrivacy(mContext, data.getResult());
						String result = data.getResult();
						// Only the exact string "on" marks the setting open. "off", "On" or any
						// other value leaves open false.
						boolean isOn = ("on".equals(result)) ? true : false;
						data.setOpen(isOn);
					}
					dataCenter.setPrivacyStatus(data);
					setResult(info);
				} else {
					msg.setErrMsg("server_response_fail");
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
