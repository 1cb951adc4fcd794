/*
 * Restarts the Prefs screen whenever a preference changes. The current instance finishes and a
 * fresh one starts with CLEAR_TOP and NEW_TASK. Returning true lets the new value be stored.
 */
package info.seltanex.dev.lobowiki;

import android.content.Intent;
import android.preference.Preference;

final class PrefsChangeListener implements Preference.OnPreferenceChangeListener {
    final Prefs prefs;

    PrefsChangeListener(Prefs prefs) {
        this.prefs = prefs;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        prefs.finish();
        Intent intent = new Intent(prefs, Prefs.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        prefs.startActivity(intent);
        return true;
    }


}
