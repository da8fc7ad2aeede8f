/*
 * Shows a splash layout, then after SPLASH_TIME_OUT milliseconds either goes to the home screen or
 * reveals the sign-up and login buttons. The choice depends on shared preferences that
 * SignUpFragmentActivity also writes: a non-empty access_token whose stored time-in-millis is
 * still in the future opens home with sign-up-flag 0, and anything else shows the buttons. The
 * activity handles the button clicks itself, and each path finishes the splash so back does not
 * return to it. Crash reporting and analytics start in onCreate and onStart.
 */
package com.symerix.client.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.crittercism.app.Crittercism;
import com.flurry.android.FlurryAgent;
import com.parse.ParseAnalytics;

public class SplashScreenLoginFragmentActivity extends SherlockFragmentActivity
		implements View.OnClickListener {

	// Splash screen timer
	private static int SPLASH_TIME_OUT = 2000;
	/**
	 * Assigned only inside the delayed Runnable, and their listeners are attached at the same
	 * moment, so onClick can only fire after the timer.
	 */
	Button buttonSignUp, buttonLogin;
	SharedPreferences preferences;
	/**
	 * Created on the main thread, so the delayed Runnable runs there and can touch views;
	 * onDestroy clears its queue.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();

		setContentView(R.layout.activity_splash_screen_fragment);

		preferences = getSharedPreferences(getResources().getString(R.string.pref_find_it), Context.MODE_PRIVATE);

		/* Crittercism integration. */
		Crittercism.initialize(getApplicationContext(),
				"YOUR_CRITTERCISM_APP_ID");

		/* Parse integration. */
		ParseAnalytics.trackAppOpened(getIntent());

		handler.postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer.
			 */

			@Override
			public void run() {
				// The layout is swapped first because the buttons looked up below belong to
				// activity_main_fragment.
				setContentView(R.layout.activity_main_fragment);
				if (!(preferences.getString("access_token", "").equals(""))) {
					 // A missing time defaults to 0, which is never in the future, so a token with
					 // no stored expiry counts as expired and the buttons are shown.
					 long expire_time_in_millis = preferences.getLong("time-in-millis",0);
					 System.out.println("access retrieved"+"expire_time_in_millis>>>>>" + 
					 expire_time_in_millis + ", System.currentTimeMillis() >>>>>> " + 
					 System.currentTimeMillis());
					 
					 if (expire_time_in_millis > System.currentTimeMillis()) {
						 System.out.println("expire_time_in_millis > System.currentTimeMillis()");
							Intent intent = new Intent(
									SplashScreenLoginFragmentActivity.this,
									HomeFragmentActivity.class);
							intent.putExtra("sign-up-flag", 0);
							startActivity(intent);
							finish();
						} 
						
						else {
							System.out.println("not expire_time_in_millis > System.currentTimeMillis()");

							// For an expired token this is the same button setup as the no-token
							// branch below; the old token stays in preferences until it is
							// replaced.
							buttonSignUp = (Button) findViewById(R.id.buttonSignUp);
							buttonLogin = (Button) findViewById(R.id.buttonLogin);
							buttonSignUp.setVisibility(View.VISIBLE);
							buttonLogin.setVisibility(View.VISIBLE);
							
							Animation an = AnimationUtils.loadAnimation(SplashScreenLoginFragmentActivity.this,R.anim.alpha_animation);
							buttonLogin.startAnimation(an);
							buttonSignUp.startAnimation(an);

							buttonSignUp.setOnClickListener(SplashScreenLoginFragmentActivity.this);
							buttonLogin.setOnClickListener(SplashScreenLoginFragmentActivity.this);
						}
					} 
				

				else {
					System.out.println("no access token");
					buttonSignUp = (Button) findViewById(R.id.buttonSignUp);
					buttonLogin = (Button) findViewById(R.id.buttonLogin);
					buttonSignUp.setVisibility(View.VISIBLE);
					buttonLogin.setVisibility(View.VISIBLE);
					Animation an = AnimationUtils.loadAnimation(SplashScreenLoginFragmentActivity.this,R.anim.alpha_animation);
					buttonLogin.startAnimation(an);
					buttonSignUp.startAnimation(an);

					buttonSignUp.setOnClickListener(SplashScreenLoginFragmentActivity.this);
					buttonLogin.setOnClickListener(SplashScreenLoginFragmentActivity.this);
				}
			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		// A splash left before it runs out opens nothing.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this,
				getResources().getString(R.string.flurry_api_key));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onClick(View v) {
		// View.equals compares identity, so this matches only the exact Button instances found
		// after the timer.
		if (v.equals(buttonLogin)) {
			Intent intent = new Intent(SplashScreenLoginFragmentActivity.this,
					LogInFragmentActivity.class);
			startActivity(intent);
			finish();
		} else if (v.equals(buttonSignUp)) {
			Intent intent = new Intent(SplashScreenLoginFragmentActivity.this,
					SignUpFragmentActivity.class);
			startActivity(intent);
			finish();
		}
	}

}
