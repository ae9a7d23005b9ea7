/*
 * Serves article requests chosen by numeric token. Token 51 fetches a timeline through NetEngine
 * with the stored user's uid and gsid, tokens 50 and 56 load one article from HomeProvider, and
 * token 274 inserts one. Update and delete do nothing and return 0. Uid and gsid are read once at
 * construction, so with no logged-in user they stay null for every later request.
 */
package com.sina.shiye.service;

import android.content.Context;
import android.os.Bundle;

import com.sina.shiye.data.HomeProvider;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.net.NetEngine;
import com.sina.shiye.util.Util;

/**
 * Processes article related requests.
 */
public class ArticleProcessor implements IProcessor {

    private static final String TAG = "HtmlProcessor";

    private Context mContext;
    private HomeProvider mProvider;
    private String mUid;
    private String mGsid;

    
    public ArticleProcessor(Context context) {
        mContext = context;
        mProvider = HomeProvider.getInstance(context);
        LoginUser user = Util.getUser(context);
        if (null != user) {
            mUid = user.getUid();
            mGsid = user.getGsid();
        }
    }
    
	@Override
	public Object query(int token, Bundle params) {
		// Any unknown token returns null.
		Object object = null;
        NetEngine engine = NetEngine.getNetInstance(mContext);
        switch (token) {
            case 51:
                // params must be non-null here, since it is dereferenced directly.
                String[] array = params.getStringArray("params");
                object = engine.netUpdate(mContext, "article_timeline", mUid, mGsid, array);
                break;
            case 50:
            // Both tokens share the same lookup, which reads the three ids as strings from params.
            case 56:{
            	String section_id   = params.getString("section_id");
            	String article_id   = params.getString("article_id");
            	String isOffline = params.getString("isOffline");
            	object = mProvider.getArticle(section_id, article_id, isOffline);
            	break;
            }
            default:
                break;
        } 
        return object;
	}

	@Override
	public int insert(int token, Bundle data) {
		// Never changed, so insert returns 0 for every token, including 274 after insertArticle
		// runs.
		int cnt = 0;
        switch (token) {
            case 274:
            	mProvider.insertArticle(token, data);
                break;
            default:
                break;
        }
        return cnt;
	}

	@Override
	public int update(int token, Bundle data) {
		return 0;
	}

	@Override
	public int delete(int token, Bundle data) {
		return 0;
	}

}
