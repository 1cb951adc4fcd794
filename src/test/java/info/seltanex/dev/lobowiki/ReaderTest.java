/*
 * Tests of the article reader, a pager of WikiWebViews opened from a queue row. read queues the
 * articles, taps a row and builds ArticlesActivity from the intent that was started. frame
 * advances the main looper 400 ms so pages and posted work settle. page returns the HTML a view
 * loaded last, and swipeLeft fake-drags the pager one page on.
 */
package info.seltanex.dev.lobowiki;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import info.seltanex.dev.lobowiki.store.TocEntry;
import info.seltanex.dev.lobowiki.webview.WikiWebView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(WikiTestRunner.class)
public class ReaderTest {
	static final String GIANT = "https://en.m.wikipedia.org/wiki/Giant_panda", RED = "https://en.m.wikipedia.org/wiki/Red_panda";

	static void frame() {
		// Runs everything posted within the next 400 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Queues the articles, then taps the queue row at that position. */
	static ActivityController<ArticlesActivity> read(int position, String... urls) throws Exception {
		ActivityController<QueueActivity> queue = QueueingTest.open(urls);
		ListView list = queue.get().getListView();
		// The position is passed as both list position and row id.
		list.performItemClick(list.getChildAt(position), position, position);
		ActivityController<ArticlesActivity> reader = Robolectric.buildActivity(ArticlesActivity.class,
				shadowOf(queue.get()).getNextStartedActivity()).setup();
		frame();
		return reader;
	}

	static String page(WikiWebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	static void swipeLeft() {
		ArticlesActivity.pager.beginFakeDrag();
		// A 250-pixel drag to the left moves the static pager to the next page.
		ArticlesActivity.pager.fakeDragBy(-250);
		ArticlesActivity.pager.endFakeDrag();
		frame();
	}

	@Test
	public void tappedRowOpensReaderAtItsArticleAndSwipes() throws Exception {
		ArticlesActivity reader = read(1, GIANT, RED).get();
		assertEquals(1, ArticlesActivity.pager.getCurrentItem());
		String shown = page(reader.currentWebView);
		// With default settings, the page is the style asset plus the robotolight font rule.
		assertTrue(shown.startsWith(reader.readAsset("style")));
		assertTrue(shown.contains("<style>html, body { font-family: \"robotolight\"; } </style>"));
		assertTrue(shown.contains("var directory = 'enRed_panda'"));
		// The base URL is the wiki host, so relative links in the saved page resolve there.
		assertEquals("https://en.m.wikipedia.org", shadowOf(reader.currentWebView).getLastLoadDataWithBaseURL().baseUrl);
		ArticlesActivity.pager.setCurrentItem(0);
		frame();
		assertTrue(page(reader.currentWebView).contains("var directory = 'enGiant_panda'"));
	}

	@Test
	public void keepUnreadTogglesReadStateAndReadArticlesLeaveTheQueue() throws Exception {
		TestApp.prefs().edit().putBoolean("pref_readtoasts", true).commit();
		ActivityController<ArticlesActivity> controller = read(0, GIANT, RED);
		ArticlesActivity reader = controller.get();
		// Each tap toggles the current row's clear state: 2 is marked read and 1 is kept unread.
		// Toasts only show because pref_readtoasts is on.
		shadowOf(reader).clickMenuItem(R.id.menu_keepunread);
		assertEquals(reader.getString(R.string.marked_as_read), ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(2), QueueingTest.queued().get(0).getClearState());
		shadowOf(reader).clickMenuItem(R.id.menu_keepunread);
		assertEquals(reader.getString(R.string.kept_unread), ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(1), QueueingTest.queued().get(0).getClearState());
		// A third tap puts Giant panda back to 2 before the swipe. Red panda then gets 2 and then
		// 1.
		shadowOf(reader).clickMenuItem(R.id.menu_keepunread);
		swipeLeft();
		shadowOf(reader).clickMenuItem(R.id.menu_keepunread);
		shadowOf(reader).clickMenuItem(R.id.menu_keepunread);
		assertEquals(Integer.valueOf(1), QueueingTest.queued().get(1).getClearState());

		reader.onBackPressed();
		QueueScreenTest.follow(reader, QueueActivity.class);
		// Leaving the reader drops rows marked 2 together with their directories.
		assertEquals(1, QueueingTest.queued().size());
		assertEquals("Red panda", QueueingTest.queued().get(0).getTitle());
		// the queue forgets the states of the articles that stay
		assertEquals(Integer.valueOf(0), QueueingTest.queued().get(0).getClearState());
		assertFalse(new File(TestApp.app().getFilesDir(), "enGiant_panda").exists());
		assertTrue(new File(TestApp.app().getFilesDir(), "enRed_panda").exists());
	}

	@Test
	public void automarkMarksThePageLeftReadAndOffLeavesIt() throws Exception {
		// a returning user: no first-run dialog, so automark keeps its default, on
		TestApp.app().getSharedPreferences("LoboWiki", 0).edit().putInt("firstrunvalue", 10).commit();
		ArticlesActivity reader = read(0, GIANT, RED).get();
		swipeLeft();
		assertEquals(1, ArticlesActivity.pager.getCurrentItem());
		// With automark on, swiping away from Giant panda marks it read.
		assertEquals(Integer.valueOf(2), QueueingTest.queued().get(0).getClearState());

		TestApp.prefs().edit().putBoolean("pref_automark", false).commit();
		ArticlesActivity.pager.setCurrentItem(0);
		frame();
		swipeLeft();
		// With automark off, the swipe writes nothing: Red panda's row still holds 0 while the
		// reader's own unreadStates holds 1 for it.
		assertEquals(Integer.valueOf(1), reader.unreadStates.get(1));
		assertEquals(Integer.valueOf(0), QueueingTest.queued().get(1).getClearState());
	}

	@Test
	public void fontSizeZoomsLiveAndIsStoredOnClose() throws Exception {
		ArticlesActivity reader = read(0, GIANT, RED).get();
		shadowOf(reader).clickMenuItem(R.id.menu_fontsize);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) dialog.findViewById(R.id.fontSizeSeekBar)).setProgress(8);
		assertEquals(130, reader.currentWebView.getSettings().getTextZoom());
		assertEquals("130 %", TestApp.text(dialog.getWindow().getDecorView(), R.id.fontSizeCaption));
		// Closing the dialog stores the progress and applies the zoom to every page in the pager.
		dialog.cancel();
		TestApp.idle();
		assertEquals(8, TestApp.prefs().getInt("pref_fontsize", 5));
		for (int i = 0; i < ArticlesActivity.pager.getChildCount(); i++)
			assertEquals(130, ((WikiWebView) ArticlesActivity.pager.getChildAt(i).findViewById(R.id.mainContent)).getSettings().getTextZoom());
	}

