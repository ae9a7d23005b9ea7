package com.sina.wboard.dataCenterDefine;

/**
 * Request for a section's statuses: the section, how many, and the since/max ids or the
 * id list to fetch. Every field stays null until its setter is called.
 */
public class GetSectionInfoMsg {
	private Section section;
	private String sectionCount;
	private String sectionMaxId;
	private String sectionSinceId;
	private String id_list;

	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public String getSectionCount() {
		return sectionCount;
	}

	public void setSectionCount(String sectionCount) {
		this.sectionCount = sectionCount;
	}

	public String getSectionMaxId() {
		return sectionMaxId;
	}

	public void setSectionMaxId(String sectionMaxId) {
		this.sectionMaxId = sectionMaxId;
	}

	public String getSectionSinceId() {
		return sectionSinceId;
	}

	public void setSectionSinceId(String sectionSinceId) {
		this.sectionSinceId = sectionSinceId;
	}

	public String getId_list() {
		return id_list;
	}

	public void setId_list(String id_list) {
		this.id_list = id_list;
	}
}
