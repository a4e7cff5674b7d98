/*
 * Adds one event tab, titled with its category name, to the host fragment's pager adapter.
 * CategoryLoadCallback queues it on the UI thread ahead of ShowTabsRunnable.
 */
package app.comment;

import vn.galnodex.ntvgo.model.ItemHomeCategory;

class EventTabRunnable implements Runnable {
    final CategoryLoadCallback callback;
    final EventLivestreamFragment eventTab;
    final ItemHomeCategory category;

    EventTabRunnable(CategoryLoadCallback callback, EventLivestreamFragment eventTab, ItemHomeCategory category) {
        this.callback = callback;
        this.eventTab = eventTab;
        this.category = category;
    }

    @Override
    public void run() {
        callback.fragment.pagerAdapter.addFragment(eventTab, category.getName());
    }

}
