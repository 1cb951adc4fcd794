/*
 * Jumps to a table-of-contents entry: a click runs the page's scrollToElement JavaScript function
 * in the current web view with the entry's anchor, then closes the TOC dialog.
 */
package info.seltanex.dev.lobowiki;

import android.view.View;
import android.widget.AdapterView;

import info.seltanex.dev.lobowiki.store.TocAdapter;
import info.seltanex.dev.lobowiki.store.TocEntry;

final class TocItemClickListener implements AdapterView.OnItemClickListener {
	final ArticlesActivity activity;
	final TocAdapter adapter;


	TocItemClickListener(ArticlesActivity activity, TocAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TocEntry item = (TocEntry)adapter.getItem(position);
        // Backslashes are escaped before single quotes, so the anchor stays one JavaScript string
        // literal: it's becomes it\'s. Escaping quotes first would double the backslash just
        // added.
        activity.currentWebView.loadUrl("javascript:scrollToElement('" + item.getAnchor().replace("\\", "\\\\").replace("'", "\\'") + "')");
        activity.tocDialog.dismiss();
	}

}
