/*
 * Tests of the queue screen and the screens it opens: settings, language spinner, mail export,
 * About, action mode, leaving search, and opening a version-22 database. follow checks which
 * activity was started and builds it from that very intent, so chained screens receive their real
 * extras.
 */
package info.seltanex.dev.lobowiki;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import info.seltanex.dev.lobowiki.components.FixedMultiSelectListPreference;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(WikiTestRunner.class)
public class QueueScreenTest {

	static <T extends android.app.Activity> ActivityController<T> follow(android.app.Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume.
		return Robolectric.buildActivity(expected, next).setup();
	}

	@Test
	public void settingsStoreAsTheCodeReadsAndThemeChangeReopens() throws Exception {
		// A preset theme lets the summary check expect "Grey".
		TestApp.prefs().edit().putString("pref_theme", "THEME_GREY").commit();
		ActivityController<QueueActivity> queue = TestApp.launch();
		shadowOf(queue.get()).clickMenuItem(R.id.menu_prefs);
		Prefs prefs = follow(queue.get(), Prefs.class).get();
		for (String key : new String[] { "pref_typeface", "pref_automark", "pref_readtoasts", "pref_volumescroll" })
			assertNotNull(key, prefs.findPreference(key));
		ListPreference theme = (ListPreference) prefs.findPreference("pref_theme");
		assertEquals("Grey", theme.getSummary());

		FixedMultiSelectListPreference languages = (FixedMultiSelectListPreference) prefs.findPreference("pref_languages");
		// setValues saves through persistStringSet as one joined string. Reading it with getString
		// and splitValues shows what other code sees. Both sides are compared as sets because
		// order is not fixed.
		languages.setValues(new HashSet<String>(Arrays.asList("fr", "de")));
		assertEquals(new HashSet<String>(Arrays.asList("fr", "de")),
				new HashSet<String>(Arrays.asList(FixedMultiSelectListPreference.splitValues(TestApp.prefs().getString("pref_languages", "")))));

		Preference.OnPreferenceChangeListener listener = theme.getOnPreferenceChangeListener();
		// Mimics a user change: the value is only stored when the listener accepts it.
		if (listener.onPreferenceChange(theme, "THEME_DARK"))
			theme.setValue("THEME_DARK");
		assertEquals("THEME_DARK", TestApp.prefs().getString("pref_theme", ""));
		// Accepting a theme change finishes the settings screen and starts it again.
		assertTrue(prefs.isFinishing());
		Prefs reopened = follow(prefs, Prefs.class).get();
		// The reopened preference reads the joined string back as the same set.
		assertEquals(new HashSet<String>(Arrays.asList("fr", "de")),
				((FixedMultiSelectListPreference) reopened.findPreference("pref_languages")).getValues());

		shadowOf(reopened).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(reopened).getNextStartedActivity();
		// Up carries the themechange extra back to the queue.
		assertTrue(up.getBooleanExtra("themechange", false));
		reopened.onBackPressed();
		// Back from settings also starts the queue screen.
		assertEquals(QueueActivity.class.getName(), shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
		QueueActivity was = queue.get();
		// Delivering the themechange intent recreates the queue screen: the old instance is
		// destroyed, a new one takes its place, and the dark theme becomes current.
		queue.newIntent(up);
		TestApp.idle();
		assertTrue(was.isDestroyed());
		assertNotSame(was, queue.get());
		assertEquals(LoboWikiApp.THEME_DARK, LoboWikiApp.theme);
	}

	@Test
	public void languageSpinnerSetsCurrentLanguage() throws Exception {
		// Written in the joined form that FixedMultiSelectListPreference stores.
		TestApp.prefs().edit().putString("pref_languages", "fr|de").commit();
		QueueActivity queue = TestApp.launch().get();
		Spinner spinner = queue.languageSpinner;
		// "en" always comes first, followed by the stored languages in order.
		assertEquals(Arrays.asList("en", "fr", "de"), Arrays.asList(queue.languages));
		assertTrue(queue.languageItem.isVisible());
		spinner.setSelection(1);
		// Lets the selection listener run on the main looper before the stored language is read.
		TestApp.idle();
		assertEquals("fr", TestApp.prefs().getString("current_lang", ""));
	}

	@Test
	public void unknownCurrentLanguageResetsToEnglishAndLoneEnglishHidesSpinner() throws Exception {
		// "it" is not among the available languages, here only "en", so launching resets it to
		// "en". With one language, the spinner item is hidden.
		TestApp.prefs().edit().putString("current_lang", "it").commit();
		QueueActivity queue = TestApp.launch().get();
		assertEquals("en", TestApp.prefs().getString("current_lang", ""));
		assertFalse(queue.languageItem.isVisible());
	}

	@Test
	public void mailExportSendsQueueOrToastsWhenEmpty() throws Exception {
		QueueActivity queue = TestApp.launch().get();
		shadowOf(queue).clickMenuItem(R.id.menu_mailexport);
		// An empty queue only shows a toast and starts nothing.
		assertEquals(queue.getString(R.string.mailexport_empty), ShadowToast.getTextOfLatestToast());

		LoboWikiApp.database.insert("https://en.m.wikipedia.org/wiki/Red_panda", "Red panda", "enRed_panda", "en");
		LoboWikiApp.database.insert("https://fr.m.wikipedia.org/wiki/Grand_panda", "Grand panda", "frGrand_panda", "fr");
		shadowOf(queue).clickMenuItem(R.id.menu_mailexport);
		Intent chooser = shadowOf(queue).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String subject = send.getStringExtra(Intent.EXTRA_SUBJECT);
		// The subject is the export title followed by a date and time in the form "(2024-01-31,
		// 09:05)".
		assertTrue(subject, subject.matches(queue.getString(R.string.mailexport_title) + " \\(\\d{4}-\\d\\d-\\d\\d, \\d\\d:\\d\\d\\)"));
		// Each queued article adds a line "title (lang) - url", in queue order.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nRed panda (en) - https://en.m.wikipedia.org/wiki/Red_panda\n"
				+ "Grand panda (fr) - https://fr.m.wikipedia.org/wiki/Grand_panda\n"));
	}

	@Test
	public void aboutShowsDisclaimerLinkAndVersion() throws Exception {
		QueueActivity queue = TestApp.launch().get();
		shadowOf(queue).clickMenuItem(R.id.menu_about);
		About about = follow(queue, About.class).get();
		TextView disclaimer = (TextView) about.findViewById(R.id.textViewDisclaimer2);
		assertTrue(disclaimer.getMovementMethod() instanceof LinkMovementMethod);
		// Exactly one link span, which LinkMovementMethod makes tappable.
		assertEquals(1, ((Spanned) disclaimer.getText()).getSpans(0, disclaimer.length(), URLSpan.class).length);
		TextView version = (TextView) about.findViewById(R.id.tv_app_version);
		assertTrue(version instanceof ThinTextView);
		assertEquals(about.getString(R.string.app_version) + " 1.0", version.getText().toString());
	}

	@Test
	public void longPressStartsActionModeThatShareCloses() throws Exception {
		LoboWikiApp.database.insert("https://en.m.wikipedia.org/wiki/Red_panda", "Red panda", "enRed_panda", "en");
		QueueActivity queue = TestApp.launch().get();
		ListView list = queue.getListView();
		// A long press starts the action mode.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		ActionMode mode = queue.actionMode;
		assertNotNull(mode);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// A second long press keeps the same mode rather than starting another.
		assertSame(mode, queue.actionMode);
		assertTrue(mode.getMenu().performIdentifierAction(R.id.menu_share, 0));
		// Sharing ends the mode and clears actionMode.
		assertNull(queue.actionMode);
	}

	@Test
	public void backFromSearchResultsShowsTheQueue() throws Exception {
		ActivityController<QueueActivity> queue = TestApp.launch();
		SearchTest.search(queue, "panda");
		queue.get().onBackPressed();
		// Back from search results starts the queue screen. Delivering that intent ends search and
		// restores the shared queue adapter.
		queue.newIntent(shadowOf(queue.get()).getNextStartedActivity());
		assertFalse(queue.get().searching);
		assertSame(LoboWikiApp.cursorAdapter, queue.get().getListAdapter());
	}

	@Test
	public void version22DatabaseOpensWithVersionColumn() throws Exception {
		File path = TestApp.app().getDatabasePath("LoboWiki");
		// Deleted first so the old schema below is the only one present.
		path.delete();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		// The version-22 table has no version column.
		old.execSQL("CREATE TABLE queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, url VARCHAR(150), title VARCHAR(150), "
				+ "file VARCHAR(150), local VARCHAR(8), clearstate INTEGER(4));");
		old.execSQL("INSERT INTO queue (url, title, file, local, clearstate) VALUES ('https://en.m.wikipedia.org/wiki/Red_panda', 'Red panda', 'enRed_panda', 'en', 0)");
		old.setVersion(22);
		old.close();

		((LoboWikiApp) TestApp.app()).onCreate();
		QueueActivity queue = TestApp.launch().get();
		assertEquals("Red panda", TestApp.text(queue.getListView().getChildAt(0), R.id.title));
		SQLiteDatabase upgraded = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor version = upgraded.rawQuery("SELECT version FROM queue", null);
		version.moveToFirst();
		assertEquals(22, version.getInt(0));
		assertEquals(23, upgraded.getVersion());
		version.close();
		upgraded.close();
	}
}
