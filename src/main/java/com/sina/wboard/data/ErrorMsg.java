package com.sina.wboard.data;

/**
 * Failure result of a command. ErrMsg names the failure, for example "http_response_fail";
 * ErrIndex carries the server's message when a command passes it on.
 */
public class ErrorMsg {
	private String errMsg;
	private String errIndex;

	public ErrorMsg() {
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public String getErrIndex() {
		return errIndex;
	}

	public void setErrIndex(String errIndex) {
		this.errIndex = errIndex;
	}
}
