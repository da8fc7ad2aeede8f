/*
 * Signs a user in with email and password by posting an OAuth2 password-grant request on a
 * background task. It stores the returned tokens and expiry in shared preferences and then opens
 * HomeFragmentActivity. The email field is pre-filled from a recent-history preference. login_flag
 * stops a second task from starting while one is running: the sign-in click sets it after execute
 * and onPostExecute clears it. Home and back both lead to SplashScreenLoginFragmentActivity.
 */
package com.symerix.client.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.symerix.client.http.CustomHttpClient;
import com.symerix.client.validations.ValidationsActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogInFragmentActivity extends SherlockFragmentActivity {

	EditText editTextSignInEmail;
	EditText editTextSignInPassword;
	Button buttonSignIn;
	Button buttonForgotUNamePassword;
	/**
	 * Token store under the same preference file name that ForgotPasswordFragmentActivity reads
	 * access_token from.
	 */
	SharedPreferences spref;
	SharedPreferences.Editor pref_editor;

	TextView textViewErrorSignIn;

	/**
	 * Only changed on the UI thread, so the click handler and onPostExecute never race on it.
	 */
	boolean login_flag = false;

	SharedPreferences preferencesHistory;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FindItActionBarSetting.setActionBar(getResources(), getSupportActionBar(), R.drawable.backbutton, R.color.color_gray, R.string.activity_log_in, getLayoutInflater(), false);

		setContentView(R.layout.activity_login_fragment);

		editTextSignInEmail = (EditText) findViewById(R.id.editTextSignInEmail);
		editTextSignInPassword = (EditText) findViewById(R.id.editTextSignInPassword);
		buttonSignIn = (Button) findViewById(R.id.buttonLogin);
		buttonForgotUNamePassword = (Button) findViewById(R.id.buttonForgotPassword);
		textViewErrorSignIn = (TextView) findViewById(R.id.textViewErrorSignIn);

		spref = getSharedPreferences(getResources().getString(R.string.pref_find_it),MODE_PRIVATE); 
		pref_editor = spref.edit();

		preferencesHistory = getSharedPreferences(getResources().getString(R.string.pref_find_it_recent_history), MODE_PRIVATE);
		
		// Empty when no history entry exists, which leaves the field blank.
		String recent_login_user = preferencesHistory.getString("login-history-account-1-name", "");

		System.out.println("recent_login_user >>>>>>>>> "+recent_login_user);
		editTextSignInEmail.setText(recent_login_user);

		buttonSignIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String email = editTextSignInEmail.getText().toString();
				String password = editTextSignInPassword.getText().toString();

				// Checks run in the order network, non-empty fields, then email pattern, and only
				// the first failure's message is shown.
				if(ValidationsActivity.isNetworkAvailable(getApplicationContext())){

					if(isAllFieldsEntered()){
						if(isEmailValid(email)){	
							// A click while a task is running does nothing and shows no message.
							if(!login_flag)	{											
								textViewErrorSignIn.setVisibility(View.INVISIBLE);
								FinditLoginTask finditLoginTask = new FinditLoginTask();
								finditLoginTask.execute(email, password);
								login_flag = true;
							}

						}else{
							textViewErrorSignIn.setVisibility(View.VISIBLE);
							textViewErrorSignIn.setText(R.string.error_message_1);
						}
					}else{
						textViewErrorSignIn.setVisibility(View.VISIBLE);
						textViewErrorSignIn.setText(R.string.error_empty_fields);
					}
				}else{
					textViewErrorSignIn.setVisibility(View.VISIBLE);
					textViewErrorSignIn.setText(R.string.error_no_internet);
					login_flag =false;
				}
			}
		});

		// Opened on top of this screen, which stays in the back stack, so finishing the next
		// screen returns here.
		buttonForgotUNamePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LogInFragmentActivity.this, ForgotPasswordFragmentActivity.class);
				startActivity(intent);
			}
		});	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates menu_findit into the bar, and returning true makes it shown.
		getSupportMenuInflater().inflate(R.menu.menu_findit, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home mirrors back: it opens the splash screen and finishes this one.
			Intent intent =new Intent(LogInFragmentActivity.this, SplashScreenLoginFragmentActivity.class);
			startActivity(intent);
			finish();			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}

	public boolean	isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public boolean isAllFieldsEntered(){
		return !editTextSignInEmail.getText().toString().equals("") && !editTextSignInPassword.getText().toString().equals("");
	}

	private class FinditLoginTask extends AsyncTask<String, Void, String>{

		String email;

		@Override
		protected String doInBackground(String... params) {
			email = params[0];
			// A capacity of five matches the five form fields: client credentials from resources,
			// the fixed password grant type, and the user's email and password.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("client_id", getResources().getString(R.string.client_id)));
			nameValuePairs.add(new BasicNameValuePair("client_secret", getResources().getString(R.string.client_secrete)));
			nameValuePairs.add(new BasicNameValuePair("grant_type", "password"));
			nameValuePairs.add(new BasicNameValuePair("username", params[0]));
			nameValuePairs.add(new BasicNameValuePair("password", params[1]));										

			String response = null;
			try {
				response = CustomHttpClient.executeHttpPost(getResources().getString(R.string.findit_domain) + "/oauth2/access_token", nameValuePairs);

			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when resource lookup or the POST throws, and onPostExecute treats that as a
			// server error.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Allow another attempt even when the request failed
			login_flag = false;

			// A null result shows the server error.
			if (result != null) {

				try {
					// A JSONException here skips the navigation and shows the login error instead,
					// for example when the response lacks access_token.
					parseLoginJSON(result);

					Intent intent =new Intent(LogInFragmentActivity.this, HomeFragmentActivity.class);
					//This is to dismiss this activity from backstack
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("sign-up-flag", 2);
					// The email that signed in, whatever the field holds now.
					intent.putExtra("account-signin", email);

					startActivity(intent);			
					finish();

					textViewErrorSignIn.setVisibility(View.INVISIBLE);


				} catch (JSONException e) {					
					e.printStackTrace();
					textViewErrorSignIn.setVisibility(View.VISIBLE);
					textViewErrorSignIn.setText(R.string.error_message_error_login);
				}
			} else {
				textViewErrorSignIn.setVisibility(View.VISIBLE);
				textViewErrorSignIn.setText(R.string.error_server);
			}
		}		
	}

	/**
	 * Reads the four token fields with getString, which throws on any missing key before commit is
	 * reached.
	 */
	private void parseLoginJSON(String result) throws JSONException{

		JSONObject jsonObject = new JSONObject(result);

		String access_token = jsonObject.getString("access_token");
		String scope = jsonObject.getString("scope");
		String expires_in = jsonObject.getString("expires_in");
		String refresh_token = jsonObject.getString("refresh_token");

		pref_editor.putString("access_token", access_token);
		pref_editor.putString("scope", scope);
		pref_editor.putString("expires_in", expires_in);
		pref_editor.putString("refresh_token", refresh_token);
		
		// Absolute expiry time is now plus expires_in seconds converted to milliseconds, so "3600"
		// adds 3,600,000.
		pref_editor.putLong("time-in-millis", System.currentTimeMillis() + (Long.parseLong(expires_in) * 1000));
		// The sync status for each of the three sources is reset to 0 on every sign-in.
		pref_editor.putInt("sync-status-gmail", 0);
		pref_editor.putInt("sync-status-google-drive", 0);
		pref_editor.putInt("sync-status-dropbox", 0);

		// commit writes synchronously, so the tokens are stored before the next activity starts.
		pref_editor.commit();

	}	

	@Override
	public void onBackPressed() {
		// The splash screen is started before default back handling finishes this one.
		Intent intent =new Intent(LogInFragmentActivity.this, SplashScreenLoginFragmentActivity.class);
		startActivity(intent);			

		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
