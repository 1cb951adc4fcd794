/*
 * Writes the value 10 under firstrunvalue in the private LoboWiki preferences when the first-run
 * dialog is clicked. The button index is ignored, so every choice writes the same value.
 */
package info.seltanex.dev.lobowiki;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class FirstRunDialogListener implements DialogInterface.OnClickListener {
    final QueueActivity activity;

    FirstRunDialogListener(QueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        SharedPreferences.Editor editor = activity.getSharedPreferences("LoboWiki", Context.MODE_PRIVATE).edit();
        editor.putInt("firstrunvalue", 10);
        editor.commit();
    }


}
