/*
 * Live preview for the font-size seek bar: each progress change is stored in activity.fontSize,
 * applied as text zoom to the current web view only, and shown in the label.
 * FontSizeCancelListener later saves that field and applies it to the other pages.
 */
package info.seltanex.dev.lobowiki;

import android.widget.SeekBar;
import android.widget.TextView;

final class FontSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final ArticlesActivity activity;
	final TextView label;


	FontSizeSeekListener(ArticlesActivity activity, TextView label) {
		this.activity = activity;
		this.label = label;
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		return;
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		return;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		// fromUser is not checked, so programmatic changes to the bar are applied the same way.
		activity.fontSize = progress;

		activity.currentWebView.getSettings().setTextZoom(ArticlesActivity.toTextZoom(progress));
		label.setText(activity.fontSizeLabel(progress));
	}
}
