/*
 * Robolectric tests for linking and unlinking accounts. Rows are read from LinkAccountListFragment
 * once its three provider rows are laid out: in these tests row 0 is Gmail, 1 Google Drive and 2
 * Dropbox. A row counts as linked when its address text is visible. Linking goes through the
 * WebView of ProviderAuthenicationFragmentActivity; the test feeds its success or cancel URL to
 * the page's client and passes the result back by hand.
 */
package com.symerix.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.symerix.client.fragment.LinkAccountListFragment;
import com.symerix.client.http.CustomHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LinkAccountsTest extends FindItTestSupport {

	private static ListView rows(LinkAccountFragmentActivity activity) {
		LinkAccountListFragment fragment = (LinkAccountListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLinkAccounts);
		// The list fills after a background load, so this waits for both the adapter and the three
		// rows.
		waitUntil(() -> fragment.getListAdapter() != null && fragment.getListView().getChildCount() == 3);
		return fragment.getListView();
	}

	private static boolean linked(View row) {
		return row.findViewById(R.id.textViewEmailLinked).getVisibility() == View.VISIBLE;
	}

	private static String addresses(View row) {
		// Several accounts of one provider appear one per line.
		return ((TextView) row.findViewById(R.id.textViewEmailLinked)).getText().toString().trim();
	}

	/** Drags the row's button past its drop target. */
	private static void drag(View row) {
		View button = row.findViewById(R.id.imageButtonStartDrag);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 10, 0));
		// The move passes a point 150 pixels in, and the release lands at the row's full width,
		// past the drop target, which starts the provider page.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, row.getWidth(), 10, 0));
	}

	private static WebView webView(Activity activity) {
		// The provider screen's content holds the WebView as its first child.
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private Dialog accountLinkedDialog() {
		// Only a dialog still showing with the "Account Linked" title counts; null means there is
		// none.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && "Account Linked".equals(String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getTitle())))
				return dialog;
		return null;
	}

	@Test
	public void draggingARowLinksTheAccountOnTheProviderPage() throws Exception {
		String token = logIn();
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class,
				new Intent(app, HomeFragmentActivity.class).putExtra("sign-up-flag", 0)).setup().get();
		home.onItemClick(null, null, 0, 0);
		LinkAccountFragmentActivity link = follow(LinkAccountFragmentActivity.class);
		ListView list = rows(link);
		assertTrue(!linked(list.getChildAt(0)));

		drag(list.getChildAt(0));
		// The drag starts the provider page for a result; this request is kept so the result can
		// be handed back later.
		Intent request = shadowOf(link).peekNextStartedActivityForResult().intent;
		ProviderAuthenicationFragmentActivity provider = follow(ProviderAuthenicationFragmentActivity.class);
		WebView page = webView(provider);
		assertEquals(DOMAIN + "/auth/gmail?access_token=" + token, shadowOf(page).getLastLoadedUrl());

		// The test links the account itself, as the page's form would, before the page reports
		// success.
		link(token, "gmail", "new.one@gmail.example");
		// The success URL is intercepted (true) rather than loaded, and the page sets RESULT_OK.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, DOMAIN + "/auth/gmail/success"));
		assertEquals(Activity.RESULT_OK, shadowOf(provider).getResultCode());
		shadowOf(link).receiveResult(request, Activity.RESULT_OK, shadowOf(provider).getResultIntent());

		// The OK result makes the link screen reopen itself with the result's extras, and the new
		// copy shows the dialog naming the provider.
		LinkAccountFragmentActivity reopened = follow(LinkAccountFragmentActivity.class);
		list = rows(reopened);
		waitUntil(() -> accountLinkedDialog() != null);
		assertTrue(shadowOf((android.app.AlertDialog) accountLinkedDialog()).getMessage().toString().contains("Gmail"));
		assertTrue(linked(list.getChildAt(0)));
		assertEquals("new.one@gmail.example", addresses(list.getChildAt(0)));
	}

	@Test
	public void removingTheLastAccountOfAProviderUnlinksIt() throws Exception {
		String token = logIn("dropbox", "ann.lee@dropbox.example");
		LinkAccountFragmentActivity link = Robolectric.setupActivity(LinkAccountFragmentActivity.class);
		ListView list = rows(link);
		assertTrue(linked(list.getChildAt(2)));

		// The drop image removes the row's account. With Dropbox's only account gone, the row
		// turns unlinked, the server holds no accounts and the Dropbox sync status is stored as 0.
		list.getChildAt(2).findViewById(R.id.imageViewDropDrag).performClick();
		ListView rows = list;
		waitUntil(() -> !linked(rows.getChildAt(2)));
		assertEquals(0, new JSONObject(CustomHttpClient.executeHttpGet(DOMAIN + "/user", token))
				.getJSONObject("response").getJSONArray("accounts").length());
		assertEquals(0, preferences.getInt("sync-status-dropbox", -1));
	}

	@Test
	public void rowsShowLinkedAccountsAndLinkAnotherOpensTheProviderPage() throws Exception {
		String token = logIn("google_drive", "ann.lee@gmail.example", "google_drive", "team.docs@gmail.example");
		LinkAccountFragmentActivity link = Robolectric.setupActivity(LinkAccountFragmentActivity.class);
		ListView list = rows(link);
		assertTrue(!linked(list.getChildAt(0)));
		assertTrue(list.getChildAt(0).findViewById(R.id.imageButtonStartDrag).isEnabled());
		assertTrue(linked(list.getChildAt(1)));
		// The two addresses appear in the reverse of the order in which they were linked.
		assertEquals("team.docs@gmail.example\nann.lee@gmail.example", addresses(list.getChildAt(1)));
		// Binding the same recycled row again must give the same text, not a second copy of the
		// addresses.
		list.getAdapter().getView(1, list.getChildAt(1), list);
		assertEquals("team.docs@gmail.example\nann.lee@gmail.example", addresses(list.getChildAt(1)));
		// A linked row's drag button is off; further accounts are added through the "Link another"
		// button instead.
		assertTrue(!list.getChildAt(1).findViewById(R.id.imageButtonStartDrag).isEnabled());
		assertTrue(!linked(list.getChildAt(2)));

		TextView another = (TextView) list.getChildAt(1).findViewById(R.id.buttonLinkAnotherAccount);
		assertEquals("Link another Google Drive account", another.getText().toString());
		another.performClick();
		Intent page = nextStarted();
		assertEquals(ProviderAuthenicationFragmentActivity.class.getName(), page.getComponent().getClassName());
		// The extra carries the provider key the page uses, not its display name.
		assertEquals("google_drive", page.getStringExtra("provider"));

		// Removing one of two accounts keeps the row linked, showing the address the server still
		// holds.
		list.getChildAt(1).findViewById(R.id.imageViewDropDrag).performClick();
		waitUntil(() -> !addresses(list.getChildAt(1)).contains("\n"));
		assertEquals(new JSONObject(CustomHttpClient.executeHttpGet(DOMAIN + "/user", token)).getJSONObject("response")
				.getJSONArray("accounts").getJSONObject(0).getString("username"), addresses(list.getChildAt(1)));
	}

	@Test
	public void aDroppedConnectionOrServerLeavesTheScreenUsable() throws Exception {
		logIn("dropbox", "ann.lee@dropbox.example");
		// Tasks wait here until runAll, so the network can change after the screen starts its load
		// and before that load runs.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<LinkAccountFragmentActivity> controller = Robolectric.buildActivity(LinkAccountFragmentActivity.class).setup();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		Dialog loading = ShadowDialog.getLatestDialog();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// With no network the load ends, and its loading dialog must close rather than stay on
		// screen.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!loading.isShowing());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// Pausing and resuming starts the load again now that the network is back.
		controller.pause().resume();
		tasks.runAll();
		ListView list = rows(controller.get());
		serverDown();
		list.getChildAt(2).findViewById(R.id.imageViewDropDrag).performClick();
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		// A removal that cannot reach the server keeps the row linked.
		assertTrue(linked(list.getChildAt(2)));
	}

	@Test
	public void cancelUrlAndHomeButtonLinkNothing() throws Exception {
		logIn();
		Intent intent = new Intent(app, ProviderAuthenicationFragmentActivity.class).putExtra("provider", "dropbox").putExtra("provider-name", "Dropbox");
		ProviderAuthenicationFragmentActivity provider = Robolectric.buildActivity(ProviderAuthenicationFragmentActivity.class, intent).setup().get();
		WebView page = webView(provider);
		// The provider's own start URL loads normally and the screen stays open.
		assertTrue(!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, DOMAIN + "/auth/dropbox"));
		assertTrue(!provider.isFinishing());
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, DOMAIN + "/auth/dropbox/cancel");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(provider).getResultCode());
		assertTrue(provider.isFinishing());

		provider = Robolectric.buildActivity(ProviderAuthenicationFragmentActivity.class, intent).setup().get();
		shadowOf(provider).clickMenuItem(android.R.id.home);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(provider).getResultCode());
		// Home also cancels, and the result still carries the provider's display name.
		assertEquals("Dropbox", shadowOf(provider).getResultIntent().getStringExtra("provider-name"));
	}

	@Test
	public void homeOnLinkAccountsReturnsHomeAndClosesItsMenu() throws Exception {
		logIn();
		HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class,
				new Intent(app, HomeFragmentActivity.class).putExtra("sign-up-flag", 0)).setup().get();
		shadowOf(home).clickMenuItem(android.R.id.home);
		// Home's own Home button opens its sliding menu.
		assertTrue(home.slidingMenu.isMenuShowing());
		home.onItemClick(null, null, 0, 0);
		Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
		LinkAccountFragmentActivity link = follow(LinkAccountFragmentActivity.class);
		shadowOf(link).clickMenuItem(android.R.id.home);
		assertTrue(link.isFinishing());
		shadowOf(home).receiveResult(request, shadowOf(link).getResultCode(), null);
		// Receiving the link screen's result closes the menu.
		assertTrue(!home.slidingMenu.isMenuShowing());
	}
}
