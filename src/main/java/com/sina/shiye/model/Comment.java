package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import org.json.JSONObject;

/**
 * One weibo comment. Callers only count and pass these on.
 */
public class Comment {

	public Comment(JSONObject json) throws WeiboIOException {
	}
}
