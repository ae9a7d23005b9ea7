package com.sina.wboard.dataCenterDefine;

/**
 * Names a cached image: its url and its type.
 */
public class ImageMsg {
	private String url;
	private String type;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
