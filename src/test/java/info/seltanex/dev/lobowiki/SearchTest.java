/*
 * Exercises article search end to end on a launched QueueActivity. Each test first writes the
 * language preferences, then sends a search intent or queries a suggestion content provider and
 * checks what the list, the empty view, the cursor or the article queue ends up holding. The
 * helper search() and the TestApp utilities supply the shared order: launch, deliver the intent,
 * wait for the background task, then read the views.
 */
package info.seltanex.dev.lobowiki;

import static org.junit.Assert.*;

import android.app.SearchManager;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import info.seltanex.dev.lobowiki.store.QueueItem;
import info.seltanex.dev.lobowiki.wikipedia.SearchProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

@RunWith(WikiTestRunner.class)
public class SearchTest {
	static final String ANDROID = "http://schemas.android.com/apk/res/android";

	static ListView search(ActivityController<QueueActivity> queue, String query) throws Exception {
		// The intent goes to the already running activity through newIntent, so the search runs in
		// the same QueueActivity instead of a new one.
		queue.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		// The search runs as an AsyncTask; await blocks for its result and then drains the main
		// looper, so the list shows the results before it is read.
		TestApp.await(queue.get().searchTask);
		return queue.get().getListView();
	}

	@Test
	public void searchListsTitlesAndPlainSnippetsInCurrentLanguage() throws Exception {
		// Two languages are stored and French is made current, so the expected French title also
		// shows that the search followed current_lang.
		TestApp.prefs().edit().putString("pref_languages", "fr|de").putString("current_lang", "fr").commit();
		ListView results = search(TestApp.launch(), "panda roux");
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("Panda roux", TestApp.text(results.getChildAt(0), R.id.searchlisttitle));
		String snippet = TestApp.text(results.getChildAt(0), R.id.searchlistsnippet);
		// The snippet is the message on failure; the check requires the expected leading text and
		// no '<', so any markup must have been stripped.
		assertTrue(snippet, snippet.startsWith("Panda roux Cet article") && !snippet.contains("<"));
	}

	@Test
	public void unreachableWikiShowsNoNetworkTexts() throws Exception {
		TestApp.prefs().edit().putString("pref_languages", "de").putString("current_lang", "de").commit();
		ActivityController<QueueActivity> controller = TestApp.launch();
		search(controller, "panda");
		assertEquals(TestApp.app().getString(R.string.emptysearchlisttitlenonetwork),
				TestApp.text(controller.get().findViewById(R.id.emptysearch), R.id.emptysearchlisttitle));
	}

	@Test
	public void suggestionsFollowSearchableAndQueueThePickedOne() throws Exception {
		XmlResourceParser searchable = TestApp.app().getResources().getXml(R.xml.searchable);
		// The parser begins before any element, where getName gives null; stepping on reaches the
		// searchable element whose attributes are read below.
		while (!"searchable".equals(searchable.getName()))
			searchable.next();
		String authority = searchable.getAttributeValue(ANDROID, "searchSuggestAuthority");
		TestApp.prefs().edit().putString("pref_languages", "fr").putString("current_lang", "fr").commit();
		ActivityController<QueueActivity> queue = TestApp.launch();

		// The authority, selection and intent action all come from the searchable XML, as the
		// system search UI would use them; "gR" is the typed text and must match exactly one row,
		// "Grand panda".
		Cursor suggestions = TestApp.app().getContentResolver().query(Uri.parse("content://" + authority + "/search_suggest_query"),
				null, searchable.getAttributeValue(ANDROID, "searchSuggestSelection"), new String[] { "gR" }, null);
		assertEquals(1, suggestions.getCount());
		suggestions.moveToFirst();
		assertEquals("Grand panda", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		Intent picked = new Intent(searchable.getAttributeValue(ANDROID, "searchSuggestIntentAction"),
				Uri.parse(suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA))));
		// Checks that the manifest routes the suggestion's action and data to QueueActivity before
		// delivering the intent.
		assertEquals(QueueActivity.class.getName(),
				TestApp.app().getPackageManager().resolveActivity(picked, 0).activityInfo.name);
		queue.newIntent(picked);
		// Queueing runs on background threads, so the test polls until the queue finishes before
		// reading it.
		TestApp.awaitQueue();
		QueueItem queued = QueueingTest.queued().get(0);
		assertEquals("https://fr.m.wikipedia.org/wiki/Grand_panda", queued.getUrl());
	}

	@Test
	public void searchProviderGivesEnglishResultsWithMobileLinks() throws Exception {
		// No selection is given; the query sits in selectionArgs, and "leap" must match only "Snow
		// leopard".
		Cursor results = TestApp.app().getContentResolver().query(SearchProvider.CONTENT_URI, null, null,
				new String[] { "leap" }, null);
		assertEquals(1, results.getCount());
		results.moveToFirst();
		// Columns are read by position: 1 holds the title and 3 the mobile article URL.
		assertEquals("Snow leopard", results.getString(1));
		assertEquals("https://en.m.wikipedia.org/wiki/Snow_leopard", results.getString(3));
	}
}
