/*
 * Robolectric tests of what happens inside an open article: table popups, the related-categories
 * dialogs, link routing, image popups and the zoom screen. Most tests open the Red panda article
 * through readRedPanda. They drive links by calling the page's WebViewClient directly through
 * tapLink. Background work is awaited by polling for a newer dialog or by TestApp.awaitQueue.
 * touch builds multi-pointer MotionEvents for ZoomableImageView.
 */
package info.seltanex.dev.lobowiki;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import info.seltanex.dev.lobowiki.components.ZoomableImageView;
import info.seltanex.dev.lobowiki.store.CategoryItem;
import info.seltanex.dev.lobowiki.webview.LinkInterceptClient;
import info.seltanex.dev.lobowiki.webview.WikiTableWebView;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

@RunWith(WikiTestRunner.class)
public class InArticleTest {

	static ArticlesActivity readRedPanda() throws Exception {
		// Queues only Red panda and opens row 0. That makes Red panda queued index 0, so anything
		// a test queues afterwards is at index 1.
		return ReaderTest.read(0, ReaderTest.RED).get();
	}

	/** Runs the main looper until a dialog newer than the given one shows (its task runs in the background). */
	static Dialog awaitDialog(Dialog previous) throws InterruptedException {
		// Bounded polling of 200 rounds of 50 ms, so a dialog that never appears fails after about
		// ten seconds instead of hanging.
		for (int i = 0; i < 200; i++) {
			TestApp.idle();
			Dialog latest = ShadowDialog.getLatestDialog();
			// Comparing with previous skips the dialog already on screen before the action.
			// isShowing skips one that was dismissed.
			if (latest != null && latest != previous && latest.isShowing())
				return latest;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	static boolean tapLink(ArticlesActivity reader, String url) {
		WebView page = reader.currentWebView;
		// Calls the client without loading anything. A true result means the app handled the link
		// itself rather than letting the WebView navigate.
		return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}

	@Test
	public void pageScriptOpensSavedTableWithThemeCss() throws Exception {
		// A non-default typeface lets the test look for its specific font-family rule in the popup
		// page.
		TestApp.prefs().edit().putString("pref_typeface", "TYPEFACE_SLAB_LIGHT").commit();
		ArticlesActivity reader = readRedPanda();
		// what the page's showTable(0) hands on
		((LoboWikiJavaScriptInterface) shadowOf(reader.currentWebView).getJavascriptInterface("jsHandler")).showTable("enRed_panda", 0, "en");
		TestApp.idle();
		WikiTableWebView table = (WikiTableWebView) ShadowDialog.getLatestDialog().findViewById(R.id.popupWebView);
		LoadDataWithBaseURL shown = shadowOf(table).getLastLoadDataWithBaseURL();
		assertEquals("https://en.m.wikipedia.org", shown.baseUrl);
		// The popup page is the table asset, then the typeface style, then the saved table.
		assertTrue(shown.data.startsWith(reader.readAsset("table") + "<style>html, body { font-family: \"robotoslablight\"; } </style>"));
		// The saved table file is shown with its newlines removed.
		assertTrue(shown.data.endsWith(QueueingTest.saved("enRed_panda", "table0").replace("\n", "")));
		// Ties the page's showTable(i) to the interface, passing the page's directory and lang
		// variables along with the index.
		assertTrue(reader.readAsset("style").contains("function showTable(i) { jsHandler.showTable(directory, i, lang); }"));
	}

	@Test
	public void relatedListsCategoriesThenMembersAndQueuesOne() throws Exception {
		ArticlesActivity reader = readRedPanda();
		shadowOf(reader).clickMenuItem(R.id.menu_related);
		// Category loading runs in the background. Passing the current dialog waits for a newer
		// one.
		Dialog categories = awaitDialog(ShadowDialog.getLatestDialog());
		ListView list = (ListView) shadowOf((android.app.AlertDialog) categories).getView();
		assertEquals("Red panda", ((CategoryItem) list.getAdapter().getItem(0)).getLabel());
		assertEquals("Category:Mammals of Asia", ((CategoryItem) list.getAdapter().getItem(2)).getLabel());
		// The list holds the article itself at row 0 and its categories after it, 13 rows in all.
		assertEquals(13, list.getAdapter().getCount());
		// Clicking a category row opens a second dialog listing that category's members.
		list.performItemClick(null, 2, 2);

		ListView members = (ListView) shadowOf((android.app.AlertDialog) awaitDialog(categories)).getView();
		ListAdapter adapter = members.getAdapter();
		// The members list is the category, its parent category, a tap-to-queue header row, and
		// then the member articles.
		String[] labels = { "Category:Mammals of Asia", "Category:Carnivorans", reader.getString(R.string.tap_to_queue),
				"Giant panda", "Red panda", "Snow leopard" };
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], ((CategoryItem) adapter.getItem(i)).getLabel());
		// The header row is disabled so tapping it does nothing.
		assertFalse(adapter.isEnabled(2));
		View snowLeopard = adapter.getView(5, null, members);
		// The adapter-built view is passed in so the test can check the marker on that very view
		// after the click.
		members.performItemClick(snowLeopard, 5, 5);
		TestApp.awaitQueue();
		// Index 1 because Red panda already holds index 0.
		assertEquals("Snow leopard", QueueingTest.queued().get(1).getTitle());
		assertEquals(0xff2683bd, ((ColorDrawable) snowLeopard.findViewById(R.id.related_marker).getBackground()).getColor());
		// A freshly built row view shows the same marker colour, so the mark is kept beyond the
		// clicked view.
		assertEquals(0xff2683bd, ((ColorDrawable) adapter.getView(5, null, members).findViewById(R.id.related_marker).getBackground()).getColor());
	}

