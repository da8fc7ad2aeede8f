/*
 * Holds contacts parsed from the first search-by-person response in a lazily created static
 * instance. getInstance builds it once and afterwards returns it whatever arguments are passed, so
 * data reflects only that first response. getSize always reports a fixed 2000, which the list
 * screen treats as its row limit. getData copies out a window of the parsed contacts.
 */
package com.symerix.client.paginatedlistview;

import com.symerix.client.adapters.ModelPersonRowItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatasourceSearchPerson {

	private static DatasourceSearchPerson datasource = null;

	private  List<ModelPersonRowItem> data = null;

	/**
	 * Also used as the initial list capacity; nothing in this class changes it.
	 */
	private  int SIZE = 2000;

	/**
	 * apt 0 and 1 both read response.contacts into data; any other apt leaves data null.
	 */
	private DatasourceSearchPerson(String jsonStr, int apt)
			throws JSONException {
		switch (apt) {

		case 0:
			data = new ArrayList<ModelPersonRowItem>(SIZE);
			data.clear();

			JSONObject resultsJObject = new JSONObject(jsonStr);
			int info = resultsJObject.getInt("info");
			System.out.println("info --------------- > " + info);
			JSONObject response = resultsJObject.getJSONObject("response");
			JSONArray jsonArrayDocuments = response.getJSONArray("contacts");
			System.out.println("jsonArrayDocuments Details --------------- > "
					+ jsonArrayDocuments.length());


			// Each contact needs name and email, or getString throws JSONException and no instance
			// is stored.
			for (int i = 0; i < jsonArrayDocuments.length(); i++) {

				String name = jsonArrayDocuments.getJSONObject(i)
						.getString("name").toString();
				String email = jsonArrayDocuments.getJSONObject(i)
						.getString("email").toString();

				System.out.println("name ---- > " + name);
				System.out.println("email ---- > " + email);

				ModelPersonRowItem item = new ModelPersonRowItem(name,
						email);

				data.add(item);
			}

			break;
		case 1:
			data = new ArrayList<ModelPersonRowItem>(SIZE);
			
			JSONObject resultsJObject1 = new JSONObject(jsonStr);
			int info1 = resultsJObject1.getInt("info");
			System.out.println("info --------------- > " + info1);
			JSONObject response1 = resultsJObject1.getJSONObject("response");
			JSONArray jsonArrayDocuments1 = response1.getJSONArray("contacts");
			System.out.println("jsonArrayDocuments Details --------------- > "
					+ jsonArrayDocuments1.length());

			for (int i = 0; i < jsonArrayDocuments1.length(); i++) {

				String name = jsonArrayDocuments1.getJSONObject(i).getString("name")
						.toString();
				String email = jsonArrayDocuments1.getJSONObject(i)
						.getString("email").toString();

				System.out.println("name ---- > " + name);
				System.out.println("email ---- > " + email);

				ModelPersonRowItem item = new ModelPersonRowItem(name,
						email);

				data.add(item);
			}

			break;

		}

	}

	public static DatasourceSearchPerson getInstance(String jsonStr,  int apt)
			throws JSONException {
		// Not synchronized; the first call's jsonStr and apt decide the stored data.
		if (datasource == null) {
			datasource = new DatasourceSearchPerson( jsonStr,  apt);
		}
		return datasource;
	}

	public int getSize() {
		return SIZE;
	}

	public List<ModelPersonRowItem> getData(int offset, int pageSize) {
		List<ModelPersonRowItem> newList = new ArrayList<ModelPersonRowItem>(
				pageSize);
		newList.clear();

		// With 20 contacts, offset 12 and pageSize 12, end clamps to 20 and 8 contacts are
		// returned; an offset beyond the list makes subList throw.
		int end = offset + pageSize;
		if (end > data.size()) {
			end = data.size();
		}

		newList.addAll(data.subList(offset, end));

		return (newList);
	}

}
