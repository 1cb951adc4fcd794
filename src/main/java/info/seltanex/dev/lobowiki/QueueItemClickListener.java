/*
 * Opens a queued article. The tapped row's title, url, file and local columns are read from the
 * shared cursor of LoboWikiApp.cursorAdapter and passed, with the position, to ArticlesActivity.
 */
package info.seltanex.dev.lobowiki;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class QueueItemClickListener implements AdapterView.OnItemClickListener {
    final QueueActivity activity;

    QueueItemClickListener(QueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        Cursor cursor = LoboWikiApp.cursorAdapter.getCursor();
        // The list position is used as the cursor row, so the list must be backed by this same
        // cursor.
        cursor.moveToPosition(i);
        String title = cursor.getString(cursor.getColumnIndex("title"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String file = cursor.getString(cursor.getColumnIndex("file"));
        String local = cursor.getString(cursor.getColumnIndex("local"));

        Intent intent = new Intent(activity, ArticlesActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing ArticlesActivity to the top with the new
        // extras rather than stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("file", file);
        intent.putExtra("local", local);
        intent.putExtra("position", i);
        activity.startActivity(intent);
    }


}
