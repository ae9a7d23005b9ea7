/*
 * Requests the home-screen ad data with parameters from generateAdHomeInfo and turns the reply
 * into HomeAdData. A reply that passes the checks is also saved, as raw text, to the home ad path,
 * which is the same path AdHomeLocalCommand reads.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.HomeAdData;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHomeCommand extends TNF_Command{
	private PostInfoGeneration postInfo;
	private Context mContext;
	public AdHomeCommand(Context context) {
		super(context);
		mContext = context;
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
        List<NameValuePair> paramsInfo=postInfo.generateAdHomeInfo(mContext);
		postToUrl(null, paramsInfo);
        return this;
	}

	@Override
	protected void handleResponseData(Object responseData) {
		ErrorMsg msg=new ErrorMsg();
		String response=(String)responseData;
		try{
			JSONObject object=new JSONObject(response);
			// Both ad and section must be non-blank. A reply that has only a status field is a
			// server failure, and anything else is unknown data.
			if(object.optString("ad").trim().length()>0 && object.optString("section").trim().length()>0){
				// HomeAdData is built before the file write, so a reply that fails to parse is
				// never saved.
				HomeAdData adHome = new HomeAdData(object);
				Util.writeToInternalStorage(FileManager.getHomeAdPlistPath(), response);
				setResult(adHome);
			}else if(object.optString("status").trim().length()>0){
				msg.setErrMsg("server_response_fail");
				setResult(msg);
			}else{
				msg.setErrMsg("unknown_response_data");
				setResult(msg);
			}
			
		}catch(JSONException e){
			msg.setErrMsg("unknown_response_data");
			setResult(msg);
		}
	}

}
