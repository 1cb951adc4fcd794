/*
 * Resolves an image page to its image file, downloads that file into imgTemp under filesDir in the
 * background, and then shows it in a full-screen zoomable dialog. fetchImageName passes the name
 * to saveImage only after isInsideDir accepts it. It returns the same name so onPostExecute can
 * decode that path. Any failure yields null and no dialog.
 */
package info.seltanex.dev.lobowiki;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.select.Selector;

import android.app.Dialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.view.WindowManager;

import info.seltanex.dev.lobowiki.components.ZoomableImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

public final class ImagePopupTask extends AsyncTask<String, Integer, String> {
	Context context;

	public ImagePopupTask(Context context) {
		this.context = context;
	}

	private String fetchImageName(String... params) {
		String file = null;
		String src = null;

		try {

			File dir = new File(context.getFilesDir(), "imgTemp");
			dir.mkdirs();

			// Encode url
			URL url = new URL(params[0]);
			String location = url.getProtocol() + "://" + url.getHost() + "/"
					+ Uri.encode(url.getPath().substring(1));

			Document doc = Jsoup.connect(params[0]).get();
			Elements found = Selector
					.select("#file img[src]",
							doc.body());

			// If several elements match, the last one wins. src gets an https: prefix, so it is
			// expected to start with //. The first five characters of alt are dropped; an alt
			// shorter than five throws, and the outer catch returns null.
			for (Element link : found) {
				src = "https:" + link.attr("src");
				file = link.attr("alt").substring(5);

			}


			if (src != null && isInsideDir(dir, file))
				saveImage(file, src);
			else
				file = null;

		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
		return file;
	}


	/**
	 * Rejects null or empty names and any name whose canonical path falls outside dir. Example:
	 * ../x resolves to the parent of imgTemp and fails the prefix check. The appended separator
	 * keeps a sibling such as imgTempX from matching.
	 */
	private static boolean isInsideDir(File dir, String name) throws IOException {
		if (name == null || name.length() == 0)
			return false;
		String base = dir.getCanonicalPath() + File.separator;
		return new File(dir, name).getCanonicalPath().startsWith(base);
	}

	/**
	 * Streams src into imgTemp/file in 1 KB chunks. A download error is printed and thrown on, so
	 * the name of a partial file is not returned.
	 */
	private void saveImage(String file, String src) throws IOException {


		BufferedInputStream input = null;
		FileOutputStream out = null;

		try {
			URL url = new URL(src);
			input = new BufferedInputStream(url.openStream());
			// This output path matches the one that onPostExecute decodes.
			out = new FileOutputStream(context.getFilesDir().getAbsolutePath() + File.separator + "imgTemp" + File.separator + file);

			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data, 0, 1024)) != -1) {
				out.write(data, 0, count);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (input != null)
				input.close();
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}

	@Override
	public final String doInBackground(String... params) {
		return fetchImageName(params);
	}

	@Override
	public final void onPostExecute(String result) {
		File imgCache = null;

		// A null result means no image was saved, so no dialog is built.
		if (context != null && result != null) {
			imgCache = new File(context.getFilesDir().getAbsolutePath()
					+ File.separator + "imgTemp" + File.separator + result);

			final Dialog imgDialog = new Dialog(context);
			imgDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			imgDialog.setContentView(R.layout.popupimageview);
			imgDialog.setCancelable(true);
			imgDialog.setCanceledOnTouchOutside(true);
			ZoomableImageView img = (ZoomableImageView) imgDialog
					.findViewById(R.id.popupImageView);
			img.setImage(BitmapFactory
					.decodeFile(imgCache.getAbsolutePath()));
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(imgDialog.getWindow().getAttributes());

			// The copied window attributes get MATCH_PARENT in both directions. They are applied
			// only after show, together with a transparent background.
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			try {
				imgDialog.show();
				imgDialog.getWindow().setAttributes(
						lp);
				imgDialog.getWindow().setBackgroundDrawable(
						new ColorDrawable(0));
			} catch (WindowManager.BadTokenException e) {
				// Popup can not be shown
			}

		} 
	}
}
