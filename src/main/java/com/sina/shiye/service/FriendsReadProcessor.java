/*
 * Serves user and friend lookups by token, mostly through NetEngine with the logged-in user's uid
 * and gsid. It keeps HomeProvider's stored friend list matched to the first page of fetched
 * friends. Token 33 needs both credentials, 38 reads only local data, 20 fetches a page and may
 * refresh storage, and 88 forwards a params array. Other tokens and all write methods return null
 * or 0.
 */
package com.sina.shiye.service;

import android.content.Context;
import android.os.Bundle;

import com.sina.shiye.data.HomeProvider;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.model.User;
import com.sina.shiye.net.NetEngine;
import com.sina.shiye.util.TextUtils;
import com.sina.shiye.util.Util;

import java.util.ArrayList;

public class FriendsReadProcessor implements IProcessor {
	private String mUid;
	private String mGsid;
	private HomeProvider mProvider;
	private Context context;
	
	public FriendsReadProcessor(Context aContext) {
		this.context = aContext;
		mProvider = HomeProvider.getInstance(aContext);
		
		LoginUser user = Util.getUser(aContext);
		if (user != null) {
			mUid= user.getUid();
			mGsid = user.getGsid();
		}
	}

	@Override
	public Object query(int token, Bundle args) {
		NetEngine engine = NetEngine.getNetInstance(context);
		
		Object queryResult = null;
		
		switch (token) {
		case 33:{
			// The "data" extra holds the target user id. Without uid or gsid, no request is made
			// and null is returned.
			String target_user_id = args.getString("data");
			if (TextUtils.isEmpty(mUid) || TextUtils.isEmpty(mGsid)) {
				queryResult = null;
			} else {
				queryResult = engine.netWeiboUserInfo(context, "weibo_user_info", target_user_id, mUid, mGsid);
			}
			break;
		}
		case 38:{
			queryResult = mProvider.query(token, new String[0]);
			break;
		}
		case 20:{/**获取用户双向好友列表*/
			
			// Bundle.getInt gives 0 for a missing key, so an absent page becomes "0" and never
			// triggers the storage refresh below.
			String count = String.valueOf(args.getInt("count"));
			
			String vision = String.valueOf(args.getInt("vision"));
			
			String page = String.valueOf(args.getInt("page"));
			
			queryResult = engine.netWeiboFriendshipBilateral(context, "weibo_friendships_bilateral", mUid, mGsid, page, count, vision, null);
			//如果是从网络加载的话，第一页直接更新数据库
			if (queryResult!=null && queryResult instanceof ArrayList && page.equals("1")){
				// Only page 1 replaces the stored friends, deleting before inserting, so later
				// pages never overwrite them. The same list is also returned to the caller.
				ArrayList<User> arr = (ArrayList<User>)queryResult;
				//delete数据库
				
				//入库
				
				mProvider.deleteMyFriends();
				mProvider.insertMyFriends(arr);
				
			}
			
			
			break;
		}
		
		case 88:{
			// There is no login check here, so null credentials can be sent.
			String[] params = args.getStringArray("params");
			queryResult = engine.netWeiboInterface(context, "weibo_interface", mUid, mGsid, params);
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
		return 0;
	}

}
