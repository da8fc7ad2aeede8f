/*
 * Runs a provider sign-in page inside a WebView and reports the outcome to the calling activity as
 * a result intent. onCreate wipes the stored WebView database and all cookies, then builds the
 * start URL from the findit_auth string, the "provider" extra and the stored access token. It also
 * shows a progress dialog that the chrome client updates and then dismisses. The WebViewClient
 * checks each navigation against two exact URLs: the success URL returns RESULT_OK and the
 * canceled URL returns RESULT_CANCELED. The action bar home button also returns RESULT_CANCELED,
 * and every result carries the provider and its display name back.
 */
package com.symerix.client.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.symerix.client.actionbarsetting.FindItActionBarSetting;
import com.flurry.android.FlurryAgent;

public class ProviderAuthenicationFragmentActivity extends SherlockFragmentActivity {

	SharedPreferences spref;
	SharedPreferences.Editor pref_editor;
	private WebView mWebview;
	Resources resources;

	ProgressDialog progressDialog;
	String provider, providerName;
	String access_token;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar actionBar = getSupportActionBar();
		FindItActionBarSetting.setActionBar(getResources(), actionBar,
				R.drawable.backbutton, R.color.color_gray,
				R.string.activity_no_title_name, getLayoutInflater(), false);

		// The access token used in the sign-in URL is read from this private preferences file.
		spref = getSharedPreferences(getResources().getString(
				R.string.pref_find_it), MODE_PRIVATE);

		// Clear Web History

		deleteDatabase("webview.db");

		// Clear Cookies

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		mWebview = new WebView(this);
		mWebview.getSettings().setSaveFormData(false);
		mWebview.getSettings().setSavePassword(false);
		mWebview.getSettings().setJavaScriptEnabled(true);

		// The dialog is shown before any page loads; onProgressChanged below turns it into a
		// percentage display and later closes it.
		progressDialog = ProgressDialog.show(mWebview.getContext(),
				"Loading...", "Loading...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		// The "provider" and "provider-name" extras are copied into fields so every result intent
		// can echo them back to the caller.
		final Bundle bundle = getIntent().getExtras();

		provider = bundle.getString("provider");
		providerName = bundle.getString("provider-name");
		resources = getResources();
		// With no stored token the default is "", so the URL then ends in "?access_token=".
		access_token = spref.getString("access_token", "");

		// The URL is findit_auth + provider + "?access_token=" + token; for example, provider "p"
		// and token "t" give <findit_auth>p?access_token=t.
		mWebview.loadUrl(getResources().getString(R.string.findit_auth)
				+ provider + "?access_token=" + access_token);
		
		mWebview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				System.out.println("onReceivedError : description---- > " + description);
				System.out.println("onReceivedError : failingUrl---- > " + failingUrl);
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				System.out.println("onReceivedSslError ---- > " + error.getPrimaryError());
				handler.cancel(); // Do not load pages with invalid certificates
			}



			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the success URL returns true, which stops the WebView from loading it; the
				// cancel URL and every other URL return false, so the WebView loads them itself.
				boolean response = false;
				System.out.println("Provider autherntication URL >>>>>>>>>> "
						+ url);
				// The match is exact string equality on header + provider + footer, so a URL with
				// extra query parameters or a different case will not match and is loaded as a
				// normal page.
				if (url.equals(resources
						.getString(R.string.authentication_success_header)
						+ provider
						+ resources
								.getString(R.string.authentication_success_footer))) {
					
					final Intent intent = new Intent();
					intent.putExtra("success-provider", provider);
					intent.putExtra("provider-name", providerName);
					setResult(RESULT_OK, intent);
					finish();
					response = true;
				}

				else if (url.equals(resources
						.getString(R.string.authentication_canceled_header)
						+ provider
						+ resources
								.getString(R.string.authentication_canceled_footer))) {
					final Intent intent = new Intent();
					intent.putExtra("success-provider", provider);
					intent.putExtra("provider-name", providerName);
					setResult(RESULT_CANCELED, intent);
					finish();
				}

				return response;
			}

		});

		mWebview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (progressDialog != null) {
					// Below 70 percent the dialog shows the figure, for example 45 gives "45 %
					// loaded"; from 70 on it is dismissed.
					if (newProgress < 70)
						progressDialog.setMessage(newProgress + " % loaded");
					else
						progressDialog.dismiss();
				}
				super.onProgressChanged(view, newProgress);
			}
		});

		// The WebView is the whole content view; no layout file is inflated.
		setContentView(mWebview);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Leaving through home gives the same RESULT_CANCELED and extras as the canceled URL, so
		// the caller handles both cases alike.
		case android.R.id.home: {
			final Intent intent = new Intent();
			intent.putExtra("success-provider", provider);
			intent.putExtra("provider-name", providerName);
			setResult(RESULT_CANCELED, intent);
			finish();
			return true;
		}

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog may still show if the screen is left before the page has loaded.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session is opened here and closed in onStop, so each visible period of the
		// screen is one session.
		FlurryAgent.onStartSession(this, getResources().getString(
				R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
