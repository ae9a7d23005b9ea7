/*
 * Rebuilds HomeAdData from the reply saved at the home ad path, with no network call. start does
 * all the work synchronously through getAdHomeFromLocal and sets the result before it returns, so
 * handleResponseData has nothing to do.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.HomeAdData;
import com.sina.wboard.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入：无
 * 输出：HomeAdData或ErrorMsg
 *
 */

public class AdHomeLocalCommand extends TNF_Command{
	@SuppressWarnings("unused")
	private PostInfoGeneration postInfo;
	private Context mContext;
	public AdHomeLocalCommand(Context context) {
		super(context);
		mContext = context;
		postInfo = PostInfoGeneration.shareInstance();
	}

	@Override
	protected Object start(Object inputData) {
		getAdHomeFromLocal();
        return this;
	}

	@Override
	protected void handleResponseData(Object responseData) {

	}
	
	private void getAdHomeFromLocal(){
		ErrorMsg msg=new ErrorMsg();
		String response=Util.readFromInternalStorage(FileManager
				.getHomeAdPlistPath());
		try{
			JSONObject object=new JSONObject(response);
			// Same checks as the network command. Non-blank ad and section give HomeAdData, a lone
			// status gives server_response_fail, and a JSON error gives unknown_response_data.
			if(object.optString("ad").trim().length()>0 && object.optString("section").trim().length()>0){
				HomeAdData adHome = new HomeAdData(object);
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
