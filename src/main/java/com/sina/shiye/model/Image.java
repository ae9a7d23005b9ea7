package com.sina.shiye.model;

import org.json.JSONObject;

/**
 * The picture reference of this layer is the wboard one (url, source_url); this name keeps the
 * model package's imports.
 */
public class Image extends com.sina.wboard.dataCenterDefine.Image {
	private static final long serialVersionUID = 2571042256807442871L;

	public Image() {
	}

	public Image(JSONObject json) {
		super(json);
	}
}
