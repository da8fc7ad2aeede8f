/*
 * Drives endless scrolling for a list of document search results. load() tells a caller whether
 * another page should be fetched, and LoadNextPage fetches it using a base URL plus a second
 * argument passed straight to CustomHttpClient. The task asks the server for rows starting at the
 * adapter's current count and appends the parsed rows to the adapter. It then replaces datasource
 * so its size reflects the num_found of that response. load() refuses while loading is true, and
 * the task clears loading and removes footerView once the response has been handled.
 */
package com.symerix.client.paginatedlistview;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.symerix.client.adapters.SearchResultListAdapater;
import com.symerix.client.adapters.SearchResultRowItem;
import com.symerix.client.constants.AppConstants;
import com.symerix.client.http.CustomHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Class extend the SherlocklistActivityClass , Implements the
 * PaginatedList Functionality
 */
public abstract class AbstractListViewActivity extends SherlockListActivity {

	protected static final int PAGESIZE = 30;

	protected TextView textViewDisplaying;

	protected Datasource datasource;

	/**
	 * Guards against overlapping page requests; LoadNextPage.onPostExecute resets it to false
	 * whether or not the request succeeded.
	 */
	protected boolean loading = false;

	protected View footerView;

	SearchResultListAdapater resultListAdapater;
	/**
	 * Total hit count from the last fully parsed response's num_found, handed to the next
	 * Datasource.
	 */
	int search_result_count;

	/* pagination setup for search By document */
	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		boolean ready = false;

		// True only when the final adapter position is on screen and its view's bottom fits inside
		// the list, e.g. first 20 + visible 10 == total 30 with the last child fully shown.
		boolean lastItem = (firstVisibleItem + visibleItemCount == totalItemCount)
				&& (getListView().getChildAt(visibleItemCount - 1) != null)
				&& (getListView().getChildAt(visibleItemCount - 1).getBottom() <= getListView()
						.getHeight());
		System.out
				.println("load method in AbstractListViewActivity - lastItem  >>>>>>>>>>>>>>>>>"
						+ lastItem);

		// Compares rows already shown with the server's total, so with 30 shown and a size of 45
		// more rows remain; datasource must be non-null before the first check.
		boolean moreRows = getListAdapter().getCount() < datasource.getSize();
		System.out
				.println("load method in AbstractListViewActivity - moreRows  >>>>>>>>>>>>>>>>>"
						+ moreRows);
		ready = (moreRows) && (lastItem);
		System.out
				.println("load method in AbstractListViewActivity - loading  >>>>>>>>>>>>>>>>>"
						+ loading);
		ready = ready && (!loading);

		return ready;

	}

	/* load more results in async task background */
	public class LoadNextPage extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Waits 1.5 seconds on the background thread before issuing the request.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
				Log.e("AbstractListActivity", e.getMessage());
			}

			String jsonResponse = null;

			System.err
					.println("adapter count >>>>>>>>>>>>>>>> "
							+ getListAdapter().getCount());

			try {
				
				
				// The offset equals the rows already in the adapter, so 30 loaded rows produce
				// start=30. With search options present the offset is joined with '&'; otherwise
				// it opens the query with '?'.
				if (AppConstants.hashMapSearchOptions.size() > 0) {
					jsonResponse = CustomHttpClient.executeHttpGet(arg0[0]
							+ "&start=" + getListAdapter().getCount(), arg0[1]);

					System.out
							.println("on scroll changed url >>>>>>>>>>>>>>>>>>>>>>>>>>>>"
									+ arg0[0]
									+ "&start="
									+ getListAdapter().getCount());
				} else {
					jsonResponse = CustomHttpClient.executeHttpGet(arg0[0]
							+ "?start=" + getListAdapter().getCount(), arg0[1]);

					System.out
							.println("on scroll changed url >>>>>>>>>>>>>>>>>>>>>>>>>>>>"
									+ arg0[0]
									+ "?start="
									+ getListAdapter().getCount());
				}
			} catch (Exception e) {
				// Any request failure is only printed, so null is returned and onPostExecute skips
				// parsing.
				e.printStackTrace();
			}

			System.out.println("Response >>>>>>>>>>>>>>>>>>>>>>>>> "
					+ jsonResponse);

			return jsonResponse;
		}

		@Override
		protected void onPostExecute(String data) {

			// a failed request yields no response to parse
			if (data != null) {

				try {

					parseSearchResultJSON(data);

					// Must run after parsing, because parseSearchResultJSON is what updates
					// search_result_count from num_found.
					datasource = Datasource.getInstance(data,
							search_result_count, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			// Done on every outcome so the footer disappears and load() can allow the next page.
			getListView().removeFooterView(footerView);
			AbstractListViewActivity.this.loading = false;
		}

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		
		
		 
	}

	/*init the List Adapter with data*/
	private void parseSearchResultJSON(String jsonStr)
			throws JSONException {
		JSONObject resultsJObject = new JSONObject(jsonStr);
		// The list adapter must be a SearchResultListAdapater, or this cast throws
		// ClassCastException.
		resultListAdapater = (SearchResultListAdapater) getListAdapter();
		// info is only logged; a missing info, response or documents key throws JSONException
		// before any row is added.
		int info = resultsJObject.getInt("info");
		System.out.println("info --------------- > " + info);
		JSONObject response = resultsJObject.getJSONObject("response");
		JSONArray jsonArrayDocuments = response.getJSONArray("documents");
		System.out.println("jsonArrayDocuments Details --------------- > "
				+ jsonArrayDocuments.length());

		for (int i = 0; i < jsonArrayDocuments.length(); i++) {

			// getString throws on a missing key, so one incomplete document aborts the loop. Rows
			// added before it stay in the adapter, but notifyDataSetChanged is not called and the
			// count is not updated.
			String type = jsonArrayDocuments.getJSONObject(i).getString("type")
					.toString();
			String name = jsonArrayDocuments.getJSONObject(i).getString("name")
					.toString();
			String subject = jsonArrayDocuments.getJSONObject(i)
					.getString("subject").toString();
			String twoliner = jsonArrayDocuments.getJSONObject(i)
					.getString("two_liner").toString();
			String date = jsonArrayDocuments.getJSONObject(i)
					.getString("modified_timestamp").toString();
			String extension = jsonArrayDocuments.getJSONObject(i)
					.getString("extension").toString();
			String id = jsonArrayDocuments.getJSONObject(i).getString("id")
					.toString();

			System.out.println("type ---- > " + type);
			System.out.println("name ---- > " + name);
			System.out.println("subject ---- > " + subject);
			System.out.println("twoliner ---- > " + twoliner);
			System.out.println("date ---- > " + date);
			System.out.println("extendion ---- > " + extension);

			SearchResultRowItem item = new SearchResultRowItem(type, name,
					subject, twoliner, date, extension, id);

			resultListAdapater.add(item);

		}

		resultListAdapater.notifyDataSetChanged();
		// Read after the loop, so the count changes only when every document parsed.
		search_result_count = response.getInt("num_found");
		System.out.println("counts ------------------- > " + search_result_count);

	}

}
