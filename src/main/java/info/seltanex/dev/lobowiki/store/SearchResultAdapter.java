/*
 * Binds search-result cursor rows to the searchlistrow layout, putting the title and snippet
 * columns into two text views; the columns are found by name, matching WikiSearch.COLUMNS.
 */
package info.seltanex.dev.lobowiki.store;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import info.seltanex.dev.lobowiki.R;

public final class SearchResultAdapter extends SimpleCursorAdapter {
	private final Context context;	
	private int layoutId;
	Cursor cursor;

	public SearchResultAdapter(Context context, Cursor c, String[] from, int[] to) {
		super(context, R.layout.searchlistrow, c, from, to);
		this.context = context;
		this.layoutId = R.layout.searchlistrow;
	}	

	@Override
	public void bindView(View view, Context context, Cursor cur) {
		int title_column = cur.getColumnIndex( "title" );
		int snippet_column = cur.getColumnIndex( "snippet" );

		TextView vTitle = (TextView) view.findViewById(R.id.searchlisttitle);
		TextView vSnippet = (TextView) view.findViewById(R.id.searchlistsnippet);

		// getColumnIndex returns -1 for a missing column, so the cursor must supply both title and
		// snippet.
		vTitle.setText( cur.getString( title_column ));
	    vSnippet.setText( cur.getString( snippet_column ));		
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		cursor = this.getCursor();
		LayoutInflater from = LayoutInflater.from(context);
		// Inflating with parent but false takes the parent's layout params and leaves attaching
		// the row to the list.
		View v = from.inflate(layoutId, parent, false);
		return v;
	}
}
