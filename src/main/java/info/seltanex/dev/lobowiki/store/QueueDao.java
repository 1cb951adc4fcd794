/*
 * Reads and writes the queue table through one writable database opened in the constructor. Rows
 * map to QueueItem through fromCursor, which depends on the order of COLUMNS. New items get
 * clearstate 0. deleteCleared removes the rows whose clearstate is 2 together with their files,
 * then sets clearstate to null on the remaining rows.
 */
package info.seltanex.dev.lobowiki.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import info.seltanex.dev.lobowiki.LoboWikiApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class QueueDao {

	/**
	 * fromCursor reads these columns by position, so reordering this array changes which field
	 * receives which column.
	 */
	private static final String[] COLUMNS = {
			"_id", "url", "title", "file", "local", "clearstate"			
	};

	QueueDbHelper helper;
	private SQLiteDatabase db;
	Context context;

	public QueueDao(Context context) {
		this.context = context;
		this.helper = new QueueDbHelper(context);
		this.db = helper.getWritableDatabase();
	}

	private static QueueItem fromCursor(Cursor c) {
		QueueItem item = new QueueItem();
		item.setId(c.getLong(0));
		item.setUrl(c.getString(1));
		item.setTitle(c.getString(2));
		item.setFile(c.getString(3));
		item.setLocal(c.getString(4));
		item.setClearState(c.getInt(5));
		return item;
	}


	public Cursor queryAll() {
		// Sorting by _id returns rows in insertion order, because the id is AUTOINCREMENT.
		return db.query("queue", COLUMNS, null, null, null, null, BaseColumns._ID);
	}

	public QueueItem insert(String url, String title, String file, String local) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("title", title);
		values.put("file", file);
		values.put("local", local);		
		values.put("clearstate", 0 /* NOT CLEARED */);
		long id = db.insert("queue", null, values);
		// Reading the row back returns a QueueItem that carries the id the database assigned.
		Cursor c = db.query("queue", COLUMNS, "_id = " + id, null, null, null, null);
		c.moveToFirst();
		QueueItem result = fromCursor(c);
		c.close();
		return result;
	}

	public void updateState(long id, int state) {
		ContentValues values = new ContentValues();
		values.put("clearstate", state);
		db.update("queue", values, "_id=" + id, null);
	}	

	public boolean existsUrl (String url) {
		// The url is passed as a bound argument, so quotes inside it need no escaping.
		Cursor c = db.rawQuery("select count(*) from queue where url=?", new String[] { String.valueOf(url) });
		c.moveToFirst();
		int total = c.getInt(0);
		c.close();
		if (total > 0) {
			return true;
		} else 
		{
			return false;
		}                          
	}

	/* Delete Queue items with state CLEARED */
	public void deleteCleared() 
	{
		/* Delete articles */
		Cursor articles = this.db.query("queue", COLUMNS, "clearstate= 2", null, null, null, null);
		articles.moveToFirst();
		while (articles.isAfterLast() == false) {
			QueueItem item = QueueDao.fromCursor(articles);
			// Each item's file name is resolved under the app's files directory and removed along
			// with everything beneath it.
			LoboWikiApp.deleteRecursively(new File(this.context.getFilesDir(), item.getFile()));
			articles.moveToNext();
		}
		articles.close();
		
		/* Delete article database entries */
		db.delete("queue", "clearstate= 2", null);
		// This runs after the delete, so it only touches the rows that remain.
		db.execSQL("update queue set clearstate = null");		

		return;
	}
	
	public List getAll () {
		List result = new ArrayList();
		Cursor c = db.query("queue", COLUMNS, null, null, null, null, null);
		c.moveToFirst();
		while (c.isAfterLast() == false) {
			result.add(QueueDao.fromCursor(c));
			c.moveToNext();
		}
		c.close();

		return result;
	}
}
