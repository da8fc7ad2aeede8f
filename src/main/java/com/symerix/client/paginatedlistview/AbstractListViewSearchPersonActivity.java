/*
 * Implements endless scrolling for a contact search list, reading name and email from
 * response.contacts. load() allows a fetch only when the last row is fully visible, more rows
 * remain and no load is in progress. LoadNextPage then requests rows from the adapter's current
 * count, appends them through SearchByPersonAdapter, removes footerView and clears loading. The
 * remaining-rows check uses DatasourceSearchPerson.getSize(), which is fixed at 2000, so moreRows
 * stays true until the adapter holds 2000 rows.
 */
package com.symerix.client.paginatedlistview;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.symerix.client.adapters.ModelPersonRowItem;
import com.symerix.client.adapters.SearchByPersonAdapter;
import com.symerix.client.http.CustomHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractListViewSearchPersonActivity extends SherlockListActivity {

	protected static final int PAGESIZE = 12;

	protected TextView textViewDisplaying;

	protected DatasourceSearchPerson datasourceSearchPerson;

	protected boolean loading = false;

	protected View footerView;

	SearchByPersonAdapter searchByPersonAdapter;
	/**
	 * Set to the number of contacts in the last parsed page, not to a server total.
	 */
	int search_result_count;

	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		boolean ready = false;

		boolean lastItem = (firstVisibleItem + visibleItemCount == totalItemCount)
				&& (getListView().getChildAt(visibleItemCount - 1) != null)
				&& (getListView().getChildAt(visibleItemCount - 1).getBottom() <= getListView()
						.getHeight());

		// datasourceSearchPerson must be non-null here; since its size is always 2000, this check
		// stops fetching only at 2000 rows.
		boolean moreRows = getListAdapter().getCount() < datasourceSearchPerson
				.getSize();
		ready = (moreRows) && (lastItem);
		ready = ready && (!loading);

		return ready;

	}

	/*
	 * Loading the next page in asynch task. This is an inner class,
	 * inheriting AsyncTask, using String and void parameters
	 */

	public class LoadNextPage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Waits 1.5 seconds on the background thread before the request.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				Log.e("AbstractListActivity", e.getMessage());
			}

			String jsonResponse = null;

			System.out
					.println("adapter count >>>>>>>>>>>>>>>> "
							+ getListAdapter().getCount());
			System.out.println("arg0 of 0 >>>>>>>>>>>>" + arg0[0]);
			try {

				// Start begins the query with '?', or joins a query the base URL already holds with '&'.
				jsonResponse = CustomHttpClient.executeHttpGet(
						arg0[0] + (arg0[0].contains("?") ? "&" : "?") + "start=" + getListAdapter().getCount(),
						arg0[1]);

			} catch (Exception e) {
				// A failed request is only printed and yields null, which onPostExecute skips.
				e.printStackTrace();
			}

			return jsonResponse;
		}

		@Override
		protected void onPostExecute(String data) {

			// a failed request yields no response to parse
			if (data != null) {
				try {
					parseSearchResultJSON(data);

					// getInstance builds the data source only on its first call; later pages get
					// back the same instance unchanged.
					datasourceSearchPerson = DatasourceSearchPerson
							.getInstance(data, 1);
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}


			// Runs on success and failure alike so the footer goes away and load() can schedule
			// another page.
			getListView().removeFooterView(footerView);
			AbstractListViewSearchPersonActivity.this.loading = false;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		


	}

	/*parse the result of search result JSON*/
	private void parseSearchResultJSON(String jsonStr)
			throws JSONException {

		
		JSONObject resultsJObject = new JSONObject(jsonStr);
		// Throws ClassCastException unless the list adapter is a SearchByPersonAdapter.
		searchByPersonAdapter = (SearchByPersonAdapter) getListAdapter();
		
		int info = resultsJObject.getInt("info");
		System.out.println("info --------------- > " + info);
		JSONObject response = resultsJObject.getJSONObject("response");

		JSONArray jsonArrayDocuments = response.getJSONArray("contacts");
		search_result_count = jsonArrayDocuments.length();

		System.out.println("jsonArrayDocuments Details --------------- > "
				+ jsonArrayDocuments.length());

		for (int i = 0; i < jsonArrayDocuments.length(); i++) {

			// A contact missing name or email throws JSONException, leaving earlier contacts added
			// but the adapter not notified.
			String name = jsonArrayDocuments.getJSONObject(i).getString("name")
					.toString();
			String email = jsonArrayDocuments.getJSONObject(i)
					.getString("email").toString();

			System.out.println("name ---- > " + name);
			System.out.println("email ---- > " + email);

			ModelPersonRowItem item = new ModelPersonRowItem(name, email);

			searchByPersonAdapter.add(item);
		}

		searchByPersonAdapter.notifyDataSetChanged();
	

	}

}
