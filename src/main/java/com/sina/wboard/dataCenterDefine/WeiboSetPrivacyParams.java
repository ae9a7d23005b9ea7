package com.sina.wboard.dataCenterDefine;

/**
 * Privacy value to set, "on" or "off".
 */
public class WeiboSetPrivacyParams {
	private String privacy;

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}
}
