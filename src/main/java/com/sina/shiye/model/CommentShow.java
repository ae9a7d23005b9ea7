/*
 * A single comment read from a JSON object: id, text, author name, profile image address and
 * creation time, all kept as strings.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *评论
 */
public class CommentShow implements Serializable {

    private static final long serialVersionUID = 8525005292510310682L;

    private String id;
    private String name;
    private String profile_image_url;
    private String created_at;
    private String text;

    public CommentShow() {
    }

    /**
     * optString returns an empty string for a missing key, so absent fields read as "" rather than
     * null. created_at stays raw text and is not parsed into a date.
     */
    private void constructJson(JSONObject json) throws WeiboIOException, JSONException {
        setId(json.optString("id"));
        setText(json.optString("text"));
        setName(json.optString("name"));
        setProfile_image_url(json.optString("profile_image_url"));
        setCreated_at(json.optString("created_at"));
        setText(json.optString("text"));
    }

    public CommentShow(JSONObject json) throws WeiboIOException, JSONException {
        constructJson(json);
    }

    public CommentShow(String json) throws WeiboIOException, JSONException {
        JSONObject jo = new JSONObject(json);
        constructJson(jo);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns profile_image_url; the getter and setter names differ here, as they do for
     * getCreateTime and setCreated_at.
     */
    public String getProfileUrl() {
        return profile_image_url;
    }

    public void setProfile_image_url(String profile_image_url) {
        this.profile_image_url = profile_image_url;
    }

    public String getCreateTime() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "CommentShow [id=" + id + ", name=" + name + ", profile_image_url=" + profile_image_url + ", created_at=" + created_at + ", text=" + text + "]";
    }
}
