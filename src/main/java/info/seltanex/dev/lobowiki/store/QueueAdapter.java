/*
 * Binds rows from a queue cursor to the queue_row layout and shows each title with its HTML
 * resolved, in a text color chosen by LoboWikiApp.theme.
 */
package info.seltanex.dev.lobowiki.store;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import info.seltanex.dev.lobowiki.LoboWikiApp;
import info.seltanex.dev.lobowiki.R;

public final class QueueAdapter extends SimpleCursorAdapter {
	private final Context context;	
	private int layoutId;
	String title;
	Cursor cursor;

	public QueueAdapter(Context context, Cursor c, String[] from, int[] to) {
		super(context, R.layout.queue_row, c, from, to);
		this.context = context;
		this.layoutId = R.layout.queue_row;
	}	

	@Override
	public void bindView(View view, Context context, Cursor cur) {
		int colTitle = cur.getColumnIndex("title");

		// The title column is looked up by name, so the cursor must include a column called title,
		// as QueueDao.queryAll provides.
		title = cur.getString(colTitle);

		// Html.fromHtml resolves entities and drops tags; for example, A &amp; B becomes A & B.
		CharSequence sequence = Html.fromHtml(title);
		title = sequence.toString();

		TextView vTitle = (TextView) view.findViewById(R.id.title);

		// THEME_DARK gets white text, and any other value gets black.
		if (LoboWikiApp.theme == LoboWikiApp.THEME_DARK)
			vTitle.setTextColor(Color.parseColor("#ffffff"));
		else
			vTitle.setTextColor(Color.parseColor("#000000"));

		if (vTitle != null) {
			vTitle.setText(title);
		}

	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		cursor = this.getCursor();
		LayoutInflater from = LayoutInflater.from(context);
		// Passing parent with false gives the row the parent's layout params without attaching it;
		// the adapter adds the row itself.
		View v = from.inflate(layoutId, parent, false);
		return v;
	}

}
