/*
 * Runnable that, when run, hides the loading indicator on the activity hosting the callback's
 * fragment, and does nothing once that fragment has no activity.
 */
package app.comment;

import vn.galnodex.ntvgo.activity.BaseActivity;

class AuctionFinishRunnable implements Runnable {
    final CategoryLoadCallback callback;

    AuctionFinishRunnable(CategoryLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        BaseActivity activity = (BaseActivity) callback.fragment.getActivity();
        if (activity != null) {
            activity.dismissLoading();
        }
    }
}
