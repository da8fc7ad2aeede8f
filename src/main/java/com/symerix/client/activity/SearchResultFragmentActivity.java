/*
 * Shows the result list for a search built from the shared AppConstants.hashMapSearchOptions map,
 * fetched from the server and shown page by page. onCreate turns that map into a request URL with
 * getRequest and checks the network and the account-sync flags in shared preferences. It then
 * either shows a status message or starts the FindItSearch background task with the stored access
 * token. The task's onPostExecute parses the JSON into searchResultRowItems, binds the adapter,
 * sets the "N files found" title and installs a scroll listener that fetches more pages. The
 * filter buttons and the add-search menu pass the request on to other search screens, while back
 * and home empty the shared search state before returning home.
 */
package com.symerix.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.R;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.symerix.client.adapters.SearchResultListAdapater;
import com.symerix.client.adapters.SearchResultRowItem;
import com.symerix.client.constants.AppConstants;
import com.symerix.client.http.CustomHttpClient;
import com.symerix.client.paginatedlistview.AbstractListViewActivity;
import com.symerix.client.paginatedlistview.Datasource;
import com.symerix.client.validations.ValidationsActivity;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on the paginated list base class, using its datasource, footerView and loading fields and
 * its load check for paging, and handles clicks on the three filter buttons.
 */
public class SearchResultFragmentActivity extends AbstractListViewActivity implements View.OnClickListener {
	
	Button buttonSearchByPeople,buttonSearchByTime,buttonSearchByType;
	
	ListView listView;
	LinearLayout linearLayoutShowProgress;

