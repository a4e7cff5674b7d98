/*
 * Adds one live tab, titled with its category name, to the host fragment's pager adapter.
 * CategoryLoadCallback queues it on the UI thread before ShowTabsRunnable.
 */
package app.comment;

import vn.galnodex.ntvgo.model.ItemHomeCategory;

class LiveTabRunnable implements Runnable {
    final CategoryLoadCallback callback;
    final LiveTabFragment liveTab;
    final ItemHomeCategory category;

    LiveTabRunnable(CategoryLoadCallback callback, LiveTabFragment liveTab, ItemHomeCategory category) {
        this.callback = callback;
        this.liveTab = liveTab;
        this.category = category;
    }

    @Override
    public void run() {
        callback.fragment.pagerAdapter.addFragment(liveTab, category.getName());
    }

}
