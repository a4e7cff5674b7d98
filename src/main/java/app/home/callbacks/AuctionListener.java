/*
 * Callback with one method for a selected auction and one for an updated auction.
 */
package app.home.callbacks;

import vn.galnodex.ntvgo.model.ItemAuction;

public interface AuctionListener {
    void onAuctionSelected(ItemAuction auction);
    void onAuctionUpdated(ItemAuction auction);
}
