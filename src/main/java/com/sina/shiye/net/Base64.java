package com.sina.shiye.net;

/**
 * Base64 for proxy credentials.
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}
}
