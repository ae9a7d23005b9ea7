/*
 * Requests a status share. start ignores its input and posts parameters built only from the
 * context. handleResponseData maps the JSON reply to a Message on status "1" and to an ErrorMsg
 * otherwise. start has no validation branch, so it posts on every call.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class WeiboStatusShareCommand extends TNF_Command {

    private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

    public WeiboStatusShareCommand(Context context) {
        super(context);
    }

    /**
     * start分享微博操作
     */
    @Override
    protected Object start(Object input) {
        // The input argument is unused, so every call posts parameters derived only from mContext.
        List<NameValuePair> params = postInfo.generateGetWeiboStatusShareParams(mContext);
        postToUrl(null, params);
        return this;
    }

    /**
     * 处理分享微博服务器返回的结果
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
