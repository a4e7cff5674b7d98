/*
 * When run, passes the parent's auction item to the parent listener's onAuctionSelected, reading
 * both from the parent at run time.
 */
package vn.galnodex.ntvgo.activity;

class DelayedCallback implements Runnable {

    final DismissThenCallback parent;

    DelayedCallback(DismissThenCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.listener.onAuctionSelected(parent.item);
    }
}
