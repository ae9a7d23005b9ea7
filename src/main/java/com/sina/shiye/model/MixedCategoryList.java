/*
 * Flattens a JSON array of categories into two lists: every category together with its direct
 * children, and every section found in them. Both lists are filled once, during construction, and
 * the getters return them as they are.
 */
package com.sina.shiye.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MixedCategoryList implements Serializable {
    private static final String TAG = "MixedCategoryList";
    private static final long serialVersionUID = -99229411790970425L;

    private final ArrayList<Category> categoryList = new ArrayList<Category>();

    private final ArrayList<Section> sectionList = new ArrayList<Section>();

    public MixedCategoryList(String jsonString) throws JSONException {
        JSONArray jsonArray = new JSONArray(jsonString);
        constructJson(jsonArray);
    }

    public MixedCategoryList(JSONArray array) {
        constructJson(array);
    }

    /**
     * For each element the order is the parent, then its own sections, then its children and their
     * sections. Example: element A with section s1 and child B with section s2 gives categories
     * [A, B] and sections [s1, s2]. Only one level of children is walked, and duplicates are not
     * removed.
     */
    private void constructJson(JSONArray jsonArray) {

        for (int i = 0; i < jsonArray.length(); i++) {
            // A JSONException from one element is printed and the loop moves on to the next
            // element. Anything already added for that element stays in the lists.
            try {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Category cl = new Category(jsonObject);
                categoryList.add(cl);

                // 处理节点信息
                sectionList.addAll(cl.getSections());

                ArrayList<Category> childCategory = cl.getChildCategory();
                categoryList.addAll(childCategory);

                // 处理子结点信息
                for (int j = 0; j < childCategory.size(); j++) {
                    Category category = childCategory.get(j);
                    sectionList.addAll(category.getSections());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<Category> getCategories() {
        return categoryList;
    }

    public ArrayList<Section> getSections() {
        return sectionList;
    }
}
