/*
 * Runs a wiki search off the UI thread and shows the results in QueueActivity's list. onPreExecute
 * swaps in the search layout and clears the list. doInBackground queries WikiSearch in the
 * language stored as current_lang. onPostExecute binds the cursor and shows the empty view, with
 * no-network texts when the search raised NoNetworkException.
 */
package info.seltanex.dev.lobowiki;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import info.seltanex.dev.lobowiki.store.SearchResultAdapter;
import info.seltanex.dev.lobowiki.store.WikiSearch;
import info.seltanex.dev.lobowiki.wikipedia.NoNetworkException;

public final class SearchTask extends AsyncTask<String, Integer, Cursor> {

	/**
	 * Set on the worker thread and read only in onPostExecute, which runs after the background
	 * work.
	 */
	private boolean networkError = false;

	public SearchTask(QueueActivity activity) {
		super();
		this.activity = activity;
	}

	final QueueActivity activity;

	private Cursor runSearch(String... params) {

		String query = params[0];
		Cursor result = null;

		try {
			result = WikiSearch.searchWiki(query,
					activity.prefs.getString("current_lang", "en"));
		} catch (NoNetworkException e) {
			networkError = true;
		}


		return result;
	}

	@Override
	protected final Cursor doInBackground(String... params) {
		return runSearch(params);
	}

	@Override
	protected final void onPreExecute() {
		activity.setContentView(R.layout.search_layout);

		// The status views are stored on the activity, so they refer to the search layout set just
		// before.
		activity.statusLayout = (LinearLayout) activity
				.findViewById(R.id.statuslinearview);
		activity.statusText = ((TextView) activity
				.findViewById(R.id.statustextview));

		activity.setListAdapter(null);
		// Removing before adding keeps the activity registered only once, however many searches
		// run.
		LoboWikiApp.articleStore.removeListener(activity);
		LoboWikiApp.articleStore.addListener(activity);
		super.onPreExecute();
	}

	@Override
	protected final void onPostExecute(final Cursor result) {
		// result may be null after a network error; the adapter is still set, leaving the list
		// empty.
		SearchResultAdapter adapter = new SearchResultAdapter(activity,
				result, WikiSearch.COLUMNS, new int[] {
				R.id.searchlisttitle, R.id.searchlistsnippet});
		activity.getListView().setEmptyView(
				activity.findViewById(R.id.emptysearch));
		LinearLayout emptyView = ((LinearLayout) activity.findViewById(R.id.emptysearch));
		if(emptyView != null)
			emptyView.setVisibility(View.VISIBLE);

		ProgressBar progressbar = (ProgressBar) activity
				.findViewById(R.id.loading);
		try {
			// A layout without the loading bar gives null here, and the resulting exception is
			// ignored.
			progressbar.setVisibility(View.GONE);
		} catch (Exception e) {}
		activity.setListAdapter(adapter);

		if (networkError) {
			if(emptyView != null) {
				((TextView)emptyView.findViewById(R.id.emptysearchlisttitle))
						.setText(activity.getResources().getString(R.string.emptysearchlisttitlenonetwork));
				((TextView)emptyView.findViewById(R.id.emptysearchlistsnippet))
						.setText(activity.getResources().getString(R.string.emptysearchlistsnippetnonetwork));
			}
		}


		activity.getListView().setOnItemClickListener(
				new SearchResultClickListener(this, adapter));

	}
}
