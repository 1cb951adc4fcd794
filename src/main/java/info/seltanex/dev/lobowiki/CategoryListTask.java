/*
 * Fetches category data as XML from the MediaWiki API of the given language and shows it as a list
 * in a dialog. The params are title, lang and mode. The main branch lists the categories of a
 * page, and the other branch lists the members of a category. In both branches the first entry is
 * a header with the title. CategoryItemClickListener receives this task and reuses its context,
 * lang and relatedLabel for follow-up lookups.
 */
package info.seltanex.dev.lobowiki;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.ListView;

import info.seltanex.dev.lobowiki.store.CategoryAdapter;
import info.seltanex.dev.lobowiki.store.CategoryItem;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class CategoryListTask extends AsyncTask<String, Integer, ArrayList> {

	String lang;
	String mode;
	Context context;
	String title;
	String relatedLabel;


	public CategoryListTask(String title, Context context, String relatedLabel) {
		this.title = title;
		this.context = context;
		this.relatedLabel = relatedLabel;
	}


	private ArrayList loadCategories(String... params) {
		ArrayList result = null;
		try {
			Document document;

			// These fields are set from params so the click listener can read lang after the task
			// completes.
			title = params[0];
			lang = params[1];
			mode = params[2];

			if(mode == "main") {
				String url = "https://"
						+ lang
						+ ".wikipedia.org/w/api.php?action=query&prop=categories&cllimit=max&format=xml&titles="
						+ URLEncoder.encode(title, "UTF-8");
				document = Jsoup.connect(url).get();


				result = new ArrayList();
				// Each cl element becomes an item keyed by its namespace attribute, with the flag
				// set to true.
				Elements eles = Selector.select("cl", document);
				result.add(new CategoryItem(CategoryItem.TYPE_HEADER, Html
						.fromHtml(title).toString(), false));
				for (Element ele : eles) {
					result.add(new CategoryItem(ele.attr("ns"), ele
							.attr("title"), true));
				}
			} else {
				String url = "https://"
						+ lang
						+ ".wikipedia.org/w/api.php?action=query&list=categorymembers&cmlimit=max&format=xml&cmtitle="
						+ URLEncoder.encode(title, "UTF-8");


				document = Jsoup.connect(url).get();
				Elements eles = Selector.select("cm", document);
				ArrayList resultsub = new ArrayList();
				ArrayList queues = new ArrayList();

				result = new ArrayList();
				result.add(new CategoryItem(CategoryItem.TYPE_HEADER, Html
						.fromHtml(title).toString(), false));
				// Members whose namespace equals TYPE_ITEM are listed first. The others wait in
				// queues and follow a TYPE_TAP_TO_QUEUE row labelled relatedLabel, which is added
				// only when at least one such member exists.
				for (Element ele : eles) {
					if(ele.attr("ns").equals(CategoryItem.TYPE_ITEM))
						result.add(new CategoryItem(ele.attr("ns"), ele
								.attr("title"), false));
					else
						queues.add(new CategoryItem(ele.attr("ns"), ele
								.attr("title"), false));
				}
				if(queues.size() > 0) {
					result.add(new CategoryItem(CategoryItem.TYPE_TAP_TO_QUEUE, relatedLabel, false));
					result.addAll(queues);
				}
			}
		} catch (IOException e) {
			// A network or encoding failure returns null, so no dialog appears.
			result = null;
		}
		return result;
	}

	@Override
	protected final ArrayList doInBackground(String... params) {
		return loadCategories(params);
	}

	@Override
	protected final void onPostExecute(ArrayList result) {
		// More than one entry is needed, because the first entry is only the header.
		if (result != null && result.size() > 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			CategoryAdapter adapterc = new CategoryAdapter(context,result);
			ListView picker = new ListView(context);
			picker.setAdapter(adapterc);

			builder.setView(picker);

			final Dialog newDialog = builder.create();

			picker.setOnItemClickListener(new CategoryItemClickListener(this, picker));

			if(context != null) {

				// The context is cast to ArticlesActivity, so this task must be started from one.
				// A paused activity gets no dialog.
				if (!((ArticlesActivity) context).paused) {
					newDialog.show();
				}

			}
		}
	}

}
