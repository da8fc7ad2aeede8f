package com.symerix.client;

import android.app.Application;

import com.parse.Parse;

/**
 * Initializes Parse once for the whole app; the launcher's ParseAnalytics call needs it.
 */
public class FindItApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so every screen finds Parse
		// ready.
		Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_client_key));
	}
}
