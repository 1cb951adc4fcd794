/*
 * When the font-size dialog is cancelled, saves the size picked so far and applies it as text zoom
 * to every page the pager currently holds.
 */
package info.seltanex.dev.lobowiki;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import info.seltanex.dev.lobowiki.webview.WikiWebView;

final class FontSizeCancelListener implements DialogInterface.OnCancelListener {
	final ArticlesActivity activity;


	FontSizeCancelListener(ArticlesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		SharedPreferences.Editor prefEdit = activity.prefs.edit();
		prefEdit.putInt("pref_fontsize", activity.fontSize);
		// commit writes synchronously, so the size is stored before the pages are updated.
		prefEdit.commit();

		// Only the pager's existing child views are reached, and each must contain a WikiWebView
		// with id mainContent or the cast fails.
		for (int i = 0; i < ArticlesActivity.pager.getChildCount(); i++) {
			WikiWebView childWebView = (WikiWebView) ArticlesActivity.pager.getChildAt(i).findViewById(R.id.mainContent);
			childWebView.getSettings().setTextZoom(ArticlesActivity.toTextZoom(activity.fontSize));
		}
	}

}
