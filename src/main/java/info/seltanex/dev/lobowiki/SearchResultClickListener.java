/*
 * Queues the article behind a tapped search result. The target column of the clicked row is
 * fetched by an ArticleFetchTask that uses the search activity as its context.
 */
package info.seltanex.dev.lobowiki;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import info.seltanex.dev.lobowiki.store.SearchResultAdapter;

final class SearchResultClickListener implements AdapterView.OnItemClickListener {
	final SearchTask task;
	final SearchResultAdapter adapter;

	SearchResultClickListener(SearchTask asynctask,
			SearchResultAdapter searchresultadapter) {
		task = asynctask;
		adapter = searchresultadapter;
	}

	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		Cursor cursor = adapter.getCursor();
		// Position i is used directly as the row of the adapter's cursor.
		cursor.moveToPosition(i);
		String url = cursor.getString(cursor
				.getColumnIndex("target"));
		LoboWikiApp.articleStore
				.enqueue(new ArticleFetchTask(url,
						task.activity));
	}
}
