/*
 * Tests the path from a link, search result or random pick to a stored article. The article is
 * fetched, cleaned up, written as files under filesDir/<directory>, and added as a database row.
 * open delivers VIEW intents to the queue screen and waits for the fetches. saved reads one stored
 * file, and queued lists rows in insertion order.
 */
package info.seltanex.dev.lobowiki;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import info.seltanex.dev.lobowiki.store.QueueItem;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(WikiTestRunner.class)
public class QueueingTest {

	/** Queues the addresses as wiki links opened with the app, and waits until they are stored. */
	static ActivityController<QueueActivity> open(String... urls) throws Exception {
		ActivityController<QueueActivity> queue = TestApp.launch();
		for (String url : urls)
			queue.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		TestApp.awaitQueue();
		return queue;
	}

	static String saved(String directory, String file) throws Exception {
		// The directory is the language plus the last path segment, e.g. "enRed_panda". It holds
		// files such as index, toc and table0.
		return FileUtils.readFileToString(new File(new File(TestApp.app().getFilesDir(), directory), file), "UTF-8");
	}

	@SuppressWarnings("unchecked")
	static List<QueueItem> queued() {
		// getAll returns an untyped List, hence the unchecked suppression.
		return LoboWikiApp.database.getAll();
	}

	@Test
	public void tappingSearchResultQueuesItWithStatusLine() throws Exception {
		ActivityController<QueueActivity> queue = TestApp.launch();
		ListView results = SearchTest.search(queue, "leap");
		results.performItemClick(results.getChildAt(0), 0, 0);
		View status = queue.get().findViewById(R.id.statuslinearview);
		assertEquals(View.VISIBLE, status.getVisibility());
		// While the single fetch runs, the status line shows 1 between its two texts.
		assertEquals(TestApp.app().getString(R.string.queueing1) + " 1 " + TestApp.app().getString(R.string.queueing2),
				TestApp.text(status, R.id.statustextview));
		TestApp.awaitQueue();
		// The status line hides once the queue is empty again.
		assertEquals(View.GONE, status.getVisibility());
		assertEquals(1, LoboWikiApp.cursorAdapter.getCount());
		QueueItem item = queued().get(0);
		assertEquals("https://en.m.wikipedia.org/wiki/Snow_leopard", item.getUrl());
		assertEquals("Snow leopard", item.getTitle());
		assertEquals("enSnow_leopard", item.getFile());
		// The index file holds the article text itself.
		assertTrue(saved("enSnow_leopard", "index").contains("can leap six times"));
	}

	@Test
	public void randomArticleComesFromCurrentLanguage() throws Exception {
		// French is both listed and current, so the random pick must come from the French wiki.
		TestApp.prefs().edit().putString("pref_languages", "fr").putString("current_lang", "fr").commit();
		ActivityController<QueueActivity> queue = TestApp.launch();
		shadowOf(queue.get()).clickMenuItem(R.id.menu_random);
		TestApp.awaitQueue();
		QueueItem item = queued().get(0);
		// lang and directory come from the address the redirect ends at
		assertEquals("fr", item.getLocal());
		assertTrue(item.getUrl(), item.getUrl().startsWith("https://fr.m.wikipedia.org/wiki/") && !item.getUrl().contains("Random"));
		// The directory follows the same language-plus-last-segment rule.
		assertEquals("fr" + Uri.parse(item.getUrl()).getLastPathSegment(), item.getFile());
	}

	@Test
	public void wikiLinkOpenedWithAppIsQueued() throws Exception {
		open("https://en.m.wikipedia.org/wiki/Giant_panda");
		assertEquals("Giant panda", queued().get(0).getTitle());
		// The page starts with a script defining directory and lang, which the page's showTable
		// passes on.
		assertTrue(saved("enGiant_panda", "index").startsWith(
				"<script type=\"text/javascript\">var directory = 'enGiant_panda'; var lang = 'en';</script>"));
	}

