/*
 * Saves the spinner choice as current_lang in the activity's preferences. SearchTask reads that
 * value, with en as its default.
 */
package info.seltanex.dev.lobowiki;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

final class LanguageSelectedListener implements AdapterView.OnItemSelectedListener {
    final QueueActivity activity;

    LanguageSelectedListener(QueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        SharedPreferences.Editor editor = activity.prefs.edit();
        // Position i indexes activity.languages, so the spinner entries must follow that array's
        // order.
        editor.putString("current_lang", activity.languages[i]);
        editor.commit();
    }

    @Override
    public final void onNothingSelected(AdapterView adapterview) {
    }


}
