/*
 * Shows the account-linking list and turns a successful link into a fresh copy of itself.
 * onActivityResult takes the provider page's OK result, starts a new instance carrying that
 * result's extras and finishes this one, so only one copy stays on the stack. Home reports OK to
 * whichever screen opened this one. Flurry sessions follow onStart and onStop.
 */
package com.symerix.client.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.flurry.android.FlurryAgent;

/**
 * Hosts LinkAccountListFragment. After a provider is linked it reopens itself with the result's
 * extras, which makes the fragment show the "Account Linked" dialog.
 */
public class LinkAccountFragmentActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FindItActionBarSetting.setActionBar(getResources(), getSupportActionBar(), R.drawable.backbutton, R.color.color_gray, R.string.activity_link_accounts, getLayoutInflater(), false);
		setContentView(R.layout.activity_link_account);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled page, or one returning no intent, leaves this screen as it is.
		if (resultCode == RESULT_OK && data != null) {
			Intent intent = new Intent(this, LinkAccountFragmentActivity.class);
			intent.putExtras(data);
			// The reopened screen answers Home in this one's place.
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The caller started this screen for a result and gets RESULT_OK with no data.
			setResult(RESULT_OK);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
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
