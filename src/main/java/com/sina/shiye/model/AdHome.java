/*
 * Home-page ad data parsed from a JSON object: the "ad" and "section" arrays each become an
 * AdvertiseList.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *首页广告数据
 */
public class AdHome implements Serializable{
    private static final long serialVersionUID = 8966386522363279998L;

    private AdvertiseList adList;
    
    private AdvertiseList sectionList;

    /**
     * Both keys are read with getJSONArray, so a missing or non-array "ad" or "section" throws
     * JSONException and no AdHome is built.
     */
    private void constructJson(JSONObject json)throws WeiboIOException, JSONException{
        setAdList(new AdvertiseList(json.getJSONArray("ad")));
        setSectionList(new AdvertiseList(json.getJSONArray("section")));
    }
    
    public AdHome(JSONObject json)throws WeiboIOException, JSONException {
        constructJson(json);
    }
    
    public AdHome(String json)throws WeiboIOException, JSONException {
        JSONObject jo= new JSONObject(json);
        constructJson(jo);
    }

    public AdvertiseList getAdList() {
        return adList;
    }

    public void setAdList(AdvertiseList adList) {
        this.adList = adList;
    }

    public AdvertiseList getSectionList() {
        return sectionList;
    }

    public void setSectionList(AdvertiseList sectionList) {
        this.sectionList = sectionList;
    }
    
}
