/*
 * TextView that draws its text in Roboto-Light.ttf from the app assets. Each of the three
 * constructors passes the application context rather than the given one to TextView, then creates
 * the typeface from the asset again, so every instance reads the font file anew.
 */
package info.seltanex.dev.lobowiki;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class ThinTextView extends TextView {
  Resources resources = getResources();
  String fontAsset = "Roboto-Light.ttf";

  public ThinTextView(Context context) {
    // Because the application context is passed up, getContext() in these constructors returns it
    // rather than the host activity.
    super(context.getApplicationContext());
    Typeface myTypeface = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), fontAsset);
    setTypeface(myTypeface);
  }

  public ThinTextView(Context context, AttributeSet attributeSet) {
    super(context.getApplicationContext(), attributeSet);
    Typeface myTypeface = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), fontAsset);
    setTypeface(myTypeface);
  }

  public ThinTextView(Context context, AttributeSet attributeSet, int i) {
    super(context.getApplicationContext(), attributeSet, i);
    Typeface myTypeface = Typeface.createFromAsset(getContext().getApplicationContext().getAssets(), fontAsset);
    setTypeface(myTypeface);
  }
}
