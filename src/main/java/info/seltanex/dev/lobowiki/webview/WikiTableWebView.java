/*
 * A WebView subclass whose constructor only stores its context and settings object; it adds no
 * behaviour of its own.
 */
package info.seltanex.dev.lobowiki.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WikiTableWebView extends WebView {

    Context context;

    WebSettings settings;

    /** For use with tables */
    public WikiTableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        settings = getSettings();
    }
}
