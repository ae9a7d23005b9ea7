/*
 * Celebrity listed under a category, read from a JSON object in which every key is optional: uid,
 * name, avatar, verified, description and section_list. Absent keys leave fields null, or false
 * for verified. A present section_list becomes a SectionList.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类下的名人类Model类 用于描述分类下的名人
 */
public class Celebrity implements Serializable {
    private static final long serialVersionUID = 4409580387010740965L;

    /*名人的id*/
    private String uid;

    /*名人的名字*/
    private String name;

    /*名人的头像链接*/
    private String imgUrl;

    /*名人的描述信息*/
    private String description;

    /*名人是否认证了*/
    private boolean verified;

    /*名人的专栏列表*/
    private SectionList sectionList;

    public Celebrity() {
    }

    public Celebrity(String jsonStr) throws JSONException, WeiboIOException {
        JSONObject jObject = new JSONObject(jsonStr);
        constructJson(jObject);
    }

    public Celebrity(JSONObject jObject) throws WeiboIOException, JSONException {
        constructJson(jObject);
    }

    /**
     * Each key is checked with has before it is read, but a present key of the wrong kind still
     * throws JSONException out of the constructor. Examples are a verified value that is neither a
     * boolean nor a "true"/"false" string, or a section_list that is not an array.
     */
    private void constructJson(JSONObject json) throws JSONException, WeiboIOException {
        if (json.has("uid")) {
            uid = json.getString("uid");
        }
        if (json.has("name")) {
            name = json.getString("name");
        }
        if (json.has("avatar")) {
            // The JSON key avatar supplies what getImgUrl returns.
            imgUrl = json.getString("avatar");
        }
        if(json.has("verified")){
            setVerified(json.getBoolean("verified"));
        }
        if (json.has("description")) {
            setDescription(json.getString("description"));
        }
            if (json.has("section_list")) {
                sectionList=new SectionList(json.getJSONArray("section_list"));
        }
    }

    public SectionList getSectionList() {
        return sectionList;
    }

    public void setSectionList(SectionList sectionList) {
        this.sectionList = sectionList;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescription() {

        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isVerified() {

        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
