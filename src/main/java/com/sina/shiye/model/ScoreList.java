/*
 * Builds a list of Score objects from a JSON array, one per element in array order. The string
 * constructor first parses the text into an array.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreList implements Serializable {
    private static final long serialVersionUID = -9140885032561022262L;

    private ArrayList<Score> mScoreList;

    public ScoreList(JSONArray jsonArray) throws WeiboIOException, JSONException {
        constructJson(jsonArray);
    }

    public ScoreList(String jsonString) throws WeiboIOException, JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        constructJson(jsonArray);
    }

    /**
     * Each call replaces the field with a new list. Each element is parsed in its own try block,
     * so a JSONException from one Score is printed and that element is left out while the rest
     * still load.
     */
    private void constructJson(JSONArray jsonArray) throws WeiboIOException {
        mScoreList = new ArrayList<Score>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Score score = new Score(jsonObject);
                mScoreList.add(score);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored list, not a copy.
     */
    public ArrayList<Score> getScoreList() {
        return mScoreList;
    }

}
