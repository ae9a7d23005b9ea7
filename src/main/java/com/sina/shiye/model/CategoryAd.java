/*
 * Category advertisement built from a JSON array whose elements each carry a type and an optional
 * data array. The data entries of all elements are gathered into one flat list of Advertise.
 * Equality and hashing depend only on id, which parsing never sets, so parsed instances compare
 * equal until setId gives them different ids.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类广告
 */
public class CategoryAd implements Serializable {

    private static final long serialVersionUID = 596851285611711445L;

    private String id;

    private String type;

    private List<Advertise> dataList;

    public CategoryAd() {

    }

    public CategoryAd(org.json.JSONArray json) throws WeiboIOException, JSONException {
        constructJson(json);
    }

    public CategoryAd(String json) throws WeiboIOException, JSONException {
        JSONArray jo = new JSONArray(json);
        constructJson(jo);
    }

    /**
     * Each element overwrites type, so the last element decides it; for example, elements of type
     * "a" then "b" leave "b". A missing or null data key adds nothing. A JSONException in one
     * element is printed, later elements still run, and advertisements already added from the
     * failing element are kept.
     */
    private void constructJson(JSONArray jarray) throws WeiboIOException {
        dataList = new ArrayList<Advertise>();
        Advertise advertise;
        for (int i = 0; i < jarray.length(); i++) {
            try {
                JSONObject json = jarray.getJSONObject(i);
                setType(json.optString("type"));
                if (!json.isNull("data")) {
                    JSONArray jData = json.getJSONArray("data");
                    for (int j = 0; j < jData.length(); j++) {
                        JSONObject jdata = jData.getJSONObject(j);
                        advertise = new Advertise(jdata);
                        dataList.add(advertise);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the dataList
     */
    public List getDataList() {
        return dataList;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CategoryAd other = (CategoryAd) obj;
        if (this.id == null) {
            if (other.id != null)
                return false;
        } else if (!this.id.equals(other.id))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by using only id. A null id hashes to 31 and any other id to its hash
        // plus 31, so equal ids give equal hashes.
        return (this.id == null ? 0 : this.id.hashCode()) + 31;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(String type) {
        this.type = type;
    }
}
