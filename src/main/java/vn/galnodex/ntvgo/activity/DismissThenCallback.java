/*
 * Click handler for a full-screen dialog: it dismisses the dialog and, if a listener was given,
 * reports the item as selected 250 ms later on the main looper through DelayedCallback. The
 * listener therefore runs after the dismiss call has returned.
 */
package vn.galnodex.ntvgo.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.home.callbacks.AuctionListener;

import vn.galnodex.ntvgo.model.ItemAuction;
import vn.go.fenvibex.util.FullScreenDialog;

class DismissThenCallback implements View.OnClickListener {

    final BaseActivity baseActivity;
    final FullScreenDialog dialog;
    final AuctionListener listener;
    final ItemAuction item;

    DismissThenCallback(BaseActivity baseActivity, FullScreenDialog dialog, AuctionListener listener, ItemAuction item) {
        this.baseActivity = baseActivity;
        this.dialog = dialog;
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before the listener check, so a null listener only closes the dialog.
        dialog.dismiss();
        if (listener != null) {
            // Deliver the callback shortly after the dialog is dismissed.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedCallback(this), 250);
        }
    }
}
