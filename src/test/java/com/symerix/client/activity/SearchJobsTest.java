/*
 * Runs the search flows end to end under Robolectric: keyword search from home, paging of results,
 * narrowing by person, time and type, and the edit-search screen. Filters live in the static
 * AppConstants.hashMapSearchOptions. Each picker writes to that map and
 * SearchResultFragmentActivity reads it to build its request URL, so tests check both the map and
 * the resulting request or result count. Screens are reached by clicking a button and then
 * following the next started intent with the inherited follow helper. Lists fill asynchronously,
 * so each read of an adapter comes after a waitUntil on the state it needs.
 */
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends FindItTestSupport {

	/** Logged in with Ann's three accounts: 18 documents, 6 a year in 2012-2014, 13 people. */
	private HomeFragmentActivity annAtHome() throws Exception {
		return atHome("gmail", "ann.lee@gmail.example", "google_drive", "ann.lee@gmail.example", "dropbox", "ann.lee@dropbox.example");
	}

	/**
	 * The arguments come in pairs of account type and address, as callers pass them; with none,
	 * logIn links no accounts.
	 */
	private HomeFragmentActivity atHome(String... accounts) throws Exception {
		logIn(accounts);
		return Robolectric.buildActivity(HomeFragmentActivity.class,
				new Intent(app, HomeFragmentActivity.class).putExtra("sign-up-flag", 0)).setup().get();
	}

	/**
	 * Follows the next started activity and blocks until its list adapter is set, because the
	 * adapter is set asynchronously; callers must have just triggered a search.
	 */
	private SearchResultFragmentActivity results() {
		SearchResultFragmentActivity results = follow(SearchResultFragmentActivity.class);
		waitUntil(() -> results.getListAdapter() != null);
		return results;
	}

	/**
	 * The action bar uses a custom view, so the title is read from its textViewTitleActionbar
	 * text.
	 */
	private static String title(ActionBar actionBar) {
		return ((TextView) actionBar.getCustomView().findViewById(R.id.textViewTitleActionbar)).getText().toString();
	}

	private static SearchResultRowItem row(SearchResultFragmentActivity results, int position) {
		return (SearchResultRowItem) results.getListAdapter().getItem(position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the row through the adapter and clicks it, passing the position also as the id, which
	 * is the pair an item listener receives.
	 */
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

		// The action bar title carries the result count: two of the account's 18 documents match
		// the keyword.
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

		// Back from results starts the home activity again and leaves the static filter map empty,
		// so the next search begins without filters.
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
		// Seven linked accounts give 42 results; the first page holds 30, so 12 remain for a
		// second page.
		logIn("gmail", "ann.lee@gmail.example", "gmail", "bob.ray@gmail.example", "gmail", "team.mail@gmail.example",
				"google_drive", "ann.lee@gmail.example", "google_drive", "team.docs@gmail.example",
				"dropbox", "ann.lee@dropbox.example", "dropbox", "photos.box@dropbox.example");
		SearchResultFragmentActivity results = Robolectric.buildActivity(SearchResultFragmentActivity.class,
				new Intent(app, SearchResultFragmentActivity.class).putExtra("search-keyword", "").putExtra("search-by", AppConstants.SEARCH_BY_NORMAL)).setup().get();
		waitUntil(() -> results.getListAdapter() != null);
		assertEquals("42 files found", title(results.getSupportActionBar()));
		assertEquals(30, results.getListAdapter().getCount());

		ListView list = results.getListView();
		// Selecting the last loaded row, index 29, triggers the next page: one loading footer
		// appears, then the adapter grows to 30 + 12 = 42 and the footer is removed.
		list.setSelection(29);
		waitUntil(() -> list.getFooterViewsCount() == 1);
		waitUntil(() -> results.getListAdapter().getCount() == 42);
		assertEquals(0, list.getFooterViewsCount());
		// Row items keep the raw timestamp, while the row views show it reformatted, as in Oct 08
		// and 2012.
		assertEquals("2012-01-01T08:00:00", row(results, 41).getDate());
	}

	@Test
	public void thirtyOrFewerResultsDoNotPage() throws Exception {
		// With no keyword typed, all 18 documents match; at 30 or fewer there is no second page,
		// so scrolling to the last row, 17, adds no footer.
		annAtHome().findViewById(R.id.buttonFindIt).performClick();
		SearchResultFragmentActivity results = results();
		assertEquals("18 files found", title(results.getSupportActionBar()));
		results.getListView().setSelection(17);
		waitUntil(() -> results.getListView().getLastVisiblePosition() == 17);
		assertEquals(0, results.getListView().getFooterViewsCount());
	}

	@Test
	public void resultsExplainWhenNoAccountIsLinkedOrReady() throws Exception {
		logIn();
		Intent intent = new Intent(app, SearchResultFragmentActivity.class).putExtra("search-keyword", "").putExtra("search-by", AppConstants.SEARCH_BY_NORMAL);
		SearchResultFragmentActivity none = Robolectric.buildActivity(SearchResultFragmentActivity.class, intent).setup().get();
		assertTrue(text(none.getWindow().getDecorView(), R.id.textViewLoading).contains("You have not connected to any accounts."));

		// One linked account whose sync is still running gets a different message, and the list
		// adapter stays null.
		preferences.edit().putInt("sync-accounts-count", 1).putBoolean("sync_is_processing", true).commit();
		SearchResultFragmentActivity processing = Robolectric.buildActivity(SearchResultFragmentActivity.class, intent).setup().get();
		assertTrue(text(processing.getWindow().getDecorView(), R.id.textViewLoading).contains("your account is not yet ready"));
		assertNull(processing.getListAdapter());
	}

	@Test
	public void getRequestAddsEachFilterInItsOrder() throws Exception {
		logIn();
		Intent intent = new Intent(app, SearchResultFragmentActivity.class).putExtra("search-keyword", "").putExtra("search-by", AppConstants.SEARCH_BY_NORMAL);
		// With an empty filter map, the request is the bare search path with no query string.
		assertEquals(DOMAIN + "/search", Robolectric.buildActivity(SearchResultFragmentActivity.class, intent).setup().get().request);

		// Parameters come out as search, email_addresses, start_date, end_date and type, which is
		// not the order they were put in. The comma-separated keyword becomes +beach+photos, the @
		// is encoded as %40, and the third field of the time entry, SELECTION, is not sent.
		AppConstants.hashMapSearchOptions.put("search-type", "image");
		AppConstants.hashMapSearchOptions.put("search-time", "2012-01-01,2013-12-31,SELECTION");
		AppConstants.hashMapSearchOptions.put("search-person", "carol@work.example");
		AppConstants.hashMapSearchOptions.put("search-keyword", "beach,photos");
		assertEquals(DOMAIN + "/search?search=+beach+photos&email_addresses=carol%40work.example"
				+ "&start_date=2012-01-01&end_date=2013-12-31&type=image",
				Robolectric.buildActivity(SearchResultFragmentActivity.class, intent).setup().get().request);

		// Removing keyword and person drops their parameters; the rest keep their relative order,
		// with start_date first.
		AppConstants.hashMapSearchOptions.remove("search-keyword");
		AppConstants.hashMapSearchOptions.remove("search-person");
		assertEquals(DOMAIN + "/search?start_date=2012-01-01&end_date=2013-12-31&type=image",
				Robolectric.buildActivity(SearchResultFragmentActivity.class, intent).setup().get().request);
	}

	/** Lets a list see a touch scroll, as a user's finger starts one. */
	private static void touchScroll(ListView list) throws Exception {
		// AbsListView keeps the listener the app set in its private mOnScrollListener field;
		// reading it by reflection lets the test hand that listener the touch-scroll state
		// directly.
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	/** Opens the people list the app started, with its first 12 people, and scrolls to its end until the 13th comes. */
	private SearchByFragmentActivity peopleScrolledToTheEnd() throws Exception {
		SearchByFragmentActivity people = follow(SearchByFragmentActivity.class);
		waitUntil(() -> people.getListAdapter() != null);
		// The first page holds 12 people; after the touch-scroll state, selecting index 11, the
		// last row of that page, loads one more person, making 13.
		assertEquals(12, people.getListAdapter().getCount());
		touchScroll(people.getListView());
		people.getListView().setSelection(11);
		waitUntil(() -> people.getListAdapter().getCount() == 13);
		assertEquals("Noah Price", ((ModelPersonRowItem) people.getListAdapter().getItem(12)).getcontactsNames());
		return people;
	}

	@Test
	public void searchByPersonPagesContactsAndFiltersResults() throws Exception {
		annAtHome().findViewById(R.id.buttonSearchByPerson).performClick();
		SearchByFragmentActivity people = peopleScrolledToTheEnd();
		ListView list = people.getListView();

		// Tapping row 1 stores that person's address as the search-person filter and starts the
		// results screen.
		tap(list, 1);
		SearchResultFragmentActivity results = results();
		assertEquals("carol@work.example", AppConstants.hashMapSearchOptions.get("search-person"));
		assertEquals("2 files found", title(results.getSupportActionBar()));
		assertEquals("Carol White", row(results, 0).getName());
		assertEquals("Carol White", row(results, 1).getName());

		// Opening people from within this person's results lists only that one person; tapping
		// them again removes the filter and starts no new screen, so nextStarted returns null.
		results.findViewById(R.id.buttonSearchResultPeople).performClick();
		SearchByFragmentActivity within = follow(SearchByFragmentActivity.class);
		waitUntil(() -> within.getListAdapter() != null);
		assertEquals(1, within.getListAdapter().getCount());
		tap(within.getListView(), 0);
		assertNull(AppConstants.hashMapSearchOptions.get("search-person"));
		assertNull(nextStarted());
	}

	@Test
	public void aPersonWithAPlusInTheAddressFindsTheirFiles() throws Exception {
		// The one person of this account is the case named by the test; a count of one file shows
		// their address reached the search intact.
		atHome("gmail", "news.desk@gmail.example").findViewById(R.id.buttonSearchByPerson).performClick();
		SearchByFragmentActivity people = follow(SearchByFragmentActivity.class);
		waitUntil(() -> people.getListAdapter() != null);
		tap(people.getListView(), 0);
		assertEquals("1 files found", title(results().getSupportActionBar()));
	}

	@Test
	public void peopleOfAKeywordSearchPageToo() throws Exception {
		HomeFragmentActivity home = annAtHome();
		((EditText) home.findViewById(R.id.editTextSearch)).setText("regards");
		home.findViewById(R.id.buttonFindIt).performClick();
		// The people button on keyword results opens the same paged list, so the 12-then-13 checks
		// also hold for a keyword-filtered list.
		results().findViewById(R.id.buttonSearchResultPeople).performClick();
		peopleScrolledToTheEnd();
	}

	private static ListView yearRows(SearchByTimeFragmentActivity time) {
		// Year rows load asynchronously, so callers get the list only once its adapter is set.
		ListView rows = (ListView) time.findViewById(R.id.listViewSearchByTimeResult);
		waitUntil(() -> rows.getAdapter() != null);
		return rows;
	}

	@Test
	public void searchByTimeRunsTheSearchForTheTappedYears() throws Exception {
		annAtHome().findViewById(R.id.ButtonSearchByTime).performClick();
		SearchByTimeFragmentActivity time = follow(SearchByTimeFragmentActivity.class);
		ListView rows = yearRows(time);
		// Three rows, newest year first, each showing its document count: six a year for the 2012
		// to 2014 data.
		assertEquals(3, rows.getAdapter().getCount());
		View newest = rows.getAdapter().getView(0, null, rows);
		assertEquals("2014", text(newest, R.id.textViewSearchByYear));
		assertEquals("6", text(newest, R.id.textViewMailCountPer));

		// Tapping rows 1 and 2 selects 2013 and 2012. Find It stores one range from the start of
		// the earliest year to the end of the latest, 2012-01-01 to 2013-12-31, and the results
		// count 6 + 6 = 12.
		rows.getAdapter().getView(1, null, rows).performClick();
		rows.getAdapter().getView(2, null, rows).performClick();
		time.findViewById(R.id.buttonSearchByTimeFindIt).performClick();
		assertEquals("2012-01-01,2013-12-31,SELECTION", AppConstants.hashMapSearchOptions.get("search-time"));
		SearchResultFragmentActivity results = results();
		assertEquals("12 files found", title(results.getSupportActionBar()));

		// Opening time from within those results lists only the two years present in them.
		results.findViewById(R.id.buttonSearchResultTime).performClick();
		assertEquals(2, yearRows(follow(SearchByTimeFragmentActivity.class)).getAdapter().getCount());
	}

	@Test
	public void timeRangeComesFromTheSelectedRowsOrThePreset() throws Exception {
		logIn("gmail", "ann.lee@gmail.example", "google_drive", "ann.lee@gmail.example", "dropbox", "ann.lee@dropbox.example");
		Intent intent = new Intent(app, SearchByTimeFragmentActivity.class).putExtra("request", DOMAIN + "/dates")
				.putExtra("search-keyword", "").putExtra("search-by", AppConstants.SEARCH_BY_TIME).putExtra("search-flag", 1);
		// Expected dates use the yyyy-MM-dd pattern in the US locale, with the week-ago date taken
		// as today less seven days.
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar calendar = Calendar.getInstance();
		String today = day.format(calendar.getTime());
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		String weekAgo = day.format(calendar.getTime());

		SearchByTimeFragmentActivity time = Robolectric.buildActivity(SearchByTimeFragmentActivity.class, intent).setup().get();
		ListView rows = yearRows(time);
		// The 7-days preset stores the week-ago date, today and the label 7 DAYS. All time removes
		// the entry entirely.
		time.findViewById(R.id.button7Days).performClick();
		assertEquals(weekAgo + "," + today + ",7 DAYS", AppConstants.hashMapSearchOptions.get("search-time"));
		time.findViewById(R.id.buttonAllTime).performClick();
		assertNull(AppConstants.hashMapSearchOptions.get("search-time"));

		// Selecting only the newest row, 2014, ends the range at today rather than at 2014-12-31.
		rows.getAdapter().getView(0, null, rows).performClick();
		time.findViewById(R.id.buttonSearchByTimeFindIt).performClick();
		assertEquals("2014-01-01," + today + ",SELECTION", AppConstants.hashMapSearchOptions.get("search-time"));

		// The filter map and AppConstants.click are static and outlive the activity, so both are
		// reset before a fresh screen is built.
		AppConstants.hashMapSearchOptions.clear();
		AppConstants.click = false;
		time = Robolectric.buildActivity(SearchByTimeFragmentActivity.class, intent).setup().get();
		rows = yearRows(time);
		// Row 1 alone is 2013, a past year, so its range covers the whole year.
		rows.getAdapter().getView(1, null, rows).performClick();
		time.findViewById(R.id.buttonSearchByTimeFindIt).performClick();
		assertEquals("2013-01-01,2013-12-31,SELECTION", AppConstants.hashMapSearchOptions.get("search-time"));
	}

	@Test
	public void allTimeWithoutYearRowsSearchesFromToday() throws Exception {
		// With no accounts there are no year rows, and Find It then puts today as both start and
		// end date in the request it starts.
		atHome().findViewById(R.id.ButtonSearchByTime).performClick();
		SearchByTimeFragmentActivity time = follow(SearchByTimeFragmentActivity.class);
		assertEquals(0, yearRows(time).getAdapter().getCount());
		time.findViewById(R.id.buttonSearchByTimeFindIt).performClick();
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
		assertEquals(DOMAIN + "/search?start_date=" + today + "&end_date=" + today, nextStarted().getStringExtra("request"));
	}

	@Test
	public void resultsAndTimeSayWhenTheServerIsDown() throws Exception {
		logIn("gmail", "ann.lee@gmail.example");
		// With the server down, the results screen puts R.string.error_server into its loading
		// text. The time screen shows the same string as a toast and makes Find It unclickable.
		serverDown();
		String error = app.getString(R.string.error_server);
		SearchResultFragmentActivity results = Robolectric.buildActivity(SearchResultFragmentActivity.class,
				new Intent(app, SearchResultFragmentActivity.class).putExtra("search-keyword", "").putExtra("search-by", AppConstants.SEARCH_BY_NORMAL)).setup().get();
		waitUntil(() -> error.equals(text(results.getWindow().getDecorView(), R.id.textViewLoading)));

		SearchByTimeFragmentActivity time = Robolectric.buildActivity(SearchByTimeFragmentActivity.class, new Intent(app, SearchByTimeFragmentActivity.class)
				.putExtra("request", DOMAIN + "/dates").putExtra("search-keyword", "").putExtra("search-by", AppConstants.SEARCH_BY_TIME).putExtra("search-flag", 1)).setup().get();
		waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(time.findViewById(R.id.buttonSearchByTimeFindIt).isClickable());
	}

	@Test
	public void searchByTypeFiltersResultsAlsoWithinASearch() throws Exception {
		HomeFragmentActivity home = annAtHome();
		home.findViewById(R.id.ButtonSearchByType).performClick();
		SearchByFragmentActivity types = follow(SearchByFragmentActivity.class);
		ListAdapter list = types.getListView().getAdapter();
		// The type picker has six rows; row 2 is image, which matches four documents.
		assertEquals(6, list.getCount());
		assertEquals("image", text(list.getView(2, null, types.getListView()), R.id.textViewSearchType));
		tap(types.getListView(), 2);
		SearchResultFragmentActivity results = results();
		assertEquals("4 files found", title(results.getSupportActionBar()));

		// Clearing the map drops the image filter before the keyword search, so the keyword alone
		// matches three files; picking type row 1 within those results leaves none.
		AppConstants.hashMapSearchOptions.clear();
		((EditText) home.findViewById(R.id.editTextSearch)).setText("beach");
		home.findViewById(R.id.buttonFindIt).performClick();
		results = results();
		assertEquals("3 files found", title(results.getSupportActionBar()));
		results.findViewById(R.id.buttonSearchResultType).performClick();
		SearchByFragmentActivity within = follow(SearchByFragmentActivity.class);
		tap(within.getListView(), 1);
		assertEquals("0 files found", title(results().getSupportActionBar()));
	}

	@Test
	public void editSearchListsTheFiltersAndAddsAKeyword() throws Exception {
		annAtHome().findViewById(R.id.buttonSearchByPerson).performClick();
		SearchByFragmentActivity people = follow(SearchByFragmentActivity.class);
		waitUntil(() -> people.getListAdapter() != null);
		tap(people.getListView(), 1);
		SearchResultFragmentActivity results = results();

		// Creates and prepares the options menu by hand; with a filter active, the add-search item
		// shows the pressed icon.
		RoboMenu menu = new RoboMenu(results);
		results.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		results.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertEquals(R.drawable.addsearchpressed, shadowOf(menu.findItem(R.id.menuAddSearch).getIcon()).getCreatedFromResId());
		shadowOf(results).clickMenuItem(R.id.menuAddSearch);

		EditSearchFragmentActivity edit = follow(EditSearchFragmentActivity.class);
		ListView filters = (ListView) edit.findViewById(R.id.listViewEditSearchItems);
		// The edit screen lists each active filter, here only the person's address.
		assertEquals(1, filters.getAdapter().getCount());
		assertEquals("carol@work.example", ((TextView) filters.getAdapter().getView(0, null, filters)).getText().toString());
		((EditText) edit.findViewById(R.id.editTextEditSearch)).setText("budget review");
		edit.findViewById(R.id.buttonEditSearcgFindIt).performClick();

		results = results();
		assertEquals("1 files found", title(results.getSupportActionBar()));
		assertEquals("Budget review", row(results, 0).getSubject());
		// The two requests differ. The activity's request puts search first with a leading plus,
		// while the intent's request starts from the existing filter and appends the new keyword
		// without one.
		assertTrue(results.request.contains("search=+budget+review"));
		assertEquals(DOMAIN + "/search?email_addresses=carol%40work.example&search=budget+review", results.getIntent().getStringExtra("request"));

		// A second keyword goes in front of the previous one, giving quarterly numbers budget
		// review, and the search parameter now leads the intent's request.
		shadowOf(results).clickMenuItem(R.id.menuAddSearch);
		edit = follow(EditSearchFragmentActivity.class);
		((EditText) edit.findViewById(R.id.editTextEditSearch)).setText("quarterly numbers");
		edit.findViewById(R.id.buttonEditSearcgFindIt).performClick();
		results = results();
		assertEquals("1 files found", title(results.getSupportActionBar()));
		assertEquals(DOMAIN + "/search?search=quarterly+numbers+budget+review&email_addresses=carol%40work.example",
				results.getIntent().getStringExtra("request"));
	}
}
