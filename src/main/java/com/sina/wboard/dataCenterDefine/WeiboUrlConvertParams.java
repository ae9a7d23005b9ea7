/*
 * Plain holder for a URL and a conversion type, both strings, set and read through accessors with
 * no checks.
 */
package com.sina.wboard.dataCenterDefine;

public class WeiboUrlConvertParams {
	private String convert_type;
	private String url;

	public String getConvert_type() {
		return convert_type;
	}

	public void setConvert_type(String convert_type) {
		this.convert_type = convert_type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
