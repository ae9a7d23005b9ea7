/*
 * Turns a JSON array of comments, given parsed or as text, into a list of CommentShow in array
 * order.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentShowList implements Serializable {

    private static final long serialVersionUID = -1675496818804640306L;

    private ArrayList<CommentShow> mCommentShowList;

    public CommentShowList(JSONArray jsonArray) throws WeiboIOException, JSONException {
        constructJson(jsonArray);
    }

    public CommentShowList(String jsonString) throws WeiboIOException, JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        constructJson(jsonArray);
    }

    /**
     * Unlike the list classes that skip bad elements, any exception from an element ends parsing
     * and reaches the caller, so no partial list is returned. A non-object element reaches
     * CommentShow as null.
     */
    private void constructJson(JSONArray jsonArray) throws WeiboIOException, JSONException {
        mCommentShowList = new ArrayList<CommentShow>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            CommentShow commentShow = new CommentShow(jsonObject);
            mCommentShowList.add(commentShow);
        }
    }

    public ArrayList<CommentShow> getComments() {
        return mCommentShowList;
    }
}
