/*
 * Describes one section: its id, name, description, icon and display type, along with several
 * other values kept as strings, all parsed from a JSON object. The category name, select type and
 * cover are never read from JSON and are set only through setters. Equality and hashing depend on
 * the id alone.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Section implements Serializable {
    private static final long serialVersionUID = -3683437032045505699L;
    /**
     * Filled from the JSON key "id" and read and written through getId and setId.
     */
    private String section_id;
    private String name;
    private String category_name;
    private String icon;
    private String desc;
    /**
     * Kept as a string, unlike Score, which stores its score as an int.
     */
    private String score;
    private String display_type;
    private String dynamic;

    private String mediaweibo;
    private String polymeric;
    /**
     * Stays 0 until setSelectType is called.
     */
    private int select_type;
    private String cover;

    public Section() {
    }

    /**
     * optString gives an empty string for a missing key, so after parsing these nine fields are
     * non-null. category_name, select_type and cover keep their defaults.
     */
    private void constructJson(JSONObject json) throws WeiboIOException {
        this.section_id = json.optString("id");
        this.name = json.optString("name");
        this.desc = json.optString("desc");
        this.display_type = json.optString("display_type");
        this.icon = json.optString("icon");
        this.mediaweibo = json.optString("mediaweibo");
        this.dynamic = json.optString("dynamic");

        this.polymeric = json.optString("polymeric");

        this.score = json.optString("score");

    }

    public Section(JSONObject json) throws WeiboIOException, JSONException {
        constructJson(json);
    }

    public Section(String jsonString) throws WeiboIOException, JSONException {
        JSONObject json = new JSONObject(jsonString);
        constructJson(json);
    }

    public String getPolymeric() {
        return polymeric;
    }

    public void setPolymeric(String polymeric) {
        this.polymeric = polymeric;
    }

    public String getMediaweibo() {
        return mediaweibo;
    }

    public void setMediaweibo(String mediaweibo) {
        this.mediaweibo = mediaweibo;
    }

    /**
     * Hashes only the id, to stay consistent with equals. A null id gives 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (section_id == null ? 0 : section_id.hashCode());
        return result;
    }

    /**
     * Two sections with the same id are equal even if their name, score or any other field
     * differs, so a list's contains or a HashSet finds a section by id alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Section other = (Section) obj;
        if (section_id == null) {
            if (other.section_id != null)
                return false;
        } else if (!section_id.equals(other.section_id))
            return false;
        return true;
    }

    public String getId() {
        return section_id;
    }

    public void setId(String id) {
        this.section_id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDisplay_type() {
        return display_type;
    }

    public void setDisplay_type(String display_type) {
        this.display_type = display_type;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * Leaves out mediaweibo, polymeric, select_type and cover.
     */
    @Override
    public String toString() {
        return "Section [id=" + section_id + ", name=" + name + ", category_name=" + category_name +
                ", icon=" + icon + ", desc=" + desc +
                ", score=" + score + ", display_type="
                + display_type + ", dynamic=" + dynamic + "]"
        ;
    }

    public String getDynamic() {
        return dynamic;
    }

    public void setDynamic(String dynamic) {
        this.dynamic = dynamic;
    }

    public int getSelectType() {
        return select_type;
    }

    public void setSelectType(int select_type) {
        this.select_type = select_type;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setCategoryName(String category) {
        this.category_name = category;
    }

    public String getCategoryName() {
        return category_name;
    }
}
