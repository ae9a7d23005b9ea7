/*
 * Holds one immutable name/value pair of a form POST, and joins a list of pairs into a URL-encoded
 * request body.
 */
package com.sina.shiye.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * POST 请求的一个参数（名称和值）
 */
public class PostParameter {

	private final String name;
	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Form-encodes the parameters as UTF-8, e.g. [a=1, b=x y] gives "a=1&b=x+y".
	 */
	public static String encodeParameters(List<PostParameter> params) {
		StringBuilder buf = new StringBuilder();
		try {
			for (PostParameter param : params) {
				// The separator goes before every pair except the first, so no '&' leads or
				// trails; an empty list gives an empty string.
				if (buf.length() != 0) {
					buf.append("&");
				}
				buf.append(URLEncoder.encode(param.name, "UTF-8")).append("=")
						.append(URLEncoder.encode(param.value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return buf.toString();
	}
}
