/*
 * Reposts an existing status. start validates a WeiboRetweetParams input, builds form parameters
 * through the shared PostInfoGeneration instance and posts them. handleResponseData turns the
 * server's JSON reply into either a Message or an ErrorMsg and passes it to setResult. Invalid
 * input is reported through setResult at once, and no request is posted. start returns the command
 * itself on every path.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.dataCenterDefine.WeiboRetweetParams;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public class WeiboStatusRepostCommand extends TNF_Command {

    private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

    public WeiboStatusRepostCommand(Context context) {
        super(context);
    }

    /**
     * start转发微博操作
     */
    @Override
    protected Object start(Object input) {
        ErrorMsg errorM = new ErrorMsg();
        if (input != null && input instanceof WeiboRetweetParams) {
            WeiboRetweetParams rtParams = (WeiboRetweetParams) input;
            // Both the tweet id and the repost text must pass dataCenter.isStringNull; if either
            // fails, no request is built and the result becomes "unknown_input_param".
            if (!dataCenter.isStringNull(rtParams.getTweet_id())
                    && !dataCenter.isStringNull(rtParams.getStatus())) {
                List<NameValuePair> params = postInfo.generateWeiboRetweetParams(mContext, rtParams);
                postToUrl(null, params);
            }
            else {
                errorM.setErrMsg("unknown_input_param");
                this.setResult(errorM);
            }
        }
        else {
            errorM.setErrMsg("unknown_input_param");
            this.setResult(errorM);
        }
        return this;
    }

    /**
     * 处理转发微博服务器返回的结果
     */
    @Override
    protected void handleResponseData(Object response) {
        ErrorMsg errorM = new ErrorMsg();
        // The response must be a String; any other type fails this cast.
        String responseResult = (String) response;
        try {
            if (Util.isJsonObject(responseResult)) {
                Message msg = new Message(responseResult);
                if (msg.getStatus() != null) {
                    // A status of "1" is the only success case, and the parsed Message itself
                    // becomes the result. Other statuses are matched on their exact status info
                    // text; for example, "repeated weibo text" maps here to "repeated comment
                    // text".
                    if (msg.getStatus().equals("1")) {
                        this.setResult(msg);
                    }
                    else if (msg.getStatusInfo().equals("weibo account error")) {
                        errorM.setErrMsg("weibo_account_status_exception");
                        this.setResult(errorM);
                    }
                    else if (msg.getStatusInfo().equals("repeated weibo text")) {
                        errorM.setErrMsg("repeated comment text");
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
