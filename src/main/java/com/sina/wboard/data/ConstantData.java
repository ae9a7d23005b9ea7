/*
 * Holds fixed absolute directory paths under the app's private data directory where images of each
 * kind are stored.
 */
package com.sina.wboard.data;

public class ConstantData {

	public static final String ImageTypeMySection = "/data/data/com.sina.wboard/MySection/Images";
	public static final String ImageTypeHomeAd = "/data/data/com.sina.wboard/HomeAd/Images";
	/**
	 * Shares its path with ImageTypeMySection, so captcha and section images use the same
	 * directory.
	 */
	public static final String ImageTypeCaptcha = "/data/data/com.sina.wboard/MySection/Images";
	public static final String ImageTypeIcon = "/data/data/com.sina.wboard/Icon/Images";
	public static final String ImageTypeCategory = "/data/data/com.sina.wboard/Category/Images";
	
}
