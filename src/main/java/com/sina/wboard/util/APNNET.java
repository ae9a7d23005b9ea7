package com.sina.wboard.util;

/**
 * Lower-case APN name prefixes matched by APNMatchTools.
 */
public class APNNET {
	public static String CMNET = "cmnet";
	public static String CMWAP = "cmwap";
	public static String GNET_3 = "3gnet";
	public static String GWAP_3 = "3gwap";
	public static String UNINET = "uninet";
	public static String UNIWAP = "uniwap";
}
