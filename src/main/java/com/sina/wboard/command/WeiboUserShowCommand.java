/*
 * Fetches a user's profile by id. start requires a non-blank String uid and posts parameters from
 * the shared PostInfoGeneration. handleResponseData builds a User from the JSON reply. When the
 * returned id equals dataCenter's current user id, it also rebuilds the login record, saves it and
 * updates dataCenter before setting the User as the result.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.LoginUser;
import com.sina.wboard.dataCenterDefine.User;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiboUserShowCommand extends TNF_Command {

    private PostInfoGeneration postInfo = PostInfoGeneration.shareInstance();

    public WeiboUserShowCommand(Context context) {
        super(context);
    }

    /**
     * start获取用户信息操作
     */
    @Override
    protected Object start(Object input) {
        ErrorMsg errorM = new ErrorMsg();
        if (input != null && input instanceof String) {
            String uid = (String) input;
            // Empty or blank uid strings are refused here, so no request is sent for them.
            if (Util.isEmptyOrBlank(uid)) {
                errorM.setErrMsg("unknown_input_param");
                this.setResult(errorM);
            }
            else {
                List<NameValuePair> params = postInfo.generateUserShowParams(mContext, uid);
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
     * 处理获取用户信息服务器返回的结果
     */
    @Override
    protected void handleResponseData(Object response) {
        ErrorMsg errorM = new ErrorMsg();
        String responseResult = (String) response;
        try {
            if (Util.isJsonObject(responseResult)) {
                JSONObject jsonObj = new JSONObject(responseResult);
                // The reply counts as a user only if its id is non-blank; optString gives an empty
                // string when id is missing.
                if (jsonObj.optString("id").trim().length() > 0) {
                    User userObj = new User(dataCenter.transformUserDict(jsonObj));
                    // Only the logged-in user's own profile refreshes the stored login state;
                    // profiles of other users are returned without these side effects.
                    if (userObj.getUid().equals(dataCenter.getUserId())) {
                        LoginUser loginUser = new LoginUser(dataCenter.transformUserDict(jsonObj));
                        // The gsid comes from dataCenter, not from the reply, so the rebuilt login
                        // user keeps the current session value.
                        loginUser.setGsid(dataCenter.getGsid());
                        Util.setAccountUserId(mContext, loginUser.getUid());
                        // Writes the login user's string form under the key "userLoginInfo", then
                        // replaces the in-memory copy held by dataCenter.
                        Util.writeUserInfoToInternalStorage("userLoginInfo", loginUser.toString());
                        dataCenter.setUserLoginInfo(loginUser);
                    }
                    this.setResult(userObj);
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
