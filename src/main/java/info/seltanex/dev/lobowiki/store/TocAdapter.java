/*
 * Renders table-of-contents entries into toc_row views, styled by the TocEntry's level and
 * main-section flag. Level 0 entries are bold blue with no indent. Deeper main sections use black
 * or white text depending on the theme. Other deeper entries are grey and indented by 25 pixels.
 */
package info.seltanex.dev.lobowiki.store;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.seltanex.dev.lobowiki.LoboWikiApp;
import info.seltanex.dev.lobowiki.R;

import java.util.ArrayList;

public final class TocAdapter extends ArrayAdapter{

	private Context context;
	private ArrayList items;

	public TocAdapter(Context context, ArrayList items) {
		super(context, R.layout.toc_row, items);
		this.items = items; 
		this.context = context;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// convertView is reused when it is given, so every branch sets color, typeface and margins
		// again to clear the previous entry's styling.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.toc_row, null);
		}
		TocEntry o = (TocEntry) items.get(position);
		if (o != null) {
			TextView tt = (TextView) v.findViewById(R.id.toc_title);

			if (tt != null) {
				tt.setText(o.getTitle());							
				// Level is checked before the main-section flag, so a level 0 entry is always bold
				// blue whatever that flag says.
				if (o.getLevel() == 0) {
					tt.setTextColor(Color.parseColor("#2683bd"));
					tt.setTypeface(null, Typeface.BOLD);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0,  0,  0, 0);
					tt.setLayoutParams(params);
				} else {					
					if (!o.isMainSection()) {
						// THEME_LIGHT uses the darker grey, and any other value the lighter
						// one.
						if (LoboWikiApp.theme == LoboWikiApp.THEME_LIGHT)
						    tt.setTextColor(Color.parseColor("#888888"));
						else
							tt.setTextColor(Color.parseColor("#aaaaaa"));

						tt.setTypeface(null, Typeface.NORMAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						// A 25 pixel left margin indents these entries relative to level 0 entries
						// and main sections.
						params.setMargins(25,  0,  0, 0);
						tt.setLayoutParams(params);
					} else {
						// Main sections use full-contrast text: black on the light theme and white
						// otherwise.
						if (LoboWikiApp.theme == LoboWikiApp.THEME_LIGHT)
						tt.setTextColor(Color.parseColor("#000000"));
						else
							tt.setTextColor(Color.parseColor("#ffffff"));
						
						tt.setTypeface(null, Typeface.NORMAL);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						params.setMargins(0,  0,  0, 0);
						tt.setLayoutParams(params);
					}
				}
			}
		}
		return v;
	}
}