	@Test
	public void contentsListSectionsAndScrollThere() throws Exception {
		ArticlesActivity reader = read(0, RED).get();
		shadowOf(reader).clickMenuItem(R.id.menu_toc);
		ListView contents = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		String[] titles = { "Red panda", "Description", "Fur", "Distribution", "Conservation" };
		// The level-0 title and the h2 sections are main; the h3 sections are not.
		boolean[] main = { true, true, false, true, false };
		assertEquals(titles.length, contents.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			TocEntry entry = (TocEntry) contents.getAdapter().getItem(i);
			assertEquals(titles[i], entry.getTitle());
			assertEquals(main[i], entry.isMainSection());
			LinearLayout.LayoutParams indent = (LinearLayout.LayoutParams) contents.getAdapter().getView(i, null, contents)
					.findViewById(R.id.toc_title).getLayoutParams();
			// Subsections are indented 25, and main sections not at all.
			assertEquals(main[i] ? 0 : 25, indent.leftMargin);
		}
		// Tapping "Fur" scrolls the page to its anchor through JavaScript and closes the contents
		// dialog.
		contents.performItemClick(null, 2, 2);
		assertEquals("javascript:scrollToElement('Fur')", shadowOf(reader.currentWebView).getLastLoadedUrl());
		assertFalse(reader.tocDialog.isShowing());
	}

	@Test
	public void singleTapTogglesBarExceptOnLinks() throws Exception {
		ArticlesActivity reader = read(0, RED).get();
		tap(reader.currentWebView);
		assertFalse(reader.getActionBar().isShowing());
		tap(reader.currentWebView);
		assertTrue(reader.getActionBar().isShowing());
		// Once the hit test reports a link address, a tap leaves the bar as it is.
		shadowOf(reader.currentWebView).setHitTestResult(ShadowWebView.createHitTestResult(7, "https://en.m.wikipedia.org/wiki/Giant_panda"));
		tap(reader.currentWebView);
		assertTrue(reader.getActionBar().isShowing());
	}

	static void tap(WikiWebView view) {
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at one point make a tap. frame lets the delayed single-tap
		// handling run.
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		frame();
	}

	@Test
	public void volumeKeysPageOnlyWithTheSetting() throws Exception {
		ArticlesActivity reader = read(0, RED).get();
		// the page the user touched holds the focus (Robolectric's WebView takes none itself)
		ArticlesActivity.pager.requestChildFocus((android.view.View) reader.currentWebView.getParent(), reader.currentWebView);
		// With the setting off, the key is not consumed, so the system handles volume as usual.
		assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		TestApp.prefs().edit().putBoolean("pref_volumescroll", true).commit();
		// With the setting on, both volume keys are consumed.
		assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
	}

	@Test
	public void upReturnsToQueue() throws Exception {
		ArticlesActivity reader = read(0, RED).get();
		shadowOf(reader).clickMenuItem(android.R.id.home);
		// Up returns to the queue screen.
		assertEquals(QueueActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void rotationKeepsPageAndReadStates() throws Exception {
		ActivityController<ArticlesActivity> controller = read(1, GIANT, RED);
		shadowOf(controller.get()).clickMenuItem(R.id.menu_keepunread);
		// Recreating the activity keeps the current page at 1 and the read state of 2 set before
		// it.
		controller.recreate();
		frame();
		assertEquals(1, ArticlesActivity.pager.getCurrentItem());
		assertEquals(Integer.valueOf(2), controller.get().unreadStates.get(1));
	}

	@Test
	public void darkThemeAndSlabTypefaceStyleThePage() throws Exception {
		TestApp.prefs().edit().putString("pref_theme", "THEME_DARK").putString("pref_typeface", "TYPEFACE_SLAB_REGULAR").commit();
		ArticlesActivity reader = read(0, RED).get();
		String shown = page(reader.currentWebView);
		// The dark theme swaps in the style2 asset, and the slab regular typeface uses robotoslab.
		assertTrue(shown.startsWith(reader.readAsset("style2")));
		assertTrue(shown.contains("<style>html, body { font-family: \"robotoslab\"; } </style>"));
		assertFalse(shown.contains("robotolight\"; }"));
	}
}
