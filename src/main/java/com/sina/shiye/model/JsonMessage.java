/*
 * Holds a reply that carries a "result" string and a "message" string, both read from JSON by
 * initFromJsonObject. Both constructors hand their input to the JsonDataObject superclass.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboParseException;

import org.json.JSONException;
import org.json.JSONObject;

//json消息对像
public class JsonMessage extends JsonDataObject {
	private String result;
	private String message;
	
	public JsonMessage(JSONObject jobject)throws WeiboParseException {
		super(jobject);
	}
	
	public JsonMessage(String jString)throws WeiboParseException{
		super(jString);
	}

	/**
	 * Each key is read in its own try block, so a JSONException on "result" is printed and
	 * "message" is still read. A missing or JSON-null key leaves its field as it was. Returns this
	 * instance, so the call can be chained.
	 */
	@Override
	public JsonDataObject initFromJsonObject(JSONObject jsonObj)
			throws WeiboParseException {
	    if (!jsonObj.isNull("result")) {
            try {
                this.result = jsonObj.getString("result");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	    
	    if (!jsonObj.isNull("message")) {
            try {
                this.message = jsonObj.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
	    
		return this;
	}
	
	public void setResult(String result) {
		this.result = result;
	}
	public String getResult() {
		return result;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getMessage() {
		return message;
	}

}
