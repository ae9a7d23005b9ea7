/*
 * Loads one article of a section, preferring the copy stored through DatabaseProvider. start
 * checks GetSectionInfoMsg, keeps the section id and article id in fields, and returns the cached
 * Status if the stored text parses; otherwise getArticleFromNetwork posts a one-item timeline
 * request. handleResponseData reads the first timeline entry and, when it has an id, sets it as
 * the result and stores it under the kept ids, so start must run before the reply is handled.
 */
package com.sina.wboard.command;

import android.content.Context;

import com.sina.shiye.util.TextUtils;
import com.sina.wboard.controller.PostInfoGeneration;
import com.sina.wboard.controller.TNF_Command;
import com.sina.wboard.data.ErrorMsg;
import com.sina.wboard.dataCenterDefine.GetSectionInfoMsg;
import com.sina.wboard.dataCenterDefine.Section;
import com.sina.wboard.dataCenterDefine.Status;
import com.sina.wboard.db.DatabaseProvider;
import com.sina.wboard.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleTimelineCommand extends TNF_Command{
	private PostInfoGeneration postInfo;
	private DatabaseProvider mProvider;
    /**
     * Set only in start; used with mArticle_id as the key when the network reply is stored.
     */
    private String mSection_id;
    private String mArticle_id;
	public ArticleTimelineCommand(Context context) {
		super(context);
		mProvider = DatabaseProvider.getInstance(context);
		postInfo = PostInfoGeneration.shareInstance();
	}

    @Override
    protected Object start(Object inputData) {
        ErrorMsg errorMsg = new ErrorMsg();
        if (inputData != null && inputData instanceof GetSectionInfoMsg) {
            GetSectionInfoMsg params = (GetSectionInfoMsg) inputData;
            Section section = params.getSection();
            if (section == null
                    || dataCenter.isStringNull(section.getId_())
                    || dataCenter.isStringNull(params.getSectionMaxId())) {
                errorMsg.setErrMsg("unknown_input_param");
                setResult(errorMsg);
            } else {
                mSection_id = section.getId_();
                // The section's max id serves as the article id for the cache lookup and for
                // storing the network reply.
                mArticle_id = params.getSectionMaxId();
                // The false passed here matches the false that handleResponseData passes to
                // insertArticle.
                String articleContent = mProvider.getArticle(mSection_id, mArticle_id, false);
                if (dataCenter.isStringNull(articleContent)) {//未获取到离线文章
                    getArticleFromNetwork(params);
                } else {
                    // Stored text that Status cannot parse is not reported as an error; the
                    // article is fetched again instead.
                    try {
                        Status status = new Status(articleContent);
                        status.getArticle();
                        setResult(status);
                    } catch (JSONException e) {
                        getArticleFromNetwork(params);
                    }
                }
            }
        } else {
            errorMsg.setErrMsg("unknown_input_param");
            setResult(errorMsg);
        }
        return this;
    }

    /**
     * 从接口获取文章
     */
    public Object getArticleFromNetwork(GetSectionInfoMsg params) {
        // Count is forced to 1 because handleResponseData reads only the first timeline entry. For
        // example, a count of 10 is rewritten to 1 on the caller's params before the request is
        // built.
        String count = params.getSectionCount();
        if (dataCenter.isStringNull(count)
                || !count.equals("1")) {//count为空或不等于1，应该置为1
            params.setSectionCount("1");
        }
        String postString = parserGetSectionInfoMsg(params);

        List<NameValuePair> paramsInfo = postInfo.generateArticleTimelinePostInfo(mContext,
                postString);
        postToUrl(null, paramsInfo);

        return this;
    }

    /**
     * Builds a one-object array such as [{"section_id":"s1","max_id":"a9","count":"1"}]. A failing
     * step is only printed, and the array is returned as built so far.
     */
    public String parserGetSectionInfoMsg(GetSectionInfoMsg params) {
        JSONArray jsonArray = new JSONArray();
        JSONObject object = new JSONObject();

        try {
            object.put("section_id", params.getSection().getId_());
            object.put("max_id", params.getSectionMaxId());
            object.put("count", params.getSectionCount());
            jsonArray.put(object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    @Override
    protected void handleResponseData(Object responseData) {
        ErrorMsg msg = new ErrorMsg();
        String response = (String) responseData;
        JSONObject object2;
        try {
            // The expected shape is an array whose first element has a timeline field holding an
            // array of status objects, and only the first status is used. Any missing piece throws
            // and is caught below as unknown_response_data.
            if (Util.isJsonArray(response)) {
                JSONArray sectionArray = new JSONArray(response);
                JSONArray timelineArray = new JSONArray(sectionArray.optJSONObject(0).optString("timeline"));
                object2 = timelineArray.getJSONObject(0);
                Status status = new Status(object2);
                // A status with no id is a server failure and is not cached.
                if (TextUtils.isEmpty(status.getId_())) {
                    msg.setErrMsg("server_response_fail");
                    setResult(msg);
                } else {
                    setResult(status);
                    // The raw JSON of the accepted status is stored, and this is the text Status
                    // parses when start later finds it in the cache.
                    mProvider.insertArticle(mSection_id, mArticle_id, object2.toString(), false);
                }
            } else if (Util.isJsonObject(response)) {
                msg.setErrMsg("server_response_fail");
                setResult(msg);
            } else {// 内部错误
                msg.setErrMsg("unknown_response_data");
                setResult(msg);
            }
        } catch (Exception e) {
            msg.setErrMsg("unknown_response_data");
            setResult(msg);
        }
    }

}