	ActionBar actionBar;
	static Resources resources;
	/**
	 * search_result_count is the server's total hit count (num_found), which can be larger than
	 * the rows held; search_by comes from the launching intent and sync_account_count from
	 * preferences.
	 */
	int search_by,search_result_count,sync_account_count;
	String search_keyword, request, token,search_person;  
	SharedPreferences preferences;
	/**
	 * Read from preferences in onCreate; when true, no search is sent and a not-ready message is
	 * shown instead.
	 */
	boolean sync_is_processing;
	
	
	/**
	 * Rows backing the list adapter; FindItSearch clears it before the request, and
	 * parseSearchResultJSON clears it again and refills it from the response.
	 */
	ArrayList<SearchResultRowItem> searchResultRowItems = new ArrayList<SearchResultRowItem>();
	ProgressBar progressBarLoading;
	TextView textViewLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result_fragment);
		
		// Get The List View
		listView = getListView();
		
		// Getting reference for LinearLayout
		linearLayoutShowProgress = (LinearLayout) findViewById(R.id.linearLayoutProgress);
		buttonSearchByPeople = (Button) findViewById(R.id.buttonSearchResultPeople);
		buttonSearchByTime = (Button) findViewById(R.id.buttonSearchResultTime);
		buttonSearchByType = (Button) findViewById(R.id.buttonSearchResultType);
		textViewLoading = (TextView) findViewById(R.id.textViewLoading);
		progressBarLoading = (ProgressBar) findViewById(R.id.progressBarSearchResultLoading);
		
		
		// Getting action Bar
		actionBar = getSupportActionBar();
		// Kept in the static field because getRequest and the async callbacks use it for colours
		// and strings; it must be set before getRequest runs below.
		resources = getResources();
		
		//Setting action bar properties
		FindItActionBarSetting.setActionBar(resources, getSupportActionBar(), R.drawable.backbutton, R.color.color_gray, "Search Result", getLayoutInflater(),true);
		
		// Getting search keywords
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, since getExtras is used without a null check.
		search_keyword = bundle.getString("search-keyword");
		
		// Getting search by option type
		search_by = bundle.getInt("search-by");

		try {
			// Runs after the buttons and resources are looked up, because getRequest tints the
			// filter button of each option already in the shared map.
			request = getRequest();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		//Getting reference to share preferences
		preferences = getSharedPreferences(getResources().getString(R.string.pref_find_it),
				MODE_PRIVATE);
		
		// Defaults to an empty string when nothing is stored; the token is sent with every search
		// request.
		token = preferences.getString("access_token", "");
		
		//Getting the number of account synced
		sync_account_count = preferences.getInt("sync-accounts-count", 0);
		// Getting flag if the sync is in progresss
		sync_is_processing = preferences.getBoolean("sync_is_processing", false);
		
		// When offline, only a toast is shown and no request is sent, so the list stays empty.
		if (ValidationsActivity.isNetworkAvailable(getApplicationContext())) {
		//Send the request only if user has connected to one or more accounts
		if(sync_account_count>0)
		{
			// While an account sync is running the server is not queried; the spinner is hidden
			// and the not-ready text and background are shown instead.
			if(sync_is_processing)
			{
				progressBarLoading.setVisibility(View.GONE);
				textViewLoading.setText(Html.fromHtml("Welcome to FindIt!" + "<br>" + "<br>" + "Enjoy the scenery and relax, your account is not yet ready." + "<br>" + "<br>" + "Depening on how popular you are it may take awhile." + "<br>" + "<br>"+ "We will let you know as soon as your account is ready." + "<br>" + "<br>" + "Thanks, stress free search is coming your way soon."));
				linearLayoutShowProgress.setBackgroundResource(R.drawable.notready);
				textViewLoading.setTextColor(Color.BLACK);
			}
			else
			{
				textViewLoading.setText(R.string.message_loading);
				progressBarLoading.setVisibility(View.VISIBLE);
				// The task receives the URL as args[0] and the token as args[1].
				new FindItSearch().execute(request,token);
			} 
		}
		else
		{
			progressBarLoading.setVisibility(View.GONE);
			// Reached when the stored sync count is 0 or missing, so there is nothing to search
			// yet.
			textViewLoading.setText(Html.fromHtml("Welcome to FindIt!" + "<br>" + "<br>" + "You have not connected to any accounts." + "<br>" + "<br>" + "Click back to go to the home screen and select Accounts from the menu in the upper left." + "<br>" + "<br>"+ "Its just that easy!"));
			linearLayoutShowProgress.setBackgroundResource(R.drawable.notready);
			textViewLoading.setTextColor(Color.BLACK);
		}
	}
	else
	{
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
	}
		
		// Setting on click listener for the buttons
		buttonSearchByPeople.setOnClickListener(this);
		buttonSearchByTime.setOnClickListener(this);
		buttonSearchByType.setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
		// True for the two items handled here; any other item goes to the superclass and its
		// answer is returned.
		boolean handled = true;
		switch(item.getItemId())
		{ 	
		case android.R.id.home:

			// Go back to the home screen
			Intent signIn = new Intent(this, HomeFragmentActivity.class);
			// CLEAR_TOP reuses a home activity already in the task and closes the screens above
			// it.
			signIn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			signIn.putExtra("sign-up-flag", 0);
			startActivity(signIn);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

			// Empty Search options map
			AppConstants.hashMapSearchOptions.clear();
			AppConstants.SEARCH_KEYWORDS.clear();

			finish();
			break;

		case R.id.menuAddSearch:

			// Add search options for the already searched keyword
			Intent intentEditSearch = new Intent(
					SearchResultFragmentActivity.this,
					EditSearchFragmentActivity.class);
			// Passes the current URL and keyword so the edit screen can add options to this same
			// search; this screen then finishes.
			intentEditSearch.putExtra("request", request);
			intentEditSearch.putExtra("search-keyword", search_keyword);
			startActivity(intentEditSearch);
			finish();
			break;

		
		default:
			handled=super.onOptionsItemSelected(item);
		break;
		}
		
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Show the pressed add search icon when person, time or type options are selected

		MenuItem item = menu.findItem(R.id.menuAddSearch);
		
		String tokenizer = AppConstants.hashMapSearchOptions.get("search-keyword");
	
		
		System.out.println("string tokenizer >>>>>>>>>>> " + tokenizer);

		// Shows the pressed icon when any of person, time or type is set; an empty map, or one
		// holding only the keyword, shows the plain icon. For example, {search-keyword,
		// search-type} gives the pressed icon.
		if(AppConstants.hashMapSearchOptions.size() > 0) {
			if (AppConstants.hashMapSearchOptions.get("search-person") != null) {
				item.setIcon(R.drawable.addsearchpressed);
			} else if (AppConstants.hashMapSearchOptions.get("search-time") != null) {
				item.setIcon(R.drawable.addsearchpressed);
			} else if (AppConstants.hashMapSearchOptions.get("search-type") != null) {
				item.setIcon(R.drawable.addsearchpressed);
			} else {
				item.setIcon(R.drawable.addsearch);
			}
		}
		else
		{
			item.setIcon(R.drawable.addsearch);
		}
		
		
		
		return true;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflates the menu that holds menuAddSearch, whose icon onPrepareOptionsMenu then
		// chooses.
		getSupportMenuInflater().inflate(R.menu.finditmenu, menu);

		return true;
	}

	/*
	 * Parsing JSON of Success
	 * @param response is the String return http get request
	 * @return void 
	 * @throws JSONException 
	 */	 
	private void parseSearchResultJSON(String response) throws JSONException
	{
		// Clearing the list before populating
		searchResultRowItems.clear();
		
		// Expects {"info": int, "response": {"documents": [...], "num_found": int}}; a missing key
		// or wrong type throws JSONException, which onPostExecute turns into the server error
		// text.
		JSONObject jsonObject = new JSONObject(response);
		
		int info = jsonObject.getInt("info");
		System.out.println("info --------------- > " + info);

		JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");
		
		JSONArray jsonArrayDocuments = jsonObjectResponse.getJSONArray("documents");
		
		// num_found is the total on the server, while documents holds only this page, so the two
		// can differ; the total drives the title and the paging check.
		search_result_count = jsonObjectResponse.getInt("num_found");	
		System.out.println("counts ------------------- > " + search_result_count);
		System.out.println("jsonArrayDocuments Details --------------- > " + jsonArrayDocuments.length());
		
		// Each document must hold all seven string fields; a single missing field throws and stops
		// the parse.
		for (int i = 0; i < jsonArrayDocuments.length(); i++) {
			String type = jsonArrayDocuments.getJSONObject(i).getString("type").toString();
			String name = jsonArrayDocuments.getJSONObject(i).getString("name").toString();
			String subject = jsonArrayDocuments.getJSONObject(i).getString("subject").toString();
			String twoliner = jsonArrayDocuments.getJSONObject(i).getString("two_liner").toString();
			String date = jsonArrayDocuments.getJSONObject(i).getString("modified_timestamp").toString();
			String extension = jsonArrayDocuments.getJSONObject(i).getString("extension").toString();
			String id = jsonArrayDocuments.getJSONObject(i).getString("id").toString();

			//Constructor must be in same order
			SearchResultRowItem item = new SearchResultRowItem(type, name, subject,	twoliner, date, extension, id);
			// Rows are added in response order, which becomes the list order.
			searchResultRowItems.add(item);
		}

	}

	// Background Async Task to search for keywords
	private class FindItSearch extends AsyncTask<String, Void,String> 
	{
		// Before starting background thread Show Progress Bar Dialog
		@Override
		protected void onPreExecute() 
		{
			// Runs on the UI thread before doInBackground, so the progress layout is visible while
			// the request is out.
			super.onPreExecute();
			// Show progress bar
			linearLayoutShowProgress.setVisibility(View.VISIBLE);
			
			// Clearing the array before populating more items
			searchResultRowItems.clear();		

		}

		// Sending the search request to server
		protected String doInBackground(String... args) 
		{				
			String content = null;
			try {


				// args[0] is the URL built by getRequest and args[1] the access token.
				System.out.println("Request URL ----------- >" + args[0] );
				
				// Any failure is caught and logged, so the task returns null and onPostExecute
				// then shows an error in place of the progress bar.
				content = CustomHttpClient.executeHttpGet(args[0],args[1]);
				
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
				System.out.println("NotFoundException----------> "+ e);
			}  catch (Exception e) {
				e.printStackTrace();
				System.out.println("Exception----------> "+ e);
			}


			// Return the response from server
			System.out.println("Search response----------- >" + content);
			return content;

		}

		// Processing response
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);

			// A null result means the HTTP call threw in doInBackground; the else branch hides the
			// spinner and shows the server error text.
			if(result!=null)
			{
				try {
					// Removing progress dialog
					linearLayoutShowProgress.setVisibility(View.INVISIBLE);

					// Parsing search result JSON
					parseSearchResultJSON(result);
					
					// Hands the raw response and the total hit count to the shared paging
					// datasource the base class reads.
					datasource = Datasource.getInstance(result, search_result_count, 0);
					
					// Inflating footer view
					LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					// On older Android versions a ListView accepts footers only if one was added
					// before its adapter was set. The footer is therefore added, the adapter
					// bound, and the footer removed again, so onScroll can add it back while the
					// next page loads.
					footerView = inflater.inflate(R.layout.footer, null, false);
					
					//Adding footer to ListView
					getListView().addFooterView(footerView, null, false);
					
					
					// Creating search result list adapter
					SearchResultListAdapater adapter = new SearchResultListAdapater(
							getApplicationContext(), R.layout.listview_content_search_result, searchResultRowItems);
					
					setListAdapter(adapter);
					
					// Removing the footer from ListView
					getListView().removeFooterView(footerView);
					
					// For example, 42 hits gives "42 " followed by the files-found string.
					String title = search_result_count+ " " +resources.getString(R.string.activity_files_found);
					
					// Setting custom action menu layout
					FindItActionBarSetting.setActionBar(getResources(),
							getSupportActionBar(), R.drawable.backbutton,
							R.color.color_gray, title,
							getLayoutInflater(), true);
					
					// Instantiating the ScrollListener
					getListView().setOnScrollListener(new AbsListView.OnScrollListener(){
						
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
						}

						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
							// Load the next page only when there are more than 30 results
							if(search_result_count>30 && load(firstVisibleItem, visibleItemCount, totalItemCount))
							{ 
								// Sets the inherited loading flag, shows the footer and starts
								// LoadNextPage with the same URL and token; paging is tried only
								// when there are more than 30 hits in total.
								loading = true;
				
								// Adding footer to ListView
								getListView().addFooterView(footerView, null, false);
								
								//Calling LoadNextPage
								new LoadNextPage().execute(request,token);
							}
							
						}});

				} catch (JSONException e) {
					e.printStackTrace();
					System.out.println("FindItSearch - JSONException--------------- > " + e);
					// On bad JSON the progress layout is shown again, with the spinner hidden and
					// the server error text in place of the list.
					linearLayoutShowProgress.setVisibility(View.VISIBLE);
					progressBarLoading.setVisibility(View.GONE);
					textViewLoading.setText(R.string.error_server);
				}

			}
			else
			{
				progressBarLoading.setVisibility(View.GONE);
				textViewLoading.setText(R.string.error_server);
			}
 
		}
	}

	@Override
	public void onClick(View v) {

		// performing add search by people
		if (v.equals(buttonSearchByPeople) ){

			Intent intent = new Intent(getApplicationContext(), SearchByFragmentActivity.class);
			String search_request = null;
			try {
				search_request = getRequest();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
			
			// Setting request URI
			if (search_request.contains("/search"))
			{
				// Rebuilds the URL from the shared map and points it at the contacts endpoint, so
				// domain/search?search=+a becomes domain/contacts?search=+a; String.replace
				// changes every "/search" in the string.
				search_request = search_request.replace("/search", "/contacts");
			}
			
			System.out.println("request passed in search by People >>>>> " + request);
			// The people screen gets the contacts URL under "search-request" and the plain search
			// URL under "request"; all three buttons send search-flag 2.
			intent.putExtra("search-request", search_request);
			// The search-by codes tell the next screen which filter is being
			// added.
			intent.putExtra("search-by", AppConstants.SEARCH_BY_PERSON);
			intent.putExtra("search-flag", 2);
			
			// Passing extra data for using while not listing search results after doing add search
			intent.putExtra("request", request);
			intent.putExtra("search-keyword", search_keyword);
			startActivity(intent);
			
			// Tints the button at once; getRequest also tints it whenever a person option is in
			// the map.
			buttonSearchByPeople.setBackgroundColor(resources.getColor(R.color.color_light_green));	
			
		}
		
		// Performing add search by time
		if (v.equals(buttonSearchByTime) ){

			Intent intent = new Intent(getApplicationContext(), SearchByTimeFragmentActivity.class);
			String search_request = null ;
			try {
				search_request = getRequest();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}	
			
			// Setting request URI
			if (search_request.contains("/search"))
			{
				// Same rewrite as for people but to the dates endpoint, and here the rewritten URL
				// is passed under "request".
				search_request = search_request.replace("/search", "/dates");
			}
			
			System.out.println("request passed in search by time >>>>> " + request);
			intent.putExtra("request", search_request);
			intent.putExtra("search-by", AppConstants.SEARCH_BY_TIME);
			intent.putExtra("search-flag", 2);
			intent.putExtra("search-keyword", search_keyword);
			startActivity(intent);
			
			buttonSearchByTime.setBackgroundColor(resources.getColor(R.color.color_light_blue));	
		}
		
		// Performing add search by type
		if (v.equals(buttonSearchByType)) {

			// The type filter opens the same screen as people and passes the current search URL
			// unchanged.
			Intent intent = new Intent(getApplicationContext(), SearchByFragmentActivity.class);
					
			System.out.println("request passed in search by type >>>>> " + request);
			intent.putExtra("request", request);
			intent.putExtra("search-by", AppConstants.SEARCH_BY_TYPE);
			intent.putExtra("search-flag", 2);
			intent.putExtra("search-keyword", search_keyword);
			startActivity(intent);
			
			buttonSearchByType.setBackgroundColor(resources.getColor(R.color.color_light_orange));	
		}

	}

	

	public String getRequest() throws  UnsupportedEncodingException
	{

		boolean b_key = false;
		boolean b_person = false;
		boolean b_time = false;
		boolean b_type = false;
		String tokenizer = null;
		String search_key = "";
		
		// Starts from the domain resource plus /search; with an empty map the loop never runs and
		// the URL has no query string.
		String request = getResources().getString(R.string.findit_domain);
		
		// if 0 search options
		request = request.concat("/search");
		
		System.out
				.println("getRequest hashMapSearchOptions size >>>> " + AppConstants.hashMapSearchOptions.size());

		// Each pass adds "?" on the first pass and "&" after that, then at most one parameter,
		// checked in the fixed order keyword, person, time, type; the b_ flags keep any option
		// from being added twice. For example, {search-keyword="a,b", search-type="pdf"} gives
		// "?search=+a+b" on pass 0 and "&type=pdf" on pass 1.
		for (int i = 0; i < AppConstants.hashMapSearchOptions.size(); i++) {

			if (i == 0) {
				request = request.concat("?");
			}
			
			if (i > 0) {
				request = request.concat("&");
			}
			
			
			
			if (b_key == false && AppConstants.hashMapSearchOptions.get("search-keyword") != null)
			{
				
				tokenizer= AppConstants.hashMapSearchOptions.get("search-keyword");
				// For Multiple search keywords
				System.out.println("string tokenizer >>>>>>>>>>> " + tokenizer);

				// Each comma-separated keyword is appended after a space, so "a,b" becomes " a b"
				// with a leading space, and URLEncoder turns the spaces into "+".
				for (String keyword : tokenizer.split(","))
				{
						search_key += " ".concat(keyword);
					
				}

				request = request.concat("search=").concat(URLEncoder.encode(search_key,"UTF-8"));
				b_key = true;
			}
	
			// Performing search URL
			else if (b_person == false && AppConstants.hashMapSearchOptions.get("search-person") != null) 
			{
				// The person is URL-encoded like the keyword; the type is one of the fixed
				// searching_types words.
				request = request.concat("email_addresses=").concat(URLEncoder.encode(AppConstants.hashMapSearchOptions.get("search-person"),"UTF-8"));
				// Besides building the URL, each option found tints its filter button to mark it
				// as active.
				b_person = true;
			
				buttonSearchByPeople.setBackgroundColor(resources.getColor(R.color.color_light_green));
			}
			
			else if (b_time == false && AppConstants.hashMapSearchOptions.get("search-time") != null) 
			{
				tokenizer= AppConstants.hashMapSearchOptions.get("search-time");
				// Start and end date separated by a comma
				System.out.println("string tokenizer >>>>>>>>>>> " + tokenizer);

				// The time option holds a start and an end date joined by a comma; the first two
				// pieces become start_date and end_date, so "d1,d2" gives
				// start_date=d1&end_date=d2, appended without URL encoding.
				ArrayList<String> search_time = new ArrayList<String>(3);
				for (String date : tokenizer.split(","))
				{
					search_time.add(date);
				}
				
				request = request.concat("start_date=").concat(search_time.get(0)).concat("&end_date=").concat(search_time.get(1));
				b_time = true;
				
				buttonSearchByTime.setBackgroundColor(resources.getColor(R.color.color_light_blue));
			} 
			
			else if (b_type == false && AppConstants.hashMapSearchOptions.get("search-type") != null) 
			{
				// The type value is appended as it is, without URL encoding.
				request = request.concat("type=").concat(AppConstants.hashMapSearchOptions.get("search-type"));
				b_type = true;
				
				buttonSearchByType.setBackgroundColor(resources.getColor(R.color.color_light_orange));	
			}

		}
		return request;
	}

	@Override
	public void onBackPressed() {
		// Performs the same reset and return to home as the action bar home item.
		super.onBackPressed();

		// Go back to the home screen
		Intent intent = new Intent(this, HomeFragmentActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("sign-up-flag", 0);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

		// Empty Search options map
		AppConstants.hashMapSearchOptions.clear();
		AppConstants.SEARCH_KEYWORDS.clear();

		finish();
	}

	//Tracking FlurryAgent
    @Override
    protected void onStart() {
    		// Pairs with onEndSession in onStop, so a Flurry session spans the time the screen is
    		// started.
    		super.onStart();
    		
    		//For Flurry Agent
    	    FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
    			
    	}

    //Tracking FlurryAgent
    @Override
    protected void onStop() {
    		super.onStop();
    		
    		//For Flurry Agent
    		FlurryAgent.onEndSession(this);
    	}

    	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    		super.onListItemClick(l, v, position, id);


    		// The adapter is the SearchResultListAdapater bound in onPostExecute; position indexes
    		// its rows, and the row's id goes to the display screen as "email-id".
    		SearchResultListAdapater resultListAdapater = (SearchResultListAdapater)this.getListAdapter();
    		Intent intent = new Intent(getApplicationContext(), EmailDisplayFragmentActivity.class);
    		String emailId = resultListAdapater.getItem(position).getId();
    		
    		intent.putExtra("email-id", emailId);
    		
    		// The display screen's title joins the row's name and subject as "name - subject".
    		String title = resultListAdapater.getItem(position).getName() + " - " +
    				resultListAdapater.getItem(position).getSubject();
    		
    		intent.putExtra("title", title);
    		
    		startActivity(intent);
    	}
}
