package info.seltanex.dev.lobowiki;

import android.content.Intent;
import android.preference.Preference;

/**
 * Any preference change finishes Prefs and relaunches it. Returning true lets the new value be
 * stored.
 */
final class PrefsChangeListener implements Preference.OnPreferenceChangeListener {
    final Prefs prefs;

    PrefsChangeListener(Prefs s) {
        prefs = s;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        prefs.finish();
        Intent intent = new Intent(prefs, Prefs.class);
        intent.addFlags(0x4000000);
        intent.addFlags(0x10000000);
        prefs.startActivity(intent);
        return true;
    }


}
