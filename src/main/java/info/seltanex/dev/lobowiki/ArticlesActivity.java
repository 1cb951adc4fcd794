/*
 * Shows the queued articles as swipeable pages, one WikiWebView each, and lets the user change the
 * font size, open a table of contents, fetch related articles and toggle each article's read
 * state. The article list is loaded from LoboWikiApp.database into the static articles list, which
 * AwesomePagerAdapter reads for its count and pages. Read state is cached per pager position in
 * unreadStates, written to the database, and the shared queue cursor is then requeried. onCreate
 * builds the pager, but the starting page and the page change listener are only set in
 * onCreateOptionsMenu, once the keep-unread menu item exists.
 */
package info.seltanex.dev.lobowiki;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import info.seltanex.dev.lobowiki.store.QueueItem;
import info.seltanex.dev.lobowiki.store.TocAdapter;
import info.seltanex.dev.lobowiki.store.TocEntry;
import info.seltanex.dev.lobowiki.webview.WikiWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

public class ArticlesActivity extends Activity implements StatusListener {

	/**
	 * Set to 1 when onCreate gets a position extra and to 4 when onNewIntent does.
	 */
	private int launchMode;

	// constants

	// configuration
	int fontSize;

	// UI elements
	Context context;
	public static ViewPager pager;
	LayoutInflater inflater;

	// state
	public int pageState;
	public static AwesomePagerAdapter pagerAdapter;
	/**
	 * Static, so the adapter and the activity read the same list; after it is reassigned,
	 * notifyDataSetChanged must follow so getCount sees the new size.
	 */
	static List<QueueItem> articles;
	int currentPosition;
	/**
	 * -1 means no page has been left yet; it is reset whenever a new starting position arrives or
	 * a reload is required.
	 */
	int previousPage = -1;
	boolean restoring;
	boolean paused = false; // true while the activity is paused
	
	private final int stateNew = 1;
	private final int stateKept = 2;
	private final int stateRead = 3;
	private final int stateLoaded = 4;
	
	/**
	 * Keyed by pager position, not database id: 0 is the default while pref_automark is on, 1 is
	 * kept unread and 2 is marked read. These are the values written with updateState and the
	 * cases that pick the keep-unread icon.
	 */
	HashMap<Integer, Integer> unreadStates;

	// layout elements
	WebSettings webSettings;
	MenuItem keepUnreadItem;
	
	LinearLayout statusLayout;
	TextView statusText;
	
	SharedPreferences prefs;

	/**
	 * Set while restoring with pref_automark off; onCreateOptionsMenu clears it.
	 */
	boolean iconPending;
	Dialog tocDialog;

	/**
	 * Seek value 5 shows the default label; any other value goes through toTextZoom, so 7 gives
	 * "120 %".
	 */
	String fontSizeLabel(int val) {
		if (val == 5)
			return getResources().getString(R.string.fontsize_default);
		return Integer.toString(toTextZoom(val)) + " %";
	}

	/**
	 * Maps a seek value to a WebView text zoom percentage: 0 gives 50, 5 gives 100, 10 gives 150.
	 */
	static int toTextZoom(int val) {
		return val * 10 + 50;
	}

	final Handler uiHandler = new LogHandler(this);
	/**
	 * Receives the messages that LoboWikiJavaScriptInterface.showTable posts from page scripts.
	 */
	final Handler jsMessageHandler = new TablePopupHandler(this);
	/**
	 * Overwritten by every page the adapter builds, so with offscreen preloading it holds the
	 * newest page, which need not be the visible one; currentWebView follows the visible page.
	 */
	WikiWebView webView;
	WikiWebView currentWebView;

