/*
 * Shows the title, author and content of one article, looked up by the "id" and "section_id"
 * extras from the starting intent. The ids are packed into an update_list query parameter and sent
 * as query token 1 through mHandler. onQueryComplete fills the text views from the first update's
 * first timeline entry, or shows a toast. The loading view is hidden in every case for token 1.
 */
package com.sina.shiye.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.shiye.R;
import com.sina.shiye.controller.ATask;
import com.sina.shiye.model.Article;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.model.Status;
import com.sina.shiye.model.Update;
import com.sina.shiye.util.QueryParamsBuilder;
import com.sina.shiye.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PictureContentDetailActivity extends BaseTitleActivity {
    
    private TextView mTitleText;
    private TextView mSrcText;
    private TextView mContentText;
    private View mLoadingView;
    private View mLineView;
    
    private String mTitle;
    private String mSrc;
    private String mContent;
    
    private String mStatusId;
    private String mSectionId;
    private ArrayList<Status> mStatusList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Util.setWindowHardWareAccelerated(PictureContentDetailActivity.this);
        findViews();
        init();
    }

    private void findViews() {
        mTitleText = (TextView) findViewById(R.id.pic_detail_title);
        mSrcText = (TextView) findViewById(R.id.pic_detail_src);
        mContentText = (TextView) findViewById(R.id.pic_detail_content);
        mLoadingView = findViewById(R.id.pic_detail_loading_view);
        mLineView = findViewById(R.id.pic_detail_line);
        
        // Called after the views are found and before any query result can arrive.
        addLeftButton();
    }
    
    private void init() {
        Intent intent = getIntent();
        // If an extra is missing, the field is null and toJson leaves that key out of the request.
        mStatusId = intent.getStringExtra("id");
        mSectionId = intent.getStringExtra("section_id");
        getStatus();
    }
    
    private void setArticleText() {
        // The divider stays hidden until an article has loaded, so it never shows above empty
        // text.
        mLineView.setVisibility(View.VISIBLE);
        mTitleText.setText(mTitle);
        mSrcText.setText(mSrc);
        mContentText.setText(mContent);
    }

    @Override
    protected View initContentView() {
        View view = mInflater.inflate(R.layout.activity_picture_content_detail, null);
        return view;
    }
    
    private void getStatus() {
        // ArrayList.toString wraps the single JSON string in brackets, so the parameter reads like
        // a one-element JSON array.
        ArrayList<String> list = new ArrayList<String>();
        UpdateListElement element = new UpdateListElement();
        element.sectionId = mSectionId;
        // Asks for just one entry, the status named by idList.
        element.count = "1";
        element.idList = mStatusId;
        list.add(element.toJson().toString());
        QueryParamsBuilder builder = new QueryParamsBuilder();
        builder.add("update_list", list.toString());
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", builder.getParams());
        mHandler.startQuery(1, bundle);
    }

    @Override
    public void onQueryComplete(int token, Object data, Object value) {
        switch (token) {
        case 1:
            // A MessageInfo result is a server or error message and is shown as it is.
            if (value instanceof MessageInfo) {
                Toast.makeText(PictureContentDetailActivity.this, ((MessageInfo) value).getMessage(), Toast.LENGTH_SHORT).show();
            }
            else if (value instanceof ArrayList) {
                // An empty list shows no toast and no text; only the loading view is hidden below.
                if (((ArrayList<Update>) value).size() > 0) {
                    Update update = ((ArrayList<Update>) value).get(0);
                    if (update.getTimeLineList().isEmpty()) {
                        Toast.makeText(PictureContentDetailActivity.this, getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
                        // Hidden here as well because the break skips the shared hide step at the
                        // end of the case.
                        mLoadingView.setVisibility(View.GONE);
                        break;
                    }
                    // Assumes the first timeline entry of the first update is a
                    // Status.
                    Status status = (Status) update.getTimeLineList().get(0);
                    Article article = status.getArticle();
                    mTitle = article.getTitle();
                    mSrc = article.getAuthor();
                    mContent = article.getContent();
                    setArticleText();
                }
            }
            else {
                // Any other result type, including null, is reported as a load failure.
                Toast.makeText(PictureContentDetailActivity.this, getString(R.string.load_failed), Toast.LENGTH_SHORT).show();
            }
            mLoadingView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onInsertComplete(int token, Object data, int result) {
    }

    @Override
    public void onUpdateComplete(int token, Object data, int result) {
    }

    @Override
    public void onDeleteComplete(int token, Object data) {
    }

    @Override
    public void OnTaskFinished(int stateCode, ATask task, Object result) {
    }

    @Override
    public void onLoginSuccessFinished(int actionCode, Object actionData) {
    }
    
    /**
     * Holds one entry of the update_list parameter; toJson writes only the fields that are
     * non-empty. Example: sectionId "s1", count "1" and an empty idList give an object with just
     * section_id and count.
     */
    private static class UpdateListElement {
        public String sectionId;
        public String count;
        public String idList;
        
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                if (!TextUtils.isEmpty(sectionId)) {
                    json.put("section_id", sectionId);
                }
                if (!TextUtils.isEmpty(count)) {
                    json.put("count", count);
                }
                if (!TextUtils.isEmpty(idList)) {
                    json.put("id_list", idList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

}
