package com.sina.wboard.dataCenterDefine;

/**
 * Request for the subscribed sections. Both fields are optional and are sent only when not
 * blank.
 */
public class SectionGetPostInfo {
	private String force_init;
	private String target_id;

	public String getForce_init() {
		return force_init;
	}

	public void setForce_init(String force_init) {
		this.force_init = force_init;
	}

	public String getTarget_id() {
		return target_id;
	}

	public void setTarget_id(String target_id) {
		this.target_id = target_id;
	}
}
