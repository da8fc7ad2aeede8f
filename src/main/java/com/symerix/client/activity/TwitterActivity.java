package com.symerix.client.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Shares the app on Twitter by opening its tweet page with the share text and link.
 */
public class TwitterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values are URL-encoded, so spaces or '&' in them cannot break up the query.
		String url = "https://twitter.com/intent/tweet?text=" + Uri.encode(getString(R.string.share_text))
				+ "&url=" + Uri.encode(getString(R.string.share_link));
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		// It finishes at once, since it shows nothing itself.
		finish();
	}
}
