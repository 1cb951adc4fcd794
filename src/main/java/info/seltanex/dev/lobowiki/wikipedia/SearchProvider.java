/*
 * Serves full-text search results from the English Wikipedia API as a cursor. query fetches the
 * search JSON through HttpFetcher and turns each hit into a row with its title, snippet and mobile
 * article URL. It returns null on any failure, and the insert, update, delete and type methods do
 * nothing.
 */
package info.seltanex.dev.lobowiki.wikipedia;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Content provider returning full-text search results from the English Wikipedia.
 */
public class SearchProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://org.wikipedia.searchprovider");

    /**
     * Searches the wiki API for articles matching the first selection argument
     * and returns the results as a cursor, or null on failure.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        try {
            // The first column holds the row's position in the results, and the other three use
            // SearchManager's suggestion columns.
            String columns[] = new String[] { "g\ufffdwno",
                                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                                        SearchManager.SUGGEST_COLUMN_TEXT_2,
                                        SearchManager.SUGGEST_COLUMN_INTENT_DATA, };
            MatrixCursor cursor = new MatrixCursor(columns);

            // Only selectionArgs[0] is used; a null or empty array throws, and the method returns
            // null.
            String wikiApiUri = "https://en.wikipedia.org/w/api.php?action=query&list=search&srinfo=suggestion&srprop=snippet&format=json&srsearch="+URLEncoder.encode(selectionArgs[0], "UTF-8");
            String json = HttpFetcher.fetchContent(wikiApiUri);
            JSONObject root = new JSONObject(json);
            JSONObject query = root.getJSONObject("query");

            JSONArray jsonSearchResults = query.getJSONArray("search");
            for(int i=0;i<jsonSearchResults.length();i++) {
                JSONObject row = jsonSearchResults.getJSONObject(i);
                String result = row.getString("title");
                String snippet = row.getString("snippet");
                System.out.println(snippet);
                cursor.addRow(new String[] { String.valueOf(i), result, snippet, "https://en.m.wikipedia.org/wiki/"+URLEncoder.encode(result.replace(" ", "_"), "UTF-8")});
            }
            return cursor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; it keeps no state to set up.
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
