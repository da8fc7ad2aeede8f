/*
 * Lists the search filters held in the shared AppConstants.hashMapSearchOptions map and lets the
 * user add a keyword, then reopens SearchResultFragmentActivity with a rebuilt request. onCreate
 * reads the request and keyword from the intent extras. onClick appends the typed text both to the
 * map's comma-separated "search-keyword" entry and to the request's search parameter.
 * getArrayListSearchKeysForList rebuilds one shared list from the map each time an adapter is
 * created. Home, back and add each start the results screen with the request, the keyword and
 * SEARCH_BY_NORMAL, then finish this screen.
 */
package com.symerix.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.symerix.client.adapters.EditSearchAdapter;
import com.symerix.client.adapters.ModelSearchItems;
import com.symerix.client.constants.AppConstants;
import com.flurry.android.FlurryAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class EditSearchFragmentActivity extends SherlockFragmentActivity implements View.OnClickListener{

	/**
	 * One list instance is reused: getArrayListSearchKeysForList clears and refills it, so each
	 * adapter built from it sees the latest contents.
	 */
	ArrayList<ModelSearchItems> arrayListSearchKeysForList = new ArrayList<ModelSearchItems>();

	ListView listView;
	EditText etSearch;
	Button btnAddKeyWord;

	Bundle bundle;
	String request;
	String search_keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FindItActionBarSetting.setActionBar(getResources(), getSupportActionBar(), R.drawable.backbutton, R.color.color_gray, R.string.activity_edit_search, getLayoutInflater(),false);

		setContentView(R.layout.activity_edit_search);

		listView = (ListView) findViewById(R.id.listViewEditSearchItems);
		etSearch = (EditText) findViewById(R.id.editTextEditSearch);
		btnAddKeyWord = (Button) findViewById(R.id.buttonEditSearcgFindIt);

		// Both extras must be non-null, since onClick and the exit paths call methods on request
		// and search_keyword without checks.
		bundle = getIntent().getExtras();
		request = bundle.getString("request");
		search_keyword = bundle.getString("search-keyword");

		System.out.println("Request passed from SearchResultFragmentActivity>>>>>>" + request + ", search keywords >>>>>" + search_keyword);

		btnAddKeyWord.setOnClickListener(this);

		EditSearchAdapter editSearchAdapter = new EditSearchAdapter(getApplicationContext(), R.layout.listview_content_edit_search, getArrayListSearchKeysForList());
		listView.setAdapter(editSearchAdapter);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this,SearchResultFragmentActivity.class);
			intent.putExtra("request", request);
			intent.putExtra("search-keyword", search_keyword);
			// Every return path passes SEARCH_BY_NORMAL, so keep these three places in step.
			intent.putExtra("search-by", AppConstants.SEARCH_BY_NORMAL);

			startActivity(intent);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void onClick(View v) {

		if (v.equals(btnAddKeyWord)) {

			String edittext_search_keyword = etSearch.getText().toString();

			// Blank input leaves the map and the list untouched, but the request is still rebuilt
			// and the results screen reopened below.
			if(!edittext_search_keyword.equals("")){

				arrayListSearchKeysForList.clear();

				if(AppConstants.hashMapSearchOptions.get("search-keyword") != null){

					String key_already_stored = AppConstants.hashMapSearchOptions.get("search-keyword");			

					// Keywords accumulate comma-separated: stored "cat" plus typed "dog" gives
					// "cat,dog", which getArrayListSearchKeysForList splits back into two list
					// rows.
					String value = key_already_stored+","+edittext_search_keyword;		
					AppConstants.hashMapSearchOptions.put("search-keyword", value);
				}else{
					AppConstants.hashMapSearchOptions.put("search-keyword", edittext_search_keyword);
				}

				EditSearchAdapter editSearchAdapter = new EditSearchAdapter(getApplicationContext(), R.layout.listview_content_edit_search, getArrayListSearchKeysForList());
				listView.setAdapter(editSearchAdapter);

				etSearch.setText("");
			}

			Intent intent = new Intent(this,SearchResultFragmentActivity.class);

			//Logic to modify the request and search_keyword and then pass it to the new intent
			if(!search_keyword.equals("") && request.contains(search_keyword)){

				String first = request.substring(0,request.indexOf("search=")+"search=".length());
				String second = request.substring(request.indexOf(search_keyword, first.length()) + search_keyword.length(), request.length());

				System.out.println("first >>>> "+first);
				System.out.println("second >>>> "+second);

				search_keyword = search_keyword+" "+edittext_search_keyword;

				try {
					first = first.trim()+URLEncoder.encode(search_keyword,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				request = first + second;

			}else if(request.contains("search=")){

				String first = request.substring(0,request.indexOf("search=")+"search=".length());
				String second = request.substring(request.indexOf("search=")+"search=".length(),request.length());

				System.out.println("first >>>> "+first);
				System.out.println("second >>>> "+second);

				// The stored value begins with an encoded space ("+"), which separates it from the
				// added keyword.
				try {
					first = first+URLEncoder.encode(edittext_search_keyword,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				request = first + second;

			}else{
				// If there is no search parameter, one is appended with the encoded text.
				try {
					// Uses "&" when a query string already exists and "?" otherwise, so "/items"
					// with "dog" gives "/items?search=dog".
					request = request + (request.contains("?") ? "&" : "?") + "search="+URLEncoder.encode(edittext_search_keyword,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			intent.putExtra("request", request);
			intent.putExtra("search-keyword", search_keyword);
			intent.putExtra("search-by", AppConstants.SEARCH_BY_NORMAL);

			startActivity(intent);
			finish();
			
		}

	}
	/**
	 * Rebuilds the shared list in a fixed order: each non-empty keyword token first, then person,
	 * time and type if present in the map. Empty tokens from repeated commas are skipped, so
	 * "cat,,dog" yields two rows.
	 */
	public ArrayList<ModelSearchItems> getArrayListSearchKeysForList(){

		arrayListSearchKeysForList.clear();

		if(AppConstants.hashMapSearchOptions.get("search-keyword") != null){

			String string_tokenizer_delimeters = ",";
			String string = AppConstants.hashMapSearchOptions.get("search-keyword");
			System.out.println("string tokenizer >>>>>>>>>>> " + string);
			String type = "search-keyword";

			if(!string.equals("")){
				for (String value : string.split(string_tokenizer_delimeters)) {

					ModelSearchItems modelSearchItems = new ModelSearchItems(type, value);
					if(!value.equals("")){
						arrayListSearchKeysForList.add(modelSearchItems);
					}
				}	
			}
		}

		if(AppConstants.hashMapSearchOptions.get("search-person") != null){

			String type = "search-person";
			String value = AppConstants.hashMapSearchOptions.get("search-person");			
			ModelSearchItems modelSearchItems = new ModelSearchItems(type, value);
			arrayListSearchKeysForList.add(modelSearchItems);
		}

		if(AppConstants.hashMapSearchOptions.get("search-time") != null){

			String string_tokenizer_delimeters = ",";
			String string = AppConstants.hashMapSearchOptions.get("search-time");
			System.out.println("string tokenizer >>>>>>>>>>> " + string);
			String type = "search-time";

			ArrayList<String> temp = new ArrayList<String>(3);

			for (String token : string.split(string_tokenizer_delimeters)) {
				temp.add(token);
			}

			ModelSearchItems modelSearchItems;

			String value;

			// The "search-time" value needs at least three comma-separated tokens. For ALL TIME or
			// SELECTION the first two tokens must each have at least four characters, so
			// "abcdX,efghY,SELECTION" shows "abcd - efgh"; any other third token is shown as it
			// is.
			if(temp.get(2).equals("ALL TIME") || temp.get(2).equals("SELECTION")){
				value = temp.get(0).substring(0, 4) + " - " +temp.get(1).substring(0,4);
			}else{
				value = temp.get(2).toString();
			}

			modelSearchItems = new ModelSearchItems(type, value);
			arrayListSearchKeysForList.add(modelSearchItems);

		}

		if(AppConstants.hashMapSearchOptions.get("search-type") != null){

			String type = "search-type";
			String value = AppConstants.hashMapSearchOptions.get("search-type");			
			ModelSearchItems modelSearchItems = new ModelSearchItems(type, value);
			arrayListSearchKeysForList.add(modelSearchItems);
		}

		return arrayListSearchKeysForList;
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs first, and the results screen is then started explicitly so
		// it receives the current request and keyword.
		super.onBackPressed();
		Intent intent = new Intent(this,SearchResultFragmentActivity.class);
		intent.putExtra("request", request);
		intent.putExtra("search-keyword", search_keyword);
		intent.putExtra("search-by", AppConstants.SEARCH_BY_NORMAL);

		startActivity(intent);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opened here is closed in onStop, one session for each visible period
		// of the screen.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
