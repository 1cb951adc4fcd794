/*
 * Tracks swipes in the article pager and keeps the activity's per-page state map, the database and
 * the queue list in step. onPageScrollStateChanged records the page a drag started from in
 * activity.previousPage, and onPageSelected then reads that value, so it relies on the drag being
 * reported first. With pref_automark on (default true), leaving a page sets it to state 2 unless
 * its state is 1. With it off, arriving at a page not yet in the map, or at state 0, sets state 1.
 * Either way the keep-unread menu icon is then set from the new page's state.
 */
package info.seltanex.dev.lobowiki;

import android.support.v4.view.ViewPager;

final class ArticlePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	final ArticlesActivity activity;


	ArticlePageChangeListener(ArticlesActivity activity) {
		this.activity = activity;
	}

	/**
	 * SCROLL_STATE_DRAGGING is the start of a drag. previousPage changes only then, so a page
	 * change without a drag keeps the older value.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
	    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
	    	activity.previousPage = ArticlesActivity.pager.getCurrentItem();
	    }
		// pageState keeps every reported scroll state, not only drags.
		activity.pageState = state;
	}

	@Override
	public void onPageSelected(int position) {
		activity.currentPosition = position;
		if (activity.prefs.getBoolean("pref_automark", true)) {
	       	// A page already in the map with state 1 is left alone; any other stored state becomes
	       	// 2 in both the map and the database.
	       	if (activity.unreadStates.containsKey(activity.previousPage)) {
        		if (activity.unreadStates.get(activity.previousPage) != 1) {
	        		activity.unreadStates.put(activity.previousPage, 2);
        			long articleId = ArticlesActivity.articles.get(activity.previousPage).getId();
	        		LoboWikiApp.database.updateState(articleId, 2);
	    			// The shared cursor is requeried and the adapter notified, so the queue list
	    			// in QueueActivity, which uses the same adapter, shows the new state.
	    			LoboWikiApp.cursorAdapter.getCursor().requery();
	    			LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
	    			LoboWikiApp.cursorAdapter.notifyDataSetChanged();
        		}
	        } else if (activity.previousPage != -1) {
        		activity.unreadStates.put(activity.previousPage, 2);
    			long articleId = ArticlesActivity.articles.get(activity.previousPage).getId();
        		LoboWikiApp.database.updateState(articleId, 2);
    			LoboWikiApp.cursorAdapter.getCursor().requery();
    			LoboWikiApp.cursorAdapter.notifyDataSetInvalidated();
    			LoboWikiApp.cursorAdapter.notifyDataSetChanged();
        	}

        	// Icon choice: 2 gives keep_unread_read, 0 gives keep_unread_checked, 1 gives
        	// keep_unread, and a page not in the map shows the checked icon. Any other stored
        	// value leaves the icon unchanged.
        	if (activity.unreadStates.containsKey(position)) {
		       	if (activity.unreadStates.get(position) == 2) {
		       		activity.keepUnreadItem.setIcon(R.drawable.keep_unread_read);
        		} else if (activity.unreadStates.get(position) == 0) { // checked
        			activity.keepUnreadItem.setIcon(R.drawable.keep_unread_checked);
           		} else if (activity.unreadStates.get(position) == 1) {
           			activity.keepUnreadItem.setIcon(R.drawable.keep_unread);
           		}
        	} else {
        		activity.keepUnreadItem.setIcon(R.drawable.keep_unread_checked);
        	}
		} else {
			// Without auto-marking only the map changes here, never the database: a first visit or
			// state 0 becomes 1, for example.
			if (activity.unreadStates.containsKey(position)) {
		       	if (activity.unreadStates.get(position) == 2) {
		       		activity.keepUnreadItem.setIcon(R.drawable.keep_unread_read);
		       	} else if (activity.unreadStates.get(position) == 0) {
		       		activity.unreadStates.put(position, 1);
		       		activity.keepUnreadItem.setIcon(R.drawable.keep_unread);
		       	} else if (activity.unreadStates.get(position) == 1) {
           			activity.keepUnreadItem.setIcon(R.drawable.keep_unread);
		       	}
			} else {
				activity.unreadStates.put(position, 1);
		       	activity.keepUnreadItem.setIcon(R.drawable.keep_unread);
			}
		}
	}

}
