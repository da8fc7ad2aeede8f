/*
 * Shows the fixed rate-us layout under a gray action bar with a back button; the home button only
 * finishes the activity, and onStart and onStop open and close an analytics session.
 */
package com.symerix.client.activity;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.flurry.android.FlurryAgent;

public class RateUsFragmentActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final ActionBar actionBar = getSupportActionBar();
		FindItActionBarSetting.setActionBar(getResources(), actionBar,R.drawable.backbutton, R.color.color_gray, R.string.activity_rate_us,getLayoutInflater(),false);

		setContentView(R.layout.activity_rate_us_fragment);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Home closes the screen without setting a result.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The session key comes from the flurry_api_key string resource.
		FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
