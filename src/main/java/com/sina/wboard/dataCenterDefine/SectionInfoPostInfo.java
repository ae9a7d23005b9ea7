/*
 * Carries a section id and an article id as strings; only section_id has a setter here.
 */
package com.sina.wboard.dataCenterDefine;

/**
 * Request for one section's info.
 */
public class SectionInfoPostInfo {
	private String section_id;
	private String art_id;

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public String getArt_id() {
		return art_id;
	}
}
