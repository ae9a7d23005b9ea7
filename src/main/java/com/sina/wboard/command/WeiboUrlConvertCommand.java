/*
 * Converts a link through the server. start requires a WeiboUrlConvertParams that has both a
 * conversion type and a URL, then posts parameters built by the shared PostInfoGeneration.
 * handleResponseData reads the raw JSON object rather than a Message. It stores the returned url
 * string as the result, or an ErrorMsg when no url comes back.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.WeiboUrlConvertParams;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUrlConvertCommand extends TNF_Command {

    private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

    public WeiboUrlConvertCommand(Context context) {
        super(context);
    }

    /**
     * start转换微博链接操作
     */
    @Override
    protected Object start(Object input) {
        ErrorMsg errorM = new ErrorMsg();
        if (input != null && input instanceof WeiboUrlConvertParams) {
            WeiboUrlConvertParams urlParams = (WeiboUrlConvertParams) input;
            // Both convert_type and url must pass isStringNull; if either fails, the result is
            // "unknown_input_param" and nothing is sent.
            if (!dataCenter.isStringNull(urlParams.getConvert_type())
                    && !dataCenter.isStringNull(urlParams.getUrl())) {
                List<NameValuePair> params = postInfo.generateWeiboUrlConvert(mContext, urlParams);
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
     * 处理转换微博链接服务器返回的结果
     */
    @Override
    protected void handleResponseData(Object response) {
        ErrorMsg errorM = new ErrorMsg();
        String responseResult = (String) response;
        try {
            if (Util.isJsonObject(responseResult)) {
                JSONObject jsonObj = new JSONObject(responseResult);
                // optString returns an empty string for a missing key, so an absent or
                // whitespace-only url falls through; for example, {"url":"  "} does not count as
                // success.
                if (jsonObj.optString("url").trim().length() > 0) {
                    String urlStr = jsonObj.optString("url");
                    // On success the result is a plain String, not a Message as in the status
                    // commands.
                    setResult(urlStr);
                }
                else if (jsonObj.optString("status").trim().length() > 0) {
                    errorM.setErrMsg("server_response_fail");
                    this.setResult(errorM);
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
