package com.sina.wboard.dataCenterDefine;

/**
 * Feedback to send. type is sent as its number, 0 by default.
 */
public class UserServiceFeedbackPostInfo {
	private String message;
	private String email;
	private int type;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getEmail() {
		return email;
	}

	public int getType() {
		return type;
	}
}
