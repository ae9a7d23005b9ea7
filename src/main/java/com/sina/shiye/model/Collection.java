package com.sina.shiye.model;

import java.io.Serializable;

/**
 * A collected article. The fields are the columns of the collection table (CollectionDao).
 */
public class Collection implements Serializable {
	private static final long serialVersionUID = 2958303851693542750L;

	private String article_id;
	private String section_id;
	private Status status;
	private String url;

	public Collection() {
	}
}
