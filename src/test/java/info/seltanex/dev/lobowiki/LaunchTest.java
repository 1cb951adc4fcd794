/*
 * Startup tests. The launch dialog depends on the "firstrunvalue" int in the "LoboWiki"
 * preferences: none on a first start, 1 shows the new-run message, and 10 after OK shows no
 * dialog. Queue rows show stored titles without markup.
 */
package info.seltanex.dev.lobowiki;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(WikiTestRunner.class)
public class LaunchTest {

	@Test
	public void firstStartShowsFirstRunDialogUntilOk() throws Exception {
		Context app = TestApp.app();
		TestApp.launch();
		assertEquals(app.getString(R.string.firstrun_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A first start turns automark off.
		assertFalse(TestApp.prefs().getBoolean("pref_automark", true));

		// A stored value of 1 makes the next launch show the new-run message instead of the
		// first-run one.
		app.getSharedPreferences("LoboWiki", 0).edit().putInt("firstrunvalue", 1).commit();
		TestApp.launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.newrun_message), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		// Pressing OK stores 10, which the later launch treats as needing no dialog.
		assertEquals(10, app.getSharedPreferences("LoboWiki", 0).getInt("firstrunvalue", 0));

		// Clearing recorded dialogs lets a null latest dialog prove that nothing showed.
		ShadowAlertDialog.reset();
		TestApp.launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void queueShowsStoredTitlesAsPlainText() throws Exception {
		// The title is stored with markup, and the row shows it as plain text.
		LoboWikiApp.database.insert("https://en.m.wikipedia.org/wiki/Red_panda", "<i>Red</i> panda", "enRed_panda", "en");
		QueueActivity activity = TestApp.launch().get();
		assertEquals("Red panda", TestApp.text(activity.getListView().getChildAt(0), R.id.title));
	}
}
