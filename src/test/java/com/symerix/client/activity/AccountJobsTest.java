/*
 * Robolectric tests for the account screens: splash, sign-up, log-in, forgot password, log-out and
 * back navigation. Each test drives a real activity against the local test server prepared by
 * FindItTestSupport. Screens are set up, fields typed and buttons clicked; then the next started
 * intent, the stored preferences or the visible error text are checked. waitUntil covers replies
 * that arrive from background tasks.
 */
package com.symerix.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends FindItTestSupport {

	/**
	 * The splash reveals its buttons, or starts Home, from work posted with a delay; advancing the
	 * paused main looper two seconds lets that work run.
	 */
	private SplashScreenLoginFragmentActivity splashRunOut() {
		SplashScreenLoginFragmentActivity splash = Robolectric.setupActivity(SplashScreenLoginFragmentActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return splash;
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns the error text only while the view is visible, else null, so a hidden old message
	 * never passes and waitUntil can wait for non-null.
	 */
	private static String error(android.app.Activity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	@Test
	public void launcherShowsSignUpAndLogInAfterSplashAndOpensTheirScreens() {
		SplashScreenLoginFragmentActivity splash = splashRunOut();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.buttonSignUp).getVisibility());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.buttonLogin).getVisibility());

		splash.findViewById(R.id.buttonLogin).performClick();
		assertEquals(LogInFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A new splash is run out for the second button, so each click's intent is read on its
		// own.
		splashRunOut().findViewById(R.id.buttonSignUp).performClick();
		assertEquals(SignUpFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void launcherOpensHomeOnlyWithAnUnexpiredToken() {
		// The expiry lies a second in the past, so the stored token counts as expired: the buttons
		// show and nothing starts.
		preferences.edit().putString("access_token", "t").putLong("time-in-millis", System.currentTimeMillis() - 1000).commit();
		assertEquals(View.VISIBLE, splashRunOut().findViewById(R.id.buttonLogin).getVisibility());
		assertNull(nextStarted());

		preferences.edit().putLong("time-in-millis", System.currentTimeMillis() + 60000).commit();
		// With an unexpired token, leaving by Back and destroying the screen before the two
		// seconds pass must stop the delayed launch of Home.
		ActivityController<SplashScreenLoginFragmentActivity> left = Robolectric.buildActivity(SplashScreenLoginFragmentActivity.class).setup();
		left.get().onBackPressed();
		left.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(nextStarted());

		splashRunOut();
		Intent home = nextStarted();
		assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
		// Flag 0 marks a launch from a stored session, against 1 after sign-up and 2 after log-in
		// in the tests below.
		assertEquals(0, home.getIntExtra("sign-up-flag", -1));
	}

	@Test
	public void signUpRegistersLogsInAndOpensLinkAccounts() throws Exception {
		SignUpFragmentActivity signUp = Robolectric.setupActivity(SignUpFragmentActivity.class);
		String email = newUser();
		type(signUp, R.id.editTextSignupEmail, email);
		type(signUp, R.id.editTextSignupPassword, "secret");
		type(signUp, R.id.editTextSignupConfirmPassword, "secret");
		signUp.findViewById(R.id.buttonSignMeUp).performClick();

		// Sign-up registers and then logs in. expires_in is kept as the text "3600", while
		// time-in-millis holds an absolute expiry ahead of now.
		HomeFragmentActivity home = follow(HomeFragmentActivity.class);
		assertEquals(1, home.getIntent().getIntExtra("sign-up-flag", -1));
		assertTrue(signUp.isFinishing());
		assertFalse(preferences.getString("access_token", "").isEmpty());
		assertFalse(preferences.getString("refresh_token", "").isEmpty());
		assertEquals("3600", preferences.getString("expires_in", ""));
		assertTrue(preferences.getLong("time-in-millis", 0) > System.currentTimeMillis());
		// Home opened with flag 1 goes straight on to linking accounts.
		assertEquals(LinkAccountFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void signUpShowsItsChecksMessages() throws Exception {
		SignUpFragmentActivity signUp = Robolectric.setupActivity(SignUpFragmentActivity.class);
		signUp.findViewById(R.id.buttonSignMeUp).performClick();
		assertEquals(signUp.getString(R.string.error_empty_fields), error(signUp, R.id.textViewErrorSignUp));

		type(signUp, R.id.editTextSignupEmail, "not-an-address");
		type(signUp, R.id.editTextSignupPassword, "one");
		type(signUp, R.id.editTextSignupConfirmPassword, "two");
		signUp.findViewById(R.id.buttonSignMeUp).performClick();
		// Both the address and the passwords are wrong here, yet the mismatch message shows, so
		// the password check runs first; once the passwords match, the address error follows.
		assertEquals(signUp.getString(R.string.error_message_2), error(signUp, R.id.textViewErrorSignUp));

		type(signUp, R.id.editTextSignupConfirmPassword, "one");
		signUp.findViewById(R.id.buttonSignMeUp).performClick();
		assertEquals(signUp.getString(R.string.error_message_1), error(signUp, R.id.textViewErrorSignUp));

		String taken = newUser();
		register(taken, "secret");
		type(signUp, R.id.editTextSignupEmail, taken);
		signUp.findViewById(R.id.buttonSignMeUp).performClick();
		waitUntil(() -> error(signUp, R.id.textViewErrorSignUp) != null);
		// The server's own message leads, followed by the app's hint.
		assertEquals("User with this Username already exists. " + signUp.getString(R.string.error_messgae_signup_already_existing),
				error(signUp, R.id.textViewErrorSignUp));
		assertNull(nextStarted());

		String later = newUser();
		type(signUp, R.id.editTextSignupEmail, later);
		signUp.findViewById(R.id.buttonSignMeUp).performClick();
		// Polls until the server accepts the new user's password, proving registration went
		// through. It then takes the server away, so the log-in that follows fails with
		// error_server.
		while (!post("/oauth2/access_token", "grant_type", "password", "username", later, "password", "one").contains("access_token"))
			Thread.sleep(10);
		serverDown();
		waitUntil(() -> signUp.getString(R.string.error_server).equals(error(signUp, R.id.textViewErrorSignUp)));
		assertNull(nextStarted());

		shadowOf((ConnectivityManager) signUp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network the message appears at once, without waiting, so this check runs
		// before any request. The server stays down from here on, and the next test starts it
		// again.
		signUp.findViewById(R.id.buttonSignMeUp).performClick();
		assertEquals(signUp.getString(R.string.error_no_internet), error(signUp, R.id.textViewErrorSignUp));
	}

	@Test
	public void logInStoresTheTokenAndHomeReadsTheAccounts() throws Exception {
		String email = newUser();
		String token = register(email, "secret");
		link(token, "gmail", "ann.lee@gmail.example");
		link(token, "dropbox", "ann.lee@dropbox.example");

		LogInFragmentActivity logIn = Robolectric.setupActivity(LogInFragmentActivity.class);
		type(logIn, R.id.editTextSignInEmail, email);
		type(logIn, R.id.editTextSignInPassword, "secret");
		logIn.findViewById(R.id.buttonLogin).performClick();

		HomeFragmentActivity home = follow(HomeFragmentActivity.class);
		// Flag 2 marks Home opened by log-in, with the signed-in address passed along.
		assertEquals(2, home.getIntent().getIntExtra("sign-up-flag", -1));
		assertEquals(email, home.getIntent().getStringExtra("account-signin"));
		assertFalse(preferences.getString("access_token", "").isEmpty());
		// Home reads the user's accounts in the background and stores how many there are: here the
		// two linked above.
		waitUntil(() -> preferences.getInt("sync-accounts-count", 0) == 2);
		assertEquals(email, history.getString("login-history-account-1-name", ""));

		LogInFragmentActivity again = Robolectric.setupActivity(LogInFragmentActivity.class);
		// The new log-in screen fills its address from the history written at the last log-in.
		assertEquals(email, ((EditText) again.findViewById(R.id.editTextSignInEmail)).getText().toString());
		again.findViewById(R.id.buttonForgotPassword).performClick();
		assertEquals(ForgotPasswordFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void logInShowsItsErrors() throws Exception {
		String email = newUser();
		register(email, "secret");
		LogInFragmentActivity logIn = Robolectric.setupActivity(LogInFragmentActivity.class);
		type(logIn, R.id.editTextSignInEmail, "");
		logIn.findViewById(R.id.buttonLogin).performClick();
		assertEquals(logIn.getString(R.string.error_empty_fields), error(logIn, R.id.textViewErrorSignIn));

		type(logIn, R.id.editTextSignInEmail, "nobody");
		type(logIn, R.id.editTextSignInPassword, "secret");
		logIn.findViewById(R.id.buttonLogin).performClick();
		// "nobody" is not an address, so this message shows without contacting the server.
		assertEquals(logIn.getString(R.string.error_message_1), error(logIn, R.id.textViewErrorSignIn));

		type(logIn, R.id.editTextSignInEmail, email);
		type(logIn, R.id.editTextSignInPassword, "wrong");
		logIn.findViewById(R.id.buttonLogin).performClick();
		waitUntil(() -> logIn.getString(R.string.error_message_error_login).equals(error(logIn, R.id.textViewErrorSignIn)));
		assertNull(nextStarted());
		// A rejected password must leave no token behind.
		assertEquals("", preferences.getString("access_token", ""));
	}

	@Test
	public void forgotPasswordSendsTheRequestAndCloses() throws Exception {
		String email = newUser();
		register(email, "secret");
		ForgotPasswordFragmentActivity forgot = Robolectric.setupActivity(ForgotPasswordFragmentActivity.class);
		type(forgot, R.id.editTextForgotUnameOrPwordEmail, "no address");
		forgot.findViewById(R.id.buttonForgotPasswordSubmit).performClick();
		assertEquals(forgot.getString(R.string.error_message_1), error(forgot, R.id.textViewErrorForgotPassword));

		type(forgot, R.id.editTextForgotUnameOrPwordEmail, email);
		forgot.findViewById(R.id.buttonForgotPasswordSubmit).performClick();
		waitUntil(forgot::isFinishing);
		// The server records each reset request by address.
		assertTrue(server.resetRequests.contains(email));
	}

	@Test
	public void logOutClearsPreferencesAndOpensTheSplash() throws Exception {
		logIn("gmail", "ann.lee@gmail.example");
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class,
				new Intent(app, HomeFragmentActivity.class).putExtra("sign-up-flag", 0)).setup().get();
		// Position 3 of Home's menu list is log-out.
		home.onItemClick(null, null, 3, 3);
		assertEquals("", preferences.getString("access_token", ""));
		assertEquals(SplashScreenLoginFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void backAndHomeOnLogInAndSignUpReturnToTheSplash() {
		LogInFragmentActivity logIn = Robolectric.setupActivity(LogInFragmentActivity.class);
		logIn.onBackPressed();
		assertEquals(SplashScreenLoginFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		SignUpFragmentActivity signUp = Robolectric.setupActivity(SignUpFragmentActivity.class);
		// Builds a menu item carrying the Home id, as the action bar would send it.
		signUp.onOptionsItemSelected(new com.actionbarsherlock.internal.view.menu.ActionMenuItem(signUp, 0, android.R.id.home, 0, 0, null));
		assertEquals(SplashScreenLoginFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(signUp.isFinishing());
	}
}
