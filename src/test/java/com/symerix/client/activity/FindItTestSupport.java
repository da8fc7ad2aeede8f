/*
 * Base class for the activity tests. Before each test it makes sure the server runs on the port
 * the app's findit_domain points at, and it fetches the two preference files. It also resets the
 * static AppConstants collections and flags, because static fields outlive a single test. Helpers
 * register users, link accounts, store a logged-in session, pump the main looper until a condition
 * holds, and follow the next started activity.
 */
package com.symerix.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.facebook.Session;
import com.symerix.client.constants.AppConstants;
import com.symerix.client.http.CustomHttpClient;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubs.server.FindItServer;

/** Starts the server stand-in on findit_domain's port and resets the app's shared state for each test. */
public abstract class FindItTestSupport {

	/**
	 * Must match the port passed to start below and the app's domain resource, since tests compare
	 * loaded URLs against it.
	 */
	static final String DOMAIN = "http://localhost:8421";
	static FindItServer server;
	/**
	 * Counts across tests so each newUser address is new, as the server keeps accounts registered
	 * earlier.
	 */
	static int users;

	Application app;
	SharedPreferences preferences, history;

	@Before
	public void startServerAndClearState() throws Exception {
		if (server == null)
			server = FindItServer.start(8421, "stubs/server/documents.tsv");
		app = RuntimeEnvironment.getApplication();
		preferences = app.getSharedPreferences(app.getString(R.string.pref_find_it), 0);
		history = app.getSharedPreferences(app.getString(R.string.pref_find_it_recent_history), 0);
		AppConstants.hashMapSearchOptions.clear();
		AppConstants.SEARCH_KEYWORDS.clear();
		AppConstants.GMAIL_ACCOUNTS.clear();
		AppConstants.GMAIL_ACCOUNTS_SORCE_ID.clear();
		AppConstants.GOOGLE_DRIVE_ACCOUNTS.clear();
		AppConstants.GOOGLE_DRIVE_ACCOUNTS_SORCE_ID.clear();
		AppConstants.DROP_BOX_ACCOUNTS.clear();
		AppConstants.DROP_BOX_ACCOUNTS_SORCE_ID.clear();
		// -1 marks that no row is pressed.
		AppConstants.pressedPositionPerson = -1;
		AppConstants.pressedPositionType = -1;
		AppConstants.click = false;
	}

	@After
	public void closeFacebookSession() {
		// The active Facebook session is static and would otherwise carry into the next test.
		Session.setActiveSession(null);
	}

	/** Stops the server stand-in, as when it can't be reached; the next test starts it again. */
	static void serverDown() {
		server.stop();
		server = null;
	}

	static String newUser() {
		return "user" + (++users) + "@mail.example";
	}

	static String post(String path, String... namesAndValues) throws Exception {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Arguments alternate name and value; an odd count fails with an index error on the last
		// name.
		for (int i = 0; i < namesAndValues.length; i += 2)
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		return CustomHttpClient.executeHttpPost(DOMAIN + path, pairs);
	}

	static String register(String email, String password) throws Exception {
		post("/register", "username", email, "password1", password, "password2", password);
		// Exchanges the password for a token through the password grant; a refused log-in has no
		// access_token, and getString then throws.
		return new JSONObject(post("/oauth2/access_token", "client_id", "c", "client_secret", "s", "grant_type", "password",
				"username", email, "password", password)).getString("access_token");
	}

	/** Links an account the way the provider page's form does. */
	static void link(String token, String provider, String address) throws Exception {
		post("/auth/" + provider + "?access_token=" + token, "address", address);
	}

	/** A new user with these accounts (provider, address, ...), logged in as the app stores it. */
	String logIn(String... accounts) throws Exception {
		String token = register(newUser(), "secret");
		for (int i = 0; i < accounts.length; i += 2)
			link(token, accounts[i], accounts[i + 1]);
		// Stores what the app stores after log-in: the token, an expiry an hour ahead, and the
		// account count, one per provider and address pair.
		preferences.edit().putString("access_token", token).putLong("time-in-millis", System.currentTimeMillis() + 3600000)
				.putInt("sync-accounts-count", accounts.length / 2).commit();
		return token;
	}

	/** Lets background tasks and the main looper run until the condition holds. */
	static void waitUntil(BooleanSupplier condition) {
		// Gives up after fifteen seconds. Each round idles the main looper, so results posted by
		// background tasks are delivered before the condition is checked.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Waits for the next activity the app starts, checks its class and starts it. */
	<T extends Activity> T follow(Class<T> expected) {
		// A one-element array lets the lambda hand back the intent it found.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = nextStarted()) != null);
		assertNotNull(started[0].getComponent());
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// setup takes the activity through create, start and resume.
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}
}
