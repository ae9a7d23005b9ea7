/*
 * Holds one section's numeric score parsed from JSON. Identity rests on the section id alone, so
 * sets and maps treat two scores for the same section as the same entry.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Score implements Serializable {
    private static final long serialVersionUID = -942427250493817331L;
    private String section_id;
    private int score;

    public Score() {
    }

    /**
     * optString gives an empty string and optInt gives 0 when a key is absent. Example:
     * {"section_id":"s1"} yields section_id "s1" and score 0.
     */
    private void constructJson(JSONObject json) throws WeiboIOException {
        this.section_id = json.optString("section_id");
        this.score=json.optInt("score");
    }

    public Score(JSONObject json) throws WeiboIOException,JSONException {
        constructJson(json);
    }

    public Score(String jsonString) throws WeiboIOException,JSONException {
        JSONObject json = new JSONObject(jsonString);
        constructJson(json);
    }

    public String getSectionId() {
        return section_id;
    }

    public void setSectionId(String section_id) {
        this.section_id = section_id;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    @Override
    public String toString() {
        return "Score [section_id=" + section_id + ", score=" + score + "]";
    }

    /**
     * Ignores score so that the hash agrees with equals. A null section_id hashes to 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (section_id == null ? 0 : section_id.hashCode());
        return result;
    }

    /**
     * A score of 5 for s1 equals a score of 9 for s1, because only section_id is compared. A
     * HashSet that already holds the first will not take the second.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Score other = (Score) obj;
        if (section_id == null) {
            if (other.section_id != null)
                return false;
        } else if (!section_id.equals(other.section_id))
            return false;
        return true;
    }


}
