/*
 * Holds static checks that callers run before network work.
 */
package com.symerix.client.validations;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Input and connectivity checks shared by the screens.
 */
public class ValidationsActivity {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Counts as offline when there is no active network, and also when one exists but is not
		// connected.
		return info != null && info.isConnected();
	}
}
