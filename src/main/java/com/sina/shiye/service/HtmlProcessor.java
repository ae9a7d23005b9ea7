/*
 * Handles a few tokens by reading and writing compose and section data through HomeProvider, plus
 * one network update request; unmatched tokens do nothing. The constructor reads the stored uid
 * and gsid once, and only the update request uses them.
 */
package com.sina.shiye.service;

import android.content.Context;
import android.os.Bundle;

import com.sina.shiye.data.HomeProvider;
import com.sina.shiye.model.LoginUser;
import com.sina.shiye.net.NetEngine;
import com.sina.shiye.util.Util;

public class HtmlProcessor implements IProcessor {
    private static final String TAG = "HtmlProcessor";

    private Context mContext;

    private HomeProvider mProvider;

    private String mUid;

    private String mGsid;

    public HtmlProcessor(Context context) {
        mContext = context;
        mProvider = HomeProvider.getInstance(mContext);

        LoginUser mUser = Util.getUser(mContext);
        if (mUser != null) {
            mUid = mUser.getUid();
            mGsid = mUser.getGsid();
        }
    }

    @Override
    public int delete(int token, Bundle extras) {
        return 0;
    }

    @Override
    public int insert(int token, Bundle extras) {
        // cnt is never changed, so insert returns 0 for every token.
        int cnt = 0;

        switch (token) {
        case 85:
            // Passes the whole Bundle to the provider together with the token.
            mProvider.insertSection(token, extras);
            break;
        }
        return cnt;
    }

    @Override
    public <T> T query(int token, Bundle extras) {
        Object object = null;
        NetEngine mNetEngine = NetEngine.getNetInstance(mContext);
        switch (token) {
        case 48:
            String section_id = extras.getString("section_id");
            String stamp = extras.getString("page");
            // Tokens 48 and 55 read compose data by section id and page stamp, differing only in
            // the third argument, "0" or "1".
            object = mProvider.getCompose(section_id, stamp, "0");
            break;
            
        case 55:
            String section_id1 = extras.getString("section_id");
            String stamp1 = extras.getString("page");
            object = mProvider.getCompose(section_id1, stamp1, "1");
            break;

        case 49:
            String[] params1 = extras.getStringArray("params");
            // The update reply is returned as is, with nothing stored; unmatched tokens return
            // null.
            object = mNetEngine.netUpdate(mContext, "update", mUid, mGsid, params1);
            break;
        }
        return (T) object;
    }

    @Override
    public int update(int token, Bundle extras) {

        switch (token) {
        case 546:
            mProvider.updateSection(token, extras);
            break;
        }
        return 0;
    }

}
