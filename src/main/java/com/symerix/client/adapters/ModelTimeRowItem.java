package com.symerix.client.adapters;

/**
 * One year row in time search: the number of matching documents, the year and the bucket's
 * timestamp.
 */
public class ModelTimeRowItem {

	private int count;
	private String year;
	private String actualDate;

	/**
	 * The year and actualDate are kept as the text given; neither is parsed here.
	 */
	public ModelTimeRowItem(int count, String year, String actualDate) {
		this.count = count;
		this.year = year;
		this.actualDate = actualDate;
	}

	public int getCount() {
		return count;
	}

	public String getYear() {
		return year;
	}

	public String getActualDate() {
		return actualDate;
	}
}
