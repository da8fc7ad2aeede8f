package com.symerix.client.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.symerix.client.adapters.ModelTimeRowItem;
import com.symerix.client.adapters.SearchByTimeAdapter;
import com.symerix.client.constants.AppConstants;
import com.symerix.client.http.CustomHttpClient;
import com.symerix.client.validations.ValidationsActivity;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchByTimeFragmentActivity extends SherlockFragmentActivity 
									  implements View.OnClickListener{
	ListView listView;
	
	Button buttonSearchByTimeFindIt, buttonAllTime, button7Days, button30days;
	
	LinearLayout linearLayoutShowProgress;
	
	SearchByTimeAdapter searchByTimeAdapter;
	ArrayList<ModelTimeRowItem> arrayListTimeItems = new ArrayList<ModelTimeRowItem>();
	
	SharedPreferences preferences;
	SharedPreferences.Editor pref_editor;
	String request;
	
	public static String date_type;
	
	View.OnTouchListener onTouchListener;
	
	String startDate = null;
	String endDate = null;
	int total_count;
	Bundle bundle;
	int search_flag;
	
	int search_by;
	String search_keyword;
	String token;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		
		FindItActionBarSetting.setActionBar(getResources(), getSupportActionBar(), R.drawable.backbutton,
				R.color.color_blue, R.string.activity_s_by_time_range, getLayoutInflater(), false);
		
		setContentView(R.layout.activity_search_by_time_fragment);
		
		buttonSearchByTimeFindIt = (Button)findViewById(R.id.buttonSearchByTimeFindIt);
		buttonAllTime = (Button)findViewById(R.id.buttonAllTime);
		button7Days = (Button)findViewById(R.id.button7Days);
		button30days = (Button)findViewById(R.id.button30Days);
		
		listView = (ListView) findViewById(R.id.listViewSearchByTimeResult);
		linearLayoutShowProgress = (LinearLayout) findViewById(R.id.linearLayoutProgress);
		
		preferences = getSharedPreferences(getResources().getString(R.string.pref_find_it), MODE_PRIVATE);
		token = preferences.getString("access_token", "");
		
		bundle = getIntent().getExtras();
		
		search_keyword = bundle.getString("search-keyword");
		
		request = bundle.getString("request");
		search_by = bundle.getInt("search-by");
		
		search_flag = bundle.getInt("search-flag");
		
		if(ValidationsActivity.isNetworkAvailable(getApplicationContext()))
			new FindItSearchByDate().execute(request, token);
		
		buttonSearchByTimeFindIt.setOnClickListener(this);
		buttonAllTime.setOnClickListener(this);
		button7Days.setOnClickListener(this);
		button30days.setOnClickListener(this);
		
		if(AppConstants.hashMapSearchOptions.get("search-time") != null)
		{
			String tokenizer = AppConstants.hashMapSearchOptions.get("search-time");
			
			System.out.println("string tokenizer >>>>>>>>>>> " + tokenizer);
			
			ArrayList<String> search_time = new ArrayList<String>(3);
			
			// Relies on the "start,end,type" format written by this screen. get(2) throws if fewer
			// than three fields are present.
			for (String token: tokenizer.split(",")) 
				search_time.add(token);
			
			if(search_time.get(2).equals("ALL TIME"))
			{
				buttonAllTime.setBackgroundColor(getResources().getColor(R.color.color_search_blue));
				buttonAllTime.setTextColor(getResources().getColor(android.R.color.white));
				
				button7Days.setBackgroundColor(getResources().getColor(android.R.color.white));
				button7Days.setTextColor(getResources().getColor(android.R.color.black));
				
				button30days.setBackgroundColor(getResources().getColor(android.R.color.white));
				button30days.setTextColor(getResources().getColor(android.R.color.black));
			}
			if(search_time.get(2).equals("7 DAYS"))
			{
				button7Days.setBackgroundColor(getResources().getColor(R.color.color_search_blue));
				button7Days.setTextColor(getResources().getColor(android.R.color.white));
				
				buttonAllTime.setBackgroundColor(getResources().getColor(android.R.color.white));
				buttonAllTime.setTextColor(getResources().getColor(android.R.color.black));
				
				button30days.setBackgroundColor(getResources().getColor(android.R.color.white));
				button30days.setTextColor(getResources().getColor(android.R.color.black));
			}
			if(search_time.get(2).equals("30 DAYS"))
			{
				button30days.setBackgroundColor(getResources().getColor(R.color.color_search_blue));
				button30days.setTextColor(getResources().getColor(android.R.color.white));
				
				buttonAllTime.setBackgroundColor(getResources().getColor(android.R.color.white));
				buttonAllTime.setTextColor(getResources().getColor(android.R.color.black));
				
				button7Days.setBackgroundColor(getResources().getColor(android.R.color.white));
				button7Days.setTextColor(getResources().getColor(android.R.color.black));
			}
			// SELECTION means rows were picked by hand, so none of the preset buttons is
			// highlighted.
			if(search_time.get(2).equals("SELECTION"))
			{
				button30days.setBackgroundColor(getResources().getColor(android.R.color.white));
				button30days.setTextColor(getResources().getColor(android.R.color.black));
				
				buttonAllTime.setBackgroundColor(getResources().getColor(android.R.color.white));
				buttonAllTime.setTextColor(getResources().getColor(android.R.color.black));
				
				button7Days.setBackgroundColor(getResources().getColor(android.R.color.white));
				button7Days.setTextColor(getResources().getColor(android.R.color.black));
			}
		}
		else
		{
			// With no stored range, ALL TIME is the default, and date_type is set so the search
			// handler can match on it.
			buttonAllTime.setBackgroundColor(getResources().getColor(R.color.color_search_blue));
			buttonAllTime.setTextColor(getResources().getColor(android.R.color.white));
			date_type = "ALL TIME";
		}
		
		//make all buttons unclickable
		buttonSearchByTimeFindIt.setClickable(false);
		buttonAllTime.setClickable(false);
		button7Days.setClickable(false);
		button30days.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(buttonSearchByTimeFindIt))
		{
			// The adapter reports whether any row was picked by hand. When it was, the range is
			// rebuilt from the selected rows and replaces any preset range stored in the search
			// options.
			if(searchByTimeAdapter.isClick())
			{
				// Each entry matches the row at the same index in arrayListTimeItems. A value of 1
				// marks a selected row, which keeps the indexes used below valid.
				int [] intArraySelectedItems = searchByTimeAdapter.getSelectedItems();
				
				int countOfSelection = 0;
				int yearChecker = 0;
				
				//Calculate no of selections
				for(int i=0; i<intArraySelectedItems.length; i++)
				{
					if(intArraySelectedItems[i] == 1)
					{
						countOfSelection = countOfSelection + 1;
					}
				}
				
				for(int i=0; i<intArraySelectedItems.length; i++)
				{
					if(intArraySelectedItems[i] == 1)
					{
						date_type = "SELECTION";
						
						// Reads the year from the first four characters of the row's timestamp, so
						// a timestamp shorter than four characters or with a non-numeric prefix
						// throws here. Rows are handled in list order, and only a year greater
						// than any seen so far sets the end of the range.
						int year = Integer.parseInt(arrayListTimeItems.get(i).getActualDate().substring(0, 4));
						System.out.println("year in check >>>>>>>>>>>>> " + year);
						
						if(year > yearChecker)
						{
							yearChecker = year;
							System.out.println("year  > yearChecker");
							
							// Row 0 is the top of the list. Selecting it stretches the range from
							// that row's date to today, so the newest bucket covers everything up
							// to the current day.
							if(i == 0)
							{
								System.out.println("i == 0");
								
								Calendar c = Calendar.getInstance();
								System.out.println("Current time => " + c.getTime());
							
								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
								String formattedDate = df.format(c.getTime());
								System.out.println("Current date >>>>>>>>>>>> " + formattedDate);
								
								endDate = formattedDate;
								startDate = arrayListTimeItems.get(i).getActualDate().substring(0, 10);
							}
							else if(countOfSelection == 1)
							{
								System.out.println("else if(countOfSelection == 1");
								System.out.println("actual date >>>> " + arrayListTimeItems.get(i).getActualDate());
								
								String actual_year = arrayListTimeItems.get(i).getActualDate().substring(0, 4);
								
								endDate = actual_year + "-12-31";
								startDate = actual_year + "-01-01";
							}
							else
							{
								System.out.println("else i == 0");
								System.out.println("actual date >>>> " + arrayListTimeItems.get(i).getActualDate());
								
								endDate = arrayListTimeItems.get(i).getActualDate().substring(0, 4);
								endDate = endDate + "-12-31";
								
								startDate = arrayListTimeItems.get(arrayListTimeItems.size()-1).getActualDate().substring(0, 10);
							}
						}
						else
						{
							System.out.println("else year  > yearChecker");
							startDate = arrayListTimeItems.get(i).getActualDate().substring(0, 10);
						}
					}
				}
				
				System.out.println("**********************************************v.equals(buttonSearchByTimeFindIt)**********************************");
				System.out.println("Time search startDate >>>>>> " + startDate + " endDate >>>>>>> " + endDate);
				System.out.println("date type >>>>> " + date_type);
				// Stored as "start,end,type". onCreate splits on commas and reads the third field
				// to restore the highlighted button.
				AppConstants.hashMapSearchOptions.put("search-time", startDate + ","
						+ endDate + "," + date_type);
			}
			
			//For ALL TIME
			if(AppConstants.hashMapSearchOptions.get("search-time") == null)
			{
				Calendar c = Calendar.getInstance();
				System.out.println("Current time => " + c.getTime());
		      
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String formattedDate = df.format(c.getTime());
				System.out.println("Current date >>>>>>>>>>>> " + formattedDate);
				
				endDate = formattedDate;
				// With no year rows the range starts today.
				startDate = arrayListTimeItems.isEmpty() ? endDate : arrayListTimeItems.get(arrayListTimeItems.size()-1).getActualDate().substring(0, 10);
			
				System.out.println("date type >>>>> " + date_type);
				System.out.println("**********************************************v.equals(buttonSearchByTimeFindIt)**********************************");
				
				//No stored time range for all time
				if(date_type.equals("ALL TIME"))
				{
					if(AppConstants.hashMapSearchOptions.get("search-time") != null)
						AppConstants.hashMapSearchOptions.remove("search-time");
				}
				else
				{
					AppConstants.hashMapSearchOptions.put("search-time", startDate + "," 
							+ endDate + "," + date_type);
				}
			}
			
			String request_by_time = null;
			
			// Flag 1 starts a new search on the domain's /search endpoint. Flag 2 appends the
			// range to the request this screen was opened with. Any other flag leaves the request
			// null.
			if(search_flag == 1)
				request_by_time = this.getResources().getString(R.string.findit_domain) + "/search" 
									+ "?start_date=" + startDate + "&end_date=" + endDate;
			else if(search_flag ==2)
				request_by_time = request + "&start_date=" + startDate 
					+ "&end_date=" + endDate;
			
			Intent intent_by_time = new Intent(this, SearchResultFragmentActivity.class);			
			intent_by_time.putExtra("request", request_by_time);
			intent_by_time.putExtra("search-keyword", search_keyword);
			intent_by_time.putExtra("search-by", AppConstants.SEARCH_BY_TIME);
			startActivity(intent_by_time);
			finish();
		}
		else if(v.equals(buttonAllTime))
		{
			//Intialize date_type
			AppConstants.click = false;
			searchByTimeAdapter.setClicks();
			
			buttonAllTime.setBackgroundColor(getResources().getColor(R.color.color_search_blue));
			buttonAllTime.setTextColor(getResources().getColor(android.R.color.white));
			
			button7Days.setBackgroundColor(getResources().getColor(android.R.color.white));
			button7Days.setTextColor(getResources().getColor(android.R.color.black));
			
			button30days.setBackgroundColor(getResources().getColor(android.R.color.white));
			button30days.setTextColor(getResources().getColor(android.R.color.black));
			
			if(AppConstants.hashMapSearchOptions.get("search-time") != null)
				AppConstants.hashMapSearchOptions.remove("search-time");
			
			date_type = "ALL TIME";
		}
		else if(v.equals(button7Days))
		{
			//Initialize date_type
			AppConstants.click = false;
			searchByTimeAdapter.setClicks();
			
			button7Days.setBackgroundColor(getResources().getColor(R.color.color_search_blue));
			button7Days.setTextColor(getResources().getColor(android.R.color.white));
			
			buttonAllTime.setBackgroundColor(getResources().getColor(android.R.color.white));
			buttonAllTime.setTextColor(getResources().getColor(android.R.color.black));
			
			button30days.setBackgroundColor(getResources().getColor(android.R.color.white));
			button30days.setTextColor(getResources().getColor(android.R.color.black));
			
			date_type = "7 DAYS";
			getLastDays(7);
		}
		else if(v.equals(button30days))
		{
			//Initialize date_type
			AppConstants.click = false;
			searchByTimeAdapter.setClicks();
			
			button30days.setBackgroundColor(getResources().getColor(R.color.color_search_blue));
			button30days.setTextColor(getResources().getColor(android.R.color.white));		
			
			buttonAllTime.setBackgroundColor(getResources().getColor(android.R.color.white));
			buttonAllTime.setTextColor(getResources().getColor(android.R.color.black));
			
			button7Days.setBackgroundColor(getResources().getColor(android.R.color.white));
			button7Days.setTextColor(getResources().getColor(android.R.color.black));
			
			date_type = "30 DAYS";
			getLastDays(30);
		}
	}
	
	private void getLastDays(int daysCount)
	 {
		 	Calendar calendar = Calendar.getInstance();
		 	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		 	System.out.println("Current time => " + calendar.getTime());
			
		 	String formattedDate = df.format(calendar.getTime());
			System.out.println("End date >>>>>>>>>>>> " + formattedDate);
			
			endDate = formattedDate;
		 	
			// Goes back daysCount days from today, and Calendar rolls over across month and year
			// ends. For example, 7 days before 2014-01-03 is 2013-12-27.
			calendar.add(Calendar.DAY_OF_YEAR, -daysCount);
			System.out.println(daysCount + " days ago:" + calendar.getTime().toString());
			
			formattedDate = df.format(calendar.getTime());
			System.out.println("Start date >>>>>>>>>>>> " + formattedDate);
			
			startDate = formattedDate;
			
			System.out.println("date type >>>>> " + date_type);
			System.out.println("**********************************************getLastDays**********************************");
			
			// The preset range is stored right away, so the search button finds a non-null
			// "search-time" and skips the ALL TIME fallback.
			AppConstants.hashMapSearchOptions.put("search-time", startDate + ","
					+ endDate + "," + date_type);
	 }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked
            	if(search_flag == 1)
            		finish();
            	else if(search_flag == 2)
            	{
            		// From results (flag 2), Home reopens the results screen with an empty request
            		// instead of just closing.
            		Intent intent_by_time = new Intent(this, SearchResultFragmentActivity.class);			
    				intent_by_time.putExtra("request", "");
    				intent_by_time.putExtra("search-keyword", search_keyword);
    				intent_by_time.putExtra("search-by", AppConstants.SEARCH_BY_TIME);
    				startActivity(intent_by_time);
    				finish();
            	}
                return true;
            default :	
            	return super.onOptionsItemSelected(item);
            	
        }
    }
	
	/**
	 * Loads the date buckets off the UI thread. The buttons are disabled in onPreExecute and only
	 * re-enabled after a successful parse.
	 */
	private class FindItSearchByDate extends AsyncTask<String, Void, String>{		
		String result = null;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			linearLayoutShowProgress.setVisibility(View.VISIBLE);
			buttonSearchByTimeFindIt.setClickable(false);
			button30days.setClickable(false);
			button7Days.setClickable(false);
			buttonAllTime.setClickable(false);
		}
		
		@Override
		protected String doInBackground(String ...params) {
			System.out.println("Time request >>>>>>>>>>>>> " + params[0]);
			try {
				// Any failure is printed and leaves result null; onPostExecute then shows an error
				// and keeps the buttons disabled.
				result = CustomHttpClient.executeHttpGet(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			System.out.println("Response from FindItSearchByDate >>>>>>>>>>>>> " + result);
			
			return result;
		}
	
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			linearLayoutShowProgress.setVisibility(View.INVISIBLE);
			
			if(result == null) {
				Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_SHORT).show();
				return;
			}
			
			try {
				// The list is cleared before parsing, so a reload never duplicates rows.
				arrayListTimeItems.clear();
				
				parseJSON(result);
				
				searchByTimeAdapter = new SearchByTimeAdapter(arrayListTimeItems, total_count, getApplicationContext(),
						getLayoutInflater(), onTouchListener, SearchByTimeFragmentActivity.this);
				
				listView.setAdapter(searchByTimeAdapter);
				
				//Set time range Buttons clickable
				buttonSearchByTimeFindIt.setClickable(true);
				button30days.setClickable(true);
				button7Days.setClickable(true);
				buttonAllTime.setClickable(true);
				
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void parseJSON(String result) throws JSONException {
		if(result != null)
		{
			JSONObject jsonDateResponse = new JSONObject(result);
			
			// Expects an object with a "response" array whose items carry "count" and "timestamp".
			// A missing key throws JSONException.
			JSONArray jsonArrayDateResponse = jsonDateResponse.getJSONArray("response");
			
			int count, i;
			total_count = 0;
			String actual_date , year;
			ModelTimeRowItem modelTimeRowItem;
			
			for (i = 0; i < jsonArrayDateResponse.length(); i++) {
				
				count = jsonArrayDateResponse.getJSONObject(i).getInt("count");
				actual_date = jsonArrayDateResponse.getJSONObject(i).getString("timestamp").toString();
				System.out.println("Actual date >>>>>>>>>>>>>> " + actual_date);
				// Timestamps must start with a four-character year, and the search code later cuts
				// out the first ten characters as yyyy-MM-dd.
				year = actual_date.substring(0, 4);
				
				modelTimeRowItem = new ModelTimeRowItem(count, year, actual_date);
				
				arrayListTimeItems.add(modelTimeRowItem);
			}
			
			// total_count ends up as the largest single count, not the sum. It is reset to 0 on
			// each parse, and the adapter probably uses it to scale its bars.
			for(i=0; i<arrayListTimeItems.size(); i++)
			{
				if(arrayListTimeItems.get(i).getCount() > total_count)
					total_count = arrayListTimeItems.get(i).getCount();
			}
		}
	}

	public static class ViewHolder {
		public TextView textViewYear, textViewCount;
		public ProgressBar progressBarCount;
	}
		
	@Override
	public void onBackPressed() {
		if(search_flag == 1)
    		finish();
    	else if(search_flag == 2)
    	{
    		// Back behaves like Home. For flag 2 it reopens the results screen, and
    		// super.onBackPressed still runs afterwards.
    		Intent intent_by_time = new Intent(this, SearchResultFragmentActivity.class);			
			intent_by_time.putExtra("request", "");
			intent_by_time.putExtra("search-keyword", search_keyword);
			intent_by_time.putExtra("search-by", AppConstants.SEARCH_BY_TIME);
			startActivity(intent_by_time);
			finish();
    	}
		super.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is tied to onStart and onStop so each visible period counts as one
		// session.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
