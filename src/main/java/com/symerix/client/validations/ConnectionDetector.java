package com.symerix.client.validations;

import android.content.Context;

/**
 * Tells whether the device can reach the internet.
 */
public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean hasConnection() {
		// The network is checked afresh on each call; nothing is cached.
		return ValidationsActivity.isNetworkAvailable(context);
	}
}
