/*
 * Handles taps in the category dialog built by CategoryListTask. A TYPE_ITEM row opens a nested
 * listing through a new task, and a TYPE_ROOT row queues its article for download. Other row types
 * do nothing.
 */
package info.seltanex.dev.lobowiki;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import info.seltanex.dev.lobowiki.store.CategoryItem;

final class CategoryItemClickListener implements AdapterView.OnItemClickListener {
    final CategoryListTask task;
    final ListView picker;

    CategoryItemClickListener(CategoryListTask task, ListView picker) {
        this.task = task;
        this.picker = picker;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        CategoryItem cat = (CategoryItem)picker.getItemAtPosition(i);
        
        // The empty third parameter sends the new task into its member-listing branch.
        if (cat.getKey().equals(CategoryItem.TYPE_ITEM)) {
            (new CategoryListTask(cat.getLabel(), task.context, task.relatedLabel)).execute(new String[] {
                cat.getLabel(), task.lang, ""
            });
        } else
        if (cat.getKey().equals(CategoryItem.TYPE_ROOT)) {
            String s = "http://" + task.lang + ".m.wikipedia.org/wiki/" + Uri.encode(cat.getLabel());
            LoboWikiApp.articleStore.enqueue(new ArticleFetchTask(s, task.context));
            // The item is marked and its marker is tinted, so the row shows that it was queued.
            cat.mark();
            ((TextView)view.findViewById(R.id.related_marker)).setBackgroundColor(Color.parseColor("#2683bd"));
        }
    }


}
