/*
 * Runs the sign-up screen: a button click checks the network and the input, a background POST to
 * the register path creates the account, and on success a second background POST to the token path
 * signs the new user in. The click handler stores username and password2 in fields, and
 * parseJSONSignUp later passes them to the login task, so the two tasks run in that order and
 * share those values. The login reply's tokens, a computed expiry and zeroed sync statuses go to
 * the shared preferences that the splash screen reads. Success opens the home screen with
 * sign-up-flag 1, and failures appear as messages in the single error TextView.
 */
package com.symerix.client.activity;

import android.content.Context;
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
import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.symerix.client.http.CustomHttpClient;
import com.symerix.client.validations.ValidationsActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragmentActivity extends SherlockFragmentActivity {

	/**
	 * These input fields are read both for validation and for the request values.
	 */
	EditText editTextSignupEmailAddress, editTextSignupPassword,
			editTextSignupConfirmPassword;
	TextView textViewErrorSignUp;
	Button buttonSignMeUp;
	/**
	 * Both refer to the preferences file named by R.string.pref_find_it; the editor is created
	 * once in onCreate and reused by parseLoginJSON.
	 */
	SharedPreferences spref;
	SharedPreferences.Editor pref_editor;
	/**
	 * Set in the click handler just before the sign-up task starts; username and password2 are
	 * read again after sign-up succeeds, to request the token.
	 */
	String password1, password2, username;
	Resources resources;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FindItActionBarSetting.setActionBar(getResources(),
				getSupportActionBar(), R.drawable.backbutton,
				R.color.color_gray, R.string.activity_sign_up,
				getLayoutInflater(), false);

		setContentView(R.layout.activity_signup_fragment);

		editTextSignupEmailAddress = (EditText) findViewById(R.id.editTextSignupEmail);
		editTextSignupPassword = (EditText) findViewById(R.id.editTextSignupPassword);
		editTextSignupConfirmPassword = (EditText) findViewById(R.id.editTextSignupConfirmPassword);
		textViewErrorSignUp = (TextView) findViewById(R.id.textViewErrorSignUp);
		buttonSignMeUp = (Button) findViewById(R.id.buttonSignMeUp);
		// This is the same preferences file the splash screen reads to decide whether a stored
		// token is still valid.
		spref = getSharedPreferences(getResources().getString(R.string.pref_find_it), Context.MODE_PRIVATE);
		pref_editor=spref.edit();
		
		buttonSignMeUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Checks run in order: network first, then all three fields non-empty, then email
				// format and password match; the request is sent only when all of them pass.
				if (ValidationsActivity.isNetworkAvailable(getApplicationContext())) {
					if (!isAllFieldsEntered()) {
						textViewErrorSignUp.setVisibility(View.VISIBLE);
						textViewErrorSignUp.setText(R.string.error_empty_fields);
					} else {
						textViewErrorSignUp.setVisibility(View.INVISIBLE);
						// isAllFieldsEntered rejects only empty strings, so a field of spaces
						// reaches this check; the email must match Android's email pattern as a
						// whole.
						if (isEmailValid(editTextSignupEmailAddress.getText().toString()) && (isPasswordSame(editTextSignupPassword.getText().toString(), editTextSignupConfirmPassword.getText().toString()))) {
							textViewErrorSignUp.setVisibility(View.INVISIBLE);
							username = editTextSignupEmailAddress.getText().toString();
							password1 = editTextSignupPassword.getText().toString();
							password2 = editTextSignupConfirmPassword.getText().toString();
							// Runs the register POST off the main thread; its reply reaches
							// parseJSONSignUp in onPostExecute.
							new FinditSignUpTask().execute(username, password1, password2);

						} else if (!isEmailValid(editTextSignupEmailAddress.getText().toString()) && !isPasswordSame(editTextSignupPassword.getText().toString(), editTextSignupConfirmPassword.getText().toString())) {
							// Reached when the email is invalid and the passwords also differ;
							// either failure on its own falls through to error_message_1 below.
							textViewErrorSignUp.setVisibility(View.VISIBLE);
							textViewErrorSignUp.setText(R.string.error_message_2);
						} else {
							textViewErrorSignUp.setVisibility(View.VISIBLE);
							textViewErrorSignUp.setText(R.string.error_message_1);
						}
					}
				} else {
					textViewErrorSignUp.setVisibility(View.VISIBLE);
					textViewErrorSignUp.setText(R.string.error_no_internet);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up in the action bar returns to the splash screen and finishes this activity, so it
			// is not left on the back stack.
			Intent intent = new Intent(SignUpFragmentActivity.this,
					SplashScreenLoginFragmentActivity.class);
			startActivity(intent);
			finish();
			consumed = true;
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	@Override
	public void onBackPressed() {
		// Opens the splash screen explicitly, then the default back handling finishes this
		// activity.
		Intent intent = new Intent(SignUpFragmentActivity.this,
				SplashScreenLoginFragmentActivity.class);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// One analytics session per visible period, paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this,
				getResources().getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Reads the register reply: a "username" array inside "response" means the server refused the
	 * email, and its first entry is shown before the already-existing text. No such array counts
	 * as success and starts the login task. Example: {"response":{"username":["X"]}} shows "X"
	 * followed by the resource text, while {"response":{}} goes on to log in.
	 */
	private void parseJSONSignUp(String result) throws JSONException {
		String email_error_message ;
		// A null result means the request failed in the background; the screen then shows the
		// server error.
		if (result != null) {
			JSONObject jsonObject = new JSONObject(result);
			
			// getJSONObject throws JSONException if "response" is absent; the caller then shows
			// the server error.
			JSONObject response=jsonObject.getJSONObject("response");
			JSONArray username_array =response.optJSONArray("username");
///optJSONArray returns null if the item in not found . instead of throwing exception.
			
			if (username_array != null) {
				// getString(0) throws JSONException on an empty array, and the caller turns that
				// into the server error.
				email_error_message = username_array.getString(0);

				textViewErrorSignUp.setVisibility(View.VISIBLE);
				textViewErrorSignUp
						.setText(email_error_message
								+ " "
								+ getResources()
										.getString(
												R.string.error_messgae_signup_already_existing));
			} 
			
			else  { 
				textViewErrorSignUp.setVisibility(View.INVISIBLE);
				// password2 equals password1 here, because the click handler sends the request
				// only when both match.
				new FinditLoginTask().execute(username, password2);
			}
		} else {
			textViewErrorSignUp.setVisibility(View.VISIBLE);
			textViewErrorSignUp.setText(R.string.error_server);
		}
		
		
	}

	/**
	 * Stores the OAuth token fields from the login reply; for a null result the caller shows the
	 * server error instead of opening the home screen.
	 */
	private void parseLoginJSON(String result) throws JSONException {
		String access_token, expires_in, refresh_token, scope;
		if (result != null) {
			JSONObject jsonObject = new JSONObject(result);

			// getString throws JSONException when a key is missing, so a reply lacking any of
			// these four fields commits nothing and the caller shows the login error.
			access_token = jsonObject.getString("access_token");
			scope = jsonObject.getString("scope");
			expires_in = jsonObject.getString("expires_in");
			refresh_token = jsonObject.getString("refresh_token");

			System.out.println("expires_in-------------------->" + expires_in);
			
			
			pref_editor.putString("access_token", access_token);
			pref_editor.putString("scope", scope);
			pref_editor.putString("expires_in", expires_in);
			pref_editor.putString("refresh_token", refresh_token);
			
			// Stores an absolute expiry time. expires_in is in seconds, so "3600" read at time T
			// gives T + 3,600,000 ms; the splash screen compares this with the current time.
			pref_editor.putLong("time-in-millis", System.currentTimeMillis()+(Long.parseLong(expires_in)*1000));
		

			///Since User has to go through sign up process so sync status will be zero for all drive
			
			pref_editor.putInt("sync-status-gmail", 0);
			pref_editor.putInt("sync-status-google-drive", 0);
			pref_editor.putInt("sync-status-dropbox", 0);

			// commit writes synchronously, so every value above is saved before the caller opens
			// the home screen.
			pref_editor.commit();
			
		} 
		}
	
	/**
	 * Posts username, password1 and password2 to the register path of the findit_domain resource.
	 * Any exception is printed and leaves the result null, which parseJSONSignUp reports as a
	 * server error.
	 */
	private class FinditSignUpTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
			pairs.add(new BasicNameValuePair("username", arg0[0]));
			pairs.add(new BasicNameValuePair("password1", arg0[1]));
			pairs.add(new BasicNameValuePair("password2", arg0[2]));
			
			String response=null;
			try {
				 response = CustomHttpClient.executeHttpPost(getResources()
						.getString(R.string.findit_domain) + "/register", pairs);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			System.out.println("Sign Up response --------- > " + response);

			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// A malformed reply or a missing "response" object lands in the catch and shows
				// the server error.
				parseJSONSignUp(result);
			} catch (JSONException e) {
				e.printStackTrace();
				textViewErrorSignUp.setVisibility(View.VISIBLE);
				textViewErrorSignUp.setText(R.string.error_server);
			}

		}

	}

	/**
	 * Requests a token with the OAuth2 password grant, sending client_id and client_secret from
	 * resources along with the email and password. Like the sign-up task, it returns null when the
	 * request fails.
	 */
	private class FinditLoginTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {

			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>(5);
			pairs.add(new BasicNameValuePair("client_id", getResources()
					.getString(R.string.client_id)));
			pairs.add(new BasicNameValuePair("client_secret", getResources()
					.getString(R.string.client_secrete)));
			pairs.add(new BasicNameValuePair("grant_type", "password"));
			pairs.add(new BasicNameValuePair("username", arg0[0]));
			pairs.add(new BasicNameValuePair("password", arg0[1]));

			String response = null;

			try {
				response = CustomHttpClient.executeHttpPost(getResources()
						.getString(R.string.findit_domain) + "/oauth2/access_token",
						pairs);
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return response;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The null case has to be handled here, because parseLoginJSON does nothing for null
			// and the home screen would otherwise open with no token stored.
			if (result == null) {
				textViewErrorSignUp.setVisibility(View.VISIBLE);
				textViewErrorSignUp.setText(R.string.error_server);
				return;
			}
			try {
				parseLoginJSON(result);

				Intent intent = new Intent(SignUpFragmentActivity.this,
						HomeFragmentActivity.class);
				// A value of 1 marks arrival from sign-up; the splash screen sends 0 when it finds
				// a valid stored token.
				intent.putExtra("sign-up-flag", 1);
				
				//ensures that all other activities before top activities are removed and top activity is starting point of the application
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

				textViewErrorSignUp.setVisibility(View.INVISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
				textViewErrorSignUp.setVisibility(View.VISIBLE);
				textViewErrorSignUp
						.setText(R.string.error_message_error_login);

			}

		}

	}

	public boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public boolean isPasswordSame(String s1, String s2) {
		return s1.equals(s2);
	}

	/**
	 * True only when none of the three fields is the empty string; whitespace counts as entered.
	 */
	public boolean isAllFieldsEntered() {
		return !((editTextSignupEmailAddress.getText().toString().equals(""))
				|| (editTextSignupPassword.getText().toString().equals("")) || (editTextSignupConfirmPassword
				.getText().toString().equals("")));
	}

}
