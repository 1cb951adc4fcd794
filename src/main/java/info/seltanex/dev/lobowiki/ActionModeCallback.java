/*
 * Drives the contextual action bar of QueueActivity. It inflates the queuelist_context menu when
 * the mode starts, ends the mode when the share item is tapped, and clears the activity's
 * actionMode field once the mode is destroyed.
 */
package info.seltanex.dev.lobowiki;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

final class ActionModeCallback implements ActionMode.Callback {
    final QueueActivity activity;

    ActionModeCallback(QueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem) {
        boolean flag = true;
        switch(menuitem.getItemId()) {
        // Share only finishes the mode and reports the click as handled; any other item returns
        // false.
        case R.id.menu_share: 
            actionmode.finish();
            break;
            
        default:
        	flag = false;
            break;
        }

        return flag;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
        MenuInflater menuinflater = actionmode.getMenuInflater();
        menuinflater.inflate(R.menu.queuelist_context, menu);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode actionmode) {
        // The field is cleared whichever way the mode ended, so it never keeps a finished mode.
        activity.actionMode = null;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
        return false;
    }


}
