/*
 * Runs the home screen: a sliding side menu, a keyword search box, three "search by" buttons, and
 * a share popup with Facebook, Twitter and email options. onCreate reads the "sign-up-flag" extra
 * from the launching intent. Flag 1 opens the link-accounts screen, and its result comes back
 * through onActivityResult. Flag 2 reconciles the two-slot login history in preferencesHistory,
 * and when the account is in neither slot it runs CheckAccountStatus, whose response parseJSON
 * turns into AppConstants account lists and preference flags. The field popUpShow links the popup,
 * back-key handling and the Facebook session callback, and isOpen links the menu listeners, toggle
 * and onAnimationEnd.
 */
package com.symerix.client.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.symerix.client.R;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.symerix.client.constants.AppConstants;
import com.symerix.client.http.CustomHttpClient;
import com.symerix.client.validations.ConnectionDetector;
import com.symerix.client.validations.ValidationsActivity;
import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnCloseListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for button clicks, menu item clicks, button touches and menu
 * fade animations, so each handler tells its sources apart by comparing the incoming view against
 * the stored view fields.
 */
public class HomeFragmentActivity extends SherlockFragmentActivity implements OnClickListener, OnItemClickListener, OnTouchListener, AnimationListener {
	
	/** Activity request codes */
	int REQUEST_CODE_LINK_ACCOUNTS = 1000;
	
	/** Bundle */
	Bundle bundle;
	
	/** UI Variables */
	ListView listViewMenu;
	/**
	 * Emptied in both onCreate and onResume, so the box is blank whenever the user comes back from
	 * a results screen.
	 */
	EditText editTextSearch;
	Button buttonSearchByPerson;
	Button buttonSearchByTime, buttonSearchByType;
	Button buttonFindIt;
	
	/** Variable for link acounts results */
	int signup_flag;
	
	/** Preferences */
	SharedPreferences preferences;
	/**
	 * Kept in its own preferences file, apart from preferences, so the logout item (menu position
	 * 3) clears the session values but keeps this history. It stores a name and a linked-account
	 * count for slot 1, the most recent account, and for slot 2, the one before it.
	 */
	SharedPreferences preferencesHistory;
	
	/** Preferences editor */
	Editor pref_editor;
	Editor editorHistory;

	/** Intent */
	Intent intent;

	/** Access token after successful login */
	String token;

	/** Sliding menu */
	SlidingMenu slidingMenu;

	/** Object of ConnectionDetector class to check internet access */
	ConnectionDetector detector;
	
	/** Resource */
	Resources resources;

	/** Variables for social app linking */
	Session session;
	/**
	 * Passed to every openForRead and restoreSession call in the Facebook share flow;
	 * SessionStatusCallback shows the feed dialog once the session opens while the popup is still
	 * up.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/** Popup window */
	PopupWindow optionWindow;
	View popupView;

	/** Buttons in popup window */
	Button btnCancel, btnFBShare, btnTwitterShare, btnEmail;
	
	/** Variables to animate buttons on touch event */
	float textSize; // to store the text size shown on button
	
	/**
	 * One third of the screen width in pixels, passed to setBehindOffset; integer division rounds
	 * down, so 1080 gives 360 and 721 gives 240.
	 */
	int behindOffset;
	
	/**
	 * True only while the share popup is showing. Menu item 1 sets it; the cancel button and the
	 * popup's back-key listener clear it. onBackPressed and SessionStatusCallback read it.
	 */
	boolean popUpShow = false;
	
	/**
	 * onCreate
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** Resources */
		resources = getResources();
		
		/** Setting content view */
		setContentView(R.layout.sliding_menu);
		
