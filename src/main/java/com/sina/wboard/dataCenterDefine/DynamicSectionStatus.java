package com.sina.wboard.dataCenterDefine;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The article ids of a dynamic section not yet fetched, and the time (epoch ms, as text) after
 * which they expire.
 */
public class DynamicSectionStatus implements Serializable {
	private static final long serialVersionUID = 3391572908114260658L;
	private String time;
	private ArrayList<String> idList;

	public DynamicSectionStatus() {
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public ArrayList<String> getIdList() {
		return idList;
	}

	public void setIdList(ArrayList<String> idList) {
		this.idList = idList;
	}
}
