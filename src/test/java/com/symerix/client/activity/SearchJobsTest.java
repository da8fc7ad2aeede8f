package com.symerix.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.symerix.client.adapters.ModelPersonRowItem;
import com.symerix.client.adapters.SearchResultRowItem;
import com.symerix.client.constants.AppConstants;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends FindItTestSupport {

	/** Logged in with Ann's three accounts: 18 documents, 6 a year in 2012-2014, 13 people. */
	private HomeFragmentActivity annAtHome() throws Exception {
		logIn("gmail", "ann.lee@gmail.example", "google_drive", "ann.lee@gmail.example", "dropbox", "ann.lee@dropbox.example");
		return Robolectric.buildActivity(HomeFragmentActivity.class,
				new Intent(app, HomeFragmentActivity.class).putExtra("sign-up-flag", 0)).setup().get();
	}

	private SearchResultFragmentActivity results() {
		SearchResultFragmentActivity results = follow(SearchResultFragmentActivity.class);
		waitUntil(() -> results.getListAdapter() != null);
		return results;
	}

	private static String title(ActionBar actionBar) {
		return ((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitleActionbar)).getText().toString();
	}

	private static SearchResultRowItem row(SearchResultFragmentActivity results, int position) {
		return (SearchResultRowItem) results.getListAdapter().getItem(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void tap(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	@Test
	public void keywordSearchListsResultsAndBackReturnsHome() throws Exception {
		HomeFragmentActivity home = annAtHome();
		((EditText) home.findViewById(R.id.editTextSearch)).setText("budget review");
		home.findViewById(R.id.buttonFindIt).performClick();
		SearchResultFragmentActivity results = results();

		assertEquals("2 files found", title(results.getSupportActionBar()));
		View first = results.getListAdapter().getView(0, null, results.getListView());
		assertEquals("Karen Diaz", text(first, R.id.textViewSearchResultName));
		assertEquals("Budget review", text(first, R.id.textViewSearchResultSubject));
		assertEquals("Oct 08", text(first, R.id.textViewSearchResultDateMonth));
		assertEquals("2012", text(first, R.id.textViewSearchResultYear));
		assertEquals("EML", text(first, R.id.textviewSearchResultType));
		assertEquals(R.drawable.search_type_email,
				shadowOf(first.findViewById(R.id.textviewSearchResultType).getBackground()).getCreatedFromResId());
		assertEquals("Carol White", row(results, 1).getName());

		results.onBackPressed();
		Intent back = nextStarted();
		assertEquals(HomeFragmentActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(AppConstants.hashMapSearchOptions.isEmpty());
	}

	@Test
	public void tappingAResultShowsThatDocument() throws Exception {
		HomeFragmentActivity home = annAtHome();
		((EditText) home.findViewById(R.id.editTextSearch)).setText("lisbon");
		home.findViewById(R.id.buttonFindIt).performClick();
		SearchResultFragmentActivity results = results();
		tap(results.getListView(), 1);

		EmailDisplayFragmentActivity email = follow(EmailDisplayFragmentActivity.class);
		assertEquals("Erin Moss - Trip to Lisbon", title(email.getSupportActionBar()));
		TextView body = (TextView) email.findViewById(R.id.textViewEmailBody);
		waitUntil(() -> body.getText().length() > 0);
		assertTrue(body.getText().toString().contains("Flights and hotel for the Lisbon trip are booked."));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		logIn("gmail", "ann.lee@gmail.example", "gmail", "bob.ray@gmail.example", "gmail", "team.mail@gmail.example",
				"google_drive", "ann.lee@gmail.example", "google_drive", "team.docs@gmail.example",
				"dropbox", "ann.lee@dropbox.example", "dropbox", "photos.box@dropbox.example");
		SearchResultFragmentActivity results = Robolectric.buildActivity(SearchResultFragmentActivity.class,
				new Intent(app, SearchResultFragmentActivity.class).putExtra("search-keyword", "").putExtra("search-by", 4000)).setup().get();
		waitUntil(() -> results.getListAdapter() != null);
		assertEquals("42 files found", title(results.getSupportActionBar()));
		assertEquals(30, results.getListAdapter().getCount());

		ListView list = results.getListView();
		list.setSelection(29);
		waitUntil(() -> list.getFooterViewsCount() == 1);
		waitUntil(() -> results.getListAdapter().getCount() == 42);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("2012-01-01T08:00:00", row(results, 41).getDate());
	}
}
