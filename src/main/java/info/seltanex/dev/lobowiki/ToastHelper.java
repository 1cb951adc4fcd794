/*
 * Shows short toasts; showMessage lazily creates one Toast from the application context and reuses
 * it, changing only its text on each call.
 */
package info.seltanex.dev.lobowiki;

import android.app.Activity;
import android.widget.Toast;

public final class ToastHelper {
	private static Toast toast = null;
	
	public static void showToast (Toast toast) {
		toast.show();
	}
	
	public static void showMessage (String text, Activity activity) {
		if (toast == null) toast = Toast.makeText(activity.getApplicationContext(), "", Toast.LENGTH_SHORT);

		toast.setText(text);
		toast.setMargin(0, 0);
		toast.show();
	}
}
