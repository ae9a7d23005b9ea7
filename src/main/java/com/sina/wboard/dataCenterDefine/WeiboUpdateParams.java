package com.sina.wboard.dataCenterDefine;

/**
 * Weibo to post: its text, and an optional picture and origin.
 */
public class WeiboUpdateParams {
	private String status;
	private String pic_url;
	private String weibo_from;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getWeibo_from() {
		return weibo_from;
	}
}
