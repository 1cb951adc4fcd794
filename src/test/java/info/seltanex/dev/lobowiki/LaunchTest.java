package info.seltanex.dev.lobowiki;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(WikiTestRunner.class)
public class LaunchTest {

	/** Starts the activity that the manifest's launcher intent names. */
	static QueueActivity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return (QueueActivity) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void firstStartShowsFirstRunDialogUntilOk() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		QueueActivity activity = launch();
		assertEquals(activity.getString(R.string.firstrun_message), shadowOf(latestDialog()).getMessage());
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_automark", true));

		app.getSharedPreferences("LoboWiki", 0).edit().putInt("firstrunvalue", 1).commit();
		launch();
		assertEquals(activity.getString(R.string.newrun_message), shadowOf(latestDialog()).getMessage());
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, app.getSharedPreferences("LoboWiki", 0).getInt("firstrunvalue", 0));

		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void queueShowsStoredTitlesAsPlainText() throws Exception {
		LoboWikiApp.database.insert("https://en.m.wikipedia.org/wiki/Red_panda", "<i>Red</i> panda", "enRed_panda", "en");
		QueueActivity activity = launch();
		TextView row = (TextView) activity.getListView().getChildAt(0).findViewById(R.id.title);
		assertEquals("Red panda", row.getText().toString());
	}
}
