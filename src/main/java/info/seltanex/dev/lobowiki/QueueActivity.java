/*
 * Main list screen showing the article queue through the app-wide LoboWikiApp.cursorAdapter, with
 * search, a language spinner, random-article and mail-export actions. onCreate, onNewIntent and
 * onResume each reapply the stored theme, delete cleared rows, requery the shared cursor and set
 * LoboWikiApp.reloadRequired. The activity registers with LoboWikiApp.articleStore as a
 * StatusListener in onResume and onNewIntent and removes itself in onDestroy, so store work can
 * show text in the status bar. VIEW intents queue an ArticleFetchTask, SEARCH intents run a
 * SearchTask, and other intents restore the queue layout.
 */
package info.seltanex.dev.lobowiki;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import info.seltanex.dev.lobowiki.components.FixedMultiSelectListPreference;
import info.seltanex.dev.lobowiki.store.QueueItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class QueueActivity extends ListActivity implements SearchView.OnQueryTextListener, StatusListener {
	ArrayAdapter adapter;
	String[] languages;
	private SearchView searchView;
	SharedPreferences prefs;
	ActionBar actionBar;
	Spinner languageSpinner;
	MenuItem languageItem;
	/**
	 * True while search results are shown; back and the up button then return to the queue instead
	 * of leaving.
	 */
	boolean searching;
	LinearLayout statusLayout;
	TextView statusText;
    SearchTask searchTask = null;
	protected Object pendingValue;
	final int maxQueueSize = 10;
	/**
	 * Built once per activity and reused for every long press.
	 */
	private ActionMode.Callback actionModeCallback = new ActionModeCallback(this);
	/**
	 * Non-null while a contextual action mode is open; a long press starts one only when this is
	 * null.
	 */
	ActionMode actionMode;

	/**
	 * Replaces the content view, so every view lookup and the adapter must be done again after
	 * each call. THEME_DARK gives the dark colours; anything else gives the light ones.
	 */
	private void setupLayout() {
        setContentView(R.layout.queue_layout);

        if (LoboWikiApp.theme == LoboWikiApp.THEME_DARK) {
        	actionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharp3));
            TextView childTextView = (TextView) findViewById(R.id.emptyQueue);
            childTextView.setBackgroundColor(Color.parseColor("#44444444"));
        } else {
        	actionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharp));
        	ListView listView = getListView();
        	listView.setBackgroundColor(Color.parseColor("#e8e8e8"));
            TextView childTextView = (TextView) findViewById(R.id.emptyQueue);
            childTextView.setBackgroundColor(Color.parseColor("#66c7c7c7"));
        }

        // Status views are looked up after setContentView, so they always belong to the current
        // layout.
        statusLayout = (LinearLayout) findViewById(R.id.statuslinearview);
        statusText = (TextView) findViewById(R.id.statustextview);

        // The list uses the same adapter that ArticlePageChangeListener requeries, so state
        // changes made in the article pager appear here.
        setListAdapter(LoboWikiApp.cursorAdapter);
	    getListView().setOnItemClickListener(new QueueItemClickListener(this));
	    getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    	@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    		if (actionMode == null)
	    			actionMode = startActionMode(actionModeCallback);
	    		// Returning true consumes the long press, so no item click follows it.
	    		return true;
	    	}
	    });
	}
	
	@Override public void setStatus(String message) {
		// A null message hides the status bar; any other text shows it. statusLayout is set in
		// setupLayout, so this needs onCreate to have run.
		if (message == null) {
			statusLayout.setVisibility(View.GONE);
		} else {
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(message);
		}
	}
	
	@Override public void onBackPressed() {
		// During a search, back starts this activity again, and onNewIntent's non-search branch
		// clears searching and restores the queue layout.
		if (searching) {
			Intent queueIntent= new Intent(this, QueueActivity.class);
			queueIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			queueIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(queueIntent);
		} else {
			super.onBackPressed();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme must be set before super.onCreate so the created views use it.
		if (prefs.getString("pref_theme", "THEME_LIGHT").equals("THEME_LIGHT")) {
			setTheme(R.style.LightTheme);
			LoboWikiApp.theme = LoboWikiApp.THEME_LIGHT;
		} else {
			setTheme(R.style.DarkTheme);
			LoboWikiApp.theme = LoboWikiApp.THEME_DARK;
		}

		super.onCreate(savedInstanceState);
		
		// deleteCleared changes the rows under the shared cursor, so the cursor is requeried and
		// the adapter notified before the list is first shown.
		LoboWikiApp.database.deleteCleared();
		LoboWikiApp.cursorAdapter.getCursor().requery();
		LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
		LoboWikiApp.cursorAdapter.notifyDataSetChanged();
		LoboWikiApp.reloadRequired = true;

        searching = false;

        // actionBar must be assigned before setupLayout, which sets its background.
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setHomeButtonEnabled(true);

        setupLayout();
        
        SharedPreferences lobowikiPrefs = this.getSharedPreferences("LoboWiki", Context.MODE_PRIVATE);
        // The counter is read from the "LoboWiki" preference file, apart from the default
        // preferences. A value of 0 shows the first-run message and turns pref_automark off; 1 to
        // 9 show the new-run message; 10 or more shows nothing. This method never writes the
        // counter, so the dialog appears on every onCreate until other code raises it.
        int firstRunValue = lobowikiPrefs.getInt("firstrunvalue", 0);
        if (firstRunValue < 10) {
        	String message = "";
        	if (firstRunValue == 0) {
        		message = getString(R.string.firstrun_message);
        		SharedPreferences.Editor prefedit = prefs.edit();
        		prefedit.putBoolean("pref_automark", false);
        		prefedit.commit();
        	} else {
        		message = getString(R.string.newrun_message);
        	}

        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder = builder.setMessage(message)
        			   .setPositiveButton(getString(R.string.firstrun_ok), new FirstRunDialogListener(this));
        	builder.show();
        }
    }

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.ab_lists, menu);

		languageItem = menu.findItem(R.id.menu_lang);
		languageSpinner = (Spinner) languageItem.getActionView();
		// "en|" is put before the stored pref_languages value before splitting, so "en" is always
		// the first spinner entry.
		languages = FixedMultiSelectListPreference.splitValues("en|" + prefs.getString("pref_languages", ""));
		adapter  = new ArrayAdapter(this, R.layout.spinner_lang_dropdown_item, languages);
		languageSpinner.setAdapter(adapter);
		languageSpinner.setOnItemSelectedListener(new LanguageSelectedListener(this));
		
		MenuItem searchItem = menu.findItem(R.id.menu_search);
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView = (SearchView) searchItem.getActionView();
		// Searchable info for this component makes a submitted query come back as an ACTION_SEARCH
		// intent, handled in onNewIntent.
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setOnQueryTextListener(this);
	
		return true;
	}

    @Override protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with the addListener calls in onResume and onNewIntent.
    	LoboWikiApp.articleStore.removeListener(this);
    }
    
	@Override protected void onNewIntent(Intent intent) {
		// Registration happens here and in onResume; onDestroy removes it.
		LoboWikiApp.articleStore.addListener(this);
		
    	// Light theme also resets the list background and rebuilds the menu; dark only changes the
    	// bar drawable.
    	if (prefs.getString("pref_theme", "THEME_LIGHT").equals("THEME_LIGHT")) {
    		setTheme(R.style.LightTheme);
        	actionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharp));
        	invalidateOptionsMenu();
        	ListView listView = getListView();
        	listView.setBackgroundColor(Color.parseColor("#e8e8e8"));
    		LoboWikiApp.theme = LoboWikiApp.THEME_LIGHT;
    	}
    	else
    	{
    		setTheme(R.style.DarkTheme);
        	actionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharp3));
    		LoboWikiApp.theme = LoboWikiApp.THEME_DARK;
    	}

		// Same cleanup and requery as in onCreate and onResume.
		LoboWikiApp.database.deleteCleared();
		LoboWikiApp.cursorAdapter.getCursor().requery();
		LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
		LoboWikiApp.cursorAdapter.notifyDataSetChanged();
		LoboWikiApp.reloadRequired = true;
	
		// A VIEW intent carries an article URL, which is queued for fetching while the screen
		// stays as it is.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			String url = intent.getData().toString();
			LoboWikiApp.articleStore.enqueue(
				new ArticleFetchTask(url, this)
			);
		} else if ((intent.getAction()) != null && intent.getAction().equals(Intent.ACTION_SEARCH)) {
		    // Search mode shows the up button and sets searching. setContentView is called without
		    // setupLayout, so the list adapter and listeners are not rebound; the search is run by
		    // SearchTask with the query.
		    actionBar.setDisplayHomeAsUpEnabled(true);
			searching = true;
	        String query = intent.getStringExtra(SearchManager.QUERY);
	    	setContentView(R.layout.queue_layout);

	    	searchTask = new SearchTask(this);
	    	searchTask.execute(query);
			
		} else {
			searching = false;
			actionBar.setDisplayHomeAsUpEnabled(false);
		    // setIntent makes getIntent return this intent. The themechange extra is removed
		    // before recreate so the recreated activity does not recreate again.
		    setIntent(intent);
		    Bundle bundle = getIntent().getExtras();
		    if (bundle != null) {
		    	if (bundle.getBoolean("themechange")) {
		    		getIntent().replaceExtras((Bundle) null);
		    		recreate();
		    	}
		    }
			
			setupLayout();
		}
		
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Same return to the queue as back during a search.
				Intent queueIntent = new Intent(this, QueueActivity.class);
				queueIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				queueIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(queueIntent);
				return true;
			}
		    case R.id.menu_search:
			    onSearchRequested();
				return true;
		    case R.id.menu_prefs: {
		        Intent settingsActivity = new Intent(this, Prefs.class);
		        startActivity(settingsActivity);
				return true;
		    }
		    case R.id.menu_about: {
		        Intent aboutActivity = new Intent(this, About.class);
		        startActivity(aboutActivity);
				return true;
		    }
		    case R.id.menu_random: {
				// Queues the random-article page of the mobile Wikipedia for current_lang, "en"
				// when unset.
				LoboWikiApp.articleStore.enqueue(
					new ArticleFetchTask(
						"https://" + prefs.getString("current_lang", "en") + ".m.wikipedia.org/wiki/Special:Random", this
					)
				);
				return true;
		    }
		    case R.id.menu_mailexport: {
		        
		        // Subject is the mailexport_title string plus the current time in the yyyy-MM-dd,
		        // HH:mm pattern; Locale.US keeps the format independent of the device locale.
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd, HH:mm", Locale.US);
		        String dateString = sdf.format(new Date(System.currentTimeMillis()));
		        String subject = getResources().getString(R.string.mailexport_title) + " (" + dateString + ")";
                StringBuilder bodyBuilder = new StringBuilder();
                List<QueueItem> articleQueue = LoboWikiApp.database.getAll();

                // An empty queue only shows a toast. Otherwise the body is the subject, a blank
                // line, then one line per article as "title (local) - url".
                if (articleQueue.size() > 0) {
                	bodyBuilder.append(subject);
                	bodyBuilder.append("\n\n");
                    for (QueueItem article : articleQueue) {
                    	bodyBuilder.append(article.getTitle());
                    	bodyBuilder.append(" (");
                    	bodyBuilder.append(article.getLocal());
                    	bodyBuilder.append(") - ");
                    	bodyBuilder.append(article.getUrl());
                    	bodyBuilder.append("\n");
                    }
                } else {
                	ToastHelper.showMessage(getResources().getString(R.string.mailexport_empty), this);
                	return true;
                }
                String body = bodyBuilder.toString();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                // The chooser lets the user pick which app sends the plain-text export.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.mailexport_app)));

                return true;
		    }
			default:
				return false;
		}
	}
	
	@Override protected void onPause() {
		super.onPause();
	}

	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on each menu preparation; onResume calls invalidateOptionsMenu, so languages
		// changed in the settings show up on return.
		languages = FixedMultiSelectListPreference.splitValues("en|" + prefs.getString("pref_languages", ""));
		adapter  = new ArrayAdapter(this, R.layout.spinner_lang_dropdown_item, languages);
		
		String currentLang = prefs.getString("current_lang", "en");
		languageSpinner.setAdapter(adapter);
		
		boolean foundLang = false;
		// The loop does not break, so if a language appeared twice the last match would be
		// selected.
		for (int i = 0; i < languages.length; i++) {
			if (currentLang.equals(languages[i])) {
				languageSpinner.setSelection(i, true);
				foundLang = true;
			}
		}
		
		// When current_lang is not in the list, for example after it was removed from
		// pref_languages, the spinner falls back to index 0, which is always "en", and
		// current_lang is reset to match.
		if (!foundLang) {
			languageSpinner.setSelection(0, true);
			SharedPreferences.Editor prefEdit = prefs.edit();
			prefEdit.putString("current_lang", "en");
			prefEdit.commit();
		}
		
		// With only "en" there is nothing to choose, so the language item is hidden.
		if (languages.length > 1) {
			languageItem.setVisible(true);
		} else {
			languageItem.setVisible(false);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override public boolean onQueryTextChange(String query) {
    	query = query + "*";
		return false;
	}
	
	@Override public boolean onQueryTextSubmit(String query) {
    	query = query + "*";
    	return false;
	}
	
	@Override protected void onResume() {
		super.onResume();
		
    	// Theme is reapplied on each resume so a change made in the settings takes effect without
    	// a restart.
    	if (prefs.getString("pref_theme", "THEME_LIGHT").equals("THEME_LIGHT")) {
    		setTheme(R.style.LightTheme);
        	actionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharp));
        	ListView listView = getListView();
        	listView.setBackgroundColor(Color.parseColor("#e8e8e8"));
    		LoboWikiApp.theme = LoboWikiApp.THEME_LIGHT;
    	}
    	else
    	{
    		setTheme(R.style.DarkTheme);
        	actionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharp3));
    		LoboWikiApp.theme = LoboWikiApp.THEME_DARK;
    	}

		LoboWikiApp.articleStore.addListener(this);
		
		// Views are invalidated so the list redraws with the theme just applied.
		getListView().invalidateViews();
		getListView().invalidate();
		invalidateOptionsMenu();
		
		// Same cleanup as onCreate, so rows cleared while away are gone on return.
		LoboWikiApp.database.deleteCleared();
		LoboWikiApp.cursorAdapter.getCursor().requery();
		LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
		LoboWikiApp.cursorAdapter.notifyDataSetChanged();
		LoboWikiApp.reloadRequired = true;
	}
	
    @Override protected void onStart() {
        super.onStart();
    }
}
