/*
 * Removes an article from the user's collection. It follows the same flow as the add command but
 * uses parameters from generateCollectionDeleteParams. start checks the CollectionInfo ids before
 * posting, and handleResponseData turns the reply into a Message on status 1 or into an ErrorMsg
 * otherwise. A caller therefore sees success only as a Message result.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.sina.wboard.dataCenterDefine.Message;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入CollectionInfo 输出Message或ErrorMsg
 *
 */
public class CollectionDeleteCommand extends TNF_Command {
    private PostInfoGeneration postInfo;

    private Context mContext;

    public CollectionDeleteCommand(Context context) {
        super(context);
        mContext = context;
        postInfo = PostInfoGeneration.shareInstance();
    }

    @Override
    protected Object start(Object inputData) {
        ErrorMsg errorMsg = new ErrorMsg();
        if (inputData != null && inputData instanceof CollectionInfo) {
            CollectionInfo params = (CollectionInfo) inputData;
            // Both ids are required; if either is blank, the result is unknown_input_param and
            // nothing is posted.
            if (Util.isEmptyOrBlank(params.getSection_id())
                    || Util.isEmptyOrBlank(params.getArticle_id())) {
                errorMsg.setErrMsg("unknown_input_param");
                setResult(errorMsg);
            } else {
                List<NameValuePair> paramsInfo = postInfo.generateCollectionDeleteParams(mContext, params);
                postToUrl(null, paramsInfo);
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
            // A non-blank status is required before Message is built. For example, {"status":"1"}
            // succeeds and {"status":"0"} gives server_response_fail. A reply without status gives
            // unknown_response_data, as does text that is not JSON.
            if (object.optString("status").trim()
                    .length() > 0) {
                Message info = new Message(object);
                String status = info.getStatus();
                if (status.equals("1")) {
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