	@Test
	public void cleanupDropsPageChromeAndKeepsContent() throws Exception {
		open("https://en.m.wikipedia.org/wiki/Red_panda");
		String index = saved("enRed_panda", "index");
		// Markup that cleanup must strip from the stored page.
		for (String gone : new String[] { "id=\"toc\"", "footer-places", "<sup", "navbox", "metadata", "dablink",
				"mw-editsection", "lazy-image-placeholder", "mw-mf-page-left", "<button", "mw.ready", "sistersitebox" })
			assertFalse(gone, index.contains(gone));
		// Images are wrapped in <replaced> and keep their protocol-relative source.
		assertTrue(index.contains("<replaced><img src=\"//upload.wikimedia.org/wikipedia/commons/Red_panda.png\""));
		// h2 headlines lose the mw-headline class (main sections), h3 keep it (subsections)
		String toc = saved("enRed_panda", "toc");
		assertTrue(toc, toc.contains("<h2><span id=\"Description\">Description</span></h2>"));
		assertTrue(toc, toc.contains("<h3><span class=\"mw-headline\" id=\"Fur\">Fur</span></h3>"));
	}

	@Test
	public void tablesAndMapsAreNumberedAcrossBothAndSisterBoxDropped() throws Exception {
		open("https://en.m.wikipedia.org/wiki/Red_panda");
		String index = saved("enRed_panda", "index");
		assertTrue(saved("enRed_panda", "table0").contains("Head and body"));
		assertTrue(saved("enRed_panda", "table1").contains("Range map"));
		assertFalse(new File(new File(TestApp.app().getFilesDir(), "enRed_panda"), "table2").exists());
		// Tables and maps share one numbering from 0, so there is no table2 here. Each is replaced
		// in the page by a placeholder whose onclick opens the saved copy.
		assertTrue(index.contains("<div id=\"table0\" class=\"table-styler table-cell\" onclick=\"showTable(0);\">"));
		assertTrue(index.contains("<div id=\"table1\" class=\"table-styler table-cell\" onclick=\"showTable(1);\">"));
		assertFalse(index.contains("<table"));
	}

	@Test
	public void frenchBannersAreRemoved() throws Exception {
		open("https://fr.m.wikipedia.org/wiki/Panda_roux");
		String index = saved("frPanda_roux", "index");
		// French banner boxes are stripped while the text around them stays.
		assertFalse(index.contains("bandeau"));
		assertTrue(index.contains("panda roux"));
	}

	@Test
	public void storedUrlAddsNoRowAndNoToast() throws Exception {
		ActivityController<QueueActivity> queue = TestApp.launch();
		ListView results = SearchTest.search(queue, "leap");
		results.performItemClick(results.getChildAt(0), 0, 0);
		TestApp.awaitQueue();
		// The same address again adds no second row and shows no toast.
		queue.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://en.m.wikipedia.org/wiki/Snow_leopard")));
		TestApp.awaitQueue();
		assertEquals(1, queued().size());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void failingFetchToastsTheAddress() throws Exception {
		// A fetch that fails stores nothing and toasts the error text followed by the address.
		open("https://en.m.wikipedia.org/wiki/No_such_article");
		assertEquals(0, queued().size());
		assertEquals(TestApp.app().getString(R.string.error_queueing_link) + "https://en.m.wikipedia.org/wiki/No_such_article",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tasksRunOneAfterAnotherAndTitlesAreUnique() throws Exception {
		TestApp.launch();
		// Tasks are built but not executed. The store decides when they run.
		ArticleFetchTask first = new ArticleFetchTask("https://en.m.wikipedia.org/wiki/Giant_panda", TestApp.app());
		ArticleFetchTask second = new ArticleFetchTask("https://en.m.wikipedia.org/wiki/Snow_leopard", TestApp.app());
		assertTrue(LoboWikiApp.articleStore.enqueue(first));
		assertTrue(LoboWikiApp.articleStore.enqueue(second));
		// enqueue returns false for a task with the same title as one already queued.
		assertFalse(LoboWikiApp.articleStore.enqueue(new ArticleFetchTask(second.title, TestApp.app())));
		// Right after enqueueing, the second task has not started.
		assertEquals(AsyncTask.Status.PENDING, second.getStatus());
		TestApp.awaitQueue();
		assertEquals(AsyncTask.Status.FINISHED, second.getStatus());
		// Rows appear in enqueue order.
		assertEquals("Giant panda", queued().get(0).getTitle());
		assertEquals("Snow leopard", queued().get(1).getTitle());
	}
}
