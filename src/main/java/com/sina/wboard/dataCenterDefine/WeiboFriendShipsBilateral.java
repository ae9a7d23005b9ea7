package com.sina.wboard.dataCenterDefine;

/**
 * Request for a page of mutual friends. total and using_vision are sent as fixed values.
 */
public class WeiboFriendShipsBilateral {
	private String page;
	private String count;
	private String total;
	private String using_vision;

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public void setUsing_vision(String using_vision) {
		this.using_vision = using_vision;
	}
}