	/**
	 * Reads the asset with a single read sized by available() and decodes it with the platform
	 * default charset; any exception leaves the result empty.
	 */
	public final String readAsset(String filename) {
		String ret = "";
		try {
			InputStream is = getAssets().open(filename);
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			ret = new String(buffer);
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * Reads filesDir/directory/file line by line and joins the lines without line breaks; on any
	 * failure it prints the stack trace and returns the empty result.
	 */
	public final String readCachedFile(String directory, String file) {
		String ret = "";
		try {
			File inputFile = new File(context.getFilesDir() + File.separator + directory + File.separator + file);
			BufferedReader reader = new BufferedReader(new FileReader(inputFile));
			String line;
			StringBuilder stringBuilder = new StringBuilder();
			while ((line = reader.readLine()) != null)
				stringBuilder.append(line);
			reader.close();
			ret = new String(stringBuilder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Status callback from the article store: null hides the status bar and any other text shows
	 * it there.
	 */
	@Override
	public final void setStatus(String str) {
		if (str == null)
			statusLayout.setVisibility(View.GONE);
		else {
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(str);
		}
	}

	/**
	 * Back always goes to the queue screen and clears the task, instead of finishing into whatever
	 * lies below.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, QueueActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	/**
	 * Theme and typeface prefs are read into LoboWikiApp before super.onCreate, so setTheme
	 * applies to every view built afterwards. Any theme value other than THEME_LIGHT or THEME_GREY
	 * gives the dark theme.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set up the prefs object
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// Set theme
		if (prefs.getString("pref_theme", "THEME_LIGHT").equals("THEME_LIGHT")) {
			setTheme(R.style.LightTheme);
			LoboWikiApp.theme = LoboWikiApp.THEME_LIGHT;
		} else if (prefs.getString("pref_theme", "THEME_LIGHT").equals("THEME_GREY")) {
	        setTheme(R.style.DarkTheme);
	        LoboWikiApp.theme = LoboWikiApp.THEME_GREY;
		} else {
			setTheme(R.style.DarkTheme);
			LoboWikiApp.theme = LoboWikiApp.THEME_DARK;
	    }

		
		
		if (prefs.getString("pref_typeface", "TYPEFACE_LIGHT").equals("TYPEFACE_LIGHT")) {
			LoboWikiApp.typeface = LoboWikiApp.TYPEFACE_LIGHT;
		} else if (prefs.getString("pref_typeface", "TYPEFACE_SLAB_LIGHT").equals("TYPEFACE_SLAB_LIGHT")) {
			LoboWikiApp.typeface = LoboWikiApp.TYPEFACE_SLAB_LIGHT;
		} else if (prefs.getString("pref_typeface", "TYPEFACE_SLAB_REGULAR").equals("TYPEFACE_SLAB_REGULAR")) {
			LoboWikiApp.typeface = LoboWikiApp.TYPEFACE_SLAB_REGULAR;
		} else {
			// Typeface values that match none of the names above end up here.
			LoboWikiApp.typeface = LoboWikiApp.TYPEFACE_DEFAULT;
		}

		super.onCreate(savedInstanceState);
		if (unreadStates == null)
			unreadStates = new HashMap();

		// Must come before setContentView; the overlay lets page content extend beneath the action
		// bar.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharp));
		if (LoboWikiApp.theme == LoboWikiApp.THEME_GREY) {
			// The grey theme replaces the background that was just set.
			mActionBar.setBackgroundDrawable(getResources().getDrawable(R.layout.sharpgrey));
		}

		setContentView(R.layout.viewpager_layout);

		context = this;
		
		
		statusLayout = (LinearLayout) findViewById(R.id.statuslinearview);
		statusText = (TextView) findViewById(R.id.statustextview);
		
		// onDestroy removes this listener, so the app-wide store keeps no reference to a destroyed
		// activity.
		LoboWikiApp.articleStore.addListener(this);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		pagerAdapter = new AwesomePagerAdapter(this, this);
		pager = (ViewPager) findViewById(R.id.mypager);
		if (LoboWikiApp.theme == LoboWikiApp.THEME_DARK) {
			pager.setBackgroundColor(0xFF000000);
		} else if (LoboWikiApp.theme == LoboWikiApp.THEME_GREY) {
			pager.setBackgroundColor(Color.parseColor("#252525"));
		}
		pager.setAdapter(pagerAdapter);

		// Keeps three pages alive on each side of the current one, so up to seven article web
		// views can exist at once.
		pager.setOffscreenPageLimit(3);

		Bundle extras = getIntent().getExtras();
		// A position extra picks the starting page. The extras are then cleared, so a later
		// recreation from the same intent relies on the restored state instead.
		if (extras != null) {
			currentPosition = extras.getInt("position");
			previousPage = -1;
			getIntent().replaceExtras((Bundle) null);
			launchMode = 1;
		}
		
		// The adapter constructor already loaded the list; it is loaded again here before the
		// pager is rebound.
		articles = LoboWikiApp.database.getAll();
		
		pagerAdapter.notifyDataSetChanged();
		
		pager.setAdapter(pagerAdapter);
	}

	/**
	 * Besides inflating the menu, this sets the page change listener and the starting page,
	 * because the icon for that page needs keepUnreadItem. A page with no state gets 0 when
	 * pref_automark is on, leaving the inflated icon, or gets 1 with the plain keep-unread icon.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.layout.ab, menu);
		keepUnreadItem = menu.findItem(R.id.menu_keepunread);
		if (iconPending) {
			iconPending = false;
		}

		pager.setOnPageChangeListener(new ArticlePageChangeListener(this));

		pager.setCurrentItem(currentPosition);
		if (unreadStates.get(currentPosition) == null) {
			if (prefs.getBoolean("pref_automark", true)) {
				unreadStates.put(currentPosition,0);
			}else{
				keepUnreadItem.setIcon(R.drawable.keep_unread);
				unreadStates.put(currentPosition,1);
			}
		} else {
			// State 0 shows the checked icon only while pref_automark is on; 1 shows the
			// kept-unread icon and 2 the read icon.
			switch (unreadStates.get(currentPosition)) {
			case 0:
				if (prefs.getBoolean("pref_automark", true)) {
					keepUnreadItem.setIcon(R.drawable.keep_unread_checked);
				} else {
					keepUnreadItem.setIcon(R.drawable.keep_unread);
				}
				break;
			case 1:
				keepUnreadItem.setIcon(R.drawable.keep_unread);
				break;
			case 2:
				keepUnreadItem.setIcon(R.drawable.keep_unread_read);
				break;
			default:
				break;
			}
		}

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoboWikiApp.articleStore.removeListener(this);
	}

	/**
	 * With pref_volumescroll on, the volume keys page the focused web view instead of changing the
	 * volume, but only while pageState is 0. Volume down is consumed even when nothing scrolls.
	 * Volume up falls back to default handling if scrolling throws.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!prefs.getBoolean("pref_volumescroll", false))
			return super.onKeyDown(keyCode, event);
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && webView != null) {
			if (pageState == 0) {
				try {
					// A pager with no focused child makes this throw, and the catch ignores it.
					WikiWebView lwv = (WikiWebView) pager.getFocusedChild().findViewById(R.id.mainContent);
					lwv.pageDown(false);
				} catch (Exception e) {

				}
			}
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && webView != null && pageState == 0) {
			try {
				WikiWebView lwv = (WikiWebView) pager.getFocusedChild().findViewById(R.id.mainContent);
				lwv.pageUp(false);
				return true;
			} catch (Exception e) {

			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases of both volume keys are always consumed, whatever pref_volumescroll says.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) || (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Runs when the existing activity receives a new intent. It reloads the list and rebinds the
	 * adapter. If a position extra is present, it drops every cached read state and jumps to that
	 * page. It relies on keepUnreadItem, so the options menu must already have been created.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		
		articles = LoboWikiApp.database.getAll();
		pagerAdapter.notifyDataSetChanged();
		pager.setAdapter(pagerAdapter);
		setIntent(intent);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			currentPosition = extras.getInt("position");
			previousPage = -1;
			getIntent().replaceExtras((Bundle) null);
			launchMode = 4;
			unreadStates = new HashMap();

			// The states were just reset here, so clearing the flag stops onResume from resetting
			// them a second time.
			LoboWikiApp.reloadRequired = false;

			pager.setCurrentItem(currentPosition);
			if (unreadStates.get(currentPosition) == null) {
				if (prefs.getBoolean("pref_automark", true)) {
					keepUnreadItem.setIcon(R.drawable.keep_unread_checked);
					unreadStates.put(currentPosition, 0);
				} else {
					keepUnreadItem.setIcon(R.drawable.keep_unread);
					unreadStates.put(currentPosition, 1);
				}
			}

		}
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		// Opens a seek bar dialog seeded from pref_fontsize, which defaults to 5. The caption view
		// is handed to the seek listener, and cancelling is handled by FontSizeCancelListener.
		case R.id.menu_fontsize: {
			LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View textEntryView = factory.inflate(R.layout.fontsizer, null);
			final TextView fontSizeCaption = (TextView) textEntryView.findViewById(R.id.fontSizeCaption);
			final SeekBar seekBar = (SeekBar) textEntryView.findViewById(R.id.fontSizeSeekBar);
			fontSize = prefs.getInt("pref_fontsize", 5);
			fontSizeCaption.setText(fontSizeLabel(fontSize));
			seekBar.setProgress(fontSize);
			seekBar.setOnSeekBarChangeListener(new FontSizeSeekListener(this, fontSizeCaption));
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setOnCancelListener(new FontSizeCancelListener(this));
			builder.setView(textEntryView);
			builder.create().show();
			return true;
		}
		// Cycles the current page's state, writes it to the database under the article's id, then
		// requeries the shared queue cursor so the queue list updates. With pref_automark on, 0 or
		// 2 becomes 1, 1 becomes 2, and a page with no state becomes 1. For example, an
		// auto-marked page tapped once is kept unread, and tapped again is marked read.
		case R.id.menu_keepunread:
			int itemPosition = pager.getCurrentItem();
			if (prefs.getBoolean("pref_automark", true)) {
				if (unreadStates.containsKey(itemPosition)) {
					if (unreadStates.get(itemPosition) == 0 || unreadStates.get(itemPosition) == 2) {
						keepUnreadItem.setIcon(R.drawable.keep_unread);
						unreadStates.put(itemPosition, 1);
						if (prefs.getBoolean("pref_readtoasts", false))
							ToastHelper.showMessage(getResources().getString(R.string.kept_unread), this);
						long dbId = articles.get(itemPosition).getId();
						LoboWikiApp.database.updateState(dbId, 1);
						LoboWikiApp.cursorAdapter.getCursor().requery();
						LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
						LoboWikiApp.cursorAdapter.notifyDataSetChanged();
					} else if (unreadStates.get(itemPosition) == 1) {
						keepUnreadItem.setIcon(R.drawable.keep_unread_read);
						unreadStates.put(itemPosition, 2);
						if (prefs.getBoolean("pref_readtoasts", false))
							ToastHelper.showMessage(getResources().getString(R.string.marked_as_read), this);
						long dbId = articles.get(itemPosition).getId();
						LoboWikiApp.database.updateState(dbId, 2);
						LoboWikiApp.cursorAdapter.getCursor().requery();
						LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
						LoboWikiApp.cursorAdapter.notifyDataSetChanged();
					}
				} else {
					keepUnreadItem.setIcon(R.drawable.keep_unread);
					unreadStates.put(itemPosition, 1);
					if (prefs.getBoolean("pref_readtoasts", false))
						ToastHelper.showMessage(getResources().getString(R.string.kept_unread), this);
					long dbId = articles.get(itemPosition).getId();
					LoboWikiApp.database.updateState(dbId, 1);
					LoboWikiApp.cursorAdapter.getCursor().requery();
					LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
					LoboWikiApp.cursorAdapter.notifyDataSetChanged();
				}
			} else {
				// With pref_automark off, 0 or 1 becomes 2 and 2 becomes 1. A page with no state
				// only gets the plain icon and a toast; nothing is stored or written.
				if (unreadStates.containsKey(itemPosition)) {
					if (unreadStates.get(itemPosition) == 0 || unreadStates.get(itemPosition) == 1) {
						keepUnreadItem.setIcon(R.drawable.keep_unread_read);
						unreadStates.put(itemPosition, 2);
						long dbId = articles.get(itemPosition).getId();
						if (prefs.getBoolean("pref_readtoasts", false))
							ToastHelper.showMessage(getResources().getString(R.string.marked_as_read), this);
						LoboWikiApp.database.updateState(dbId, 2);
						LoboWikiApp.cursorAdapter.getCursor().requery();
						LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
						LoboWikiApp.cursorAdapter.notifyDataSetChanged();
					} else {
						keepUnreadItem.setIcon(R.drawable.keep_unread);
						unreadStates.put(itemPosition, 1);
						if (prefs.getBoolean("pref_readtoasts", false))
							ToastHelper.showMessage(getResources().getString(R.string.kept_unread), this);
						long dbId = articles.get(itemPosition).getId();
						LoboWikiApp.database.updateState(dbId, 1);
						LoboWikiApp.cursorAdapter.getCursor().requery();
						LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
						LoboWikiApp.cursorAdapter.notifyDataSetChanged();
					}
				} else {
					keepUnreadItem.setIcon(R.drawable.keep_unread);
					if (prefs.getBoolean("pref_readtoasts", false))
						ToastHelper.showMessage(getResources().getString(R.string.kept_unread), this);
				}
			}

			return true;
		case R.id.menu_prefs:
			intent = new Intent(this, Prefs.class);
			this.startActivity(intent);
			return true;
		case R.id.menu_about:
			intent = new Intent(this, About.class);
			this.startActivity(intent);
			return true;
		// CLEAR_TOP together with SINGLE_TOP returns to an existing queue screen instead of
		// stacking a new one.
		case android.R.id.home:
			intent = new Intent(this, QueueActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return true;
		// Only works while pageState is 0. The title is stripped of HTML, then passed to
		// CategoryListTask with the article language and "main".
		case R.id.menu_related:
			if (pageState != 0)
				return false;
			String title = Html.fromHtml(articles.get(currentPosition).getTitle()).toString();
			String lang = articles.get(currentPosition).getLocal();
			new CategoryListTask(title, context, getResources().getString(R.string.tap_to_queue)).execute(new String[] {
					title, lang, "main" });
			return true;
		// Builds the contents list from the article's cached "toc" file. Entry 0 is the title,
		// linking to "#". Each span then adds an entry with its id as the anchor, flagged when it
		// lacks the mw-headline class. With no spans, including an unreadable file, only the title
		// entry exists and no dialog opens.
		case R.id.menu_toc: {
			if (pageState != 0)
				return false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			String rawContent = readCachedFile(articles.get(currentPosition).getFile(), "toc");
			ArrayList tocEntries = new ArrayList();
			Elements coll = Selector.select("span", Parser.parse(rawContent, ""));
			tocEntries.add(new TocEntry(0, Html.fromHtml(articles.get(currentPosition).getTitle()).toString(), "#", true));
			int tocIndex = 0;
			for (Element tocElement : coll) {
				tocIndex++;
				tocEntries.add(new TocEntry(tocIndex, Html.fromHtml(tocElement.text()).toString(), tocElement.id(), !tocElement.hasClass("mw-headline"))); //Headline
			}
			if(tocEntries.size()<=1){
				return false;
			}
			TocAdapter tocAdapter = new TocAdapter(this, tocEntries); 
			ListView listView = new ListView(this);
			listView.setAdapter(tocAdapter);
			builder.setView(listView);
			// Kept in a field so onPause can dismiss it.
			tocDialog = builder.create();
			
			listView.setOnItemClickListener(new TocItemClickListener(this,tocAdapter));
			tocDialog.show();
			return true;
		}

		default:
			return false;
		}
	}

	@Override
	protected void onPause() {
		paused = true;
		// Dismisses the contents dialog so it is not left attached to the window of a paused
		// activity.
		if (tocDialog != null && tocDialog.isShowing())
			tocDialog.dismiss();
		super.onPause();
	}

	/**
	 * Acts only on bundles carrying "force", which onSaveInstanceState always sets. It restores
	 * both positions and marks the restore. The loop then rewrites every unreadStates entry,
	 * including the one just set, from each article's clear state, keyed by list index.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		if (state != null) {
			if (state.getBoolean("force")) {
				restoring = true;
				previousPage = state.getInt("prevPage");
				currentPosition = state.getInt("currPos");
				pager.setCurrentItem(currentPosition);
				if (unreadStates.get(currentPosition) == null) {
					if (prefs.getBoolean("pref_automark", true)) {
						unreadStates.put(currentPosition,0);
					} else {
						iconPending = true;
						unreadStates.put(currentPosition,1);
					}
				}
				int i=0;
				for (QueueItem article : articles) {
					unreadStates.put(i, article.getClearState());
					i++;
				}
			}
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	protected void onResume() {
		paused = false;
		// When LoboWikiApp.reloadRequired has been raised elsewhere, the cached states and
		// previous page are dropped and the flag is cleared.
		if (LoboWikiApp.reloadRequired) {
			unreadStates = new HashMap();
			previousPage = -1;
			LoboWikiApp.reloadRequired = false;
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle state) {
		state.putInt("prevPage", previousPage);
		state.putInt("currPos", currentPosition);
		state.putBoolean("force", true);
		super.onSaveInstanceState(state);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Each page inflates maincontentview, sets up its WikiWebView and loads the article at that
	 * position. The page view itself is the key object, which is why isViewFromObject compares by
	 * identity.
	 */
	public static class AwesomePagerAdapter extends PagerAdapter {

	    public AwesomePagerAdapter(ArticlesActivity activity, Context context) {
	    	super();
	        this.activity = activity;
	        this.context = context;
	        ArticlesActivity.articles = LoboWikiApp.database.getAll();
	    }

	    @Override
		public int getCount() {
	    	return ArticlesActivity.articles.size();
	    }

	    /**
	     * Besides building the page, this overwrites activity.webView and webSettings with this
	     * page's, and hands ProgressWebViewClient the spinner, which starts out visible.
	     */
	    @Override
		public Object instantiateItem(View collection, int position) {

	            LayoutInflater inflater = (LayoutInflater) activity.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            View pageView = inflater.inflate(R.layout.maincontentview, null);

	            activity.webView = (WikiWebView) pageView.findViewById(R.id.mainContent);
	            activity.webSettings = activity.webView.getSettings();
				activity.webView.bindActionBar(activity);
	            ProgressBar spinner = (ProgressBar) pageView.findViewById(R.id.loading);
	            spinner.setVisibility(View.VISIBLE);
	            activity.webView.setWebViewClient(new ProgressWebViewClient(this, activity, spinner));
	            // Text zoom comes from pref_fontsize through toTextZoom, so the default 5 gives
	            // 100 percent.
	            activity.webView.getSettings().setTextZoom(toTextZoom(activity.prefs.getInt("pref_fontsize",5)));
	            // javascript interface

	            activity.webView.getSettings().setJavaScriptEnabled(true);
	            activity.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
	            // Page scripts can reach showTable under the name jsHandler, which posts to
	            // jsMessageHandler.
	            activity.webView.addJavascriptInterface(new LoboWikiJavaScriptInterface(activity.jsMessageHandler), "jsHandler");

	            QueueItem item = ArticlesActivity.articles.get(position);
	            String file = item.getFile();
	            String lang = item.getLocal();
	
	            activity.webView.loadArticle(file,lang);
            
	            ((ViewPager) collection).addView(pageView, 0);

	            return pageView;
	    }


	    @Override
		public void destroyItem(View collection, int position, Object view) {
	        ((ViewPager) collection).removeView((View) view);
	    }

	    @Override
		public boolean isViewFromObject(View view, Object object) {
	        return (view == object);
	    }

	    final ArticlesActivity activity;

	    Context context;

	    private View currentView;

	    /**
	     * Called with the page now shown; currentWebView follows it, unlike webView.
	     */
	    @Override
	    public void setPrimaryItem (ViewGroup container, int position, Object object) {
	        this.currentView = (View) object;
	        activity.currentWebView = (WikiWebView) this.currentView.findViewById(R.id.mainContent);
	    }

	    @Override
	    public void startUpdate (View container) {}

	    @Override
	    public void finishUpdate (View container) {}

	    @Override
	    public void restoreState (Parcelable state, ClassLoader loader) {}

	    /**
	     * Returning null means the adapter keeps no state across recreation, and restoreState
	     * ignores whatever it receives.
	     */
	    @Override
	    public Parcelable saveState () {
	        return null;
	    }

	}
}
