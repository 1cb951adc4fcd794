/*
 * Supplies search suggestions from Wikipedia's opensearch API in the language stored under
 * current_lang, as a cursor for the system search UI. query reads that preference, fetches up to
 * ten main-namespace titles through HttpFetcher and maps each title to a mobile article URL. Any
 * failure yields null, and the write methods do nothing.
 */
package info.seltanex.dev.lobowiki.wikipedia;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import java.net.URLEncoder;

import org.json.JSONArray;

/**
 * Content provider returning search suggestions from Wikipedia's opensearch API
 * in the currently selected language.
 */
public class SearchSuggestionsProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://info.seltanex.dev.lobowiki.wikipedia.searchsuggestions");

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // If no value is stored, the English wiki is queried.
            String lang = preferences.getString("current_lang", "en");

            String columns[] = new String[] { BaseColumns._ID,
                                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                                        SearchManager.SUGGEST_COLUMN_INTENT_DATA,
                                        SearchManager.SUGGEST_COLUMN_SPINNER_WHILE_REFRESHING,

                                        };

            MatrixCursor cursor = new MatrixCursor(columns);

            String wikiApiUri = "https://"+lang+".wikipedia.org/w/api.php?action=opensearch&limit=10&namespace=0&format=json&search="+URLEncoder.encode(selectionArgs[0], "UTF-8");
            String json = HttpFetcher.fetchContent(wikiApiUri);
            // opensearch answers with an array whose element 1 lists the matching titles, e.g.
            // ["berl", ["Berlin", "Berliner"], ...].
            JSONArray jsonSearchResults = (new JSONArray(json)).getJSONArray(1);
            int len = jsonSearchResults.length();
            for(int i=0;i<len;i++) {
                String result = jsonSearchResults.getString(i);
                cursor.addRow(new String[] { String.valueOf(i), result, "https://"+lang+".m.wikipedia.org/wiki/"+ URLEncoder.encode(result.replace(" ", "_"), "utf-8"), "true"});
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
        // Returning true reports that the provider loaded; there is nothing to initialize.
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
