/*
 * Reads up to four image URLs, one per size (original, large, middle, small), from a JSON object
 * whose "pic" member holds one sub-object per size, each with a "url" key. Both JSON constructors
 * go through constructJson, and the no-argument constructor leaves every URL null.
 */
package com.sina.shiye.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentPicture implements Serializable{
	private static final long serialVersionUID = -1974005346861264347L;
	private String oriUrl;
	private String largUrl;
	private String midUrl;
	private String smalUrl;
	
	public ContentPicture() {
	}
	
	public ContentPicture(JSONObject json) throws JSONException
	{
		constructJson(json);
	}
	
	public ContentPicture(String jsonString) throws JSONException
	{
		JSONObject json = new JSONObject(jsonString);
		constructJson(json);
	}
	
	/**
	 * isNull is true for a missing key or a JSON null, so each guard skips an absent part instead
	 * of throwing. Any size that is absent, or that lacks "url", leaves its field null. Example:
	 * {"pic":{"small":{"url":"u"}}} sets only smalUrl, to "u".
	 */
	private void constructJson(JSONObject ojson) throws JSONException
	{
		JSONObject json;
		// Without a "pic" member nothing is read and all four fields stay null.
		if(!ojson.isNull("pic"))
		{
			json = ojson.getJSONObject("pic");
			if(!json.isNull("original"))
			{
				JSONObject ori = json.getJSONObject("original");
				if(!ori.isNull("url"))
					oriUrl = ori.getString("url");
			}
			if(!json.isNull("large"))
			{
				JSONObject large = json.getJSONObject("large");
				if(!large.isNull("url"))
					largUrl = large.getString("url");
			}
			if(!json.isNull("middle"))
			{
				JSONObject middle = json.getJSONObject("middle");
				if(!middle.isNull("url"))
					midUrl = middle.getString("url");
			}
			if(!json.isNull("small"))
			{
				JSONObject small = json.getJSONObject("small");
				if(!small.isNull("url"))
					smalUrl = small.getString("url");
			}
		}
	}

	public String getOriUrl() {
		return oriUrl;
	}

	public void setOriUrl(String oriUrl) {
		this.oriUrl = oriUrl;
	}

	public String getLargUrl() {
		return largUrl;
	}

	public void setLargUrl(String largUrl) {
		this.largUrl = largUrl;
	}

	public String getMidUrl() {
		return midUrl;
	}

	public void setMidUrl(String midUrl) {
		this.midUrl = midUrl;
	}

	public String getSmalUrl() {
		return smalUrl;
	}

	public void setSmalUrl(String smalUrl) {
		this.smalUrl = smalUrl;
	}

}
