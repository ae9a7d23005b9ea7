package com.sina.push.parser;

import com.sina.push.response.PushDataPacket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message data is a JSON object: "appid" (the app it is for), "handle_by_app" (false: the SDK
 * shows it itself; default true) and the app's own fields, e.g. "extra". The whole text is kept as
 * the packet's srcJson.
 */
public class PushDataParser {

	public static PushDataPacket parser(String msgId, String msgData) throws JSONException {
		JSONObject json = new JSONObject(msgData);
		return new PushDataPacket(json.getInt("appid"), msgId, msgData, json.optBoolean("handle_by_app", true));
	}
}
