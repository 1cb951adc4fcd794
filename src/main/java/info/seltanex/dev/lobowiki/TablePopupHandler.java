/*
 * Shows a cached wiki table in a popup dialog when a message arrives. The message data names a
 * cache directory, a table index and a language. The handler builds a cancelable, title-less
 * dialog whose WikiTableWebView loads the cached file "table" plus the index, prefixed with theme
 * and font CSS. JavaScript is off in the popup and links go through LinkInterceptClient.
 */
package info.seltanex.dev.lobowiki;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import info.seltanex.dev.lobowiki.webview.LinkInterceptClient;
import info.seltanex.dev.lobowiki.webview.WikiTableWebView;

final class TablePopupHandler extends Handler {
	final ArticlesActivity activity;


	TablePopupHandler(ArticlesActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		String directory = msg.getData().getString("value_directory");
		int index = msg.getData().getInt("value_id");
		String language = msg.getData().getString("value_lang");
		
		// custom dialog
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popupwebview);
		dialog.setCancelable(true);

		WikiTableWebView table = (WikiTableWebView) dialog.findViewById(R.id.popupWebView);
		table.setWebViewClient(new LinkInterceptClient(activity));
		// Uses the saved pref_fontsize, default 5, through the same toTextZoom mapping as the
		// article pages.
		table.getSettings().setTextZoom(ArticlesActivity.toTextZoom(activity.prefs.getInt("pref_fontsize", 5)));
		table.getSettings().setJavaScriptEnabled(false);
		String theme;
		// THEME_DARK and THEME_GREY use the "table2" asset and THEME_GREY adds its own colours.
		// Any other value uses "table".
		if (LoboWikiApp.theme == LoboWikiApp.THEME_DARK) {
			theme = activity.readAsset("table2");
		} else if (LoboWikiApp.theme == LoboWikiApp.THEME_GREY) {
			theme = activity.readAsset("table2") + "<style>html { background: #252525; color: #949494;} </style>";
		} else {
			theme = activity.readAsset("table");
		}
		
		// The typeface checks are separate ifs, each adding its own style block after the theme
		// CSS; for one typeface value at most one of them matches.
		if (LoboWikiApp.typeface == LoboWikiApp.TYPEFACE_LIGHT) {
			theme = theme + "<style>html, body { font-family: \"robotolight\"; } </style>";
		}
		
		if (LoboWikiApp.typeface == LoboWikiApp.TYPEFACE_SLAB_LIGHT) {
			theme = theme + "<style>html, body { font-family: \"robotoslablight\"; } </style>";
		}
		
		if (LoboWikiApp.typeface == LoboWikiApp.TYPEFACE_SLAB_REGULAR) {
			theme = theme + "<style>html, body { font-family: \"robotoslab\"; } </style>";
		}

		// The base URL is the mobile Wikipedia host for the given language, so relative links in
		// the table resolve against it. A null MIME type makes the WebView use text/html.
		table.loadDataWithBaseURL(
			"https://" + language + ".m.wikipedia.org",
			theme + activity.readCachedFile(directory, "table" + index),
			null,
			"utf-8",
			null
		);
		dialog.show(); 
	}

}