	@Test
	public void categoryWithoutArticlesHasNoTapToQueueRow() throws Exception {
		ArticlesActivity reader = readRedPanda();
		Dialog before = ShadowDialog.getLatestDialog();
		// Runs the task directly. The first constructor argument and the execute arguments name
		// the category, and the execute arguments also give the language.
		new CategoryListTask("Category:Carnivorans", reader, reader.getString(R.string.tap_to_queue))
				.execute("Category:Carnivorans", "en", "");
		ListAdapter adapter = ((ListView) shadowOf((android.app.AlertDialog) awaitDialog(before)).getView()).getAdapter();
		// This category has only its own row, its parent and one item row, and no tap-to-queue
		// header.
		assertEquals(3, adapter.getCount());
		assertEquals("Category:Ailuridae", ((CategoryItem) adapter.getItem(1)).getLabel());
		assertEquals(CategoryItem.TYPE_ITEM, ((CategoryItem) adapter.getItem(2)).getKey());
	}

	@Test
	public void tappedWikiLinkIsQueued() throws Exception {
		ArticlesActivity reader = readRedPanda();
		assertTrue(tapLink(reader, "https://en.m.wikipedia.org/wiki/Giant_panda"));
		TestApp.awaitQueue();
		assertEquals("https://en.m.wikipedia.org/wiki/Giant_panda", QueueingTest.queued().get(1).getUrl());
	}

	@Test
	public void linksOnOtherLanguageWikisFollowTheirFileNamespace() throws Exception {
		ArticlesActivity reader = readRedPanda();
		Dialog before = ShadowDialog.getLatestDialog();
		// Uses the cs wiki's own file-namespace prefix, which opens the image popup just as
		// "File:" does on en.
		tapLink(reader, "https://cs.m.wikipedia.org/wiki/Soubor:Red_panda.png");
		assertNotNull(((ZoomableImageView) awaitDialog(before).findViewById(R.id.popupImageView)).getDrawable());
		// a wiki whose language has no file namespace listed
		tapLink(reader, "https://simple.m.wikipedia.org/wiki/Red_panda");
		TestApp.awaitQueue();
		// Without a listed file namespace, the link is treated as an article and queued.
		assertEquals("https://simple.m.wikipedia.org/wiki/Red_panda", QueueingTest.queued().get(1).getUrl());
	}

