/*
 * When run, passes the parent's auction item to the parent listener's onAuctionUpdated, reading
 * both from the parent at run time.
 */
package vn.galnodex.ntvgo.activity;

class DelayedNotify implements Runnable {

    final DismissThenNotify parent;

    DelayedNotify(DismissThenNotify parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.listener.onAuctionUpdated(parent.item);
    }
}
