package info.seltanex.dev.lobowiki.webview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

final class TapToggleListener extends GestureDetector.SimpleOnGestureListener {

    final WikiWebView webView;

    TapToggleListener(WikiWebView webView) {
        super();
        this.webView = webView;
    }

    /**
     * A confirmed single tap toggles the action bar, unless the tap hit a link.
     */
    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
        boolean toggleBar = true;
        // Any hit-test extra, such as a link URL or image source, counts as a tap on a link.
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult != null) {
            final String extra = hitTestResult.getExtra();
            if (extra != null) toggleBar = false;
        }
        if (toggleBar) { // Don't toggle the action bar if the user taps on a link.
            // Needs bindActionBar to have run, or actionBar is null here.
            if (webView.actionBar.isShowing()) { webView.actionBar.hide(); }
            else { webView.actionBar.show(); }
            return super.onSingleTapUp(event);
        }
        // A link tap is reported as consumed and leaves the bar unchanged.
        return true;
    }

}