	@Test
	public void linkRoutes() throws Exception {
		ArticlesActivity reader = readRedPanda();
		// An index.php?title= address is queued in its /wiki/ form.
		tapLink(reader, "https://en.m.wikipedia.org/w/index.php?title=Snow_leopard&action=view");
		TestApp.awaitQueue();
		assertEquals("https://en.m.wikipedia.org/wiki/Snow_leopard", QueueingTest.queued().get(1).getUrl());

		for (String nothing : new String[] { "Wikipedia:About", "Portal:Mammals", "Template:Mammals_of_Asia", "Category:Ailuridae" }) {
			assertTrue(tapLink(reader, "https://en.m.wikipedia.org/wiki/" + nothing));
			// These pages are consumed without starting a fetch, so no status text appears, and no
			// other activity is started.
			assertNull(nothing, LoboWikiApp.articleStore.statusText);
		}
		assertNull(shadowOf(reader).getNextStartedActivity());

		tapLink(reader, "https://www.iucnredlist.org/");
		// A non-wiki web address is handed to the system as an ACTION_VIEW intent.
		Intent outside = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://www.iucnredlist.org/", outside.getDataString());

		// A scheme that is neither a wiki page nor a web page only raises the queueing-error
		// toast.
		tapLink(reader, "mailto:keeper@example.org");
		assertEquals(reader.getString(R.string.error_queueing_link), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileLinkDownloadsImageIntoImgTempAndShowsIt() throws Exception {
		ArticlesActivity reader = readRedPanda();
		Dialog before = ShadowDialog.getLatestDialog();
		tapLink(reader, "https://en.m.wikipedia.org/wiki/File:Red_panda.png");
		ZoomableImageView image = (ZoomableImageView) awaitDialog(before).findViewById(R.id.popupImageView);
		File saved = new File(new File(TestApp.app().getFilesDir(), "imgTemp"), "Red_panda.png");
		assertTrue(FileUtils.contentEquals(new File("stubs/wiki/data/images/Red_panda.png"), saved));
		// 48 is the width of the stub image, which shows that the decoded file reached the popup.
		assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		((LoboWikiApp) TestApp.app()).onCreate();
		assertFalse(saved.getParentFile().exists());
	}

	@Test
	public void fileNameLeavingImgTempIsRefused() throws Exception {
		ArticlesActivity reader = readRedPanda();
		Dialog before = ShadowDialog.getLatestDialog();
		// The encoded "../" would place the file one level above imgTemp.
		tapLink(reader, "https://en.m.wikipedia.org/wiki/File:..%2FRed_panda.png");
		// the popup task has finished once a later task on the same serial executor has
		TestApp.await(new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) { return null; }
		}.execute());
		// No new dialog appeared, so the popup was never shown.
		assertSame(before, ShadowDialog.getLatestDialog());
		assertFalse(new File(TestApp.app().getFilesDir(), "Red_panda.png").exists());
		// imgTemp must exist here, since list() returns null otherwise, and it must be empty:
		// nothing was written inside it or beside it.
		assertEquals(0, new File(TestApp.app().getFilesDir(), "imgTemp").list().length);
	}

	@Test
	public void zoomImageScreenShowsPictureThatPinchZoomsAndDrags() throws Exception {
		// The zoom screen loads its own picture, which is 64 pixels wide.
		ZoomImage screen = Robolectric.buildActivity(ZoomImage.class).setup().get();
		ZoomableImageView image = (ZoomableImageView) screen.findViewById(R.id.popupImageView);
		assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// The first finger lands at (100, 100), and lastX/lastY take that point.
		touch(image, MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger lands at (200, 100), giving a baseline spacing of 100.
		touch(image, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100);
		// Fingers spread to x 50 and 250, so the spacing doubles to 200. The scale is 2 around
		// (150, 100), giving translations of 150 - 300 = -150 and 100 - 200 = -100.
		touch(image, MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		// Pointer index 1 lifts, so the anchor stays on finger 0 at (50, 100).
		touch(image, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100);
		// The remaining finger moves from (50, 100) to (60, 110), translating by (10, 10).
		touch(image, MotionEvent.ACTION_MOVE, 60, 110);
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		assertEquals(2f, values[Matrix.MSCALE_X], 0.001f);
		// scaled around (150, 100), then dragged by (10, 10)
		assertEquals(-150f + 10f, values[Matrix.MTRANS_X], 0.001f);
		assertEquals(-100f + 10f, values[Matrix.MTRANS_Y], 0.001f);
	}

	static void touch(View view, int action, float... xy) {
		// Coordinates come in x, y pairs, one pair per pointer. Pointer ids equal their indexes.
		int pointers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Calls onTouchEvent directly, skipping view dispatch. The zeros and ones are meta state,
		// buttons, precision, device, edge flags, source and flags.
		view.onTouchEvent(MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
