/*
 * Sets up state shared across the app. On start it empties the imgTemp folder under the files
 * directory, then creates the article task queue, the queue database and a cursor adapter over all
 * queue entries. These, along with the chosen theme and typeface, are exposed through static
 * fields that the activities read.
 */
package info.seltanex.dev.lobowiki;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import info.seltanex.dev.lobowiki.store.QueueAdapter;
import info.seltanex.dev.lobowiki.store.QueueDao;

import java.io.File;

public class LoboWikiApp extends Application {
	
	public static boolean reloadRequired = false;
    public static QueueDao database;
    public static QueueAdapter cursorAdapter;
    public static Context appContext;
	
	public static final int THEME_LIGHT = 10;
	public static final int THEME_DARK = 20;
	public static final int THEME_GREY = 30;
	
	public static int theme;
	
	public static final int TYPEFACE_DEFAULT = 10;
	public static final int TYPEFACE_LIGHT = 20;
	public static final int TYPEFACE_SLAB_LIGHT = 30;
	public static final int TYPEFACE_SLAB_REGULAR = 40;
	
	public static int typeface;
		
	/**
	 * Deletes children depth-first, then the directory itself, and returns the result of that last
	 * delete. When listFiles gives null, as for a plain file, it returns true without deleting
	 * anything.
	 */
	public static boolean deleteRecursively(File directory){
		if (directory.exists()) {
			 File[] files = directory.listFiles();
			 if (null == files) {
				 return true;
			 }
			 for(int i=0; i<files.length; i++) {
					if(files[i].isDirectory()) {
						deleteRecursively(files[i]);
					}
					else {
						files[i].delete();
					}
				}
		 }
		return (directory.delete());
	}
	    
    @Override
    public void onCreate() {
		super.onCreate();
		deleteRecursively(new File(getFilesDir(),"imgTemp"));
		
		articleStore = new TaskQueue(getApplicationContext());
		database = new QueueDao(getApplicationContext());
		Cursor allQueueEntries = database.queryAll();
	    int [] to = new int[] { R.id.title };
	    cursorAdapter = new QueueAdapter(this, allQueueEntries, projection, to);  
	    appContext = getApplicationContext();

    }

    /**
     * Columns handed to QueueAdapter along with the full queue cursor.
     */
    public static final String[] projection = new String[] {"url", "title", "file", "_id" };
    
    public static TaskQueue articleStore;
    
    @Override
    public void onTerminate(){
    	super.onTerminate();
    }
}
