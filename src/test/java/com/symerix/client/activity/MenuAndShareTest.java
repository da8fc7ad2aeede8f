/*
 * Drives the home screen's side menu and share popup under Robolectric and checks where each
 * action leads. Each test calls the inherited logIn, builds HomeFragmentActivity with sign-up-flag
 * 0, and for share tests opens the popup with a list click at position 1 before pressing one of
 * its buttons. Results are read back as the next started intent, the latest dialog or toast, or
 * activity state such as isFinishing. The Facebook test depends on the SDK's static active
 * session, so its two clicks must run in order: the first finds no open session and starts login,
 * the second finds the opened one.
 */
package com.symerix.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuAndShareTest extends FindItTestSupport {

	/**
	 * Calls logIn with no arguments, then builds the home activity through setup(), which takes it
	 * through create, start and resume so its views and menus are ready when a test gets it.
	 */
	private HomeFragmentActivity home() throws Exception {
		logIn();
		return Robolectric.buildActivity(HomeFragmentActivity.class,
				new Intent(app, HomeFragmentActivity.class).putExtra("sign-up-flag", 0)).setup().get();
	}

	/**
	 * Position 1 of the home list opens the share popup; the assertion stops a test at once if the
	 * click did anything else, rather than failing later on a button.
	 */
	private HomeFragmentActivity sharePopup() throws Exception {
		HomeFragmentActivity home = home();
		home.onItemClick(null, null, 1, 1);
		assertTrue(home.optionWindow.isShowing());
		return home;
	}

	@Test
	public void menuIconSlidesTheMenuOpenAndBackClosesItFirst() throws Exception {
		HomeFragmentActivity home = home();
		View content = home.slidingMenu.getChildAt(1);
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(home.slidingMenu.isMenuShowing());
		// With the menu open, the content child is shifted right by the sliding menu's width less
		// behindOffset; for example, a width of 480 and an offset of 60 move it by 420. Closed, it
		// goes back to 0.
		assertEquals(home.slidingMenu.getWidth() - home.behindOffset, content.getTranslationX(), 0);
		assertEquals("Link Accounts", ((TextView) home.listViewMenu.getAdapter().getView(0, null, home.listViewMenu)).getText().toString());
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertFalse(home.slidingMenu.isMenuShowing());
		assertEquals(0, content.getTranslationX(), 0);

		// Back with the menu open only closes the menu and keeps the activity; a second back then
		// finishes it, so the order of these presses matters.
		shadowOf(home).clickMenuItem(android.R.id.home);
		home.onBackPressed();
		assertFalse(home.slidingMenu.isMenuShowing());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void sharePopupClosesOnCancelAndBack() throws Exception {
		HomeFragmentActivity home = sharePopup();
		home.btnCancel.performClick();
		assertFalse(home.optionWindow.isShowing());

		// Reopens the popup and idles the main looper so pending main-thread work runs before the
		// back key reaches the popup's root view as a down and up pair.
		home.onItemClick(null, null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		View popup = home.optionWindow.getContentView().getRootView();
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		popup.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(home.optionWindow.isShowing());
	}

	@Test
	public void facebookShareLogsInFirstAndPostsWithAnOpenSession() throws Exception {
		HomeFragmentActivity home = sharePopup();
		home.btnFBShare.performClick();
		Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
		// Answering the login request with RESULT_CANCELED leaves the active session in
		// CLOSED_LOGIN_FAILED instead of posting anything.
		home.onActivityResult(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(SessionState.CLOSED_LOGIN_FAILED, Session.getActiveSession().getState());

		// An active session opened from an existing token lets the second click skip login and
		// show a WebDialog for the post.
		Session.openActiveSessionWithAccessToken(home, AccessToken.createFromExistingAccessToken("token", null, null, null,
				Arrays.asList("public_profile")), null);
		home.btnFBShare.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof WebDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void twitterShareOpensTheTweetPage() throws Exception {
		sharePopup().btnTwitterShare.performClick();
		// The share click starts TwitterActivity, which in turn starts a view intent for the tweet
		// page carrying the share link as its url parameter, and then finishes.
		TwitterActivity twitter = follow(TwitterActivity.class);
		Intent tweet = nextStarted();
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
		assertTrue(tweet.getData().getQueryParameter("url").equals(app.getString(R.string.share_link)));
		assertTrue(twitter.isFinishing());
	}

	@Test
	public void emailShareOffersMailAppsOrSaysConnectionError() throws Exception {
		HomeFragmentActivity home = sharePopup();
		home.btnEmail.performClick();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).contains("FindIt"));

		// With no active network, the same button shows a toast instead of starting a chooser.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		home.btnEmail.performClick();
		assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bugReportMailsTheSupportAddress() throws Exception {
		// Position 2 of the home list starts a chooser that wraps an ACTION_SENDTO mailto intent
		// with the subject filled in and an empty body.
		home().onItemClick(null, null, 2, 2);
		Intent chooser = nextStarted();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support%40search-app.example?subject=FindIt%20Bug%20Report&body=", mail.getDataString());
	}

	@Test
	public void rateUsShowsItsScreenAndBackCloses() {
		RateUsFragmentActivity rateUs = Robolectric.setupActivity(RateUsFragmentActivity.class);
		assertEquals(app.getString(R.string.rate_us_text),
				((TextView) ((android.view.ViewGroup) rateUs.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		// The action bar home item finishes the rate-us screen.
		shadowOf(rateUs).clickMenuItem(android.R.id.home);
		assertTrue(rateUs.isFinishing());
	}
}
