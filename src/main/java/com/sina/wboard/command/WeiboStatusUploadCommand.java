/*
 * Posts a status as a multipart request. start passes a WeiboUpdateParams to PostInfoGeneration,
 * which builds a MultipartEntity, and posts that entity. handleResponseData maps the JSON reply to
 * a Message when the status is "1". Otherwise it sets an ErrorMsg with an account, repeat,
 * server-failure or unknown-data code.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.WeiboUpdateParams;
import com.sina.wboard.util.Util;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;

public class WeiboStatusUploadCommand extends TNF_Command {

    private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

    public WeiboStatusUploadCommand(Context context) {
        super(context);
    }

    /**
     * start上传微博状态操作
     */
    @Override
    protected Object start(Object input) {
        ErrorMsg errorM = new ErrorMsg();
        // Unlike the text update command, this does not check the status text; any non-null
        // WeiboUpdateParams is sent.
        if (input != null && input instanceof WeiboUpdateParams) {
            WeiboUpdateParams wbParams = (WeiboUpdateParams) input;
            // The request body is a MultipartEntity rather than a name/value list, so postToUrl
            // receives this entity type.
            MultipartEntity params = postInfo.generateWeiboStatusUploadParams(mContext, wbParams);
            postToUrl(null, params);
        }
        else {
            errorM.setErrMsg("unknown_input_param");
            this.setResult(errorM);
        }
        return this;
    }

    /**
     * 处理上传微博状态服务器返回的结果
     */
    @Override
    protected void handleResponseData(Object response) {
        ErrorMsg errorM = new ErrorMsg();
        String responseResult = (String) response;
        // Building the Message can throw JSONException even after the isJsonObject check; that
        // case reaches the catch and reports "unknown_response_data".
        try {
            if (Util.isJsonObject(responseResult)) {
                Message msg = new Message(responseResult);
                if (msg.getStatus() != null) {
                    // Only status "1" counts as success and stores the Message; for example, the
                    // info "weibo account error" maps to "weibo_account_status_exception".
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
