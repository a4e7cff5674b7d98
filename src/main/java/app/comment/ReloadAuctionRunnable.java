/*
 * Runs 800 ms after the tab views are filled. It walks back through the runnable chain to call
 * handleAuction(false, ...) with the callback's auction.
 */
package app.comment;

class ReloadAuctionRunnable implements Runnable {
    final UpdateTabViewsRunnable updateTabs;

    ReloadAuctionRunnable(UpdateTabViewsRunnable updateTabs) {
        this.updateTabs = updateTabs;
    }

    @Override
    public void run() {
        CategoryLoadCallback callback = updateTabs.showTabs.callback;
        callback.fragment.handleAuction(false, callback.auction);
    }

}
