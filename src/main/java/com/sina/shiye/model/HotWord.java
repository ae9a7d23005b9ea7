/*
 * Maps a JSON object with "tag" and "section_id" keys onto a hot search word and the id of the
 * section it belongs to.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class HotWord implements Serializable {
    private static final long serialVersionUID = 3440953612432189800L;
    private String tag;
    private String section_id;

    public HotWord() {
    }

    /**
     * optString gives an empty string rather than null when a key is absent, so after parsing
     * neither field is null. The no-argument constructor leaves both fields null until the setters
     * run.
     */
    private void constructJson(JSONObject json) throws WeiboIOException {
        tag = json.optString("tag");
        section_id = json.optString("section_id");
    }

    /**
     * Parsing uses only opt methods, so a missing key does not throw here.
     */
    public HotWord(JSONObject json) throws WeiboIOException,JSONException {
        constructJson(json);
    }

    public HotWord(String jsonString) throws WeiboIOException,JSONException {
        JSONObject json = new JSONObject(jsonString);
        constructJson(json);
    }

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}
}
