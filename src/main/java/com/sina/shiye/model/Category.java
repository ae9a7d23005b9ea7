/*
 * Builds a category tree from JSON. Each category holds a name, the sections listed under it,
 * child categories parsed the same way, and an optional CategoryAd. Parsing recurses through
 * child_list; each child records its parent's name, and each section is tagged with its category's
 * name. Errors are printed and swallowed, so a category can come back only partly filled instead
 * of failing.
 */
package com.sina.shiye.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类对象Model类 用于描述分类
 */
public class Category implements Serializable {
    private static final long serialVersionUID = 8673033379268011787L;

    private static final String TAG = "Category2";

    private String name = "";

    /**
     * Stays the text "NULL" unless a parent sets it while parsing child_list, so a top-level
     * category reports "NULL" from getParentName.
     */
    private String parent_category = "NULL";

    private CategoryAd category_ad;

    private final ArrayList<Section> sectionList;

    private final ArrayList<Category> childCategoryList = new ArrayList<Category>();

    public Category() {
        sectionList = new ArrayList<Section>();
    }

    public Category(String jsonStr) throws JSONException {
        sectionList = new ArrayList<Section>();
        JSONObject jsonObject = new JSONObject(jsonStr);
        constructJson(jsonObject);

    }

    public Category(JSONObject jsonObject) throws JSONException {
        sectionList = new ArrayList<Section>();
        constructJson(jsonObject);
    }

    /**
     * Stores the given list itself as the section list, so later changes to either list are seen
     * through both; name stays empty.
     */
    public Category(ArrayList<Section> sectionList) {
        this.sectionList = sectionList;
    }

    /**
     * name is read first because sections and children are stamped with it. If name is missing,
     * getString throws, the catch swallows the exception, and the category ends up with no
     * sections, children or ad.
     */
    private void constructJson(JSONObject json) {
        try {
            name = json.getString("name");
            if (json.has("section_list")) {
                JSONArray jsonArray = json.optJSONArray("section_list");
                ArrayList<Section> sections = new ArrayList<Section>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    Section section = new Section(jsonArray.getJSONObject(i));
                    section.setCategoryName(name);
                    sectionList.add(section);
                }
            }
            if (json.has("child_list")) {
                JSONArray categoryArray = json.optJSONArray("child_list");
                for (int i = 0; i < categoryArray.length(); i++) {
                    Category category = new Category(categoryArray.getJSONObject(i));
                    // Set after the child has parsed itself, so the child's sections carry the
                    // child's own name while the child's parent_category holds this category's
                    // name.
                    category.parent_category = name;
                    childCategoryList.add(category);
                }
            }
            if (json.has("category_ad")) {
                // The value is read as text and parsed again as an array, so it works whether it
                // is a JSON array or a string holding array text. A failure here keeps the
                // sections and children already added.
                category_ad = new CategoryAd(new JSONArray(json.optString("category_ad")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the category_ad
     */
    public CategoryAd getCategory_ad() {
        return category_ad;
    }

    /**
     * @param category_ad
     *            the category_ad to set
     */
    public void setCategory_ad(CategoryAd category_ad) {
        this.category_ad = category_ad;
    }

    /**
     * @return the sections
     */
    public ArrayList<Section> getSections() {
        return sectionList;
    }

    /**
     * @return the child categories
     */
    public ArrayList<Category> getChildCategory() {
        return childCategoryList;
    }

    /**
     * @return the parent name
     */
    public String getParentName() {
        return parent_category;
    }

    @Override
    public String toString() {
        return "Category2 [name=" + name + ", parent=" + parent_category + ", category_ad=" + category_ad + "]";
    }

}
