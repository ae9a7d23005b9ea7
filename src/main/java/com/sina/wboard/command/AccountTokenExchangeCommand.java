/*
 * Exchanges a third-party access token for a session value. start checks the String input and
 * posts the parameters that PostInfoGeneration builds, and handleResponseData reads the nested
 * reply. The command's result is either the extracted gsid String or an ErrorMsg with a fixed
 * error code, so callers must check the result type.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.DataCenter;
import com.sina.wboard.data.ErrorMsg;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountTokenExchangeCommand extends TNF_Command {

    private PostInfoGeneration postInfo;

    private DataCenter dataCenter;

    private Context mContext;

    public AccountTokenExchangeCommand(Context context) {
        super(context);
        mContext = context;
        dataCenter = DataCenter.shareInstance();
        postInfo = PostInfoGeneration.shareInstance();
    }

    @Override
    protected Object start(Object inputData) {
        ErrorMsg errorMsg = new ErrorMsg();
        // Input that is not a non-null String, or a token that isStringNull rejects, stops here
        // with unknown_input_param and sends no request.
        if (inputData != null && inputData instanceof String) {
            //检测第三方的access_token是否为空
            String access_token = (String) inputData;
            if (dataCenter.isStringNull(access_token)) {
                errorMsg.setErrMsg("unknown_input_param");
                setResult(errorMsg);
            } else {
                //发请求
                List<NameValuePair> paramsInfo =
                        postInfo.generateAccountTokenExchangeParams(mContext, access_token);
                postToUrl("https://api.weibo.cn/2/account/token_exchange", paramsInfo);
            }
        } else {
            errorMsg.setErrMsg("unknown_input_param");
            setResult(errorMsg);
        }
        return this;
    }

    @Override
    protected void handleResponseData(Object responseData) {
        ErrorMsg msg = new ErrorMsg();
        String response = (String) responseData;
        try {
            JSONObject object = new JSONObject(response);
            // The result field holds JSON of its own, either as embedded text or as an object,
            // since optString also returns an object's text. For {"result":"{\"gsid\":\"ab\"}"}
            // the result set is "ab". A missing gsid gives an empty String, not an error.
            if (object.optString("result").trim().length() > 0) {
                String tt = object.optString("result");
                JSONObject data = new JSONObject(tt);
                String gsid = data.optString("gsid");

                setResult(gsid);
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
