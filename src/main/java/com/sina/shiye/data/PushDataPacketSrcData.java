/*
 * Wraps one PushShiyeData value in a field named extra, with a plain setter and getter.
 */
package com.sina.shiye.data;

public class PushDataPacketSrcData {
	private PushShiyeData extra;

	public void setExtra(PushShiyeData extra) {
		this.extra = extra;
	}

	public PushShiyeData getExtra() {
		return extra;
	}

}
