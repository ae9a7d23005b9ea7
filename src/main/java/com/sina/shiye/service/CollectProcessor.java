/*
 * Handles collection requests chosen by an integer token, passing the logged-in user's uid and
 * gsid to NetEngine calls or reading HomeProvider. query serves tokens 70, 71 and 69, and delete
 * serves token 68. insert and update do nothing and return 0, and any other token yields null or
 * 0.
 */
package com.sina.shiye.service;

import android.content.Context;
import android.os.Bundle;

import com.sina.shiye.data.HomeProvider;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.MessageInfo;
import com.sina.shiye.net.NetEngine;
import com.sina.shiye.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectProcessor implements IProcessor {
	private static final String TAG = "CollectProcessor";
	private HomeProvider mProvider;
	private Context mContext;
	private String mUid;
	private String mGsid;
	
	/**
	 * The user is read once here. With no logged-in user, mUid and mGsid stay null and are still
	 * passed to every network call.
	 */
	public CollectProcessor(Context ctx) {
		mContext = ctx;
		mProvider = HomeProvider.getInstance(ctx);
		LoginUser user = Util.getUser(ctx);
		if (user != null) {
			mUid= user.getUid();
			mGsid = user.getGsid();
		}
	}

	@Override
	public Object query(int token, Bundle args) {
		NetEngine engine = NetEngine.getNetInstance(mContext);
		
		Object queryResult = null;
		
		switch (token) {
		// Token 70 returns the engine result unchanged. A missing key makes Bundle.getString give
		// null for that field.
		case 70:{
			String section_id = args.getString("section_id");
			String article_id = args.getString("article_id");
			String url = args.getString("url");
			
			queryResult = engine.netCollectionAdd(mContext, "collection_add", mUid, mGsid, section_id, article_id, url);
			break;
		}
		case 71:{
			String section_id = args.getString("section_id");
			String article_id = args.getString("article_id");
			
			// Token 71 returns only the is_collection value of the JSON reply. A null reply,
			// unparsable text or a reply without that key all leave the result null.
			String is_collection = engine.netGetCollectionState(mContext, "collection_state", mUid, mGsid, section_id, article_id);
			if (is_collection != null) {
				JSONObject json;
				try {
					json = new JSONObject(is_collection);
					queryResult = json.get("is_collection");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				queryResult = null;
			}
			
			break;
		}
		// Token 69 reads local data through HomeProvider with null params and ignores args.
		case 69:{
			String[] params = null;
			queryResult = mProvider.query(token, params);
			break;
		}
			
		default:
			break;
		}
		
		return queryResult;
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
		NetEngine engine = NetEngine.getNetInstance(mContext);
		
		int queryResult = 0;
		
		switch (token) {
		case 68:{
			String section_id = args.getString("section_id");
			String article_id = args.getString("article_id");
			String url = args.getString("url");
			
			MessageInfo info = new MessageInfo();
			info = engine.netCollectionDelete(mContext, "collection_delete", mUid, mGsid, section_id, article_id, url);
			if (info != null) {
				// The reply's status text becomes the return value, so a status of "1" returns 1.
				// A null reply returns 0.
				queryResult = Integer.parseInt(info.getStatus());
			} else {
				queryResult = 0;
			}
			break;
		}
		default:
			break;
		}
		return queryResult;
	}

}
