/*
 * Looks up where a collected article first came from. start checks that the CollectionInfo has
 * non-blank section and article ids and posts parameters from
 * generateCollectionOriginalinfoParams. handleResponseData builds a CollectionOrigination when the
 * reply names an original section, and otherwise reports an ErrorMsg.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.CollectionInfo;
import com.sina.wboard.dataCenterDefine.CollectionOrigination;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入CollectionInfo 输出CollectionOrigination或ErrorMsg
 *
 */
public class CollectionOriginalInfoCommand extends TNF_Command {

    private PostInfoGeneration postInfo;

    private Context mContext;

    public CollectionOriginalInfoCommand(Context context) {
        super(context);
        mContext = context;
        postInfo = PostInfoGeneration.shareInstance();
    }

    @Override
    protected Object start(Object inputData) {
        ErrorMsg errorMsg = new ErrorMsg();
        if (inputData != null && inputData instanceof CollectionInfo) {
            CollectionInfo params = (CollectionInfo) inputData;
            // Ids rejected by Util.isEmptyOrBlank end the command at once with
            // unknown_input_param.
            if (Util.isEmptyOrBlank(params.getSection_id())
                    || Util.isEmptyOrBlank(params.getArticle_id())) {
                errorMsg.setErrMsg("unknown_input_param");
                setResult(errorMsg);
            } else {
                List<NameValuePair> paramsInfo = postInfo.generateCollectionOriginalinfoParams(mContext, params);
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
            // The original_section_id field marks success and is checked before status, so a reply
            // that has both counts as success. The whole object is passed to
            // CollectionOrigination.
            if (object.optString("original_section_id").trim().length() > 0) {
                CollectionOrigination info = new CollectionOrigination(object);
                setResult(info);
            } else if (object.optString("status").trim().length() > 0) {
                msg.setErrMsg("server_response_fail");
                setResult(msg);
            } else {
                msg.setErrMsg("unknown_response_data");
                setResult(msg);
            }

        } catch (JSONException e) {
            // Text that cannot be parsed ends here with the same code as a reply that has neither
            // field.
            msg.setErrMsg("unknown_response_data");
            setResult(msg);
        }
    }

}
