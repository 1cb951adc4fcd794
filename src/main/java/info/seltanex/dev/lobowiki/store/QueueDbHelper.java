/*
 * Opens the LoboWiki database at version 23 and, on first use, creates the queue table with id,
 * url, title, file, local and clearstate columns.
 */
package info.seltanex.dev.lobowiki.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Creates the queue table and upgrades it
 * by adding a version column.
 * */
public final class QueueDbHelper extends SQLiteOpenHelper {

	public QueueDbHelper(Context context) {
		super(context, "LoboWiki", null, 23);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS queue (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
					" url VARCHAR(150), title VARCHAR(150), file VARCHAR(150), local VARCHAR(8), clearstate INTEGER(4));");
			
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v( "update", "23" );
		// Runs for any older stored version: existing rows get the new version column, and then
		// each row is set to 22.
		db.execSQL( "ALTER TABLE queue ADD COLUMN version INTEGER DEFAULT 23");		
		db.execSQL( "UPDATE queue SET version = 22" );
	}
}
