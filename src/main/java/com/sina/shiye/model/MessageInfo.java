package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain server reply: status "1" means success, status_info and message describe an error.
 * Missing keys read as empty strings.
 */
public class MessageInfo implements Serializable {
	private static final long serialVersionUID = 3325719442178215563L;

	private String status;
	private String statusInfo;
	private String message;

	public MessageInfo() {
	}

	public MessageInfo(String jsonString) throws WeiboIOException, JSONException {
		JSONObject json = new JSONObject(jsonString);
		status = json.optString("status");
		statusInfo = json.optString("status_info");
		message = json.optString("message");
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(String statusInfo) {
		this.statusInfo = statusInfo;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
