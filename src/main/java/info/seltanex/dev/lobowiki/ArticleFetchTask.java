/*
 * Downloads a wiki page in the background and strips navigation, references, scripts and other
 * non-content nodes from its body with jsoup. The result is stored under filesDir in a folder
 * named from the language prefix and the last path segment. Each table is written to its own file
 * and replaced in the page by a placeholder that calls showTable with its index. The headings go
 * to a toc file and the cleaned body to index. A new URL is inserted in LoboWikiApp.database, and
 * the returned QueueItem is added to the article pager and queue list on the UI thread. The task
 * then dequeues itself from articleStore.
 */
package info.seltanex.dev.lobowiki;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import info.seltanex.dev.lobowiki.store.QueueItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class ArticleFetchTask extends AsyncTask<String, Integer, QueueItem> {

	Context context;
	/**
	 * Only used in the failure toast; the URL that is actually fetched is params[0].
	 */
	String title;
	/**
	 * Stays null unless the URL is already stored. In that case it becomes empty, so onPostExecute
	 * shows no toast.
	 */
	String errorMessage;

	public ArticleFetchTask(String title, Context context) {
		this.title = title;
		this.context = context;
	}



	private QueueItem fetchArticle(String... params) {
		// Running table index shared by both table loops, so regular tables and noresize blocks
		// get distinct numbers.
		int i = 0;
		QueueItem article = null;

		try {
			String title = params[0];
			Document document = Jsoup.connect(title).execute().parse();

			// We exclude certain elements which are various non content items
			Element body = document.body();

			// Section headings, written out as the table of contents
			Elements headings = Selector.select(
					"h2:has(span[id]), h3:has(span[id])", body);

			// Page table of contents
			Elements items = Selector.select("#toc", body);
			items.remove();

			// Footer
			items = Selector.select("ul.footer-places", body);
			items.remove();

			// Strip extra spans from section headings
			for (Element item : headings) {
				// The headings were selected before any removal and are the same nodes as in body,
				// so this stripping changes both the toc file and index. Only mw-headline spans
				// survive, and in h2 headings that span also loses its class. A failure on one
				// heading is ignored and the loop goes on.
				try {
					Elements spans = Selector.select("span",
							item);
					for (Element subItem : spans) {
						if (!subItem
								.hasClass("mw-headline")) {
							subItem.remove();
						} else {
							if (item.tagName()
									.equals("h2")) {
								subItem.removeClass("mw-headline");
							}

						}
					}
				} catch (Exception e) {
				}
			}


			Element menu = body
					.getElementById("mw-mf-page-left");
			if (menu != null)
				menu.remove();

			menu = body
					.getElementById("mw-mf-language-section");
			if (menu != null)
				menu.remove();

			menu = body.getElementById("page-secondary-actions");
			if (menu != null)
				menu.remove();

			menu = body.getElementById("footer");
			if (menu != null)
				menu.remove();



			// References and other numeric links
			items = body.getElementsByTag("sup");
			items.remove();

			// Navigation bars
			items = body.getElementsByClass("navbox");
			items.remove();

			// Metadata boxes
			items = body.getElementsByClass("metadata");
			items.remove();

			items = body.getElementsByClass("dablink");
			items.remove();

			// Lazy image placeholders
			items = body
					.getElementsByClass("lazy-image-placeholder");
			items.remove();

			// Noscript fallbacks
			items = Selector.select("noscript",
					body);
			// Renaming keeps the noscript children in place, under a tag name that is no longer
			// noscript.
			items.tagName("replaced");

			// Back to top button
			items = body.getElementsByClass("back_to_top");
			items.remove();

			// Quote style
			items = body.getElementsByClass("quotebox");
			items.removeAttr("style");

			// Scripts
			items = Selector.select("script, jscript",
					document);
			items.remove();


			// Buttons
			items = body.getElementsByTag("button");
			items.remove();



			// Lead section html
			String data = body.getElementById("section_0").html();

			// The lead section in data was read after the generic removals but before the
			// language-specific ones and the table replacement, so the stored lead keeps its
			// tables. A missing section_0 throws NullPointerException, which is caught below, and
			// the task then yields null.
			String directory = Uri.parse(document.location()).getLastPathSegment();
			String[] hostparts = Uri.parse(document.location()).getHost().split("\\.");
			String lang = "";
			if (hostparts != null) {
				// A host without a dot leaves lang empty. directory is then just the path segment,
				// and the language-specific removals below do not run.
				if (hostparts.length > 1)
					lang = hostparts[0];
			}

			directory = lang + directory;


			if(lang.equals("fr")) {
				try {

					items = body.getElementsByClass("bandeau");
					items.remove();
					// A missing bandeau-portail element throws here. The catch skips it without
					// failing the fetch, after the bandeau removals have already run.
					body.getElementById("bandeau-portail").remove();


				} catch (Exception e) {
				}
			}



			if(lang.equals("it")) {
				try {
					items = body.getElementsByClass("avviso");
					items.remove();
				} catch (Exception e) {
				}
			}




			// Do manual html writing
			File dir = new File(context.getFilesDir(), directory);
			// The folder must exist before writeFile and the index writer open files inside it.
			dir.mkdirs();

			writeFile(directory, "toc", headings.outerHtml());



			// Tables
			Elements tables = body.getElementsByTag("table");
			// Each table that is not a sistersitebox goes to file tableN and is replaced by a
			// placeholder whose div id and showTable argument both use N. Sistersitebox tables are
			// dropped without a file. Example: two tables then one noresize block give table0,
			// table1 and table2.
			for (Element table : tables) {
				if(!table.hasClass("sistersitebox")) {
					writeFile(directory, "table" + i, table.toString());
					table.before("<a href=\"#\" onclick=\"javascript:return false;\" class=\"styler-wrapper\"><div id=\"table"
							+ i
							+ "\" class=\"table-styler table-cell\" onclick=\"showTable("
							+ i
							+ ");\"><span class=\"styler-titlet\"></span></div></a>");
					table.remove();
					i++;
				} else
					table.remove();
			}

			// Old wiki layout.
			Elements nores = body.getElementsByClass("noresize");
			// Noresize blocks continue the same counter and get a Show map label.
			for (Element table : nores) {
				writeFile(directory, "table" + i, table.toString());
				table.before("<a href=\"#\" onclick=\"javascript:return false;\" class=\"styler-wrapper\"><div id=\"table"
						+ i
						+ "\" class=\"table-styler table-cell\" onclick=\"showTable("
						+ i
						+ ");\"><span class=\"styler-titlem\">Show map</span></div></a>");
				table.remove();
				i++;
			}


			File index = new File(dir, "index");
			BufferedWriter bufferWriter = new BufferedWriter(
					new FileWriter(index));
			// Single quotes in directory are escaped because directory is placed inside a
			// single-quoted script string.
			try {
				// The script prefix defines directory and lang for page scripts, ahead of the body
				// markup.
				bufferWriter.write("<script type=\"text/javascript\">var directory = '"
						+ directory.replace("'", "\\'")
						+ "'; var lang = '"
						+ lang
						+ "';</script>");
				bufferWriter.write(body.html());
				bufferWriter.flush();
			} finally {
				bufferWriter.close();
			}

			// Only a URL that is not yet stored is inserted. A repeat fetch still rewrites the
			// files but returns null.
			if(!LoboWikiApp.database.existsUrl(document.location())) {
				article = LoboWikiApp.database.insert(document.location(),
						data, directory, lang);
			} else {
				errorMessage = "";
			}

		} catch (IOException e) {
			// IO and null failures leave article null, and onPostExecute reports that with the
			// queueing error toast.
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return article;
	}

	/**
	 * directory must name a folder under filesDir that already exists.
	 */
	private void writeFile(String directory, String fileTitle, String data)
			throws IOException {
		File file = new File(context.getFilesDir() + File.separator + directory
				+ File.separator + fileTitle);
		BufferedWriter bufferWriter = new BufferedWriter(new FileWriter(file));
		try {
			bufferWriter.write(data);
			bufferWriter.flush();
		} finally {
			bufferWriter.close();
		}
	}

	@Override
	protected final QueueItem doInBackground(String... params) {
		return fetchArticle(params);
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onPostExecute(QueueItem item) {
		// Runs on the UI thread, so the static pager list and the shared queue cursor are updated
		// here.
		if (item != null) {
			// Update the awesomepager
			if (ArticlesActivity.pagerAdapter != null) {
				ArticlesActivity.articles.add(item);
				ArticlesActivity.pagerAdapter.notifyDataSetChanged();
			}

			// Update the queue
			if (LoboWikiApp.cursorAdapter != null) {
				// The cursor is requeried before both notifications, so the queue list redraws
				// from fresh rows.
				LoboWikiApp.cursorAdapter.getCursor().requery();
				LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
				LoboWikiApp.cursorAdapter.notifyDataSetChanged();
			}

		} else {
			// If no message was set during the fetch, the toast names the decoded title. The empty
			// message from a duplicate URL shows nothing.
			if(errorMessage == null)
				errorMessage = context.getString(R.string.error_queueing_link) + Uri.decode(title);

			if(errorMessage != "")
				ToastHelper.showToast(Toast.makeText(context,
					errorMessage,
					Toast.LENGTH_SHORT));
		}
		// Dequeued on both the success and the failure path, after the views are updated.
		LoboWikiApp.articleStore.dequeue(this);
	}
}
