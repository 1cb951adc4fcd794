/*
 * Routes every link tapped in a WebView instead of letting the WebView load it.
 * shouldOverrideUrlLoading first rewrites /w/index.php?title= links to the mobile /wiki/ form. It
 * then picks a handler by host and by the namespace prefix of the last path segment: file pages
 * open an ImagePopupTask, ordinary articles are queued on LoboWikiApp.articleStore as an
 * ArticleFetchTask, some project namespaces are dropped, and other hosts go to another app. The
 * fileNamespaces table, filled once in the constructor, supplies the local file prefix for the
 * language taken from the link's host.
 */
package info.seltanex.dev.lobowiki.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import info.seltanex.dev.lobowiki.ArticleFetchTask;
import info.seltanex.dev.lobowiki.ImagePopupTask;
import info.seltanex.dev.lobowiki.LoboWikiApp;
import info.seltanex.dev.lobowiki.R;
import info.seltanex.dev.lobowiki.ToastHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class LinkInterceptClient extends WebViewClient {

    Context context;

    /**
     * Keys are the first host label of a link, so de.wikipedia.org looks up "de" and gets
     * "Datei:"; for a code missing from the table, file links are queued as articles.
     */
    HashMap fileNamespaces; // Associates lang code with their File: namespace

    public LinkInterceptClient(Context context) {
        this.context = context;

        fileNamespaces = new HashMap();
        fileNamespaces.put("ar", "ملف:");
        fileNamespaces.put("af", "Lêer:");
        fileNamespaces.put("az", "Şəkil:");
        fileNamespaces.put("ba", "Рәсем:");
        fileNamespaces.put("bg", "Файл:");
        fileNamespaces.put("en", "File:");
        fileNamespaces.put("cs", "Soubor:");
        fileNamespaces.put("da", "Fil:");
        fileNamespaces.put("de", "Datei:");
        fileNamespaces.put("es", "Archivo:");
        fileNamespaces.put("et", "Pilt:");
        fileNamespaces.put("fr", "Fichier:");
        fileNamespaces.put("it", "File:");
        fileNamespaces.put("eu", "Fitxategi:");
        fileNamespaces.put("hu", "Fájl:");
        fileNamespaces.put("lt", "Vaizdas:");
        fileNamespaces.put("lv", "Attēls:");
        fileNamespaces.put("nl", "Bestand:");
        fileNamespaces.put("nn", "Fil:");
        fileNamespaces.put("no", "Fil:");
        fileNamespaces.put("pl", "Plik:");
        fileNamespaces.put("pt", "Ficheiro:");
        fileNamespaces.put("fi", "Tiedosto:");
        fileNamespaces.put("ro", "Fișier:");
        fileNamespaces.put("ru", "Файл:");
        fileNamespaces.put("sl", "Slika:");
        fileNamespaces.put("sk", "Súbor:");
        fileNamespaces.put("sv", "Fil:");
        fileNamespaces.put("tr", "Dosya:");
        fileNamespaces.put("ja", "ファイル:");
        fileNamespaces.put("uk", "Файл:");
        fileNamespaces.put("zh", "File:");
        fileNamespaces.put("ca", "Fitxer:");
        fileNamespaces.put("id", "Berkas:");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        try {

            // If this is an internal link, change url to point internally
            Uri parsedUri = Uri.parse(url);
            // The first host label is taken as the language: en.m.wikipedia.org splits to [en, m,
            // wikipedia, org], giving "en", while a one-label host leaves lang null. A link with
            // no host throws NullPointerException here, which the outer catch turns into a toast.
            String[] strings = parsedUri.getHost().split("\\.");
            String lang = null;
            if (strings != null && strings.length > 1) lang = strings[0];

            try {

                List<String> segments;

                try {

                    segments = parsedUri.getPathSegments();

                    if (segments.get(0).equals("w") && segments.get(1).startsWith("index.php"))
                        for (NameValuePair param : URLEncodedUtils.parse(new URI(url), "utf-8"))
                            if (param.getName().equals("title")) {
                                url = "https://" + lang + ".m.wikipedia.org/wiki/" + Uri.encode(param.getValue());
                                parsedUri = Uri.parse(url);
                            }

                } catch (URISyntaxException e) { e.printStackTrace(); }

            } catch (IndexOutOfBoundsException e) { e.printStackTrace(); } // see parsedUri.getPathSegments()
            catch (NullPointerException e) { e.printStackTrace(); }

            String fileNamespace = (String) fileNamespaces.get(lang); // Gets File: namespace of language
            String s = parsedUri.getLastPathSegment();

            // On wikimedia.org hosts only the English File: prefix is recognized, and this test
            // runs before the wikipedia.org one.
            if (parsedUri.getHost().endsWith("wikimedia.org") && s.startsWith("File:"))
                (new ImagePopupTask(context)).execute(new String[] { url });

            else if (parsedUri.getHost().endsWith("wikipedia.org")) {

                // Links into these namespaces open nothing, and because true is still returned the
                // WebView stays on the current page.
                if (s.startsWith("Wikipedia:") || s.startsWith("Portal:") || s.startsWith("Template:")
                        || s.startsWith("Template talk:") || s.startsWith("Category:")) { }

                else if (fileNamespace != null && s.startsWith(fileNamespace))
                    (new ImagePopupTask(context)).execute(new String[] { url });

                else LoboWikiApp.articleStore.enqueue(new ArticleFetchTask(url, context));
            }
            else {
                // Any other host goes to whichever app handles ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK
                // is required when context is not an Activity.
                Intent intent = new Intent(Intent.ACTION_VIEW, parsedUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                context.startActivity(intent);
            }
        } catch (NullPointerException e) { ToastHelper.showToast(Toast.makeText(context, context.getResources().getString(R.string.error_queueing_link), Toast.LENGTH_SHORT)); }

        // Returning true keeps the WebView from navigating to the link itself.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }
}
