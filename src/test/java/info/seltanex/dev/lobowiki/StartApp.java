/*
 * Launches the app the way its launcher would and prints what its first screen shows: the message
 * of any alert dialog still showing, the title of each queue row, or the empty-queue text when the
 * list holds nothing.
 */
package info.seltanex.dev.lobowiki;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The README's start command (not part of the test run): Robolectric creates LoboWikiApp, starts
 * the launcher activity, and this prints what its first screen shows.
 */
@RunWith(WikiTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		QueueActivity activity = TestApp.launch().get();
		// Only the latest dialog is checked, and it is printed only while still showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		ListView list = activity.getListView();
		// Only rows that the ListView has laid out as child views are printed.
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("Queue row: " + ((TextView) list.getChildAt(i).findViewById(R.id.title)).getText());
		if (list.getCount() == 0)
			System.out.println("Queue: " + ((TextView) activity.findViewById(R.id.emptyQueue)).getText());
	}
}
