/*
 * WebViewClient for article pages that keeps the link handling of LinkInterceptClient and hides
 * the given progress bar when a page load finishes.
 */
package info.seltanex.dev.lobowiki;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import info.seltanex.dev.lobowiki.webview.LinkInterceptClient;

final class ProgressWebViewClient extends LinkInterceptClient {
	final ArticlesActivity.AwesomePagerAdapter pagerAdapter;
	final ProgressBar progressBar;

	
	ProgressWebViewClient(ArticlesActivity.AwesomePagerAdapter pagerAdapter, Context context, ProgressBar progressBar) {
		super(context);
		this.pagerAdapter = pagerAdapter;
		this.progressBar = progressBar;
	}

	/**
	 * super.onPageFinished is not called, so only the progress bar is touched here.
	 */
	@Override public final void onPageFinished(WebView view, String url) {
		progressBar.setVisibility(View.GONE);
	}
	
}
