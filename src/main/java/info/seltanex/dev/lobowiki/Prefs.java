/*
 * Settings screen built from R.xml.preferences. It applies the stored theme before creation,
 * styles the action bar to match, and shows the chosen theme's label as the summary of the
 * pref_theme list. Changes to that list are handled by PrefsChangeListener. Both the up button and
 * back start QueueActivity with a themechange extra, which QueueActivity.onNewIntent answers by
 * recreating itself so a new theme takes effect.
 */
package info.seltanex.dev.lobowiki;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

public class Prefs extends PreferenceActivity {
	ListPreference themePreference;
	SharedPreferences prefs;
	Activity activity;

	/**
	 * Theme must be set before super.onCreate so the views built during creation use it. Only
	 * "THEME_LIGHT" gives the light theme; any other stored value gives dark. LoboWikiApp.theme
	 * records it as THEME_LIGHT or THEME_DARK.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		activity = this;

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (prefs.getString("pref_theme", "THEME_LIGHT").equals("THEME_LIGHT")) {
			setTheme(R.style.LightTheme);
			LoboWikiApp.theme = LoboWikiApp.THEME_LIGHT;
		} else {
			setTheme(R.style.DarkTheme);
			LoboWikiApp.theme = LoboWikiApp.THEME_DARK;
		}

		super.onCreate(savedInstanceState);
		
		final ActionBar actionBar = getActionBar(); 
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// The bar drawable follows the theme chosen above: sharp3 for dark, sharp for light.
		if (LoboWikiApp.theme == LoboWikiApp.THEME_DARK) {
        	actionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharp3));
		} else {
        	actionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharp));
		}

		addPreferencesFromResource(R.xml.preferences);

		themePreference = (ListPreference) findPreference("pref_theme");
		SharedPreferences sprefs = PreferenceManager.getDefaultSharedPreferences(this);
		String themeValue = sprefs.getString("pref_theme", "THEME_LIGHT");
		// findIndexOfValue gives -1 when the stored value is not one of the list's values, and the
		// summary is then left as defined in the XML.
		int themeIndex = themePreference.findIndexOfValue(themeValue);
		if ( themeIndex >= 0 ) {
		  CharSequence[] entries = themePreference.getEntries();
		  String themeSummary = (String) entries[ themeIndex ];
		  themePreference.setSummary(themeSummary);
		}
		
		themePreference.setOnPreferenceChangeListener(new PrefsChangeListener(this));
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home: {
				// Same navigation as onBackPressed: the themechange extra asks QueueActivity to
				// recreate itself.
				Intent queueIntent = new Intent(this, QueueActivity.class);
				queueIntent.putExtra("themechange", true);
				queueIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				queueIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(queueIntent);
				return true;
			}

			default:
				return false;
		}
	}

	@Override 
	public void onBackPressed () {
		// super.onBackPressed is not called; back starts QueueActivity the same way as the up
		// button.
		Intent queueIntent = new Intent(this, QueueActivity.class);
		queueIntent.putExtra("themechange", true);
		queueIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		queueIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(queueIntent);
	    return;
	}

}
