/*
 * Captcha data read from a JSON object: the keys cpt, pic and q fill cpt, pic and question.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**验证码的实体类*/
public class Captcha implements Serializable{
    private static final long serialVersionUID = 5382972128708725379L;
    
    String cpt;
    String pic;
    String question;
    
    public Captcha(){
    }

    /**
     * optString returns an empty string for a missing key, so absent fields read as "" rather than
     * null. Only invalid text passed to the String constructor throws.
     */
    private void constructJson(JSONObject json)throws WeiboIOException, JSONException{
        cpt=json.optString("cpt");
        pic=json.optString("pic");
        question=json.optString("q");
    }
    
    public Captcha(JSONObject json)throws WeiboIOException, JSONException {
        constructJson(json);
    }
    
    public Captcha(String json)throws WeiboIOException, JSONException {
        JSONObject jo= new JSONObject(json);
        constructJson(jo);
    }
    
    public String getCpt() {
        return cpt;
    }
    public String getPic() {
        return pic;
    }
    public String getQuestion() {
        return question;
    }
    
    
}
