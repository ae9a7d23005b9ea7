/*
 * Parses a JSON array of article contents into a list of ArticleContent, printing failures instead
 * of throwing them.
 */
package com.sina.shiye.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章内容的列表类
 */
public class ArticleContentList implements Serializable{

    private static final long serialVersionUID = -2136435719254116920L;

    private ArrayList<ArticleContent> list;

    /**
     * Exceptions are printed and swallowed here, so invalid JSON text leaves getList returning
     * null rather than an empty list.
     */
    public ArticleContentList(String json) {

        try {
            JSONArray jArray=new JSONArray(json);
            constructJson(jArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void constructJson(JSONArray jArray) {
        ArticleContent temp;
        list=new ArrayList<ArticleContent>();
        // Each element is tried on its own, so a failing element is left out and later ones are
        // still added.
        for(int i=0;i<jArray.length();i++) {
            try {
                JSONObject jo=jArray.optJSONObject(i);
                temp=new ArticleContent(jo);
                list.add(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public ArrayList<ArticleContent> getList() {
        return list;
    }
    public void setList(ArrayList<ArticleContent> list) {
        this.list = list;
    }

}
