/*
 * Holds one result row's seven strings, fixed at construction and read through getters.
 */
package com.symerix.client.adapters;

/**
 * One search result row: a document's type, name, subject, two-line preview, timestamp, extension
 * and id.
 */
public class SearchResultRowItem {

	private String type;
	private String name;
	private String subject;
	private String twoLiner;
	private String date;
	private String extension;
	private String id;

	/**
	 * All seven parameters are Strings, so passing them out of order still compiles; the order is
	 * type, name, subject, twoLiner, date, extension, id.
	 */
	public SearchResultRowItem(String type, String name, String subject, String twoLiner, String date,
			String extension, String id) {
		this.type = type;
		this.name = name;
		this.subject = subject;
		this.twoLiner = twoLiner;
		this.date = date;
		this.extension = extension;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public String getTwoLiner() {
		return twoLiner;
	}

	public String getDate() {
		return date;
	}

	public String getExtension() {
		return extension;
	}

	public String getId() {
		return id;
	}
}
