/*
 * Runs comment network requests for the logged-in user, chosen by token. Tokens 64 and 65 return
 * comment lists from two engine calls, and 66 posts through a third call and returns its
 * MessageInfo, but only when both uid and gsid are set. Credentials are taken once in the
 * constructor. insert, update and delete do nothing and return 0.
 */
package com.sina.shiye.service;

import android.content.Context;
import android.os.Bundle;

import com.sina.shiye.model.Comment;
import com.sina.shiye.model.CommentShow;
import com.sina.shiye.model.CommentsShow;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.net.NetEngine;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CommentsProcessor implements IProcessor {
	private String mUid;
	private String mGsid;
	private Context mContext;

	public CommentsProcessor(Context context) {
		mContext = context;
		LoginUser user = Util.getUser(context);
		if (user != null) {
			mUid = user.getUid();
			mGsid = user.getGsid();
		}
	}

	@Override
	public Object query(int token, Bundle args) {
		Object queryObject = null;
		
		// Starts empty, so token 64 returns an empty list rather than null when the reply is
		// missing or has no comment show list.
		ArrayList<CommentShow> list = new ArrayList<CommentShow>();
		
		switch (token) {
		case 64:{
			String[] params = args.getStringArray("params");
			NetEngine engine = NetEngine.getNetInstance(mContext);
			Object result = engine.netArticleCommentsShow(mContext, "article_comments_show", mUid, mGsid, params);

			if (result!=null && result instanceof CommentsShow && ((CommentsShow)result).getCommentShowList()!=null){
				list = ((CommentsShow)result).getCommentShowList().getComments();
			}
			
			queryObject = list;
			break;
		}
		
		case 65: {
			String[] params = args.getStringArray("params");
			NetEngine engine = NetEngine.getNetInstance(mContext);
			Object result = engine.netWeiboComments(mContext, "weibo_comments",
					mUid, mGsid, params);
			// Any reply that is not a List leaves the result null. This cast does not check the
			// element types.
			if (result != null && result instanceof List) {
				queryObject = (List<Comment>) result;
			}
		}
			break;
		// Token 66 sends no request unless the user is logged in. The reply is cast to
		// MessageInfo, so any other non-null type throws ClassCastException.
		case 66:
			
			if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mGsid)) {//非登陆用户
				queryObject = null;
			}else {
				String[] params = args.getStringArray("params");
				NetEngine engine = NetEngine.getNetInstance(mContext);
				Object result = engine.netWeiboCommentsCreate(mContext, "weibo_comments_create", mUid, mGsid, params);
				
				queryObject = (MessageInfo)result;
			}
			
			
			break;
		// Unknown tokens return null.
		default:
			break;
		}
		return queryObject;
	}

	@Override
	public int insert(int token, Bundle args) {
		return 0;
	}

	@Override
	public int update(int token, Bundle args) {
		return 0;
	}

	@Override
	public int delete(int token, Bundle args) {
		return 0;
	}

}
