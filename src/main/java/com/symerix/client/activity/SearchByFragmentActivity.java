/*
 * onCreate reads the search-by, search-flag and search-keyword extras, then takes one of two
 * paths. One path fetches contacts in a background task, parses the JSON into searchPersonRowItems
 * and turns on page-by-page loading as the user scrolls. The other fills the list with type names
 * and icons from resources. Selection state lives in static AppConstants fields (pressed
 * positions, the option map, SEARCH_KEYWORDS), so it is shared across instances of this screen.
 * search_flag decides both the request URL built on a click and where back navigation leads.
 */
package com.symerix.client.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.symerix.client.adapters.ModelPersonRowItem;
import com.symerix.client.adapters.SearchByPersonAdapter;
import com.symerix.client.adapters.SearchByTypeAdapter;
import com.symerix.client.constants.AppConstants;
import com.symerix.client.http.CustomHttpClient;
import com.symerix.client.paginatedlistview.AbstractListViewSearchPersonActivity;
import com.symerix.client.paginatedlistview.DatasourceSearchPerson;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists contacts (SEARCH_BY_PERSON) or search types (SEARCH_BY_TYPE). Picking a row stores the
 * choice in AppConstants.hashMapSearchOptions and opens SearchResultFragmentActivity.
 */
public class SearchByFragmentActivity extends AbstractListViewSearchPersonActivity implements AdapterView.OnItemClickListener {

	SharedPreferences preferences;
	Bundle bundle;
	/**
	 * search_flag 1 means a plain search; 2 means a keyword search is already in progress, which
	 * adds the keyword or the caller's request to URLs and changes back navigation.
	 */
	int search_by, search_result_count,search_flag;
	/**
	 * Filled by parseSearchResultContactsJSON; onItemClick indexes it directly by list position.
	 */
	ArrayList<ModelPersonRowItem> searchPersonRowItems = new ArrayList<ModelPersonRowItem>();
	String[] array_search_types, array_search_time;
	ListView listView;
	String request, request_person;
	LinearLayout linearLayoutShowProgress;
	String token;
	String search_keyword = "";
	Resources resources;
	/**
	 * Becomes true only after the first touch scroll, so onScroll calls made while the list is
	 * first laid out cannot start a page load.
	 */
	boolean userScoll = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = getResources();
		setContentView(R.layout.activity_search_by_fragment);
		listView = getListView();
		linearLayoutShowProgress = (LinearLayout) findViewById(R.id.linearLayoutProgress);
		
		bundle = getIntent().getExtras();
		search_by = bundle.getInt("search-by");
		search_flag = bundle.getInt("search-flag");
		search_keyword = bundle.getString("search-keyword");
		preferences = getSharedPreferences(getResources().getString(R.string.pref_find_it), MODE_PRIVATE);
		token = preferences.getString("access_token", "");
		listView.setOnItemClickListener(this);
		// Any other search-by value leaves the list empty and sets no action bar.
		switch (search_by) {
		case AppConstants.SEARCH_BY_PERSON:
			 // Kept in a field because the scroll listener reuses it, together with the token, for
			 // every next-page request.
			 request_person = bundle.getString("search-request");
			new FindItContactSearch().execute(request_person,token);
			FindItActionBarSetting.setActionBar(resources, getSupportActionBar(), R.drawable.backbutton, R.color.color_green,R.string.search_by_person, getLayoutInflater(),false);
			break;
			
		case AppConstants.SEARCH_BY_TYPE:
			FindItActionBarSetting.setActionBar(resources,getSupportActionBar(), R.drawable.backbutton,R.color.color_orange, R.string.search_by_type,getLayoutInflater(), false);
			findItTypeSearch();
			break;
		}
		// Single choice mode lets the list hold one selected row at a time.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// For flag values other than 1 and 2 the home button is consumed but nothing happens.
			if (search_flag == 1) {
				finish();
			} else if (search_flag == 2) {
				final Intent intent_by_person = new Intent(this,SearchResultFragmentActivity.class);
				intent_by_person.putExtra("request", "");
				intent_by_person.putExtra("search-keyword", search_keyword);
				intent_by_person.putExtra("search-by", AppConstants.SEARCH_BY_PERSON);
				startActivity(intent_by_person);
				finish();
			}

			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	private class FindItContactSearch extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			linearLayoutShowProgress.setVisibility(View.VISIBLE);
			
