/*
 * Fetches one document from the server and shows its body as formatted text. onCreate sets the
 * action bar title from the "title" extra, then starts FindItEmail with the request URL and the
 * stored access token. The task fetches off the main thread, and onPostExecute fills the single
 * TextView. Home closes the screen, and the Flurry session opens and closes with the screen's
 * visible lifetime.
 */
package com.symerix.client.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.symerix.client.http.CustomHttpClient;
import com.flurry.android.FlurryAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one search result: the document whose id comes in the "email-id" extra, read from /email.
 */
public class EmailDisplayFragmentActivity extends SherlockFragmentActivity {

	TextView textViewEmailBody;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry extras with "title" and "email-id"; with no extras this
		// bundle is null and onCreate fails.
		Bundle bundle = getIntent().getExtras();
		FindItActionBarSetting.setActionBar(getResources(), getSupportActionBar(), R.drawable.backbutton, R.color.color_gray, bundle.getString("title"), getLayoutInflater(), true);
		setContentView(R.layout.activity_email_display);
		textViewEmailBody = (TextView) findViewById(R.id.textViewEmailBody);

		// An absent token comes back as "", which still sends an Authorization header with an
		// empty bearer value.
		String token = getSharedPreferences(getResources().getString(R.string.pref_find_it), MODE_PRIVATE).getString("access_token", "");
		// The id is appended as given; the URL and token become params[0] and params[1] in
		// doInBackground.
		new FindItEmail().execute(getResources().getString(R.string.findit_domain) + "/email?id=" + bundle.getString("email-id"), token);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class FindItEmail extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any failure, including no reply at all, becomes null, so onPostExecute leaves
				// the view untouched; an HTTP error status still returns its body here.
				return CustomHttpClient.executeHttpGet(params[0], params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// Expects {"response":{"body":...}}; an error reply without that shape raises
					// JSONException and the view stays empty.
					textViewEmailBody.setText(Html.fromHtml(new JSONObject(result).getJSONObject("response").getString("body")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
