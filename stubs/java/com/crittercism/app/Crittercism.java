/*
 * Stand-in for the Crittercism crash-reporting agent: the served agent refuses the app id string
 * the launcher passes and would stop the app. Crash reporting is an outside service, so this only
 * remembers the app id it was given.
 */
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {

	private static String appId;

	public static synchronized void initialize(Context context, String id) {
		appId = id;
	}
}
