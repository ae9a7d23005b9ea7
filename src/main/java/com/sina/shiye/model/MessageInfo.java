package com.sina.shiye.model;

import com.sina.shiye.exception.WeiboIOException;
import com.sina.wboard.dataCenterDefine.Message;

import org.json.JSONException;

/**
 * Plain server reply: status "1" means success, status_info and message describe an error. The
 * same reply as the data layer's Message, under the name the processors use; here a missing
 * status reads as an empty string, as the other keys do.
 */
public class MessageInfo extends Message {
	private static final long serialVersionUID = 3325719442178215563L;

	public MessageInfo() {
	}

	public MessageInfo(String jsonString) throws WeiboIOException, JSONException {
		super(jsonString);
		if (getStatus() == null) {
			setStatus("");
		}
	}
}