		/** Getting sliding menu */
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenulayout);
		
		// The extras must carry "sign-up-flag". getInt returns 0 when the key is absent, and 0
		// takes neither the flag-1 nor the flag-2 branch below.
		bundle = getIntent().getExtras();
		
		/** Getting sign-up flag */
		signup_flag = bundle.getInt("sign-up-flag");
		
		// Flag 1 means the user has just signed up, so the link-accounts screen opens at once
		// under REQUEST_CODE_LINK_ACCOUNTS.
		if(signup_flag == 1) 
		{			
			/** Starting link account activity */
			Intent intent = new Intent(HomeFragmentActivity.this, LinkAccountFragmentActivity.class);
			startActivityForResult(intent, REQUEST_CODE_LINK_ACCOUNTS);
		}

		// Both branches compute the same width-based offset; the first uses Display.getSize on
		// newer API levels, and the second falls back to the older getWidth.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			behindOffset = size.x / 3;
		}
		else
		{
			Display display = getWindowManager().getDefaultDisplay();
			behindOffset = display.getWidth() / 3;
		}
		
		/** Setting sliding menu offset */
		slidingMenu.setBehindOffset(behindOffset);
		
		// isOpen must be set before toggle runs, because toggle reads it to pick fade-in or
		// fade-out, and onAnimationEnd reads it again to set the list's final visibility.
		slidingMenu.setOnCloseListener(new OnCloseListener() {
			
			@Override
			public void onClose() {
				isOpen = false;
				toggle();				
			}
		});
		
		// Mirrors the close listener: isOpen becomes true so toggle fades the menu list in and
		// onAnimationEnd leaves it visible.
		slidingMenu.setOnOpenListener(new OnOpenListener() {
			
			@Override
			public void onOpen() {
				isOpen = true;
				toggle();				
			}
		});

		/** Getting menu listview */
		listViewMenu = (ListView) findViewById(R.id.listViewMenu);
		// The order of entries in R.array.menu_items must match the positions 0 to 3 handled in
		// onItemClick: link accounts, share, support mail, log out.
		listViewMenu.setAdapter(new ArrayAdapter<String>(getApplicationContext(), 
				R.layout.listview_content_menu, getResources().getStringArray(R.array.menu_items)));
		listViewMenu.setOnItemClickListener(this);

		/** Setting action bar */
		FindItActionBarSetting.setActionBar(resources, getSupportActionBar(), R.drawable.menu, 
				R.color.color_gray, R.string.activity_no_title_name, 
				getLayoutInflater(), false);

		/** Object of connection detector class */
		detector = new ConnectionDetector(getApplicationContext());
		
		/** Getting buttons from UI */
		buttonSearchByPerson = (Button) findViewById(R.id.buttonSearchByPerson);
		buttonSearchByTime = (Button) findViewById(R.id.ButtonSearchByTime);
		buttonSearchByType = (Button) findViewById(R.id.ButtonSearchByType);
		buttonFindIt = (Button) findViewById(R.id.buttonFindIt);
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		
		/** Initializing text size stored in text size variable at this moment */
		textSize = buttonSearchByPerson.getTextSize();
		// The text size was captured above in pixels, before any touch. onTouch uses that value as
		// the base size, so later presses never add up.
		System.out.println("textSize onCreate>>>> "+textSize);
		/** Clearing EditText */
		editTextSearch.setText("");

		/** Setting text on "Search by button" */
		String textPerson = "<font color=" + resources.getColor(R.color.color_gray) + ">" + resources.getString(R.string.button_search_by) +
				"</font> <b><font color=" + resources.getColor(R.color.color_green) + ">" +
				resources.getString(R.string.button_search_by_person) + "</font></b>";

		// Each label is an HTML fragment: the shared "search by" prefix in gray, followed by the
		// button's own word in bold with its own color (green, blue or orange).
		buttonSearchByPerson.setText(Html.fromHtml(textPerson));

		String textTime = "<font color=" + resources.getColor(R.color.color_gray) + ">" + resources.getString(R.string.button_search_by) +
				"</font> <b><font color=" + resources.getColor(R.color.color_blue) + ">" +
				resources.getString(R.string.button_search_by_time) + "</font></b>";

		buttonSearchByTime.setText(Html.fromHtml(textTime));

		String textType = "<font color=" + resources.getColor(R.color.color_gray) + ">" + resources.getString(R.string.button_search_by) +
				"</font> <b><font color=" + resources.getColor(R.color.color_orange) + ">" +
				resources.getString(R.string.button_search_by_file_type) + "</font></b>";

		buttonSearchByType.setText(Html.fromHtml(textType));
		
		/** Clearing focus */
		editTextSearch.clearFocus();

		/** SharePreferences containing values after login */
		preferences = getSharedPreferences(getResources().getString(R.string.pref_find_it), MODE_PRIVATE);
		// The access token read just below from preferences is what CheckAccountStatus sends with
		// its request.
		preferencesHistory = getSharedPreferences(getResources().getString(R.string.pref_find_it_recent_history), MODE_PRIVATE);

		/** Access token stored in preferences */
		token = preferences.getString("access_token", "");

		/** Listening button click */
		buttonFindIt.setOnClickListener(this);		
		buttonSearchByPerson.setOnClickListener(this);
		buttonSearchByTime.setOnClickListener(this);
		buttonSearchByType.setOnClickListener(this);
		
		buttonSearchByPerson.setOnTouchListener(this);
		buttonSearchByTime.setOnTouchListener(this);
		buttonSearchByType.setOnTouchListener(this);

		// Flag 2 is a sign-in to an existing account, named by the "account-signin" extra. A match
		// in either history slot reuses the stored count with no network call; a name in neither
		// slot falls through to CheckAccountStatus, which runs only when a network is available.
		if(signup_flag == 2) 
		{
			String account_signin = bundle.getString("account-signin");
			
			// A slot-1 match is already the most recent account, so only sync-accounts-count is
			// copied over and the history order stays as it is.
			if(account_signin.equals(preferencesHistory.getString("login-history-account-1-name", "")))
			{
				int existing_account_count = preferencesHistory.getInt("login-history-account-1-count", 0);
				
				System.out.println("login-history-account-1-count >>>>>> "+existing_account_count);
				
				pref_editor = preferences.edit();
				pref_editor.putInt("sync-accounts-count", existing_account_count);
				pref_editor.commit();
			}
			else if(account_signin.equals(preferencesHistory.getString("login-history-account-2-name", "")))
			{
				// A slot-2 match swaps the two slots so this account becomes the most recent. With
				// slot 1 = A/3 and slot 2 = B/1, signing in as B leaves slot 1 = B/1, slot 2 =
				// A/3, and sync-accounts-count = 1.
				int existing_account_count = preferencesHistory.getInt("login-history-account-2-count", 0);
				
				String loginHistoryAccount1Name = preferencesHistory.getString("login-history-account-1-name", "");
				int loginHistoryAccount1Count = preferencesHistory.getInt("login-history-account-1-count", 0);
				
				editorHistory = preferencesHistory.edit();
				editorHistory.putString("login-history-account-1-name", account_signin);
				editorHistory.putInt("login-history-account-1-count", existing_account_count);
				editorHistory.putString("login-history-account-2-name", loginHistoryAccount1Name);
				editorHistory.putInt("login-history-account-2-count", loginHistoryAccount1Count);
				editorHistory.commit();
				
				pref_editor = preferences.edit();
				pref_editor.putInt("sync-accounts-count", existing_account_count);
				pref_editor.commit();
			}
			else
			{
				/** Executing task to check account status */
				if(ValidationsActivity.isNetworkAvailable(this))
					new CheckAccountStatus().execute(token);
			}
		}

	}

	/**
	 * This method is called when click event occurs on buttons
	 */
	@Override
	public void onClick(View v) {

		/** Clicking on findIt button */
		if(v.equals(buttonFindIt))
		{			
			/** Search keyword */
			String search_keyword = editTextSearch.getText().toString();
			
			/** Put search string in hashmap */
			if(!search_keyword.equals(""))
				AppConstants.hashMapSearchOptions.put("search-keyword", search_keyword);

			/** Request for retrieving filtered search results */
			Intent intent = new Intent(HomeFragmentActivity.this, SearchResultFragmentActivity.class);

			// Builds the search URL from the domain resource with the keyword URL-encoded, so "tax
			// report" is sent as "search=tax+report". If either exception is caught, the intent
			// still starts but carries no "request" extra.
			try
			{
				String request = getResources().getString(R.string.findit_domain) + "/search" + "?search=" + 
						URLEncoder.encode(search_keyword, "UTF-8");

				intent.putExtra("request", request);		

			}
			catch (NotFoundException e) 
			{	
				e.printStackTrace();
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}

			// "search-keyword" is always sent, even when empty, while the shared hash map and
			// keyword list are updated only for non-empty text.
			intent.putExtra("search-keyword", search_keyword);			
			// Each search path sends its own search-by code.
			intent.putExtra("search-by", AppConstants.SEARCH_BY_NORMAL);
			
			// The contains check keeps SEARCH_KEYWORDS free of duplicates, so searching the same
			// word twice adds it once.
			if(!search_keyword.equals(""))
			{
				if(!AppConstants.SEARCH_KEYWORDS.contains(search_keyword))
					AppConstants.SEARCH_KEYWORDS.add(search_keyword);
			}

			/** Starting activity */
			startActivity(intent);
		}

		/** Clicking on search by person button */
		if(v.equals(buttonSearchByPerson))
		{
			/** Request for retrieving filtered search results */
			Intent intent = new Intent(HomeFragmentActivity.this, SearchByFragmentActivity.class);

			// The person search passes its contacts URL under "search-request", while the time
			// search uses the key "request"; each target screen reads its own key.
			String request = getResources().getString(R.string.findit_domain) + "/contacts";
			intent.putExtra("search-request", request);
			intent.putExtra("search-by", AppConstants.SEARCH_BY_PERSON);
			intent.putExtra("search-flag", 1);
			intent.putExtra("search-keyword", "");
			startActivity(intent);
		}

		/** Clicking on search by time button */
		if(v.equals(buttonSearchByTime))
		{
			/** Request for retrieving filtered search results */
			Intent intent = new Intent(HomeFragmentActivity.this, SearchByTimeFragmentActivity.class);
			// The time search sends the dates endpoint and starts a different screen from the
			// person and type searches.
			String request = getResources().getString(R.string.findit_domain) + "/dates";

			intent.putExtra("request", request);
			intent.putExtra("search-by", AppConstants.SEARCH_BY_TIME);
			intent.putExtra("search-flag", 1);
			intent.putExtra("search-keyword", "");

			/** Starting activity */
			startActivity(intent);
		}

		/** Clicking on search by type button */
		if(v.equals(buttonSearchByType)) 
		{
			/** Request for retrieving filtered search results */
			Intent intent = new Intent(HomeFragmentActivity.this, SearchByFragmentActivity.class);

			// The type search sends no URL extra, only the search-by code, the flag and an empty
			// keyword.
			intent.putExtra("search-by", AppConstants.SEARCH_BY_TYPE);
			intent.putExtra("search-flag", 1);
			intent.putExtra("search-keyword", "");
			startActivity(intent);
		}
		
		// btnCancel and the other popup buttons stay null until openPopupWindow runs; equals(null)
		// returns false, so these checks simply fail before the popup has been shown.
		if(v.equals(btnCancel)) 
		{
			optionWindow.dismiss();
			popUpShow = false;
		}
		
		/** Clicking on facebook share option in popup window */
		if(v.equals(btnFBShare))
		{
			// Reaches the feed dialog by one of three routes: an open session shows it at once; an
			// unopened but not closed session is opened; a closed session is replaced by a new
			// one. In both of the last two, statusCallback shows the dialog once the login
			// completes.
			Session session = Session.getActiveSession();

            if(detector.hasConnection())
            {
                if (session != null)
                {
                    // Only an opened session can back the feed dialog, so this is the one path
                    // that shows it directly.
                    if(session.isOpened())
                    {
                        showFeedDialog();
                    }
                    else if(!session.isOpened() && !session.isClosed())
                    {
                        // SUPPRESS_SSO makes the Facebook SDK sign in through its web dialog
                        // rather than through a native-app single sign-on.
                        session.openForRead(new Session.OpenRequest(HomeFragmentActivity.this)
                                .setCallback(statusCallback).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
                    }
                    else
                    {
                        // A closed session cannot be reopened, so a fresh one is created and made
                        // active before opening.
                        session = new Session(HomeFragmentActivity.this);
                        Session.setActiveSession(session);
                        session.openForRead(new Session.OpenRequest(HomeFragmentActivity.this)
                                .setCallback(statusCallback).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
                    }
                }
                else
                {
                    // With no active session, the code first tries to restore one from the intent
                    // extras and creates a new session only when that gives nothing.
                    if (getIntent().getExtras() != null)
                    {
                        session = Session.restoreSession(HomeFragmentActivity.this, null, statusCallback, getIntent().getExtras());
                    }

                    if (session == null)
                    {
                        session = new Session(HomeFragmentActivity.this);
                    }

                    Session.setActiveSession(session);

                    // CREATED_TOKEN_LOADED means a cached token exists, so openForRead here can
                    // open the session without asking the user. The three-way check below then
                    // runs on whatever state that leaves.
                    if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED))
                    {
                        session.openForRead(new Session.OpenRequest(HomeFragmentActivity.this)
                                .setCallback(statusCallback).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
                    }

                    if(session.isOpened())
                    {
                        showFeedDialog();
                    }
                    else if(!session.isOpened() && !session.isClosed())
                    {
                        session.openForRead(new Session.OpenRequest(HomeFragmentActivity.this)
                                .setCallback(statusCallback).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
                    }
                    else
                    {
                        session = new Session(HomeFragmentActivity.this);
                        Session.setActiveSession(session);
                        session.openForRead(new Session.OpenRequest(HomeFragmentActivity.this)
                                .setCallback(statusCallback).setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
                    }
                }
            }
            else
            {
                // Without a connection no session work is attempted; the user only sees a toast.
                Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
            }

		}

		/** Clicking on twitter share option in popup window */
		if(v.equals(btnTwitterShare))
		{
			// Unlike the Facebook and email options, the Twitter option starts its screen with no
			// connection check here.
			Intent tweetIntent = new Intent(getApplicationContext(), TwitterActivity.class);
			startActivity(tweetIntent);
		}

		/** Clicking on email share option in popup window */
		if(v.equals(btnEmail))
		{
			// Needs a connection before the email chooser opens; otherwise it shows the same toast
			// as the Facebook path.
			if(detector.hasConnection()) 
			{
				showEmailIntent();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Connection error", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Method for getting connected email accounts
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void parseJSON(String result) throws JSONException
	{
		// A null result, which doInBackground returns on any request failure, only logs; no list
		// or preference is touched.
		if(result != null)
		{
			// Expects {"info": int, "response": {"username": ..., "accounts": [{"source",
			// "username", "id", "is_processing"}]}}. A missing key throws JSONException, which
			// onPostExecute catches, and then the edits made so far are never committed.
			JSONObject jsonObject = new JSONObject(result);

			// Entries 0, 1 and 2 of R.array.providers are matched against each account's "source"
			// to choose which AppConstants list pair it joins. An account with any other source is
			// still counted in the totals below but lands in no list.
			String provider_array[] = getResources().getStringArray(R.array.providers);

			pref_editor = preferences.edit();

			int info = jsonObject.getInt("info");

			System.out.println("info --------------- > "+info);

			// All six lists are emptied before the response body is read, so a failure after this
			// point leaves them empty rather than holding stale accounts.
			AppConstants.GMAIL_ACCOUNTS.clear();
			AppConstants.GMAIL_ACCOUNTS_SORCE_ID.clear();
			AppConstants.GOOGLE_DRIVE_ACCOUNTS.clear();
			AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.clear();
			AppConstants.DROP_BOX_ACCOUNTS.clear();
			AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.clear();

			JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");

			String account_name = jsonObjectResponse.getString("username");
			JSONArray jsonArrayAccounts = jsonObjectResponse.getJSONArray("accounts");

			for(int i = 0; i < jsonArrayAccounts.length(); i++)
			{
				String source = jsonArrayAccounts.getJSONObject(i).getString("source");
				String username = jsonArrayAccounts.getJSONObject(i).getString("username");

				System.out.println("username >>>>>>>>>> "+username);

				String sourceid = jsonArrayAccounts.getJSONObject(i).getString("id");

				if(source.equals(provider_array[0]))
				{
					AppConstants.GMAIL_ACCOUNTS.add(username);
					AppConstants.GMAIL_ACCOUNTS_SORCE_ID.add(sourceid);
					pref_editor.putInt("sync-status-gmail", 1);
				}
				else if(source.equals(provider_array[1]))
				{
					pref_editor.putInt("sync-status-google-drive", 1);
					AppConstants.GOOGLE_DRIVE_ACCOUNTS.add(username);
					AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.add(sourceid);
				}
				else if(source.equals(provider_array[2]))
				{
					pref_editor.putInt("sync-status-dropbox", 1);
					AppConstants.DROP_BOX_ACCOUNTS.add(username);
					AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.add(sourceid);
				}

				// The same key is overwritten on every pass, so the value that stays is that of
				// the last account in the array; an empty array leaves the stored value unchanged.
				boolean is_processing = jsonArrayAccounts.getJSONObject(i).getBoolean("is_processing");

				pref_editor.putBoolean("sync_is_processing", is_processing);
			}
			
			editorHistory = preferencesHistory.edit();

			// Pushes the account from the response into slot 1. An empty slot 1 is filled
			// directly; otherwise slot 1 shifts into slot 2 and the former slot 2 is dropped. With
			// slot 1 = A/2 and a response for B with 3 accounts, the result is slot 1 = B/3, slot
			// 2 = A/2.
			if(preferencesHistory.getString("login-history-account-1-name", "").equals(""))
			{
				System.out.println("preferencesHistory.getString(login-history-account-1-name, ).equals()");
				System.out.println("account_name >>>>>>>>> "+account_name);
				
				editorHistory.putString("login-history-account-1-name", account_name);
				editorHistory.putInt("login-history-account-1-count", jsonArrayAccounts.length());
			}
			else
			{
				System.out.println("not preferences.getString(login-history-account-1-name, ).equals()");				
				String existing_account_name = preferencesHistory.getString("login-history-account-1-name", "");
				int existing_account_count = preferencesHistory.getInt("login-history-account-1-count", 0);
				
				editorHistory.putString("login-history-account-2-name", existing_account_name);
				editorHistory.putInt("login-history-account-2-count", existing_account_count);
				
				editorHistory.putString("login-history-account-1-name", account_name);
				editorHistory.putInt("login-history-account-1-count", jsonArrayAccounts.length());
			}
			
			editorHistory.commit();

			// The count is the full array length, including accounts whose source matched no
			// provider.
			pref_editor.putInt("sync-accounts-count", jsonArrayAccounts.length());			
			pref_editor.commit();
		}
		else
			System.out.println("result is null");
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Clears any text left over from before the user moved to a results screen.
		editTextSearch.setText("");

		if(slidingMenu.isMenuShowing())
			listViewMenu.setFocusable(true);
	}

	/**
	 * Action bar option click
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result = true;
		switch (item.getItemId())
		{
			// The home icon in the action bar opens or closes the sliding menu.
			case android.R.id.home:

				slidingMenu.toggle();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	/**
	 * onBackPressed
	 */
	@Override
	public void onBackPressed()
	{
		System.out.println("popUpShow >>>>>> "+popUpShow);
		// With the popup closed, back first closes an open menu and only leaves the screen when
		// the menu is already shut. While the popup is up, the back key is handled by the popup's
		// own key listener, which clears popUpShow.
		if(!popUpShow)
		{
			if(slidingMenu.isMenuShowing())
				slidingMenu.toggle();
			else
				super.onBackPressed();
		}			
		else
			super.onBackPressed();
	}
	
	/**
	 * Tracks the menu's open state for toggle and onAnimationEnd; only the sliding menu's open and
	 * close listeners set it.
	 */
	boolean isOpen = false;
	
	/**
	 * Picks fade-in or fade-out from isOpen and attaches this activity as listener, so
	 * onAnimationEnd can set the list's final visibility once the fade finishes.
	 */
	private void toggle() 
	{
		Animation animation;
		if(isOpen)
		{
			animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_fade_in_animation);
			listViewMenu.startAnimation(animation);
		}
		else 
		{
			animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_fade_out_animation);
			listViewMenu.startAnimation(animation);
		}
		
		animation.setAnimationListener(HomeFragmentActivity.this);
	}
	
	/**
	 * Touch listener on Buttons
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// The cast holds because this listener is registered only on the three "search by"
		// buttons.
		Button button = (Button) v;
		
		// When touch down event occurs then text size is incremented
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// While pressed, the text grows by one pixel above the size recorded in onCreate (for
			// example 42 px becomes 43 px); release restores the base size.
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 1);
			System.out.println("textSize >>>> "+textSize);
		}
		
		// When touch up event occurs then text size is decremented
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			System.out.println("textSize >>>> "+textSize);
		}
		
		// Returning false leaves the event unconsumed, so the button's normal click still reaches
		// onClick.
		return false;
	}
	
	/**
	 * Menu listview item click listener
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		// Positions follow the order of R.array.menu_items; any other position does nothing.
		switch(position)
		{
			case 0: 
					intent = new Intent(getApplicationContext(), LinkAccountFragmentActivity.class);
					startActivityForResult(intent, REQUEST_CODE_LINK_ACCOUNTS);
					break;
	
			case 1: openPopupWindow();
					popUpShow = true;
					break;
	
			case 2: 
					/** Intent for sending mail to support address */
					Intent send = new Intent(Intent.ACTION_SENDTO);
					// Builds a mailto URI from the support address resource with a fixed subject
					// and an empty body, each passed through Uri.encode.
					String uriText = "mailto:" + Uri.encode(getResources().getString(R.string.support_email)) + 
		                  "?subject=" + Uri.encode("FindIt Bug Report") + "&body=" + Uri.encode("");
					
					Uri uri = Uri.parse(uriText);
	
		            send.setData(uri);
		            startActivity(Intent.createChooser(send, "Send mail..."));
					break;
	
			// Logging out clears every value in preferences, including the access token and sync
			// flags, but not preferencesHistory. The splash/login screen is started with
			// FLAG_ACTIVITY_CLEAR_TOP and this screen is finished.
			case 3: 
					/** Clearing preferences */
					pref_editor = preferences.edit();
					pref_editor.clear();
					pref_editor.commit();
	
					/** Finishing current activity */
					intent = new Intent(getApplicationContext(), SplashScreenLoginFragmentActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					break;
			
			default: break;
		}
	}

	/**
	 * This method will be called when share option is click in menu listview and opens up a popup window with various available options
	 */
	private void openPopupWindow()
	{
		/** Getting layout inflater for inflating the popup window layout */
		LayoutInflater layoutInflater = LayoutInflater.from(HomeFragmentActivity.this);
		// A fresh view and a fresh set of button fields are created each time the popup opens, so
		// the button fields always point at the current popup.
		View popupView = layoutInflater.inflate(R.layout.activity_share, null);

		// The final true makes the popup focusable, which, together with the settings below, lets
		// its content view receive the back key.
		optionWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		optionWindow.setAnimationStyle(R.style.StyleWindowAnimation);
		optionWindow.setOutsideTouchable(true);

		// Shown full-screen, anchored at the bottom, with the window animation style set just
		// above.
		optionWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

		/** Getting buttons from popup window layout */
		btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);
		// The buttons are looked up after the popup is shown; onClick compares against these
		// fields to recognise the share options.
		btnFBShare = (Button) popupView.findViewById(R.id.btn_facebook_share);
		btnTwitterShare = (Button) popupView.findViewById(R.id.btn_tweet_me);
		btnEmail = (Button) popupView.findViewById(R.id.btn_gmail);

		/** Listening click event of popup window buttons */
		btnCancel.setOnClickListener(this);
		btnFBShare.setOnClickListener(this);
		btnTwitterShare.setOnClickListener(this);
		btnEmail.setOnClickListener(this);

		// Focusable in touch mode so the key listener below receives key events even after touch
		// input.
		optionWindow.getContentView().setFocusableInTouchMode(true);
		optionWindow.getContentView().setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean result = true;

				// Only the key-up of back is consumed, and it dismisses the popup; every other key
				// event returns false and passes on.
				if((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP)
				{
					popUpShow = false;
					optionWindow.dismiss();
				}
				else
					result = false;
				
				return result;
			}
		});

	}

	/**
	 * After closing the link account activity response is retrieved in this method
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A successful return from the link-accounts screen closes the menu if it is open. Every
		// other request code is handed to the active Facebook session so it can finish a login it
		// started.
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == REQUEST_CODE_LINK_ACCOUNTS) 
		{
			if(resultCode==RESULT_OK)
			{
				if (slidingMenu.isMenuShowing()) 
					slidingMenu.toggle();
			}
		}
		else
			Session.getActiveSession().onActivityResult(HomeFragmentActivity.this, requestCode, resultCode, data);
	}

	/**
	 * Fetches the user's linked accounts from the server
	 */
	private class CheckAccountStatus extends AsyncTask<String, Void, String>
	{
		/**
		 * Sends a GET to the user endpoint with the access token passed as params[0]. Any
		 * exception is printed and the task returns null.
		 */
		@Override
		protected String doInBackground(String... params) 
		{
			String response = null;            

			try 
			{	
				String url = getResources().getString(R.string.findit_domain) + "/user";

				response = CustomHttpClient.executeHttpGet(url, params[0]);

			} 
			catch (NotFoundException e) 
			{
				e.printStackTrace();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}

			System.out.println("Response for user ============== ---- > "+response);			

			return response;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Runs on the main thread, so parseJSON can write preferences and the shared
			// AppConstants lists.
			super.onPostExecute(result);

			try 
			{
				parseJSON(result);
			}
			catch(JSONException e) 
			{
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Whenever the activity starts a send request is made to flurry server.
	 */
	@Override
	protected void onStart() 
	{
		super.onStart();

		// Log app activation
		String key = getResources().getString(R.string.flurry_api_key);
		// Starts an analytics session with the key from resources; onStop ends it, so the two
		// calls are paired across the visible lifetime.
		FlurryAgent.onStartSession(this, key );
	}

	/**
	 * Whenever the activity ends a send request is made to flurry server.
	 */
	@Override
	protected void onStop() 
	{
		super.onStop();

		// End flurry session
		FlurryAgent.onEndSession(this );
	}

	/**
	 * Method when Email option is clicked
	 */
	private void showEmailIntent() 
	{		
		// Making intent
		Intent email = new Intent(Intent.ACTION_SEND);

		// Putting extra data in off it 
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
		// The empty recipient leaves the To field for the user, and the "message/rfc822" type set
		// below narrows the chooser to email apps.
		email.putExtra(Intent.EXTRA_SUBJECT, "I liked this FindIt app so much that I’m actually sharing it with you");
		email.putExtra(Intent.EXTRA_TEXT, "Sounds crazy but I’m really loving this search app called FindIt. " +
				"It lets me access my emails and files across the cloud on my iPhone faster than I could on my laptop! " +
				"Plus it’s really pretty. How pretty? So pretty that I’m letting it send you this automatically generated email. " +
				"Try it out at www.search-app.example");

		// Setting the type of data you are sharing
		email.setType("message/rfc822");

		// Start activity to chosse among various available options
		startActivity(Intent.createChooser(email, "Send mail..."));
	}

	/**
	 * Method for starting Facebook dialog for posting status
	 */
	private void showFeedDialog()
	{
		// Post parameters are a fixed description and link; nothing typed by the user is included.
		Bundle postParams = new Bundle();
		
		postParams.putString("description", "Sounds crazy but I’m really loving this search app called FindIt. " +
				"It lets me access my emails and files across the cloud on my iPhone faster than I could on my laptop! " +
				"Plus it’s really pretty. How pretty? So pretty that I’m letting it post on Facebook for me." +
				"Try it out at ");
		postParams.putString("link", "https://www.search-app.example");
		
		// The dialog is built on the active session, and callers reach this method only after that
		// session is opened.
		WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(HomeFragmentActivity.this, 
				Session.getActiveSession(), postParams).setOnCompleteListener(new WebDialog.OnCompleteListener() 
		{
			public void onComplete(Bundle values, FacebookException e)
			{
				// No exception plus a "post_id" means the story was posted; no exception without a
				// post_id means the dialog was closed without posting.
				if (e == null) 
				{
					// When the story is posted, report success
					String postId = values.getString("post_id");

					if (postId != null)
					{
						Toast.makeText(getApplicationContext(), "Posted Successfully", Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(getApplicationContext(), "Post canceled", Toast.LENGTH_SHORT).show();
					}
				}
				else 
				{
					// A user cancel shows nothing; any other exception shows a connection-error
					// toast.
					if (e instanceof FacebookOperationCanceledException)
					{

					}
					else
					{
						Toast.makeText(getApplicationContext(), "connection error", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		/** Building dialog */
		WebDialog webDialog = feedDialogBuilder.build();
		webDialog.show();
	}

	/**
	 * Session status call back class
	 */
	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			// Called on every session state change; the dialog is shown only once the session is
			// opened and the share popup is still up.
			if(session != null && session.isOpened() && popUpShow)
			{
				showFeedDialog();
			}
		}		
	}

	/**
	 * Nothing is needed at the start; visibility is set only at the end.
	 */
	@Override
	public void onAnimationStart(Animation animation) 
	{
	}

	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// Fixes the list's visibility after the fade so a faded-out menu stays hidden instead of
		// returning to full opacity.
		if(isOpen)
		{
			listViewMenu.setVisibility(View.VISIBLE);
		}
		else
		{
			listViewMenu.setVisibility(View.INVISIBLE);			
		}
	}

	/**
	 * Menu fades do not repeat, so nothing is needed here.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
