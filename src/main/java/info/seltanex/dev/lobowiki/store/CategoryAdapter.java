/*
 * Renders a list of CategoryItem rows and styles each one by its key: headers, plain items, a
 * tap-to-queue row, and, for any other key, a titled row with a colored marker. Text and
 * background colors for plain items and the tap-to-queue row follow LoboWikiApp.theme. The
 * tap-to-queue row is made unclickable through isEnabled, which the list only consults because
 * areAllItemsEnabled reports false.
 */
package info.seltanex.dev.lobowiki.store;

import android.content.Context;
import android.content.res.Resources;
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

public final class CategoryAdapter extends ArrayAdapter{

	private Context context;
	private ArrayList items;

	public CategoryAdapter(Context context, ArrayList items) {
		super(context, R.layout.category_row, items);
		this.items = items; 
		this.context = context;
	}
	
	/**
	 * Returns false only for the tap-to-queue row, so that row is drawn but cannot be clicked;
	 * rows with any other key stay clickable.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !((CategoryItem)items.get(position)).getKey().equals(CategoryItem.TYPE_TAP_TO_QUEUE);	
	}
		
	/**
	 * Must stay false, or the list treats every row as enabled and never calls isEnabled.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Rows are recycled through convertView, so each branch sets text, color, typeface, layout
	 * params, background and marker visibility again; leaving one out would carry the previous
	 * row's look into this row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.category_row, null);
		}
		CategoryItem o = (CategoryItem) items.get(position);
		if (o != null) {
			Resources res = context.getResources();
		    int color;
			TextView tt = (TextView) v.findViewById(R.id.related_title);
			TextView ti = (TextView) v.findViewById(R.id.related_marker);

			if (tt != null)  {
				if (o.getKey().equals(CategoryItem.TYPE_HEADER)) {
					tt.setText(o.getLabel());
					tt.setTextColor(res.getColor(R.color.loboBlue));
					tt.setTypeface(null, Typeface.BOLD);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0,  0,  0, 0);
					tt.setLayoutParams(params);
					tt.setBackgroundColor(0x00000000);
					
					// Headers and plain items hide the marker; only the fallback branch shows it.
					ti.setVisibility(View.GONE);
				} else if (o.getKey().equals(CategoryItem.TYPE_ITEM)) {
					tt.setText(o.getLabel());
					
					// THEME_LIGHT uses black item text, and any other value uses white.
					if (LoboWikiApp.theme == LoboWikiApp.THEME_LIGHT) {
						color = res.getColor(R.color.loboBlack);												
					} else {
						color = res.getColor(R.color.loboWhite);						
					}
					tt.setTextColor(color);
					tt.setTypeface(null, Typeface.NORMAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0,  0,  0, 0);
					tt.setLayoutParams(params);
					tt.setBackgroundColor(0x00000000);
					ti.setVisibility(View.GONE);					
				} else if (o.getKey().equals(CategoryItem.TYPE_TAP_TO_QUEUE)) {
					tt.setText(context.getResources().getString(R.string.tap_to_queue));		
					tt.setTypeface(null, Typeface.NORMAL);
					ti.setVisibility(View.GONE);
					// MATCH_PARENT lets this row's grey background fill the row instead of
					// wrapping only the text.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					params.setMargins(0,  0,  0, 0);
					tt.setLayoutParams(params);			
					if (LoboWikiApp.theme == LoboWikiApp.THEME_LIGHT) {
						color = res.getColor(R.color.loboWhiteDarker);						
						tt.setBackgroundColor(res.getColor(R.color.loboGreyDarker));
						tt.setTextColor(color);
					} else {
						tt.setBackgroundColor(res.getColor(R.color.loboGreyDarker));
						color = res.getColor(R.color.loboBlack);						
						tt.setTextColor(color);
					}					
				} else {
					// Any key not matched above, such as TYPE_ROOT, lands here and shows the
					// marker view.
					tt.setText(o.getLabel());
					// Both themes pick the same blue here.
					if (LoboWikiApp.theme == LoboWikiApp.THEME_LIGHT) {
						color = res.getColor(R.color.loboBlue);						
					} else {
						color = res.getColor(R.color.loboBlue);						
					}
					tt.setTextColor(color);					
					tt.setTypeface(null, Typeface.NORMAL);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(0,  0,  0, 0);
					tt.setLayoutParams(params);		
					// The marker is blue once the item has been marked and grey otherwise.
					if (o.isMarked()) {
						ti.setBackgroundColor(res.getColor(R.color.loboBlue));
					} else {
						ti.setBackgroundColor(res.getColor(R.color.loboGreyDarker));
					}
					tt.setBackgroundColor(0x00000000);
					ti.setVisibility(View.VISIBLE);					
				}
			}
		}
		return v;
	}

}
