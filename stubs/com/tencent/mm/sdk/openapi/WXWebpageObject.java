/*
 * Stand-in for the WeChat share SDK's web page object: the URL being shared.
 */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
