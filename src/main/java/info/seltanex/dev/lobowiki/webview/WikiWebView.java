/*
 * Displays one cached article in a WebView and toggles an action bar on taps. The constructor
 * attaches a TapToggleListener through a GestureDetector, and onTouchEvent passes each touch to
 * that detector before normal WebView handling. bindActionBar has to run before the first tap that
 * misses a link, because the listener calls actionBar directly. loadArticle builds one HTML string
 * from theme CSS, typeface rules, localized button labels and the cached page, then loads it
 * against the language's mobile Wikipedia host.
 */
package info.seltanex.dev.lobowiki.webview;

import android.app.ActionBar;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import info.seltanex.dev.lobowiki.ArticlesActivity;
import info.seltanex.dev.lobowiki.LoboWikiApp;
import info.seltanex.dev.lobowiki.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class WikiWebView extends WebView {

    WikiWebView webView;

    Context context;

    WebSettings settings;
    ActionBar actionBar;

    GestureDetector gestureDetector; // Toggles the action bar
    GestureDetector.SimpleOnGestureListener gestureListener; // Used in gestureDetector
    private boolean suppressTouch;

    /** For use with articles.
     *  Represents a single article WebView context. */
    public WikiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        gestureListener = new TapToggleListener(this);

        gestureDetector = new GestureDetector(context, gestureListener);

        settings = getSettings();

        // THEME_DARK gets a black view background, matching the style2 stylesheet that loadArticle
        // uses for it.
        if (LoboWikiApp.theme == LoboWikiApp.THEME_DARK) setBackgroundColor(0xFF000000);
    }

    /** Reads a stylesheet from assets. */
    private String readAsset(String file) {
        // Returns the asset text, or an empty string if it cannot be opened or read, so a missing
        // stylesheet only drops the styling.
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(file);
            return IOUtils.toString(inputStream, "UTF-8");
        } catch (IOException e) { e.printStackTrace(); }

        finally { if (inputStream != null) { try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); } } }
        return "";
    }

    /** Reads an individual page from cache */
    private String readCachedPage(String file) {
        FileInputStream inputStream = null;
        try {
            // The page lives at <filesDir>/<file>/index, e.g. file "Foo" reads files/Foo/index.
            // Any failure, including a missing file, yields an empty string.
            inputStream = new FileInputStream(new File(context.getFilesDir() + File.separator + file + File.separator + "index"));
            return IOUtils.toString(inputStream, "UTF-8");
        }
        catch (Exception e) { }

        finally { if (inputStream != null) { try { inputStream.close(); } catch (IOException e) { e.printStackTrace(); } } }
        return "";
    }

    public final void bindActionBar(ArticlesActivity activity) {
        actionBar = activity.getActionBar();
    }

    public final void loadArticle(String file, String language) {

        // Style blocks are appended before the page body, so later rules override earlier ones:
        // grey's colour rule wins over style2, and TYPEFACE_LIGHT adds two rules that both set
        // robotolight. Any typeface other than the three listed adds nothing and keeps the
        // stylesheet's font.
        StringBuilder str = new StringBuilder();
        webView = this;

        // CSS
        if (LoboWikiApp.theme == LoboWikiApp.THEME_DARK) {
            str.append(readAsset("style2"));
        }
        else if (LoboWikiApp.theme == LoboWikiApp.THEME_GREY) { str.append(readAsset("style2")); str.append("<style>html { background: #252525; color: #949494;} </style>"); }
        else str.append(readAsset("style"));

        // Typeface (body)
        if      (LoboWikiApp.typeface == LoboWikiApp.TYPEFACE_LIGHT) str.append("<style>body { font-family: \"robotolight\"; } </style>");

        // Typeface (main)
        if      (LoboWikiApp.typeface == LoboWikiApp.TYPEFACE_LIGHT) str.append("<style>html, body { font-family: \"robotolight\"; } </style>");
        else if (LoboWikiApp.typeface == LoboWikiApp.TYPEFACE_SLAB_LIGHT) str.append("<style>html, body { font-family: \"robotoslablight\"; } </style>");
        else if (LoboWikiApp.typeface == LoboWikiApp.TYPEFACE_SLAB_REGULAR) str.append("<style>html, body { font-family: \"robotoslab\"; } </style>");

        // Localize the "show table" and "show map" buttons
        str.append("<style>.styler-titlet:before {  content:  \"" + getResources().getString(R.string.show_table) + "\";} "
                + ".styler-titlem:before {  content:  \"" + getResources().getString(R.string.show_map) + "\";}</style>");

        // An empty string from readCachedPage leaves a page that holds only the styles.
        str.append(readCachedPage(file));

        webView.loadDataWithBaseURL("https://" + language + ".m.wikipedia.org", str.toString(), null, "utf-8", null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, even ones the view then consumes, so each tap is checked
        // for a bar toggle.
        gestureDetector.onTouchEvent(event);
        if (suppressTouch) { suppressTouch = false; return true; }
        return super.onTouchEvent(event);
    }

}
