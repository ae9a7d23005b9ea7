/*
 * Builds the subscribed section list from default section JSON read locally through the shiye
 * Util, without posting any request. start does all the work synchronously in
 * getSectionDefaultInsideFromLocal. That method parses the array into Section objects, refills the
 * dataCenter list in place, writes it to the my-section file and sets it as the result. The JSON
 * checks and the file write use the wboard Util, which is why that class is written fully
 * qualified while the imported Util is the shiye one.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.shiye.util.Util;
import com.sina.wboard.controller.FileManager;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.Section;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionDefaultInsideCommand extends TNF_Command {
    private PostInfoGeneration postInfo;
    /**
     * Declared here and set from the constructor argument; it hides the inherited mContext, and it
     * is the field the local read uses.
     */
    private Context mContext;

    public SectionDefaultInsideCommand(Context pContext) {
        super(pContext);
        mContext = pContext;
        this.postInfo = PostInfoGeneration.shareInstance();
    }

    @Override
    protected Object start(Object pInput) {
        getSectionDefaultInsideFromLocal();
        return this;
    }

    private void getSectionDefaultInsideFromLocal() {
        String jsonStr = null;

        // The return value is cast to String, so a value of another type would throw
        // ClassCastException before any parsing.
        jsonStr = (String) Util.readDefaultSectionsInside(mContext);
        ErrorMsg errorMsg = new ErrorMsg();
        ArrayList<Section> successList;
        JSONArray responseArray;
        try {
            JSONObject resJson;
            if (com.sina.wboard.util.Util.isJsonArray(jsonStr)) {
                responseArray = new JSONArray(jsonStr);
                // As with a fetched list, the shared list is cleared and refilled in place rather
                // than replaced.
                successList = this.dataCenter.getSubscribedSectionList();
                Section temp;
                if (successList != null) {
                    successList.clear();
                } else {
                    successList = new ArrayList<Section>();
                }
                for (int i = 0; i < responseArray.length(); i++) {
                    temp = new Section(responseArray.getJSONObject(i));
                    successList.add(temp);
                }
                this.dataCenter.setSubscribedSectionList(successList);
                com.sina.wboard.util.Util.writeToInternalStorage(
                        FileManager.getMySectionPlistPath(),
                        successList.toString());
                this.setResult(successList);
            } else if (com.sina.wboard.util.Util.isJsonObject(jsonStr)) {
                resJson = new JSONObject(jsonStr);
                // A JSON object read locally gets the same status check as a server reply, giving
                // server_response_fail when status is non-blank.
                if (resJson.optString("status").trim().length() > 0) {
                    errorMsg.setErrMsg("server_response_fail");
                } else {
                    errorMsg.setErrMsg("unknown_response_data");
                }
                this.setResult(errorMsg);
            } else {
                errorMsg.setErrMsg("unknown_response_data");
                this.setResult(errorMsg);
            }
        } catch (JSONException e) {
            errorMsg.setErrMsg("unknown_response_data");
            this.setResult(errorMsg);
        }
    }

    /**
     * start posts no request here, and all parsing happens in getSectionDefaultInsideFromLocal.
     */
    @Override
    protected void handleResponseData(Object pObject) {
    }
}
