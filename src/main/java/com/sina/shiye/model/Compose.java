package com.sina.shiye.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One composed page of a section. The fields are the columns of the compose table (ComposeDao);
 * content is stored as a blob.
 */
public class Compose implements Serializable {
	private static final long serialVersionUID = 1484095587311237419L;

	private String section_id;
	private ArrayList<Status> content;
	private String page;

	public Compose() {
	}

	public String getSection_id() {
		return section_id;
	}

	public void setSection_id(String section_id) {
		this.section_id = section_id;
	}

	public ArrayList<Status> getContent() {
		return content;
	}

	public void setContent(ArrayList<Status> content) {
		this.content = content;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
}
