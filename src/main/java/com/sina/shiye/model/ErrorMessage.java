/*
 * Parses an error reply: an error number, an error message and an optional captcha built from the
 * "annotations" object. Both JSON constructors go through constructJson, and the no-argument
 * constructor leaves every field null.
 */
package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorMessage implements Serializable{

	private static final long serialVersionUID = -2469578051280278444L;
    /**
     * Kept as a string, not a number, exactly as getString returns it.
     */
    private String errNo;
	private String errMsg;
	private Captcha captcha;
	public ErrorMessage()
	{
		
	}
	
	public ErrorMessage(JSONObject json) throws JSONException {
		constructJson(json);
	}
	
	public ErrorMessage(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		constructJson(json);
	}

	/**
	 * A null object, or a missing or JSON-null key, leaves the matching field null rather than
	 * throwing.
	 */
	private void constructJson(JSONObject in) throws JSONException {
		if (in != null) {
			if(!in.isNull("errno")) {
				this.setErrNo(in.getString("errno"));
			}
			if(!in.isNull("errmsg")) {
				this.setErrMsg(in.getString("errmsg"));
			}
			if(!in.isNull("annotations"))
			{
				// A WeiboIOException from Captcha is printed and dropped, so the error number and
				// message are still kept and only the captcha stays null. A JSONException from
				// getJSONObject is not caught and goes to the caller.
				try {
					this.setCaptcha(new Captcha(in.getJSONObject("annotations")));
				} catch (WeiboIOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getErrNo() {
		return errNo;
	}

	public void setErrNo(String errno) {
		this.errNo = errno;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public Captcha getCaptcha() {
		return captcha;
	}

	public void setCaptcha(Captcha captcha) {
		this.captcha = captcha;
	}


}
