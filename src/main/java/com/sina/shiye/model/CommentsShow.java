/*
 * Comment page data from a JSON object: the required comments_list array becomes a
 * CommentShowList, stored with a short_url and a total.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsShow implements Serializable {
	private static final long serialVersionUID = -591272905298702732L;

	private String short_url;
	private String total;

	private CommentShowList mCommentShowList;

	/**
	 * comments_list is read first with getJSONArray, so a missing list throws before the other
	 * fields are set. short_url and total fall back to "", and total stays a string, not a number.
	 */
	private void constructJson(JSONObject json) throws WeiboIOException,JSONException {
		setmCommentShowList(new CommentShowList(json.getJSONArray("comments_list")));
		setShort_url(json.optString("short_url"));
		setTotal(json.optString("total"));
	}

	public CommentsShow(JSONObject json) throws WeiboIOException, JSONException {
		constructJson(json);
	}

	public CommentsShow(String json) throws WeiboIOException, JSONException {
        JSONObject jo= new JSONObject(json);
        constructJson(jo);
    }

	public CommentShowList getCommentShowList() {
		return mCommentShowList;
	}

	public void setmCommentShowList(CommentShowList mCommentShowList) {
		this.mCommentShowList = mCommentShowList;
	}

	public String getShort_url() {
		return short_url;
	}

	public void setShort_url(String short_url) {
		this.short_url = short_url;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
}
