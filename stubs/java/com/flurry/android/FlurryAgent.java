/*
 * Stand-in for the Flurry analytics agent: no served Flurry version has the session calls the app
 * makes. Analytics is an outside service, so this only keeps count of the open sessions.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private static int openSessions;

	public static synchronized void onStartSession(Context context, String apiKey) {
		openSessions++;
	}

	public static synchronized void onEndSession(Context context) {
		if (openSessions > 0)
			openSessions--;
	}
}
