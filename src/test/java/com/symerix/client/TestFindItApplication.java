package com.symerix.client;

import com.parse.ParseTestReset;

/** The app's own Application, with Parse reset first since Robolectric makes one per test. */
public class TestFindItApplication extends FindItApplication {

	@Override
	public void onCreate() {
		// The reset runs before super, so Parse.initialize starts from nothing in every test.
		ParseTestReset.reset();
		super.onCreate();
	}
}