			// Clearing here means each run rebuilds the rows from its own response and does not
			// append to earlier results.
			searchPersonRowItems.clear();
		}

		@Override
		protected String doInBackground(String... params) {
			// Any exception leaves the response null; onPostExecute then hides the progress bar and
			// shows an error.
			String response = null;
			try {
				System.out.println("URL ------- > " + params[0]);
				// params[0] is the request URL and params[1] the access token passed to execute.
				response = CustomHttpClient.executeHttpGet(params[0], params[1]);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				System.out.println("NotFoundException----------> " + e);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("Exception----------> " + e);
			}
			System.out.println("Search response----------- >" + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				System.out.println("result --------------> " + result);
				try {
					linearLayoutShowProgress.setVisibility(View.INVISIBLE);
					// Rows are parsed before the adapter is built so it starts with data; a
					// missing "response" or "contacts" key throws into the catch below, which
					// leaves the progress bar hidden and no adapter set.
					parseSearchResultContactsJSON(result);
					// datasourceSearchPerson, footerView and loading are not declared in this
					// class, so they come from the superclass; they are set here before the scroll
					// listener can use them.
					datasourceSearchPerson = DatasourceSearchPerson.getInstance(result, 0);
					footerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.footer, null, false);
					// On older Android versions a footer must be added before setListAdapter for
					// the list to allow adding and removing it later; it is removed at once and
					// added back only while a next page loads.
					getListView().addFooterView(footerView, null, false);

					SearchByPersonAdapter adapterByPersonAdapter = new SearchByPersonAdapter(getApplicationContext(),R.layout.listview_content_search_by_person, searchPersonRowItems);
					setListAdapter(adapterByPersonAdapter);
					getListView().removeFooterView(footerView);

					// Load the next page once the user scrolls to the end of the list
					getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

						@Override
						public void onScrollStateChanged(AbsListView view,int scrollState) {
							if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
								userScoll = true;
							}
						}

						@Override
						public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount,int totalItemCount) {
					        if (userScoll)
					        {
								System.out.println("onScroll Called in SearchByFragment");
								// load() is inherited and decides from the scroll position whether
								// to fetch; loading is set before the task starts, and the footer
								// is shown as the loading indicator.
								if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
									loading = true;
									getListView().addFooterView(footerView, null, false);
									new LoadNextPage().execute(request_person,token);
								}
					        }
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("FindItSearch - JSONException--------------- > " + e);
				}
			} else {
				// A null result means the request threw in doInBackground; the user sees the
				// server error toast and the list stays empty.
				linearLayoutShowProgress.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void parseSearchResultContactsJSON(String result) throws JSONException {
		JSONObject mainJSONObj = new JSONObject(result);
		JSONObject responseJSONObj = mainJSONObj.getJSONObject("response");
		JSONArray jsonArrayContacts = responseJSONObj.getJSONArray("contacts");
		// Holds the number of contacts in this response only, not a running total across pages.
		search_result_count = jsonArrayContacts.length();
		for (int i = 0; i < jsonArrayContacts.length(); i++) {
			// getString throws when a contact lacks "name" or "email", which ends the loop; rows
			// added before that point stay in the list.
			String name = jsonArrayContacts.getJSONObject(i).getString("name").toString();
			String email = jsonArrayContacts.getJSONObject(i).getString("email").toString();
			System.out.println("name ---- > " + name);
			System.out.println("email ---- > " + email);
			ModelPersonRowItem item = new ModelPersonRowItem(name, email);
			searchPersonRowItems.add(item);
		}
	}

	
	/*****************************************************
	 * 
	 * SEARCH BY TYPE - Find It Search by Type Operations
	 * 
	 *****************************************************************/

	private void findItTypeSearch() {
		// This path makes no network call, so the progress indicator is hidden at once.
		linearLayoutShowProgress.setVisibility(View.INVISIBLE);
		TypedArray ar = getResources().obtainTypedArray(R.array.searching_types_images);
		int[] imagesArray = new int[ar.length()];
		for (int i = 0; i < imagesArray.length; i++) {
			// The icon array runs parallel to searching_types, so icon i belongs to type i; an
			// entry that is not a resource gives 0.
			imagesArray[i] = ar.getResourceId(i, 0);
			System.out.println("images extracted from resources -------------- >"+ imagesArray[i]);
		}
		// The TypedArray is recycled once the ids have been copied out, as the platform requires.
		ar.recycle();
		array_search_types = resources.getStringArray(R.array.searching_types);
		final SearchByTypeAdapter searchByAdapter = new SearchByTypeAdapter(getApplicationContext(),getLayoutInflater(), array_search_types, imagesArray,AppConstants.SEARCH_BY_TYPE);
		listView.setAdapter(searchByAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		System.out.println("item clicked");
		switch (search_by) {
		case AppConstants.SEARCH_BY_PERSON:
			String request_by_person = null;
			String email = searchPersonRowItems.get(position).getcontactsMails();
			// Tapping the contact already stored under "search-person" toggles it off and keeps
			// this screen open; any other contact selects it and opens results.
			if (AppConstants.hashMapSearchOptions.get("search-person") != null	&& email.equals(AppConstants.hashMapSearchOptions.get("search-person"))) {
				// Item is deselected
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				
				AppConstants.hashMapSearchOptions.remove("search-person");
			} else {
				if (search_flag == 1) {
					request_by_person = getResources().getString(R.string.findit_domain) + "/search" + "?email_addresses="+ Uri.encode(email);
				} else if (search_flag == 2) {
					request_by_person = getResources().getString(R.string.findit_domain) + "/search" + "?email_addresses="+ Uri.encode(email) + "&search=" + Uri.encode(search_keyword);
				}

				System.out.println("Pressed position >>>>"+ AppConstants.pressedPositionPerson);
				// -1 means no contact row has been marked yet.
				if (AppConstants.pressedPositionPerson != -1 && AppConstants.pressedPositionPerson != position) {
					System.out.println("pressedPosition != -1 && pressedPosition != position");
					// The previous row may be scrolled out of view
					View previousPerson = parent.getChildAt(AppConstants.pressedPositionPerson - parent.getFirstVisiblePosition());
					if (previousPerson != null)
						previousPerson.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				view.setBackgroundColor(getResources().getColor(R.color.color_light_green));
				AppConstants.pressedPositionPerson = position;
				AppConstants.hashMapSearchOptions.put("search-person",searchPersonRowItems.get(position).getcontactsMails());

				final Intent intent_by_person = new Intent(this,SearchResultFragmentActivity.class);
				intent_by_person.putExtra("request", request_by_person);
				intent_by_person.putExtra("search-keyword", search_keyword);
				intent_by_person.putExtra("search-by", AppConstants.SEARCH_BY_PERSON);
				startActivity(intent_by_person);
				// Finishing here keeps this screen off the back stack once the results screen is
				// shown.
				finish();
			}
			
			// Each contact name is added once.
			if(!AppConstants.SEARCH_KEYWORDS.contains(searchPersonRowItems.get(position).getcontactsNames()))
				AppConstants.SEARCH_KEYWORDS.add(searchPersonRowItems.get(position).getcontactsNames());
			break;
			
		case AppConstants.SEARCH_BY_TYPE:
			String request_by_type = null;
			System.out.println("search_flag------------->"+ search_flag);
			String type = array_search_types[position];
			// Same toggle as for contacts, keyed by the type name under "search-type".
			if (AppConstants.hashMapSearchOptions.get("search-type") != null && type.equals(AppConstants.hashMapSearchOptions.get("search-type"))) {
				// Item is deselected
				System.out.println("type.equals(AppConstants.hashMapSearchOptions.get(AppConstants.SEARCH_TYPE))" + AppConstants.hashMapSearchOptions.get("search-type"));
				view.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				AppConstants.hashMapSearchOptions.remove("search-type");
			} else {
				if (search_flag == 1) {
					// Flag 1 starts a fresh query such as <findit_domain>/search?type=T; flag 2
					// adds &type=T to the request extra the caller passed, extending an existing
					// query.
					request_by_type = getResources().getString(R.string.findit_domain) + "/search" + "?type="+ type;
				} else if (search_flag == 2) {
					request = bundle.getString("request");
					request_by_type = request + "&type=" + type;
				}
				System.out.println("Pressed position type>>>>"+ AppConstants.pressedPositionType);
				if (AppConstants.pressedPositionType != -1 && AppConstants.pressedPositionType != position) {
					System.out.println("pressedPositionType != -1 && pressedPositionType != position");
					// The previous row may be scrolled out of view
					View previousType = parent.getChildAt(AppConstants.pressedPositionType - parent.getFirstVisiblePosition());
					if (previousType != null)
						previousType.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				
				view.setBackgroundColor(getResources().getColor(R.color.color_light_orange));
				AppConstants.pressedPositionType = position;
				final Intent intent_by_type = new Intent(this,SearchResultFragmentActivity.class);
				// The option map is updated before the results screen starts, so that screen can
				// read the current type.
				AppConstants.hashMapSearchOptions.put("search-type", array_search_types[position]);
				intent_by_type.putExtra("request", request_by_type);
				intent_by_type.putExtra("search-keyword", search_keyword);
				intent_by_type.putExtra("search-by", AppConstants.SEARCH_BY_TYPE);
				startActivity(intent_by_type);
				finish();
			}
			
			// Like the contact name above, this runs after both branches, so a deselected type is
			// still recorded once in SEARCH_KEYWORDS.
			if(!AppConstants.SEARCH_KEYWORDS.contains(array_search_types[position]))
				AppConstants.SEARCH_KEYWORDS.add(array_search_types[position]);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the home button, but super.onBackPressed runs on every path; for flag values
		// other than 1 and 2 it alone closes the screen.
		if (search_flag == 1) {
			finish();
		} else if (search_flag == 2) {
			final Intent intent_by_person = new Intent(this,SearchResultFragmentActivity.class);
			intent_by_person.putExtra("request", "");
			intent_by_person.putExtra("search-keyword", search_keyword);
			intent_by_person.putExtra("search-by", AppConstants.SEARCH_BY_PERSON);
			startActivity(intent_by_person);
			finish();
		}
		super.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
