/*
 * Collects an email address and, when it passes validation and a network is available, sends it in
 * a GET request to the server's forgot-password endpoint on a background task. onPostExecute
 * finishes the activity whatever the response, including null after an exception.
 */
package com.symerix.client.activity;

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

import java.net.URLEncoder;

public class ForgotPasswordFragmentActivity extends SherlockFragmentActivity {
	
	EditText editTextForgotEmail;
	Button buttonForgotPasswordSubmit;
	TextView textViewErrorForgotpassword;
	
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FindItActionBarSetting.setActionBar(getResources(), getSupportActionBar(), R.drawable.backbutton, R.color.color_gray, R.string.activity_forgot_password, getLayoutInflater(), false);
			
		setContentView(R.layout.activity_forgot_password_fragment);

		editTextForgotEmail = (EditText) findViewById(R.id.editTextForgotUnameOrPwordEmail);
		buttonForgotPasswordSubmit = (Button) findViewById(R.id.buttonForgotPasswordSubmit);
		textViewErrorForgotpassword = (TextView) findViewById(R.id.textViewErrorForgotPassword);
		
		preferences = getSharedPreferences(getResources().getString(R.string.pref_find_it), MODE_PRIVATE); 
		
		buttonForgotPasswordSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String email = editTextForgotEmail.getText().toString();
				String access_token = preferences.getString("access_token","");
				
				// The checks short-circuit left to right, and any failure, including no network,
				// shows the same error_message_1 text. An empty email already fails the pattern
				// match.
				if(isEmailValid(email) && isAllFieldsEntered() && ValidationsActivity.isNetworkAvailable(getApplicationContext())){	
					FindItForgotPassword findItForgotPassword = new FindItForgotPassword();
					findItForgotPassword.execute(email,access_token);
					// The error label is hidden as soon as the task starts, because the screen
					// closes when the task completes.
					textViewErrorForgotpassword.setVisibility(View.INVISIBLE);
				}else{
					textViewErrorForgotpassword.setVisibility(View.VISIBLE);
					textViewErrorForgotpassword.setText(R.string.error_message_1);
				}			
				
			}
		});

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            // Finishing returns to the screen beneath, since LogInFragmentActivity starts this one
            // without finishing itself.
            finish();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
	public boolean	isEmailValid(CharSequence email) {
		// Matches the whole input against Android's built-in email pattern, so surrounding spaces
		// make it fail.
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public boolean isAllFieldsEntered(){
		return !editTextForgotEmail.getText().toString().equals("");
	}

	private class FindItForgotPassword extends AsyncTask<String, Void, String>{
		
		@Override
		protected String doInBackground(String... params) {
			// Stays null if resource lookup, encoding or the request throws, because both catch
			// blocks only log.
			String response = null;
			try {
				// The email is URL-encoded, so characters such as + reach the server unchanged.
				response = CustomHttpClient.executeHttpGet(getResources().getString(R.string.findit_domain)+ "/forgot_password" + "?"+ "email" +"="+ URLEncoder.encode(params[0], "UTF-8"));
				System.out.println("response ---------- > "+response);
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
			// Runs on the UI thread after doInBackground, whatever it returned.
			finish();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
