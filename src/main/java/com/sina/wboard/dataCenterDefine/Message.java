package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A status reply of the server: {"status":..., "status_info":..., "message":...}. status stays null
 * when the key is absent; status_info and message read as "" when absent.
 */
public class Message implements Serializable {
	private static final long serialVersionUID = 1729637351096540263L;
	private String status;
	private String statusInfo;
	private String message;

	public Message() {
	}

	public Message(JSONObject in) {
		constructJson(in);
	}

	public Message(String in) throws JSONException {
		constructJson(new JSONObject(in));
	}

	private void constructJson(JSONObject in) {
		if (!in.isNull("status")) {
			status = in.optString("status");
		}
		statusInfo = in.optString("status_info");
		message = in.optString("message");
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
