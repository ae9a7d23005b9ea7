package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A section's cover from an update reply: "section_id" and the url of its "cover" image ("" when
 * there is none).
 */
public class UpdateSectionCover implements Serializable {
	private static final long serialVersionUID = -209734402183950517L;
	private String section_id;
	private String coverUrl = "";

	public UpdateSectionCover(JSONObject in) {
		section_id = in.optString("section_id");
		JSONObject cover = in.optJSONObject("cover");
		if (cover != null) {
			coverUrl = cover.optString("url");
		}
	}

	public String getSection_id() {
		return section_id;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
