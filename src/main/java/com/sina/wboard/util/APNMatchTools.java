/*
 * Maps an APN name to a known carrier APN name by case-insensitive prefix matching.
 */
package com.sina.wboard.util;

/**
 * 
 * description : apn匹配工具类
 *
 */
public final class APNMatchTools {

	/**
	 * 匹配APN,返回APN类型(apn为null或者""时返回"")
	 */
	public static String matchAPN(final String apn) {
		String apnStr = "";
		// A null or empty name returns "".
		if (!("").equals(apn) && null != apn) {
			// The name is lowercased and the first matching prefix wins: "CTWAP_x" gives "ctwap",
			// and an unmatched name gives "".
			String currentName = apn.toLowerCase();

			if (currentName.startsWith(APNNET.CMNET)) {
				apnStr = APNNET.CMNET;
			} else if (currentName.startsWith(APNNET.CMWAP)) {
				apnStr = APNNET.CMWAP;
			} else if (currentName.startsWith(APNNET.GNET_3)) {
				apnStr = APNNET.GNET_3;
			} else if (currentName.startsWith(APNNET.GWAP_3)) {
				apnStr = APNNET.GWAP_3;
			} else if (currentName.startsWith(APNNET.UNINET)) {
				apnStr = APNNET.UNINET;
			} else if (currentName.startsWith(APNNET.UNIWAP)) {
				apnStr = APNNET.UNIWAP;
			} else if (currentName.startsWith("ctwap")) {
				apnStr = "ctwap";
			} else if (currentName.startsWith("ctnet")) {
				apnStr = "ctnet";
			} else if (currentName.startsWith("default")) {
				apnStr = "default";
			} else {
				apnStr = "";
			}
		}
		return apnStr;
	}
}
