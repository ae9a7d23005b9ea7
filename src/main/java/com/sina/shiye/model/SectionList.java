/*
 * Holds a list of Section objects, built from a JSON array, from its text, or from an existing
 * list.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionList implements Serializable {

    private static final long serialVersionUID = 7459342843419443568L;

    private ArrayList<Section> mSectionList;

    public SectionList(JSONArray jsonArray) throws WeiboIOException, JSONException {
        constructJson(jsonArray);
    }

    /**
     * Keeps the given list reference itself, so later changes to that list show through
     * getSections.
     */
    public SectionList(ArrayList<Section> sectionList) {
        this.mSectionList = sectionList;
    }

    public SectionList(String jsonString) throws WeiboIOException, JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        constructJson(jsonArray);
    }

    /**
     * Each element is parsed in its own try block, so a JSONException from one Section is printed
     * and that element is skipped while the rest load. An empty array gives an empty list, not
     * null.
     */
    private void constructJson(JSONArray jsonArray) throws WeiboIOException {
        mSectionList = new ArrayList<Section>();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Section section = new Section(jsonObject);
                mSectionList.add(section);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored list itself.
     */
    public ArrayList<Section> getSections() {
        return mSectionList;
    }
}
