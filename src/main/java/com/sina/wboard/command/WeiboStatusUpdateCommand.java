/*
 * Posts a new text status. start accepts a WeiboUpdateParams, rejects one whose status text fails
 * dataCenter.isStringNull, and otherwise posts form parameters built by the shared
 * PostInfoGeneration. handleResponseData parses the JSON reply into a Message and passes it to
 * setResult when the status is "1". Account errors, repeated text and other failures become
 * distinct ErrorMsg codes. Rejected input is reported through setResult, and no request is sent.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.WeiboUpdateParams;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class WeiboStatusUpdateCommand extends TNF_Command {

    private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

    public WeiboStatusUpdateCommand(Context context) {
        super(context);
    }

    /**
     * start更新微博状态操作
     */
    @Override
    protected Object start(Object input) {
        ErrorMsg errorM = new ErrorMsg();
        // A null input, or any type other than WeiboUpdateParams, fails this test and yields
        // "unknown_input_param".
        if (input != null && input instanceof WeiboUpdateParams) {
            WeiboUpdateParams wbParams = (WeiboUpdateParams) input;
            // Only the status text is checked here; the other fields of the params object go to
            // generateWeiboUpdateParams as they are.
            if (dataCenter.isStringNull(wbParams.getStatus())) {
                errorM.setErrMsg("unknown_input_param");
                this.setResult(errorM);
            }
            else {
                List<NameValuePair> params = postInfo.generateWeiboUpdateParams(mContext, wbParams);
                postToUrl(null, params);
            }
        }
        else {
            errorM.setErrMsg("unknown_input_param");
            this.setResult(errorM);
        }
        return this;
    }

    /**
     * 处理更新微博状态服务器返回的结果
     */
    @Override
    protected void handleResponseData(Object response) {
        ErrorMsg errorM = new ErrorMsg();
        String responseResult = (String) response;
        try {
            if (Util.isJsonObject(responseResult)) {
                Message msg = new Message(responseResult);
                if (msg.getStatus() != null) {
                    if (msg.getStatus().equals("1")) {
                        this.setResult(msg);
                    }
                    else if (msg.getStatusInfo().equals("weibo account error")) {
                        errorM.setErrMsg("weibo_account_status_exception");
                        this.setResult(errorM);
                    }
                    else if (msg.getStatusInfo().equals("repeated weibo text")) {
                        errorM.setErrMsg("weibo_status_repeat");
                        this.setResult(errorM);
                    }
                    else {
                        errorM.setErrMsg("server_response_fail");
                        this.setResult(errorM);
                    }
                }
                else {
                    errorM.setErrMsg("unknown_response_data");
                    this.setResult(errorM);
                }
            }
            else {
                errorM.setErrMsg("unknown_response_data");
                this.setResult(errorM);
            }
        } catch (JSONException e) {
            errorM.setErrMsg("unknown_response_data");
            this.setResult(errorM);
        }
    }

}
