package info.seltanex.dev.lobowiki.store;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.Html;

import info.seltanex.dev.lobowiki.wikipedia.HttpFetcher;
import info.seltanex.dev.lobowiki.wikipedia.NoNetworkException;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Note: the column names match those of the in-memory MatrixCursor of search results.
 * 
 */
public final class WikiSearch {

	public static final String[] COLUMNS = new String[] {
			"_id", "title", "snippet", "target"		
	};

	/**
	 * Returns a MatrixCursor of search results,
	 * or null if the search fails.
	 * 
	 * @param query Query string to search for
	 * @param lang Language code to search in
	 * @throws NoNetworkException
	 * 
	 */
	public static Cursor searchWiki(String query, String lang) throws NoNetworkException {
		MatrixCursor cursor = null;

		try {
			cursor = new MatrixCursor(COLUMNS);

			// The query is URL-encoded as UTF-8, e.g. "red panda" becomes "red+panda". lang goes
			// into the host name unencoded.
			String json = HttpFetcher.fetchContent("https://" + lang + ".wikipedia.org/w/api.php?action=query&list=search&srinfo=suggestion&srprop=snippet&format=json&srsearch=" + URLEncoder.encode(query, "UTF-8"));
			JSONObject data = new JSONObject(json);
			JSONObject query_set = data.getJSONObject("query");
			JSONArray searchItems =  query_set.getJSONArray("search");

			for (int i=0; i < searchItems.length(); i++) {

				JSONObject item = searchItems.getJSONObject(i);

				String title = item.getString("title");
				String snippet = item.getString("snippet");

				// The API returns the snippet as HTML, so it is reduced to plain text for display.
				CharSequence sequence = Html.fromHtml(snippet);
				snippet = sequence.toString();
				// Spaces become underscores before encoding, e.g. "Red panda" becomes "Red_panda".
				String suburl = title.replace(" " , "_");

				// _id is the result's position, which gives CursorAdapter a unique row id.
				String[] row = {String.valueOf(i), title, snippet, "http://" + lang + ".m.wikipedia.org/wiki/" + URLEncoder.encode(suburl, "utf-8")};

				cursor.addRow(row);
			}
		} catch (NoNetworkException e) {
			// Losing the network is rethrown so callers can tell it apart. Any other failure,
			// including malformed JSON, returns null.
			throw new NoNetworkException();
		} catch (Exception ex) {
			ex.printStackTrace();
			cursor = null;
		}
		return cursor;
	}
}
