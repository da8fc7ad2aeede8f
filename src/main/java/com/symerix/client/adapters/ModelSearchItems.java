package com.symerix.client.adapters;

/**
 * One filter of the current search: its option key (search-keyword, search-person, ...) and the
 * value shown.
 */
public class ModelSearchItems {

	private String type;
	private String value;

	public ModelSearchItems(String type, String value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * EditSearchAdapter puts this value in each row.
	 */
	public String getValue() {
		return value;
	}
}
