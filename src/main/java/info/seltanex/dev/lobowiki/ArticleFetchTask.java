package info.seltanex.dev.lobowiki;

import app.filter.af;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import info.seltanex.dev.lobowiki.store.QueueItem;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Set;

/**
 * Downloads a mobile article page and strips non-content parts. Tables are saved as separate files
 * under filesDir/<lang><page>, then an index file is written and the article is recorded in the
 * database.
 */
public final class ArticleFetchTask extends AsyncTask<String, Integer, QueueItem> {

	Context context;
	String title;
	String errorMessage;

	public ArticleFetchTask(String title, Context context) {
		this.title = title;
		this.context = context;
	}



	/**
	 * Returns the new QueueItem. Returns null on IO or null-pointer errors, or when the page is
	 * already stored; the stored case sets errorMessage to "" so no toast appears.
	 */
	private QueueItem fetchArticle(String... params) {
		int i = 0;
		QueueItem article = null;

		try {
			// This local title holds the address passed to execute and shadows the field.
			String title = params[0];
			a.b.b.e document = a.b.a.d.b(title).a().b();

			// We exclude certain elements which are various non content items
			a.b.b.i body = document.b();

			// Section headings, written out as the table of contents
			a.b.d.f headings = af.a(
					"h2:has(span[id]), h3:has(span[id])", body);

			// Page table of contents
			a.b.d.f items = af.a("#toc", body);
			items.b();

			// Footer
			items = af.a("ul.footer-places", body);
			items.b();

			// Strip extra spans from section headings
			for (a.b.b.i item : (Iterable<a.b.b.i>) headings) {
				// A failure on one heading leaves that heading as it is and moves on to the next.
				try {
					a.b.d.f spans = af.a("span",
							item);
					for (a.b.b.i subItem : (Iterable<a.b.b.i>) spans) {
						if (!subItem
								.f("mw-headline")) {
							subItem.y();
						} else {
							if (item.h()
									.equals("h2")) {
								a.b.a.i.a((Object) "mw-headline");
								Set set = subItem
										.q();
								set.remove("mw-headline");
								subItem.a(set);
							}

						}
					}
				} catch (Exception e) {
				}
			}


			a.b.b.i menu = body
					.d("mw-mf-page-left");
			if (menu != null)
				menu.y();

			menu = body
					.d("mw-mf-language-section");
			if (menu != null)
				menu.y();

			menu = body.d("page-secondary-actions");
			if (menu != null)
				menu.y();

			menu = body.d("footer");
			if (menu != null)
				menu.y();



			// References and other numeric links
			items = body.c("sup");
			items.b();

			// Navigation bars
			items = body.e("navbox");
			items.b();

			// Metadata boxes
			items = body.e("metadata");
			items.b();

			items = body.e("dablink");
			items.b();

			// Lazy image placeholders
			items = body
					.e("lazy-image-placeholder");
			items.b();

			// Noscript fallbacks
			items = af.a("noscript",
					body);
			items.b("replaced");

			// Back to top button
			items = body.e("back_to_top");
			items.b();

			// Quote style
			items = body.e("quotebox");
			items.a("style");

			// Scripts
			items = af.a("script, jscript",
					document);
			items.b();


			// Buttons
			items = body.c("button");
			items.b();



			// Lead section html
			String data = body.d("section_0").r();

			String hash = Uri.parse(document.u()).getLastPathSegment();
			String[] hostparts = Uri.parse(document.u()).getHost().split("\\.");
			String lang = "";
			if (hostparts != null) {
				// A host without a dot leaves lang empty. hash is then just the path segment, and
				// the language-specific removals below do not run.
				if (hostparts.length > 1)
					lang = hostparts[0];
			}

			hash = lang + hash;


			if(lang.equals("fr")) {
				// Errors in this language-specific cleanup are ignored, so the article is still
				// saved.
				try {

					items = body.e("bandeau");
					items.b();
					body.d("bandeau-portail").y();


				} catch (Exception e) {
				}
			}



			if(lang.equals("it")) {
				try {
					items = body.e("avviso");
					items.b();
				} catch (Exception e) {
				}
			}




			// Do manual html writing
			File dir = new File(context.getFilesDir(), hash);
			// Must exist before writeFile runs, since FileWriter does not create parent
			// directories.
			dir.mkdirs();

			writeFile(hash, "toc", headings.a());



			// Tables
			a.b.d.f tables = body.c("table");
			// i numbers the table files across both loops. For example, three tables and then one
			// map give table0 to table3.
			for (a.b.b.i table : (Iterable<a.b.b.i>) tables) {
				if(!table.f("sistersitebox")) {
					writeFile(hash, "table" + i, table.toString());
					// The placeholder's id and its showTable argument must match the file name
					// "table"+i written just above.
					table.b("<a href=\"#\" onclick=\"javascript:return false;\" class=\"styler-wrapper\"><div id=\"table"
							+ i
							+ "\" class=\"table-styler table-cell\" onclick=\"showTable("
							+ i
							+ ");\"><span class=\"styler-titlet\"></span></div></a>");
					table.y();
					i++;
				} else
					table.y();
			}

			// Old wiki layout.
			a.b.d.f nores = body.e("noresize");
			for (a.b.b.i table : (Iterable<a.b.b.i>) nores) {
				writeFile(hash, "table" + i, table.toString());
				table.b("<a href=\"#\" onclick=\"javascript:return false;\" class=\"styler-wrapper\"><div id=\"table"
						+ i
						+ "\" class=\"table-styler table-cell\" onclick=\"showTable("
						+ i
						+ ");\"><span class=\"styler-titlem\">Show map</span></div></a>");
				table.y();
				i++;
			}


			File index = new File(dir, "index");
			BufferedWriter bufferWriter = new BufferedWriter(
					new FileWriter(index));
			// Single quotes in hash are escaped because hash is placed inside a single-quoted
			// script string.
			bufferWriter.write("<script type=\"text/javascript\">var directory = '"
					+ hash.replace("'", "\\'")
					+ "'; var lang = '"
					+ lang
					+ "';</script>");
			bufferWriter.write(body.r());
			bufferWriter.flush();
			bufferWriter.close();

			// For an address already stored, no item is created, but the files above have still
			// been rewritten.
			if(!LoboWikiApp.database.hasArticle(document.u())) {
				article = LoboWikiApp.database.addArticle(document.u(),
						data, hash, lang);
			} else {
				errorMessage = "";
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return article;
	}

	/**
	 * hash must name a directory under filesDir that already exists.
	 */
	private void writeFile(String hash, String fileTitle, String data)
			throws IOException {
		File file = new File(context.getFilesDir() + File.separator + hash
				+ File.separator + fileTitle);
		BufferedWriter bufferWriter = new BufferedWriter(new FileWriter(file));
		bufferWriter.write(data);
		bufferWriter.flush();
		bufferWriter.close();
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
		// The open pager and the queue list are each refreshed only if they exist.
		if (item != null) {
			// Update the awesomepager
			if (ArticlesActivity.pagerAdapter != null) {
				ArticlesActivity.AwesomePagerAdapter pagerAdapter = ArticlesActivity.pagerAdapter;
				ArticlesActivity.articles.add(item);
				pagerAdapter.notifyDataSetChanged();
			}

			// Update the queue
			if (LoboWikiApp.cursorAdapter != null) {
				LoboWikiApp.cursorAdapter.getCursor().requery();
				LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
				LoboWikiApp.cursorAdapter.notifyDataSetChanged();
			}

		} else {
			// null here means an unexpected failure. The field title holds the address given to
			// the constructor, and it is decoded for the message.
			if(errorMessage == null)
				errorMessage = context.getString(R.string.error_queueing_link) + Uri.decode(title);

			if(errorMessage != "")
				ToastHelper.showToast(Toast.makeText(context,
					errorMessage,
					Toast.LENGTH_SHORT));
		}
		// Runs on success and on failure, so the task is always removed from articleStore.
		LoboWikiApp.articleStore.removeTask(this);
	}
}
