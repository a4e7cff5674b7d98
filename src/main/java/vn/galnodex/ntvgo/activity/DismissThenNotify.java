package vn.galnodex.ntvgo.activity;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.home.callbacks.AuctionListener;

import vn.galnodex.ntvgo.model.ItemAuction;
import vn.galnodex.ntvgo.util.AppDialog;

class DismissThenNotify implements View.OnClickListener {

    final BaseActivity baseActivity;
    final AppDialog dialog;
    final AuctionListener listener;
    final ItemAuction item;

    DismissThenNotify(BaseActivity baseActivity, AppDialog dialog, AuctionListener listener, ItemAuction item) {
        this.baseActivity = baseActivity;
        this.dialog = dialog;
        this.listener = listener;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            // Deliver the callback shortly after the dialog is dismissed.
            new Handler(Looper.getMainLooper()).postDelayed(new DelayedNotify(this), 250);
        }
    }
}
