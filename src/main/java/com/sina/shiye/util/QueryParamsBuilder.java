package com.sina.shiye.util;

import java.util.ArrayList;

/**
 * Method chain to build query params.
 */
public final class QueryParamsBuilder {

	/**
	 * Keys and values alternate: even indices hold keys, odd indices their values.
	 */
	private ArrayList<String> params = new ArrayList<String>();

	/**
	 * 
	 * @param key
	 *            param key
	 * @param value
	 *            param value
	 * @return QueryParamsBuilder
	 */
	public QueryParamsBuilder add(String key, String value) {
		// Nothing is checked, so nulls and duplicate keys are stored as given.
		this.params.add(key);
		this.params.add(value);
		return this;
	}

	/**
	 * 
	 * @return String[]
	 */
	public String[] getParams() {
		// add("a","1").add("b","2") gives {"a","1","b","2"}.
		return params.toArray(new String[0]);
	}
}
