/*
 * Shared static helpers for the tests: a Robolectric application context and its default
 * preferences, launching the manifest's launcher activity, and waiting for background work.
 * Waiting combines blocking on a task or polling the article store with idling the main looper,
 * because results reach the views only through messages posted to that looper.
 */
package info.seltanex.dev.lobowiki;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tests' helpers: start the app as its launcher does, and wait for its background work. */
final class TestApp {
	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Starts the activity that the manifest's launcher intent names. */
	@SuppressWarnings("unchecked")
	static ActivityController<QueueActivity> launch() throws Exception {
		// The package manager builds the same launch intent a home screen would, so tests follow
		// the manifest rather than naming a class.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast goes through Object because buildActivity returns a controller typed by the
		// wildcard class; setup drives the activity through create, start and resume.
		return (ActivityController<QueueActivity>) (Object) Robolectric.buildActivity(launcher, intent).setup();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T> T await(AsyncTask<?, ?, T> task) throws Exception {
		// Throws TimeoutException after 20 seconds, which fails the test.
		T result = task.get(20, TimeUnit.SECONDS);
		// Callbacks posted to the main thread run only when the looper is idled.
		idle();
		return result;
	}

	/** Runs the main looper until the article queue has run all its tasks (each on a background thread). */
	static void awaitQueue() throws InterruptedException {
		// At most 400 rounds of 50 ms, about 20 seconds in all, the same bound as await.
		for (int i = 0; i < 400; i++) {
			idle();
			// A null status text is taken to mean the queue has no task left.
			if (LoboWikiApp.articleStore.statusText == null)
				return;
			Thread.sleep(50);
		}
		fail("the article queue did not finish");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
