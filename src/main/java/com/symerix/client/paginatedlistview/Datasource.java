/*
 * Holds one page of document search results parsed from a JSON response, together with the
 * server's total hit count. The list screen uses that total to decide whether more pages exist.
 * getInstance builds a fresh instance from each response and stores it in a static field. getSize
 * reports the total passed in, not the number of parsed rows, and getData copies out a window of
 * the parsed rows.
 */
package com.symerix.client.paginatedlistview;

import com.symerix.client.adapters.SearchResultRowItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Datasource is a SingleTon class, which holds the data for ListAdapter
 */
public class Datasource {

	private static Datasource datasource = null;

	private List<SearchResultRowItem> data = null;

	/**
	 * Total hits reported by the server, which can exceed data.size(); load() compares the adapter
	 * count against it.
	 */
	private int SIZE;

	/**
	 * apt 0 and 1 parse response.documents identically into data; any other apt leaves data null
	 * and SIZE at 0.
	 */
	private Datasource(String jsonStr, int searchcount, int apt)
			throws JSONException {
		switch (apt) {

		case 0:
			// searchcount is only the initial capacity; a negative value makes ArrayList throw
			// IllegalArgumentException.
			data = new ArrayList<SearchResultRowItem>(searchcount);
			data.clear();
			this.SIZE = searchcount;

			JSONObject resultsJObject = new JSONObject(jsonStr);
			int info = resultsJObject.getInt("info");
			System.out.println("info --------------- > " + info);
			JSONObject response = resultsJObject.getJSONObject("response");
			JSONArray jsonArrayDocuments = response.getJSONArray("documents");
			System.out.println("jsonArrayDocuments Details --------------- > "
					+ jsonArrayDocuments.length());

			// Each document needs type, name, subject, two_liner, modified_timestamp, extension
			// and id, or getString throws JSONException and construction fails.
			for (int i = 0; i < jsonArrayDocuments.length(); i++) {

				String type = jsonArrayDocuments.getJSONObject(i)
						.getString("type").toString();
				String name = jsonArrayDocuments.getJSONObject(i)
						.getString("name").toString();
				String subject = jsonArrayDocuments.getJSONObject(i)
						.getString("subject").toString();
				String twoliner = jsonArrayDocuments.getJSONObject(i)
						.getString("two_liner").toString();
				String date = jsonArrayDocuments.getJSONObject(i)
						.getString("modified_timestamp").toString();
				String extension = jsonArrayDocuments.getJSONObject(i)
						.getString("extension").toString();
				String id = jsonArrayDocuments.getJSONObject(i)
						.getString("id").toString();

				SearchResultRowItem item = new SearchResultRowItem(type, name,
						subject, twoliner, date, extension, id);

				data.add(item);

			}

			break;
		case 1:
			data = new ArrayList<SearchResultRowItem>(searchcount);
			this.SIZE = searchcount;
			JSONObject resultsJObject1 = new JSONObject(jsonStr);
			int info1 = resultsJObject1.getInt("info");
			System.out.println("info --------------- > " + info1);
			JSONObject response1 = resultsJObject1.getJSONObject("response");
			JSONArray jsonArrayDocuments1 = response1.getJSONArray("documents");
			System.out.println("jsonArrayDocuments Details --------------- > "
					+ jsonArrayDocuments1.length());

			for (int i = 0; i < jsonArrayDocuments1.length(); i++) {

				String type = jsonArrayDocuments1.getJSONObject(i)
						.getString("type").toString();
				String name = jsonArrayDocuments1.getJSONObject(i)
						.getString("name").toString();
				String subject = jsonArrayDocuments1.getJSONObject(i)
						.getString("subject").toString();
				String twoliner = jsonArrayDocuments1.getJSONObject(i)
						.getString("two_liner").toString();
				String date = jsonArrayDocuments1.getJSONObject(i)
						.getString("modified_timestamp").toString();
				String extension = jsonArrayDocuments1.getJSONObject(i)
						.getString("extension").toString();
				String id = jsonArrayDocuments1.getJSONObject(i)
						.getString("id").toString();

				SearchResultRowItem item = new SearchResultRowItem(type, name,
						subject, twoliner, date, extension, id);

				data.add(item);
			}

			break;

		}

	}

	public static Datasource getInstance(String jsonStr, int searchcount,
			int apt) throws JSONException {
		// Not synchronized. Callers are assumed to reach this from the UI thread. Each response
		// replaces the instance, so its size belongs to the current search.
		datasource = new Datasource(jsonStr, searchcount, apt);
		return datasource;
	}

	/**
	 * Returns the searchcount given at construction, not the number of rows held.
	 */
	public int getSize() {
		return SIZE;
	}

	/**
	 * Returns a new list, so callers can change it without touching data.
	 */
	public List<SearchResultRowItem> getData(int offset, int pageSize) {
		List<SearchResultRowItem> newList = new ArrayList<SearchResultRowItem>(
				pageSize);
		newList.clear();

		// Clamped to the list end: with 45 rows, offset 30 and pageSize 30, end becomes 45 and 15
		// rows come back.
		int end = offset + pageSize;
		if (end > data.size()) {
			end = data.size();
		}

		// An offset that is negative or past data.size() makes subList throw
		// IndexOutOfBoundsException.
		newList.addAll(data.subList(offset, end));

		return (newList);
	}

}
