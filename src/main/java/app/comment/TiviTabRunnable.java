/*
 * Adds one tivi or radio tab, titled with its category name, to the host fragment's pager adapter.
 * CategoryLoadCallback queues it on the UI thread before ShowTabsRunnable.
 */
package app.comment;

import vn.galnodex.ntvgo.model.ItemHomeCategory;

class TiviTabRunnable implements Runnable {
    final CategoryLoadCallback callback;
    final LiveTvFragment tiviTab;
    final ItemHomeCategory category;

    TiviTabRunnable(CategoryLoadCallback callback, LiveTvFragment tiviTab, ItemHomeCategory category) {
        this.callback = callback;
        this.tiviTab = tiviTab;
        this.category = category;
    }

    @Override
    public void run() {
        callback.fragment.pagerAdapter.addFragment(tiviTab, category.getName());
    }

}
